/*
 * Serializable Facebook login request. The id is fixed in the constructor, while email, first name
 * and login type are set afterwards through setters.
 */
package com.belrovia.network.request;

import java.io.Serializable;

public class FacebookLoginRequest implements Serializable {
    private String id;
    private String email;
    private String first_name;
    private String login_type;
    /**
     * Java's default leaves this false until set_email_verified is called.
     */
    private boolean is_email_verified;

    public FacebookLoginRequest(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public boolean is_email_verified() {
        return is_email_verified;
    }

    public void set_email_verified(boolean is_email_verified) {
        this.is_email_verified = is_email_verified;
    }
}

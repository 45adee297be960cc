/*
 * Social login result: an access token, a user, a status flag and a message, each read through a
 * getter only. The status is a Boolean object, so it can be null.
 */
package com.belrovia.network.response.user;

public class SocialLoginResponse {
    private Token accessToken;
    private User user;
    private Boolean status;
    private String message;

    public Token getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

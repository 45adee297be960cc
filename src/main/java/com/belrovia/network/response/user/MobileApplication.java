/*
 * Holds one mobile application id, readable only through a getter.
 */
package com.belrovia.network.response.user;

public class MobileApplication {
    private String mobile_application_id;

    public String getMobile_application_id() {
        return mobile_application_id;
    }
}

/*
 * Response holding the user's access token and user record, both read through getters.
 */
package com.belrovia.network.response.user;

public class UserResponse {
    private Token accessToken;
    private User user;

    public Token getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }
}

/*
 * Access token holding only an id, readable through a getter.
 */
package com.belrovia.network.response.user;

public class Token {
    private String id;

    public String getId() {
        return id;
    }
}

/*
 * A user's role, holding only a name readable through a getter.
 */
package com.belrovia.network.response.user;

public class Role {
    private String name;

    public String getName() {
        return name;
    }
}

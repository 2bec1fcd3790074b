// Stand-in for the Facebook SDK's AccessToken: holds the stand-in account that signed in.
package com.facebook;

public class AccessToken {
    final String id, name, email;

    public AccessToken(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }
}

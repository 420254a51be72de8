/* Stand-in for the Firebase client's AuthData: the signed-in account's uid. */
package com.firebase.client;

public class AuthData {

    private final String uid;

    AuthData(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}

/* Stand-in for the Firebase client's FirebaseError: the message of a refused call. */
package com.firebase.client;

public class FirebaseError {

    private final String message;

    FirebaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

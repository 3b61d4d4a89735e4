// Stand-in for com.google.firebase:firebase-common, which no registry serves: the base of the
// errors that the auth stand-in reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}

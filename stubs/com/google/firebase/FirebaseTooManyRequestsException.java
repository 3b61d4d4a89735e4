// Stand-in for com.google.firebase:firebase-common, which no registry serves: the error of a
// sign-in service that has sent too many codes. The auth stand-in sets no quota, so never raises it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}

// Stand-in for Firebase Realtime Database, which no registry serves.
package com.google.firebase.database;

public class Transaction {

    /**
     * Unlike Firebase's Transaction, which also offers abort, this stub has only success.
     */
    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}

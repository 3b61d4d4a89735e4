// Stand-in for Firebase Realtime Database, which no registry serves. The in-memory tree refuses
// no read and no write, so it reports no error.
package com.google.firebase.database;

public class DatabaseError {
}

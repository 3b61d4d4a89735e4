// Stand-in for Firebase Realtime Database, which no registry serves: a path in the in-memory
// tree, with the child whose value orders its children, if any.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    private final String orderByChild;

    Query(List<String> path, String orderByChild) {
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public Query orderByChild(String child) {
        return new Query(path, child);
    }

    /** The tree is held in this process, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(this, listener);
    }

    /** Calls the listener with the data now and again after each write at or under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener);
        FirebaseDatabase.post(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(key, FirebaseDatabase.getInstance().get(path), orderByChild);
    }
}

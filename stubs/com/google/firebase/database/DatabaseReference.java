// Stand-in for Firebase Realtime Database, which no registry serves: writes to the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null);
    }

    /** The child at a path below this one; "a/b" is the child b of the child a. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    /** Stores the value (a map for a whole node, null to delete); the task completes once it is. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, value);
        return Tasks.forResult(null);
    }

    /** The handler gets the current value; what Transaction.success returns is stored. */
    public void runTransaction(final Transaction.Handler handler) {
        Transaction.Result result = handler.doTransaction(new MutableData(FirebaseDatabase.getInstance().get(path)));
        FirebaseDatabase.getInstance().set(path, result.data.getValue());
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, true, snapshot()));
    }
}

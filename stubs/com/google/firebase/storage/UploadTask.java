// Stand-in for Firebase Storage, which no registry serves: an upload, done when it is made. Its
// progress and its result reach the listeners later on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(StorageReference reference, Uri uri) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        File stored = reference.file();
        try {
            stored.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new TaskSnapshot(reference, stored.length()));
        } catch (IOException e) {
            source.setException(e);
        }
        task = source.getTask();
    }

    /** Reports the bytes sent once the upload has succeeded; the task is the upload's result. */
    public Task<TaskSnapshot> addOnProgressListener(final OnProgressListener<TaskSnapshot> listener) {
        if (task.isSuccessful())
            new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(task.getResult()));
        return task;
    }

    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }
    }
}

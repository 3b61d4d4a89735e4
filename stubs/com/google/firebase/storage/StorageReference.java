// Stand-in for Firebase Storage, which no registry serves: a path in the storage folder, which
// is the folder named by the system property "storage.dir", else "storage" in the temp folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the bytes of the file at that file: Uri to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** A Uri of the stored copy; it fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException(path));
    }

    File file() {
        return new File(System.getProperty("storage.dir", new File(System.getProperty("java.io.tmpdir"), "storage").getPath()), path);
    }
}

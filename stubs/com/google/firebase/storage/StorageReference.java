// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): a path in the bucket, resolved under the local folder of fluidwallpaper.storage.root.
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
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    /** The path of this object in the bucket, with a leading slash. */
    public String getPath() {
        return "/" + path;
    }

    /** A file: Uri of the local object. */
    public Task<Uri> getDownloadUrl() {
        try {
            return Tasks.forResult(Uri.fromFile(localFile()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Copies the local object to destinationFile, reporting progress on the main thread. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            task.start(localFile(), destinationFile);
        } catch (Exception e) {
            task.fail(e);
        }
        return task;
    }

    /** The existing local file behind this reference. */
    File localFile() throws Exception {
        String root = System.getProperty(FirebaseStorage.ROOT_PROPERTY);
        if (root == null || root.isEmpty()) {
            throw new IllegalStateException("Storage root not set: system property " + FirebaseStorage.ROOT_PROPERTY);
        }
        File file = new File(root, path);
        if (!file.isFile()) throw new FileNotFoundException("Object does not exist at location: /" + path);
        return file;
    }
}

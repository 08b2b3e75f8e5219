// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served): a path in the temp-folder bucket;
// uploads are written there and the download URL is the file:// URL of the stored bytes.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(root, joined);
    }

    /** Stores the whole stream (then closes it). */
    public UploadTask putStream(InputStream stream) {
        // Copies synchronously on the calling thread, so the returned task is already done; a real
        // upload runs in the background and completes later.
        try (InputStream in = stream) {
            File file = file();
            Deque<File> missing = new ArrayDeque<>();
            for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) missing.push(dir);
            for (File dir : missing) {
                dir.mkdir();
                dir.deleteOnExit();
            }
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            file.deleteOnExit();
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(root, path);
    }
}

// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served): a bucket kept in a temp folder of this process.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /**
     * Unlike the real method, needs no FirebaseApp or configured bucket.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                File root = Files.createTempDirectory("firebase-storage").toFile();
                root.deleteOnExit();
                instance = new FirebaseStorage(root);
            } catch (IOException e) {
                throw new IllegalStateException("No folder for the storage stand-in", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}

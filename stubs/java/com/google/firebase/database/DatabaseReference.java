// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database): a path in the in-memory FirebaseDatabase tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, normalize(path + "/" + pathString));
    }

    /** Stores the object as JSON (its fields, through Gson) at this path, replacing what was there. */
    public Task<Void> setValue(Object value) {
        if (path.isEmpty()) return Tasks.forException(new IllegalArgumentException("Cannot set the root"));
        database.write(path, new Gson().toJsonTree(value));
        return Tasks.forResult(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}

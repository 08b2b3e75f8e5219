// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database): one in-memory JSON tree for the process,
// with child listeners told on the main thread, as the real database does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final JsonObject root = new JsonObject();
    private final Map<String, List<ChildEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    /** Writes the value at the path; each node on the way that did not exist yet is then reported to its parent's listeners. */
    synchronized void write(String path, JsonElement value) {
        String[] keys = path.split("/");
        List<String[]> added = new ArrayList<>();
        List<JsonElement> addedNodes = new ArrayList<>();
        JsonObject node = root;
        String parentPath = "";
        for (int i = 0; i < keys.length; i++) {
            boolean last = i == keys.length - 1;
            boolean isNew = !node.has(keys[i]);
            if (last) {
                node.add(keys[i], value);
            } else if (isNew || !node.get(keys[i]).isJsonObject()) {
                node.add(keys[i], new JsonObject());
            }
            if (isNew) {
                added.add(new String[]{parentPath, keys[i]});
                addedNodes.add(node.get(keys[i]));
            }
            if (last) break;
            node = node.getAsJsonObject(keys[i]);
            parentPath = parentPath.isEmpty() ? keys[i] : parentPath + "/" + keys[i];
        }
        for (int i = 0; i < added.size(); i++) notifyAdded(added.get(i)[0], added.get(i)[1], addedNodes.get(i));
    }

    /** Registers the listener and reports the children already at the path to it. */
    synchronized void listen(String path, ChildEventListener listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        JsonElement node = find(path);
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                deliver(path, listener, child.getKey(), child.getValue());
            }
        }
    }

    synchronized void unlisten(String path, ChildEventListener listener) {
        List<ChildEventListener> atPath = listeners.get(path);
        if (atPath != null) atPath.remove(listener);
    }

    private JsonElement find(String path) {
        JsonElement node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }

    private void notifyAdded(String parentPath, String key, JsonElement value) {
        List<ChildEventListener> atPath = listeners.get(parentPath);
        if (atPath == null) return;
        for (ChildEventListener listener : new ArrayList<>(atPath)) deliver(parentPath, listener, key, value);
    }

    /** Posts the event to the main thread; a listener removed before then is not told. */
    private void deliver(String path, ChildEventListener listener, String key, JsonElement value) {
        DataSnapshot snapshot = new DataSnapshot(value.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                List<ChildEventListener> atPath = listeners.get(path);
                if (atPath == null || !atPath.contains(listener)) return;
            }
            listener.onChildAdded(snapshot, null);
        });
    }
}

// Stand-in for com.google.firebase.database.ChildEventListener (firebase-database): told of each child under a path.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);
}

package com.firebase.client;

/**
 * Stand-in for the Firebase client's value listener.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}

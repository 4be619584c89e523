/*
 * Stores each refreshed Firebase instance-ID token in the local FirebaseTable row with id 1,
 * creating that row when it is missing.
 */
package com.garnera.ganalucky.juegos;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garnera.ganalucky.db.FirebaseTable;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    static String TAG = "Log";

    @Override
    public void onTokenRefresh() {
// Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        System.out.println(TAG + "Refreshed token received");
// Store the token locally.
        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(String refreshedToken) {
        Log.i(TAG, "refreshedToken received");

        // Looks up the row with id 1 and overwrites its token, so repeated refreshes update that
        // row. A new row is made only when the lookup finds none.
        FirebaseTable firebaseTable = FirebaseTable.findById(FirebaseTable.class, 1);
        if(firebaseTable==null) {
            firebaseTable = new FirebaseTable();
        }
        firebaseTable.setTokenFirebase(refreshedToken);
        firebaseTable.save();
    }
}

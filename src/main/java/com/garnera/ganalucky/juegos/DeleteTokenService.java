package com.garnera.ganalucky.juegos;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Drops the instance id so that a fresh push token is made, and has it delivered to
 * MyFirebaseInstanceIDService, as the messaging library does when the token changes.
 */
public class DeleteTokenService extends IntentService {

    private static final String TAG = DeleteTokenService.class.getSimpleName();

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            Log.e(TAG, "Error al borrar el id: " + e);
        }
        startService(new Intent(this, MyFirebaseInstanceIDService.class));
    }
}

package com.garnera.ganalucky.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is created on every bind, with this service as its context.
        RedjysAccountManager authenticator = new RedjysAccountManager(this);
        return authenticator.getIBinder();
    }

}

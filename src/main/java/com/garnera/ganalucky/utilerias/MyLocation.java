/*
 * Requests one fix from the first enabled provider, GPS before network, and arms a main-thread
 * timeout at the same time. Whichever comes first ends the request. A fix cancels the pending
 * timeout, and the timeout unregisters the listener and falls back to the provider's last known
 * location. gotLocation is therefore called at most once, always on the main looper.
 */
package com.garnera.ganalucky.utilerias;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one location fix from the GPS or network provider. When no fix comes within
 * TIEMPO_ESPERA, the provider's last known location is handed on instead, if there is one.
 */
public class MyLocation {

    /**
     * Timeout in milliseconds, 20 seconds.
     */
    private static final long TIEMPO_ESPERA = 20000;

    /**
     * Returns false when no location provider is enabled; the result then never comes.
     */
    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, final LocationResult locationResult) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return false;
        }
        // The handler is on the main looper, the same thread that receives the fix, so the timeout
        // and the location callback cannot run at once.
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Passing null clears every pending post on this handler, which here is only the
                // timeout.
                handler.removeCallbacksAndMessages(null);
                locationResult.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The provider chosen above is used for both the live request and the last-known fallback.
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(listener);
                // Example: a timeout with no fix and no last known location calls nothing, so the
                // caller never hears back.
                Location ultima = locationManager.getLastKnownLocation(provider);
                if (ultima != null) {
                    locationResult.gotLocation(ultima);
                }
            }
        }, TIEMPO_ESPERA);
        return true;
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}

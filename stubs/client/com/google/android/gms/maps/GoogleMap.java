package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' map: it keeps the markers, the camera's target and zoom and the
 * my-location flag, and shows them as lines of text in the map fragment's view.
 */
public class GoogleMap {

    private final TextView vista;
    private final StringBuilder marcadores = new StringBuilder();
    private LatLng objetivo;
    private float zoom;
    private boolean miUbicacion;

    GoogleMap(TextView vista) {
        this.vista = vista;
    }

    public void addMarker(MarkerOptions opciones) {
        marcadores.append(opciones.getTitle()).append(' ').append(texto(opciones.getPosition())).append('\n');
        mostrar();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.objetivo != null) {
            objetivo = update.objetivo;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        mostrar();
    }

    /**
     * Applies the change at once and calls onFinish before returning, ignoring durationMs; Google
     * Maps animates over that time and calls back later, or onCancel if interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        miUbicacion = enabled;
        mostrar();
    }

    private static String texto(LatLng punto) {
        return punto == null ? "()" : "(" + punto.latitude + ", " + punto.longitude + ")";
    }

    private void mostrar() {
        vista.setText(marcadores + "Centro " + texto(objetivo) + " zoom " + zoom
                + (miUbicacion ? "\nMi ubicación" : ""));
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}

package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the legacy Firebase realtime-database client and its cloud: an in-memory tree of
 * values by path under the URL. Listeners get the current value and every later change on the
 * main thread; setValue is how the server side (a test, a run) writes one.
 */
public class Firebase {

    private static final Map<String, Object> VALORES = new HashMap<String, Object>();
    private static final Map<String, List<ValueEventListener>> OYENTES = new HashMap<String, List<ValueEventListener>>();

    private final String ruta;

    public Firebase(String url) {
        ruta = url.endsWith("/") ? url : url + "/";
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String nombre) {
        return new Firebase(ruta + nombre);
    }

    public void setValue(Object valor) {
        synchronized (VALORES) {
            VALORES.put(ruta, valor);
            if (OYENTES.containsKey(ruta)) {
                for (ValueEventListener oyente : OYENTES.get(ruta)) {
                    avisar(oyente, valor);
                }
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener oyente) {
        synchronized (VALORES) {
            if (!OYENTES.containsKey(ruta)) {
                OYENTES.put(ruta, new ArrayList<ValueEventListener>());
            }
            OYENTES.get(ruta).add(oyente);
            avisar(oyente, VALORES.get(ruta));
        }
        return oyente;
    }

    public void removeEventListener(ValueEventListener oyente) {
        synchronized (VALORES) {
            if (OYENTES.containsKey(ruta)) {
                OYENTES.get(ruta).remove(oyente);
            }
        }
    }

    private static void avisar(final ValueEventListener oyente, final Object valor) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                oyente.onDataChange(new DataSnapshot(valor));
            }
        });
    }
}

/*
 * Launches the app under Robolectric against a local game server, follows the first hop from the
 * splash activity and prints what that screen shows. The server URL is stored through
 * Configuracion before any activity is built, so every request the screens make goes to it. The
 * main looper is driven by hand both to let the splash timer fire and to deliver server replies.
 */
package com.garnera.ganalucky;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnera.ganalucky.juegos.ActivityDispatcher;
import com.garnera.ganalucky.utilerias.Configuracion;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, against the game server stand-in. It opens
 * ActivityDispatcher, lets the splash timer run, opens the screen that it starts and prints that
 * screen's name and visible texts. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        new Configuracion(RuntimeEnvironment.getApplication()).setIpServidor(server.url());
        Activity splash = Robolectric.buildActivity(ActivityDispatcher.class).setup().get();
        Intent siguiente = null;
        // Polls for up to 10 seconds, idling the main looper every 50 ms so posted splash
        // callbacks can run and start the next activity.
        for (long fin = System.currentTimeMillis() + 10000; siguiente == null && System.currentTimeMillis() < fin; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            siguiente = shadowOf(splash).getNextStartedActivity();
        }
        // The started intent gives its target only as a class name, so the class is loaded by name
        // and built with the same intent and extras.
        Class<? extends Activity> pantalla = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(pantalla, siguiente).setup().get();
        StringBuilder salida = new StringBuilder("Screen: " + pantalla.getSimpleName() + "\n");
        // The walk starts at the decor view so that every view in the window, including the action
        // bar, is visited.
        textos(activity.getWindow().getDecorView(), salida);
        System.out.println(salida);
        server.stop();
    }

    private static void textos(View vista, StringBuilder salida) {
        // A hidden view is skipped with all its children; an empty TextView prints its hint in
        // brackets instead of its text.
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            if (texto.getText().length() > 0) {
                salida.append("  ").append(texto.getText()).append('\n');
            } else if (texto.getHint() != null) {
                salida.append("  [").append(texto.getHint()).append("]\n");
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i), salida);
            }
        }
    }
}

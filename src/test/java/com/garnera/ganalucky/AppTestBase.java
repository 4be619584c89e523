/*
 * Shared setup for the app's Robolectric tests. Each test gets its own game server, started before
 * it and stopped after it, and the app's configured server address points at it. The helpers act
 * on real views, typing into fields and clicking buttons. They then block by idling the main
 * looper until a condition holds, since replies are delivered there. esperar is the core wait, and
 * esperarServidor, siguiente and the login helpers build on it; llamadas counts the paths the
 * server has received.
 */
package com.garnera.ganalucky;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnera.ganalucky.juegos.Login;
import com.garnera.ganalucky.juegos.MainActivity;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.Utilities;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh game server stand-in that the app is pointed at, and drives the
 * app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GameServer server;
    protected Application app;

    @Before
    public void arrancarServidor() throws Exception {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built so that its requests go to this test's server.
        new Configuracion(app).setIpServidor(server.url());
    }

    @After
    public void pararServidor() {
        server.stop();
    }

    /** Runs the main looper, where the server's replies arrive, until the condition holds. */
    protected static void esperar(BooleanSupplier condicion) {
        // Ten-second limit; each round idles the main looper, checks the condition, then sleeps 20
        // ms so background network threads can make progress.
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after idling, so work already queued on the looper is counted before
            // deciding.
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                // fail throws, so on timeout the loop ends here.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request is on its way (AQuery shows a progress dialog meanwhile). */
    protected static void esperarServidor() {
        esperar(() -> {
            for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
                // Only a progress dialog still showing counts; an alert left open after the reply
                // does not hold the wait.
                if (dialogo instanceof ProgressDialog && dialogo.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for the activity that this one starts. */
    protected static Intent siguiente(Activity activity) {
        // One-element array so the lambda can hand back the intent it found.
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The text of the app's latest CustomDialog. */
    protected static String alerta() {
        // Reads the message view by id from the most recent dialog of any kind, so that dialog
        // must use the app's custom layout.
        return texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.custom_dialog_text);
    }

    protected static Login abrirLogin() {
        // The same adding flag and account type that addAccount's intent carries, so Login starts
        // in new-account mode.
        Intent intent = new Intent().putExtra(Login.ARG_IS_ADDING_NEW_ACCOUNT, true).putExtra(Login.ARG_ACCOUNT_TYPE, "com.redjys");
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    protected static void escribir(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    protected static void entrar(Login login, String usuario, String nip) {
        escribir(login.getWindow().getDecorView(), R.id.etUsuario, usuario);
        escribir(login.getWindow().getDecorView(), R.id.etPassword, nip);
        login.findViewById(R.id.btLogin).performClick();
        // Returns once the login request has finished, not once the next activity has been
        // started.
        esperarServidor();
    }

    /** Logs in and opens the main screen, with the responsible-gaming notice already accepted. */
    protected MainActivity principal(String usuario, String nip) {
        Login login = abrirLogin();
        entrar(login, usuario, nip);
        // The flag is stored after login and before MainActivity is built, so the screen reads it
        // when it is created.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Utilities.setSharePreference("juego_responsable", true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarServidor();
        return main;
    }

    protected static Fragment pantalla(MainActivity main) {
        // Idling first lets pending fragment transactions commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The texts of the views shown under raiz, one a line. */
    protected static String textos(View raiz) {
        StringBuilder salida = new StringBuilder();
        // A hidden view adds nothing, and its children add nothing either, since isShown also
        // checks ancestors; a shown but empty TextView adds a blank line.
        if (raiz.isShown() && raiz instanceof TextView) {
            salida.append(((TextView) raiz).getText()).append('\n');
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                salida.append(textos(((ViewGroup) raiz).getChildAt(i)));
            }
        }
        return salida.toString();
    }

    protected int llamadas(String ruta) {
        int veces = 0;
        // Reads the list under its own monitor; paths are matched whole, so "login" does not count
        // a longer path that starts with it.
        synchronized (server.llamadas) {
            for (String llamada : server.llamadas) {
                veces += llamada.equals(ruta) ? 1 : 0;
            }
        }
        return veces;
    }
}

/*
 * Robolectric tests for the main screen after login. They check that the home menu, drawer,
 * toolbar and bottom panel each open the expected screen, and that menu badges follow values
 * written to the in-memory Firebase tree. They also cover back, logout, the NIP change dialog, the
 * invalid-session alert and the error alerts. Each test starts from principal with a user and NIP,
 * then drives views or activity callbacks directly. It waits with esperarServidor or esperar
 * because Firebase notifications are posted to the main looper instead of being delivered inside
 * setValue.
 */
package com.garnera.ganalucky;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.firebase.client.Firebase;
import com.garnera.ganalucky.juegos.ActivityDispatcher;
import com.garnera.ganalucky.juegos.ConfiguracionFragment;
import com.garnera.ganalucky.juegos.CuponFragment;
import com.garnera.ganalucky.juegos.JuegoListaFragment;
import com.garnera.ganalucky.juegos.JugadorMostrarFragment;
import com.garnera.ganalucky.juegos.JugadorTicketsListaFragment;
import com.garnera.ganalucky.juegos.LocalizacionSucursalesActivity;
import com.garnera.ganalucky.juegos.Login;
import com.garnera.ganalucky.juegos.MainActivity;
import com.garnera.ganalucky.juegos.MainFragment;
import com.garnera.ganalucky.juegos.NotificacionesListaFragment;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.CustomDialog;
import com.garnera.ganalucky.utilerias.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Expected screen for each home menu row, in adapter position order. The first test indexes
     * this array by row, so its length and order must match the menu's seven rows.
     */
    private static final Class<?>[] FILAS = {JuegoListaFragment.class, JugadorMostrarFragment.class,
            JugadorTicketsListaFragment.class, NotificacionesListaFragment.class, ConfiguracionFragment.class,
            LocalizacionSucursalesActivity.class, CuponFragment.class};

    /**
     * Looks up the list inside the view of the fragment pantalla returns, so it only finds the
     * menu while the home screen is on top.
     */
    private static ListView menu(MainActivity main) {
        return pantalla(main).getView().findViewById(R.id.listaMenu);
    }

    /**
     * Builds a row view from the adapter, passing no view to recycle, instead of reading a
     * ListView child. Badge checks therefore see the adapter's current data even if the list has
     * not been laid out.
     */
    private static View fila(MainActivity main, int posicion) {
        return menu(main).getAdapter().getView(posicion, null, menu(main));
    }

    @Test
    public void homeMenuRowsOpenTheirScreens() {
        MainActivity main = principal("ana", "1234");
        assertEquals(7, menu(main).getCount());
        // For each row, opens it and checks the screen, then presses back to the home fragment so
        // the next iteration can read the menu again.
        for (int fila = 0; fila < FILAS.length; fila++) {
            // Passes a null view, so the menu's click handling must work from the position and id
            // alone.
            menu(main).performItemClick(null, fila, fila);
            // The row at Utilities.UBICACION starts an activity instead of replacing the fragment.
            // The assertion only holds if FILAS keeps LocalizacionSucursalesActivity at that same
            // index, and no back press is needed afterwards.
            if (fila == Utilities.UBICACION) {
                assertEquals(FILAS[fila].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
                continue;
            }
            assertSame(FILAS[fila], pantalla(main).getClass());
            // Lets the opened screen's pending work settle before leaving it.
            esperarServidor();
            main.onBackPressed();
            assertSame(MainFragment.class, pantalla(main).getClass());
        }
    }

    @Test
    public void badgesFollowFirebaseCounts() {
        MainActivity main = principal("ana", "1234");
        // The in-memory tree is keyed by URL plus child path. These writes only reach the app if
        // its listeners registered on exactly this player path.
        Firebase jugador = new Firebase("https://YOUR_FIREBASE_PROJECT.firebaseio.com/").child("jugador_7");
        // Badge counts are written as strings, not numbers.
        jugador.child("badge_mensajes").setValue("3");
        jugador.child("badge_mensajes_promocion").setValue("2");
        // Each setValue posts its notification to the main looper in call order. Once the coupons
        // badge, written second, becomes visible, the messages badge has already been delivered.
        esperar(() -> fila(main, Utilities.CUPONES).findViewById(R.id.item_counter).getVisibility() == View.VISIBLE);
        assertEquals("3", texto(fila(main, Utilities.MENSAJES), R.id.item_counter));
        assertEquals("2", texto(fila(main, Utilities.CUPONES), R.id.item_counter));
        // Nothing was written for tickets, so its counter stays invisible instead of showing zero.
        assertEquals(View.INVISIBLE, fila(main, Utilities.TICKETS).findViewById(R.id.item_counter).getVisibility());

        // Writing "0" hides the counter again, rather than displaying a zero.
        jugador.child("badge_mensajes").setValue("0");
        esperar(() -> fila(main, Utilities.MENSAJES).findViewById(R.id.item_counter).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void responsibleGamingNoticeShowsUntilAccepted() {
        Login login = abrirLogin();
        entrar(login, "ana", "1234");
        // The first main activity after login must show the responsible-gaming notice with its
        // accept controls.
        Robolectric.buildActivity(MainActivity.class).setup();
        CustomDialog aviso = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        assertEquals(View.VISIBLE, aviso.findViewById(R.id.actions).getVisibility());
        aviso.getCheckBox().setChecked(true);
        aviso.dismiss();
        // The checkbox choice is stored when the dialog closes. The preference lookup returns an
        // Object cast to Boolean, and the wait repeats until it reads true.
        esperar(() -> (Boolean) Utilities.getSharePreference("juego_responsable", app, "Boolean"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the preference stored, a second main activity opens no new dialog, so the latest
        // dialog is still the old notice.
        assertSame(aviso, ShadowDialog.getLatestDialog());
        main.findViewById(R.id.imageJuegaSeguro).performClick();
        Dialog otra = ShadowDialog.getLatestDialog();
        assertNotSame(aviso, otra);
        // Opening the notice from the icon shows a new dialog with its accept controls hidden.
        assertEquals(View.GONE, otra.findViewById(R.id.actions).getVisibility());
    }

    @Test
    public void drawerOptionsAndBottomPanelOpenScreensOnce() {
        MainActivity main = principal("ana", "1234");
        NavigationView navegacion = main.findViewById(R.id.nav_view);
        int[] ids = {R.id.nav_jugador, R.id.nav_juegos, R.id.nav_mensajes, R.id.nav_ajustes, R.id.nav_tickets};
        Class<?>[] pantallas = {JugadorMostrarFragment.class, JuegoListaFragment.class, NotificacionesListaFragment.class,
                ConfiguracionFragment.class, JugadorTicketsListaFragment.class};
        // Each drawer item must replace the current fragment and push one back-stack entry, giving
        // five entries after five items.
        for (int i = 0; i < ids.length; i++) {
            main.onNavigationItemSelected(navegacion.getMenu().findItem(ids[i]));
            assertSame(pantallas[i], pantalla(main).getClass());
            esperarServidor();
        }
        // Selecting the screen already on top must not push it again, so the count stays at 5.
        main.onNavigationItemSelected(navegacion.getMenu().findItem(R.id.nav_tickets));
        assertEquals(5, main.getSupportFragmentManager().getBackStackEntryCount());
        // The main item clears the whole back stack instead of pushing the home fragment.
        main.onNavigationItemSelected(navegacion.getMenu().findItem(R.id.nav_main));
        assertSame(MainFragment.class, pantalla(main).getClass());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertSame(ConfiguracionFragment.class, pantalla(main).getClass());
        esperarServidor();
        shadowOf(main).clickMenuItem(R.id.action_perfil);
        assertSame(JugadorMostrarFragment.class, pantalla(main).getClass());
        esperarServidor();

        Class<?>[] panel = {JuegoListaFragment.class, NotificacionesListaFragment.class, JugadorTicketsListaFragment.class,
                CuponFragment.class, JugadorMostrarFragment.class, ConfiguracionFragment.class};
        ViewGroup botones = main.findViewById(R.id.bottom_panel);
        // Buttons are matched from child 1 on; child 0 of the panel is not part of this mapping.
        for (int i = 0; i < panel.length; i++) {
            botones.getChildAt(i + 1).performClick();
            assertSame(panel[i], pantalla(main).getClass());
            esperarServidor();
        }
    }

    @Test
    public void backPopsScreensAndLeavesOnSecondPressAtRoot() {
        // Opens the first mapped bottom-panel screen, which gives one level to pop.
        MainActivity main = principal("ana", "1234");
        ((ViewGroup) main.findViewById(R.id.bottom_panel)).getChildAt(1).performClick();
        esperarServidor();
        main.onBackPressed();
        assertSame(MainFragment.class, pantalla(main).getClass());
        // Back at home, the action bar's custom title is reset to empty.
        assertEquals("", texto(main.getSupportActionBar().getCustomView(), R.id.action_bar_text));

        // The first back press at the root only warns with a toast and keeps the activity open.
        main.onBackPressed();
        assertEquals("Volver a presionar para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Advancing the clock 4100 ms lets the double-press window run out, so the next press only
        // warns again. The press right after that one finishes the activity.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksThenClosesSessionAndGoesToLogin() {
        MainActivity main = principal("ana", "1234");
        shadowOf(main).clickMenuItem(R.id.log_out);
        Dialog confirmar = ShadowDialog.getLatestDialog();
        // Cancelling closes the confirmation without any logout request reaching the server.
        confirmar.findViewById(R.id.cancelar).performClick();
        assertFalse(confirmar.isShowing());
        assertEquals(0, llamadas("logout"));

        shadowOf(main).clickMenuItem(R.id.log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar).performClick();
        Intent splash = siguiente(main);
        assertEquals(ActivityDispatcher.class.getName(), splash.getComponent().getClassName());
        // Accepting closes the session on the server and removes every account of the app's type
        // from AccountManager before the dispatcher starts.
        assertFalse(server.jugador("ana").sesionAbierta);
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.redjys").length);

        ActivityDispatcher dispatcher = Robolectric.buildActivity(ActivityDispatcher.class, splash).setup().get();
        // With no account left, the dispatcher sends the user on to Login.
        assertEquals(Login.class.getName(), siguiente(dispatcher).getComponent().getClassName());
    }

    @Test
    public void changeNipDialogChecksFieldsAndClosesOnlyWhenChanged() {
        MainActivity main = principal("ana", "1234");
        NavigationView navegacion = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navegacion.getMenu().findItem(R.id.nav_seguridad));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText anterior = dialogo.findViewById(R.id.oldPass);
        EditText nuevo = dialogo.findViewById(R.id.newPsass);
        EditText repetido = dialogo.findViewById(R.id.repeatPass);
        View aceptar = dialogo.getButton(AlertDialog.BUTTON_POSITIVE);

        // Fields are validated in order and only the first failing one gets an error. With all
        // fields empty, that is the old NIP.
        aceptar.performClick();
        assertEquals("Este campo es requerido", anterior.getError());
        anterior.setText("1234");
        nuevo.setText("5555");
        aceptar.performClick();
        assertEquals("Este campo es requerido", repetido.getError());
        repetido.setText("5556");
        aceptar.performClick();
        // "5555" against "5556" fails the match check, and no update request is sent.
        assertEquals("Los campos no coinciden", repetido.getError());
        esperarServidor();
        assertEquals(0, llamadas("actualizarSeguridad"));

        // The new field still holds "5555", so only the old NIP is wrong. The server rejects it,
        // the dialog stays open and the stored NIP stays "1234".
        anterior.setText("0000");
        repetido.setText("5555");
        aceptar.performClick();
        esperarServidor();
        assertTrue(dialogo.isShowing());
        assertEquals("1234", server.jugador("ana").nip);

        anterior.setText("1234");
        // Once the old NIP is correct, the dialog closes only after the server has changed the
        // NIP.
        aceptar.performClick();
        esperarServidor();
        assertFalse(dialogo.isShowing());
        assertEquals("5555", server.jugador("ana").nip);
    }

    @Test
    public void unauthorizedAlertStaysUntilItClosesTheSession() {
        MainActivity main = principal("ana", "1234");
        // Closing the session on the server side makes the next profile request come back
        // unauthorized.
        server.jugador("ana").sesionAbierta = false;
        main.setMostarJugador(null);
        esperarServidor();
        Dialog alerta = ShadowDialog.getLatestDialog();
        assertEquals("Tu sesión no es válida, vuelve a entrar", alerta());
        // The alert ignores back, so the only way out is accepting it.
        alerta.onBackPressed();
        assertTrue(alerta.isShowing());

        alerta.findViewById(R.id.aceptar).performClick();
        // Accepting removes the account, which may happen after the click, and then restarts the
        // dispatcher.
        esperar(() -> AccountManager.get(app).getAccountsByType("com.redjys").length == 0);
        assertEquals(ActivityDispatcher.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorAndNoConnectionShowTheirTexts() {
        MainActivity main = principal("ana", "1234");
        main.setListaJuegos(null);
        esperarServidor();
        ((JuegoListaFragment) pantalla(main)).mostrarTicket("999");
        esperarServidor();
        // A ticket request the server fails on shows the shared server-error message.
        assertEquals(Configuracion.ERROR_SERVER_MENSAJE, alerta());

        // Points the app at local port 1, where nothing is expected to listen, so the next request
        // fails to connect and shows the no-connection text.
        new Configuracion(app).setIpServidor("http://127.0.0.1:1");
        main.setAjustes(null);
        esperarServidor();
        assertEquals("No hay conexión a internet.", alerta());
    }
}

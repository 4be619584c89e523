/*
 * Robolectric tests for the screens reached from the main activity. They cover the profile view
 * and edit form, delivery settings, game history paging, results and coupons, and ticket detail
 * formats. They also cover the branches map under GPS, permission and distance cases, and screens
 * placed directly into the main activity. Each test logs in with principal, opens a screen through
 * a MainActivity setter or a list tap, and then reads the fragment that pantalla reports. tocar
 * and ticket wrap the repeated tap, wait and back steps, and sucursales with fijar prepare the
 * location service before the map activity is built.
 */
package com.garnera.ganalucky;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.juegos.JuegoListaFragment;
import com.garnera.ganalucky.juegos.JuegoNotificacionMostrarFragment;
import com.garnera.ganalucky.juegos.JuegoTicketFragment;
import com.garnera.ganalucky.juegos.JugadorEditarFragment;
import com.garnera.ganalucky.juegos.JugadorMostrarFragment;
import com.garnera.ganalucky.juegos.JugadorSeguridadFragment;
import com.garnera.ganalucky.juegos.LocalizacionSucursalesActivity;
import com.garnera.ganalucky.juegos.MainActivity;
import com.garnera.ganalucky.juegos.MensajesJugadorListaFragment;
import com.garnera.ganalucky.juegos.SlidesShowFragment;
import com.garnera.ganalucky.utilerias.ImagenJuego;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * The current screen's root view, read again on every call because navigation replaces the
     * fragment.
     */
    private static View vista(MainActivity main) {
        return pantalla(main).getView();
    }

    private static ListView lista(MainActivity main, int id) {
        return vista(main).findViewById(id);
    }

    /**
     * Taps a row by position with a null view, then waits so the screen it opens has its data.
     */
    private static void tocar(MainActivity main, int lista, int fila) {
        lista(main, lista).performItemClick(null, fila, fila);
        esperarServidor();
    }

    @Test
    public void profileShowsEditsAndSavesPlayerData() {
        MainActivity main = principal("ana", "1234");
        main.setMostarJugador(null);
        esperarServidor();
        // Birth dates are shown as day-month-year with a dash between each part.
        assertEquals("ana", texto(vista(main), R.id.tvNombreJugador));
        assertEquals("05-03-1990", texto(vista(main), R.id.tvFechaNacimiento));

        vista(main).findViewById(R.id.btnEditarJugador).performClick();
        assertSame(JugadorEditarFragment.class, pantalla(main).getClass());
        assertEquals("López", texto(vista(main), R.id.etApellidoPaterno));
        View fecha = vista(main).findViewById(R.id.etFechaNacimiento);
        // A key press on the date field opens a date picker instead of typing into it.
        fecha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(selector.isShowing());
        // DatePicker months count from zero, so month 0 with day 31 is shown as "31-01-2001".
        selector.updateDate(2001, 0, 31);
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("31-01-2001", texto(vista(main), R.id.etFechaNacimiento));

        escribir(vista(main), R.id.etNombreJugador, "Ana María");
        vista(main).findViewById(R.id.btnActualizarJugador).performClick();
        esperarServidor();
        // Saving returns to the profile view; the second wait lets that view reload with the new
        // data.
        assertSame(JugadorMostrarFragment.class, pantalla(main).getClass());
        esperarServidor();
        assertEquals("Tus datos se actualizaron", texto(vista(main), R.id.tvMensaje));
        assertEquals("Ana María", texto(vista(main), R.id.tvNombreJugador));
        assertEquals("31-01-2001", texto(vista(main), R.id.tvFechaNacimiento));
    }

    @Test
    public void profileWithoutBirthDateOrKeyIsNotSent() {
        MainActivity main = principal("ana", "1234");
        main.setMostarJugador(null);
        esperarServidor();
        TerminalPV terminal = TerminalPV.findById(TerminalPV.class, 1);
        terminal.setPreSharedKey(null);
        terminal.save();
        vista(main).findViewById(R.id.btnEditarJugador).performClick();
        // A field holding only a space counts as no birth date.
        escribir(vista(main), R.id.etFechaNacimiento, " ");
        vista(main).findViewById(R.id.btnActualizarJugador).performClick();

        // The date check runs before the key check, so only the date alert shows here.
        assertEquals("Debes introducion tu fecha de nacimiento", alerta());
        escribir(vista(main), R.id.etFechaNacimiento, "31-01-2001");
        vista(main).findViewById(R.id.btnActualizarJugador).performClick();
        // The terminal with id 1 no longer has a pre-shared key, so saving stops with an error
        // before any request is sent.
        assertEquals("Ocurrió un error!", alerta());
        esperarServidor();
        assertEquals(0, llamadas("actualizarDatosJugador"));
    }

    @Test
    public void deliverySettingsShowAndSendBothFlags() {
        MainActivity main = principal("ana", "1234");
        main.setAjustes(null);
        esperarServidor();
        CheckBox email = vista(main).findViewById(R.id.email);
        CheckBox app = vista(main).findViewById(R.id.appRedjys);
        assertEquals(false, email.isChecked());
        assertEquals(true, app.isChecked());

        // Changing one checkbox sends both flags together. The server then holds email true and
        // appRedjys still true.
        email.performClick();
        esperarServidor();
        assertEquals(true, server.jugador("ana").servicios.optBoolean("email"));
        assertEquals(true, server.jugador("ana").servicios.optBoolean("appRedjys"));
        assertTrue(email.isChecked() && app.isChecked());
    }

    @Test
    public void gameHistoryPagesOnScrollAndOpensTicket() {
        MainActivity main = principal("ana", "1234");
        main.setListaJuegos(null);
        esperarServidor();
        ListView juegos = lista(main, R.id.lvListaJuegos);
        assertEquals(10, juegos.getCount());
        assertTrue(textos(vista(main)).contains("Juego: Chispazo"));

        // Selecting the last of the 10 rows loads the next page. The server has 12 games, so 2
        // rows are added.
        juegos.setSelection(9);
        esperarServidor();
        assertEquals(12, juegos.getCount());
        // Reaching row 11 asks again, the third call in all; nothing is added.
        juegos.setSelection(11);
        esperarServidor();
        // Scrolling away and back to the end sends no fourth request, so paging stops once a page
        // brings no new rows.
        juegos.setSelection(0);
        juegos.setSelection(11);
        esperarServidor();
        assertEquals(12, juegos.getCount());
        assertEquals(3, llamadas("obtenerJuegos"));

        tocar(main, R.id.lvListaJuegos, 0);
        assertSame(JuegoTicketFragment.class, pantalla(main).getClass());
        // textos joins the detail's texts with a newline after each one: branch, date and ticket
        // code.
        assertEquals("Sucursal Roma\n2026-11-11\nA1001\n", textos(vista(main)));
    }

    @Test
    public void gameHistoryWithoutGamesShowsEmptyView() {
        MainActivity main = principal("beto", "4321");
        main.setListaJuegos(null);
        esperarServidor();
        // A user with no games gets the empty view instead of list rows.
        assertEquals(View.VISIBLE, vista(main).findViewById(R.id.linearEmpty).getVisibility());
        assertEquals(0, lista(main, R.id.lvListaJuegos).getCount());
    }

    @Test
    public void resultsListCountsAndMarksMessagesRead() {
        MainActivity main = principal("ana", "1234");
        main.setListaMensajes(null);
        esperarServidor();
        // The header counts shown rows against the server total: 10 of 12.
        assertEquals("Mostrando 10 de 12", texto(vista(main), R.id.conteoMisResultados));
        ListView mensajes = lista(main, R.id.lvListaNotificaciones);
        // Row 0 uses the open-envelope image (read) and row 5 the closed one (unread).
        assertEquals(Utilities.getImageJuego(Utilities.SOBRE_ABIERTO), ((ImagenJuego) mensajes.getItemAtPosition(0)).getImage());
        assertEquals(Utilities.getImageJuego(Utilities.SOBRE), ((ImagenJuego) mensajes.getItemAtPosition(5)).getImage());

        tocar(main, R.id.lvListaNotificaciones, 5);
        assertSame(JuegoNotificacionMostrarFragment.class, pantalla(main).getClass());
        assertEquals("2026-11-16", texto(vista(main), R.id.tvNotificacionFecha));
        assertEquals("Resultado del sorteo 3106: 05-12-26", texto(vista(main), R.id.tvNotificacionMensaje));

        // Returning from the detail reloads the list, and row 5 now shows as opened.
        main.onBackPressed();
        esperarServidor();
        ImagenJuego leido = (ImagenJuego) lista(main, R.id.lvListaNotificaciones).getItemAtPosition(5);
        assertEquals(Utilities.getImageJuego(Utilities.SOBRE_ABIERTO), leido.getImage());
        assertTrue(leido.isAbierto());
    }

    @Test
    public void couponsListAndOpenOne() {
        MainActivity main = principal("ana", "1234");
        main.getCupon(null);
        esperarServidor();
        assertEquals(3, lista(main, R.id.lvListaNotificaciones).getCount());
        tocar(main, R.id.lvListaNotificaciones, 1);
        assertSame(JuegoNotificacionMostrarFragment.class, pantalla(main).getClass());
        assertEquals("Cupón 2: un boleto de Tris gratis", texto(vista(main), R.id.tvNotificacionMensaje));
        // Opening a coupon's detail does not fetch the list again, so getCupon is called only
        // once.
        assertEquals(1, llamadas("getCupon"));
    }

    /** Opens the ticket in the given row of the tickets list and gives its record's view. */
    private static View ticket(MainActivity main, int fila) {
        tocar(main, R.id.lvListaTickets, fila);
        esperarServidor();
        // Keeps the detail view before going back; its texts can still be read after the fragment
        // is replaced.
        View detalle = vista(main);
        main.onBackPressed();
        esperarServidor();
        return detalle;
    }

    @Test
    public void ticketsOpenPurchaseRecordOrPayout() {
        MainActivity main = principal("ana", "1234");
        main.setTicketLista(null);
        esperarServidor();
        assertEquals(4, lista(main, R.id.lvListaTickets).getCount());

        View compra = ticket(main, 0);
        // Row 0 is a purchase record that shows its payout NIP and the amount won.
        assertEquals("8765", texto(compra, R.id.tvNipCobro));
        assertEquals(View.VISIBLE, compra.findViewById(R.id.linearNipCobro).getVisibility());
        assertEquals("$150.00", texto(compra, R.id.tvMontoGanado));
        View cupon = ticket(main, 1);
        // Row 1 is a coupon ticket and hides the payout NIP block.
        assertEquals(View.GONE, cupon.findViewById(R.id.linearNipCobro).getVisibility());
        assertEquals("No. Ticket: TK502", texto(cupon, R.id.tvNoTicket));

        View formato1 = ticket(main, 2);
        // Rows 2 and 3 are payouts in two formats. The first shows deductions and hides federal
        // ISR; the second hides deductions, shows local tax, and has a total paid of $930.00.
        assertEquals(View.VISIBLE, formato1.findViewById(R.id.linearDeducciones).getVisibility());
        assertEquals(View.GONE, formato1.findViewById(R.id.linearIsrFederal).getVisibility());
        View formato2 = ticket(main, 3);
        assertEquals(View.GONE, formato2.findViewById(R.id.linearDeducciones).getVisibility());
        assertEquals(View.VISIBLE, formato2.findViewById(R.id.linearImpuestoLocal).getVisibility());
        assertEquals("$930.00", texto(formato2, R.id.tvTotalPagado));
    }

    /** Opens the branches map, with the permission given and GPS as asked. */
    private LocalizacionSucursalesActivity sucursales(boolean permiso, boolean gps) {
        // Passing false does not revoke a grant made by an earlier call in the same test.
        if (permiso) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // With the network provider off, the GPS flag alone decides whether location is available.
        shadowOf(ubicacion).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return Robolectric.buildActivity(LocalizacionSucursalesActivity.class).setup().get();
    }

    private void fijar(double latitud, double longitud) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        // Stamped with the current time so the fix is treated as fresh.
        fijo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        esperarServidor();
    }

    @Test
    public void branchesNearTheFixShowOnTheMap() {
        principal("ana", "1234");
        LocalizacionSucursalesActivity mapa = sucursales(true, true);
        fijar(19.43, -99.14);
        View vista = mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map view's texts list each branch marker with its coordinates, then the camera
        // centre and zoom 13, then the user marker. Waiting for the user marker means all of them
        // are drawn.
        esperar(() -> textos(vista).contains("Mi ubicación"));
        assertEquals("Sucursal Centro (19.4326, -99.1332)\nSucursal Roma (19.418, -99.162)\nSucursal Coyoacán (19.35, -99.162)\n"
                + "Centro (19.43, -99.14) zoom 13.0\nMi ubicación\n", textos(vista));
    }

    @Test
    public void branchesAlertsForNoneNearGpsOffAndDeniedPermission() {
        principal("ana", "1234");
        sucursales(true, true);
        // A fix with no branch nearby leads to the no-branches alert once the location arrives.
        fijar(25.67, -100.31);
        esperar(() -> alerta().equals("No hay sucursales disponibles"));

        sucursales(true, false);
        // GPS off is reported as soon as the activity is set up, with no fix needed.
        assertEquals("Tu GPS esta desactivado", alerta());

        LocalizacionSucursalesActivity sinPermiso = sucursales(false, true);
        // The permission may already be granted by earlier calls, so denial is fed to the result
        // callback directly with request code 1.
        sinPermiso.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(alerta().startsWith("Has denegado"));
    }

    @Test
    public void screensNothingOpensWorkInsideMain() {
        MainActivity main = principal("ana", "1234");
        LoadDataFromServer cargador = new LoadDataFromServer(main);
        // Screens with no menu entry are placed into the main activity through
        // LoadDataFromServer.replaceFragment.
        cargador.replaceFragment(new JugadorSeguridadFragment(), null, true);
        View seguridad = vista(main);
        escribir(seguridad, R.id.etNipAnterior, "1234");
        escribir(seguridad, R.id.etNipNuevo, "2468");
        escribir(seguridad, R.id.etConfirmarNip, "2468");
        seguridad.findViewById(R.id.btnActualizarSeguridad).performClick();
        esperarServidor();
        // The security form changes the NIP on the server once both new fields match.
        assertEquals("2468", server.jugador("ana").nip);

        cargador.replaceFragment(new MensajesJugadorListaFragment(), null, true);
        esperarServidor();
        ListView juegos = lista(main, R.id.lvListaJuegos);
        assertEquals(10, juegos.getCount());
        View fila = juegos.getAdapter().getView(0, null, juegos);
        // Row titles start with the game name and, on a new line, its date.
        assertTrue(texto(fila, R.id.list_row_juego_title).startsWith("Juego: Chispazo \nFecha: 2026-11-11"));
        // The row image must be built from the resource Utilities.getImageJuego returns for 1001.
        assertEquals(Utilities.getImageJuego(1001), shadowOf(((ImageView) fila.findViewById(R.id.list_row_juego_image)).getDrawable()).getCreatedFromResId());

        cargador.replaceFragment(new SlidesShowFragment(), null, true);
        // The slideshow needs no data; it only has to appear inside the main activity.
        assertTrue(vista(main).isShown());
    }
}

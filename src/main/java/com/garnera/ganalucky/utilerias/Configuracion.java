/*
 * Holds the server endpoint URLs, the HTTP status codes and messages the app uses, and the session
 * helpers that act on the locally stored terminal record. The constructor loads the terminal row
 * with id 1 and the first account of the app's account type. getSecurity and encritpData use that
 * row's identifiers and pre-shared key to build encrypted request parameters. cerrarSession marks
 * the session closed locally, calls the logout endpoint, and only after the server answers removes
 * the account and restarts at ActivityDispatcher. deleteDatabase wipes the local store and
 * restarts Sugar on it.
 */
package com.garnera.ganalucky.utilerias;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.orm.SugarContext;
import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.juegos.ActivityDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Configuracion {
    public static int OK = 200;
    public static int UNAUTHORIZED = 401;
    public static String UNAUTHORIZED_MENSAJE = "No autorizado";
    public static int ERROR_SERVER = 500;
    public static String ERROR_SERVER_MENSAJE = "Error del servidor, intentar más tarde.";
    /**
     * A negative code, outside the range of real HTTP statuses, used when the server could not be
     * reached at all.
     */
    public static int ERROR_COMUNICACION_SERVER = -101;
    public static String ERROR_COMUNICACION_SERVER_MENSAJE = "No hay conexión a internet.";


    /**
     * Static and shared by every instance, but each URL field below is concatenated from it when
     * an instance is created.
     */
    private static String ipServidor = "http://servidor.example";

    private AccountManager accountManager;
    private Account account;
    private TerminalPV terminalPV;
    private Context context;
    private ProgressDialog progreso;

    private String TAG = getClass().getCanonicalName();
    private Security security = new Security();
    private String ACTUALIZARMENSAJERIA = ipServidor + "/movile/actualizarMensajeria.android";

    private String urlGetSucursales = ipServidor + "/movile/getSucusales.android";
    private String urlLogin = ipServidor + "/movile/login.android";
    private String urlHome = ipServidor + "/movile/home.android";
    private String urlObtenerDatosJugador = ipServidor + "/movile/obtenerDatosJugador.android";
    private String urlEditarDatosJugador = ipServidor + "/movile/editarDatosJugador.android";
    private String urlActualizarDatosJugador = ipServidor + "/movile/actualizarDatosJugador.android";
    private String urlActualizarSeguridad = ipServidor + "/movile/actualizarSeguridad.android";
    private String urlObtenerJuegos = ipServidor + "/movile/obtenerJuegos.android";
    private String urlTicketJuego = ipServidor + "/movile/ticketJuego.android";
    private String urlTicketJuegoConstancia = ipServidor + "/movile/ticketJuegoConstancia.android";
    private String urlTicketJuegoPago = ipServidor + "/movile/ticketJuegoPago.android";
    private String urlObtenerNotificaciones = ipServidor + "/movile/obtenerNotificaciones.android";
    private String urlObtenerTickets = ipServidor + "/movile/obtenerTickets.android";
    private String urlNotificacionMostrar = ipServidor + "/movile/notificacionMostrar.android";
    private String urlRecuperacionNip = ipServidor + "/movile/recuperacionNip.android";
    private String urlRegistroNuevo = ipServidor + "/movile/registroNuevoJugador.android";
    private String urlLogout = ipServidor + "/movile/logout.android";
    private String urlGetCupon = ipServidor + "/movile/getCupon.android";

    public String getACTUALIZARMENSAJERIA() {
        return ACTUALIZARMENSAJERIA;
    }

    public String getUrlGetSucursales() {
        return urlGetSucursales;
    }

    /**
     * The constructor does a database read and an account lookup, so the Sugar context must
     * already be initialised when it runs.
     */
    public Configuracion(Context ctx) {
        this.context = ctx;
        terminalPV = TerminalPV.findById(TerminalPV.class, 1);
        accountManager = AccountManager.get(this.context);
        Account[] accounts = accountManager.getAccountsByType("com.redjys");
        // If no account of this type exists, account stays null.
        if (accounts.length > 0)
            account = accounts[0];
    }

    public String getUrlLogin() {
        return urlLogin;
    }

    public String getUrlLogout() {
        return urlLogout;
    }

    public void setUrlLogin(String urlLogin) {
        this.urlLogin = urlLogin;
    }

    public String getIpServidor() {
        return ipServidor;
    }

    /**
     * Because the URL fields were already built from the old host, this only affects instances
     * constructed after the call.
     */
    public void setIpServidor(String ipServidor) {
        Configuracion.ipServidor = ipServidor;
    }

    public String getUrlHome() {
        return urlHome;
    }


    public void setUrlHome(String urlHome) {
        this.urlHome = urlHome;
    }

    public String getUrlObtenerDatosJugador() {
        return urlObtenerDatosJugador;
    }

    public void setUrlObtenerDatosJugador(String urlObtenerDatosJugador) {
        this.urlObtenerDatosJugador = urlObtenerDatosJugador;
    }

    public String getUrlEditarDatosJugador() {
        return urlEditarDatosJugador;
    }

    public void setUrlEditarDatosJugador(String urlEditarDatosJugador) {
        this.urlEditarDatosJugador = urlEditarDatosJugador;
    }

    public String getUrlActualizarDatosJugador() {
        return urlActualizarDatosJugador;
    }

    public void setUrlActualizarDatosJugador(String urlActualizarDatosJugador) {
        this.urlActualizarDatosJugador = urlActualizarDatosJugador;
    }

    public String getUrlObtenerJuegos() {
        return urlObtenerJuegos;
    }

    public void setUrlObtenerJuegos(String urlObtenerJuegos) {
        this.urlObtenerJuegos = urlObtenerJuegos;
    }

    public String getUrlTicketJuego() {
        return urlTicketJuego;
    }

    public void setUrlTicketJuego(String urlTicketJuego) {
        this.urlTicketJuego = urlTicketJuego;
    }

    public String getUrlObtenerNotificaciones() {
        return urlObtenerNotificaciones;
    }

    public void setUrlObtenerNotificaciones(String urlObtenerNotificaciones) {
        this.urlObtenerNotificaciones = urlObtenerNotificaciones;
    }

    public String getUrlNotificacionMostrar() {
        return urlNotificacionMostrar;
    }

    public void setUrlNotificacionMostrar(String urlNotificacionMostrar) {
        this.urlNotificacionMostrar = urlNotificacionMostrar;
    }

    public String getUrlObtenerTickets() {
        return urlObtenerTickets;
    }

    public void setUrlObtenerTickets(String urlObtenerTickets) {
        this.urlObtenerTickets = urlObtenerTickets;
    }

    public String getUrlTicketJuegoConstancia() {
        return urlTicketJuegoConstancia;
    }

    public void setUrlTicketJuegoConstancia(String urlTicketJuegoConstancia) {
        this.urlTicketJuegoConstancia = urlTicketJuegoConstancia;
    }

    public String getUrlTicketJuegoPago() {
        return urlTicketJuegoPago;
    }

    public void setUrlTicketJuegoPago(String urlTicketJuegoPago) {
        this.urlTicketJuegoPago = urlTicketJuegoPago;
    }

    public String getUrlActualizarSeguridad() {
        return urlActualizarSeguridad;
    }

    public void setUrlActualizarSeguridad(String urlActualizarSeguridad) {
        this.urlActualizarSeguridad = urlActualizarSeguridad;
    }

    public String getUrlRecuperacionNip() {
        return urlRecuperacionNip;
    }

    public void setUrlRecuperacionNip(String urlRecuperacionNip) {
        this.urlRecuperacionNip = urlRecuperacionNip;
    }


    public String getUrlRegistroNuevo() {
        return urlRegistroNuevo;
    }

    public void setUrlRegistroNuevo(String urlRegistroNuevo) {
        this.urlRegistroNuevo = urlRegistroNuevo;
    }

    public String getUrlGetCupon() {
        return urlGetCupon;
    }

    public void setUrlGetCupon(String urlGetCupon) {
        this.urlGetCupon = urlGetCupon;
    }

    /**
     * Adds p1 (the encrypted terminal id) and p2 (the encrypted player id) to the given map and
     * returns that same map. It does not make a copy.
     */
    public Map<String, String> getSecurity(Map<String, String> jsonParams) {
        String terminalId = "";
        String jugadorId = "";

        try {
            // The terminal id is encrypted with a fixed key literal. The player id on the next
            // line uses the pre-shared key stored in the terminal row.
            terminalId = security.AESencrypt(terminalPV.getTerminalId(), "AES_KEY_16_BYTES");
            jugadorId = security.AESencrypt(terminalPV.getJugadorId(), terminalPV.getPreSharedKey());
        } catch (Exception e) {
            // If either encryption throws, the exception is only logged. The parameters left
            // unencrypted at that point are sent as empty strings.
            Log.e(TAG, "Error en encode:" + e);
        }

        jsonParams.put("p1", String.valueOf(terminalId));
        jsonParams.put("p2", String.valueOf(jugadorId));

        return jsonParams;
    }

    public String encritpData(String texto) {
        // Re-reads the terminal row before encrypting, so a key saved since construction is used,
        // and the cached terminalPV is replaced by the fresh copy.
        terminalPV = TerminalPV.findById(TerminalPV.class, 1);
        return String.valueOf(security.AESencrypt(texto, terminalPV.getPreSharedKey()));
    }

    /**
     * Must be called with an Activity as the context, because the account-removal callback casts
     * it to finish the current screen.
     */
    public void cerrarSession() {
        Log.e(TAG, "entro a cerrarSession: ");
        AccountManagerCallback<Boolean> accountManagerCallback = new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                // Runs after the account removal completes. It opens ActivityDispatcher and closes
                // the current activity.
                Intent ac = new Intent(context, ActivityDispatcher.class);
                context.startActivity(ac);
                ((Activity) context).finish();
            }
        };
        terminalPV.setTerminalId(terminalPV.getTerminalId());
        // The local session flag is saved as "false" before the logout request is sent, so it
        // stays closed even if the request fails.
        terminalPV.setEnSesion("false");
        terminalPV.save();
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams = getSecurity(jsonParams);

        LoadDataFromServer loadDataFromServer = new LoadDataFromServer(context);
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                // The account is removed only on a successful server response. On error nothing
                // else happens: the session is already marked closed locally, but the account
                // remains.
                accountManager.removeAccount(account, accountManagerCallback, null);
            }

            @Override
            public void onError() {

            }
        }, getUrlLogout(), jsonParams);
    }

    /**
     * Deletes the database file named by the app_db string resource, then terminates and
     * re-initialises Sugar so that it opens the database again.
     */
    public void deleteDatabase() {
        context.deleteDatabase(context.getString(R.string.app_db));
        SugarContext.terminate();
        SugarContext.init(context);
    }

}

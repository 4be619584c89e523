/*
 * Tests the login flow end to end against the game server. It covers which screen the splash
 * opens, what a successful or failed login stores (terminal row and account), how an unknown or
 * reused terminal is handled, and the recover-NIP and register panels. It also covers the
 * push-token hand-off from DeleteTokenService to MyFirebaseInstanceIDService, and the account
 * authenticator reached through AuthService. The server knows player ana with NIP 1234, and 9999
 * serves as a wrong NIP.
 */
package com.garnera.ganalucky;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.garnera.ganalucky.account.AuthService;
import com.garnera.ganalucky.db.FirebaseTable;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.juegos.ActivityDispatcher;
import com.garnera.ganalucky.juegos.DeleteTokenService;
import com.garnera.ganalucky.juegos.Login;
import com.garnera.ganalucky.juegos.MainActivity;
import com.garnera.ganalucky.juegos.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * The account these tests add directly; its name matches the server's player and its type the
     * app's account type.
     */
    private final Account ana = new Account("ana", "com.redjys");

    private String splash() {
        // Builds a new splash on each call and returns the class name of the activity it starts.
        return siguiente(Robolectric.buildActivity(ActivityDispatcher.class).setup().get()).getComponent().getClassName();
    }

    private static String mensaje() {
        // Message of the latest platform AlertDialog, where the recover and register replies
        // appear; alerta instead reads the app's custom dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void splashOpensLoginUntilAccountAndTerminalExist() {
        Intent login = siguiente(Robolectric.buildActivity(ActivityDispatcher.class).setup().get());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Raw keys are used here, so this also pins the string values of the extra keys the splash
        // sends.
        assertTrue(login.getBooleanExtra("IS_ADDING_ACCOUNT", false));
        assertEquals("com.redjys", login.getStringExtra("ACCOUNT_TYPE"));

        // An account alone is not enough: the splash still opens Login until a terminal row is
        // saved as well.
        AccountManager.get(app).addAccountExplicitly(ana, "1234", null);
        assertEquals(Login.class.getName(), splash());
        new TerminalPV().save();
        assertEquals(MainActivity.class.getName(), splash());
    }

    @Test
    public void loginStoresTerminalAndAccountAndOpensMain() {
        Login login = abrirLogin();
        entrar(login, "ana", "1234");

        TerminalPV terminal = TerminalPV.findById(TerminalPV.class, 1);
        // Expected terminal and key are read from the server's own record for ana, so the test
        // follows whatever the server issues.
        assertEquals(server.jugador("ana").terminal, terminal.getTerminalId());
        assertEquals("7", terminal.getJugadorId());
        assertEquals(server.jugador("ana").llave, terminal.getPreSharedKey());
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.redjys").length);
        assertEquals(MainActivity.class.getName(), siguiente(login).getComponent().getClassName());
        // Login finishes itself after starting the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongNipShowsServerMessageAndStoresNothing() {
        Login login = abrirLogin();
        entrar(login, "ana", "9999");

        // The server's refusal text is shown in the form, and no terminal, account or next screen
        // results.
        assertEquals("Usuario o NIP incorrecto", texto(login.getWindow().getDecorView(), R.id.tvMensaje));
        assertNull(TerminalPV.findById(TerminalPV.class, 1));
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.redjys").length);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownTerminalWipesDatabaseAndLogsInAgain() {
        // A terminal id the server does not have for ana is saved before logging in.
        TerminalPV viejo = new TerminalPV();
        viejo.setTerminalId("T-otro");
        viejo.save();
        Login login = abrirLogin();
        entrar(login, "ana", "1234");

        // Two login calls: the stored terminal leads to a wipe and a second login, leaving a
        // single row holding the server's terminal.
        assertEquals(2, llamadas("login"));
        assertEquals(server.jugador("ana").terminal, TerminalPV.findById(TerminalPV.class, 1).getTerminalId());
        assertEquals(1, TerminalPV.count(TerminalPV.class));
        assertEquals(MainActivity.class.getName(), siguiente(login).getComponent().getClassName());
    }

    @Test
    public void ownTerminalReopensSession() {
        entrar(abrirLogin(), "ana", "1234");
        String terminal = server.jugador("ana").terminal;
        // Removing the account and closing the server session leaves the saved terminal row as the
        // only trace of the earlier login.
        AccountManager.get(app).removeAccountExplicitly(ana);
        server.jugador("ana").sesionAbierta = false;

        Login login = abrirLogin();
        entrar(login, "ana", "1234");

        // The same terminal id is kept and the session reopened, rather than a new terminal being
        // issued.
        assertEquals(terminal, server.jugador("ana").terminal);
        assertTrue(server.jugador("ana").sesionAbierta);
        // enSesion is stored as the text "true", not as a boolean.
        assertEquals("true", TerminalPV.findById(TerminalPV.class, 1).getEnSesion());
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.redjys").length);
        assertEquals(MainActivity.class.getName(), siguiente(login).getComponent().getClassName());
    }

    @Test
    public void recoverNipPanelSendsPhoneAndShowsReply() {
        Login login = abrirLogin();
        // The panel swaps with the login view; the back link and the back key both return to
        // login.
        login.findViewById(R.id.btOlvidasteNip).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearRecuperaNip).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.linearLogin).getVisibility());
        login.findViewById(R.id.lblregresar2).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLogin).getVisibility());
        login.findViewById(R.id.btOlvidasteNip).performClick();
        login.onBackPressed();
        assertEquals(View.GONE, login.findViewById(R.id.linearRecuperaNip).getVisibility());

        login.findViewById(R.id.btOlvidasteNip).performClick();
        escribir(login.getWindow().getDecorView(), R.id.telefonoRecuperacion, "5512345678");
        login.findViewById(R.id.btRecuperaNip).performClick();
        esperarServidor();

        // The reply echoes the phone number, and after it the form is back on the login panel.
        assertEquals("Te enviamos tu NIP por SMS al 5512345678", mensaje());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.linearRecuperaNip).getVisibility());
    }

    @Test
    public void recoverNipWithoutServerShowsError() {
        // With the server stopped the request fails, and the app shows its own error text rather
        // than a server message.
        server.stop();
        Login login = abrirLogin();
        login.findViewById(R.id.btOlvidasteNip).performClick();
        login.findViewById(R.id.btRecuperaNip).performClick();
        esperarServidor();

        assertEquals("Ocurrio un error al recuperar el nip", mensaje());
    }

    @Test
    public void registerSendsTenDigitPhoneAndCarrier() {
        Login login = abrirLogin();
        login.findViewById(R.id.btONoTienesRegistro).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearNuevoRegistro).getVisibility());
        escribir(login.getWindow().getDecorView(), R.id.telefonoNuevoRegistro, "5500001111");
        ((Spinner) login.findViewById(R.id.lvListaCarrier)).setSelection(2);
        login.findViewById(R.id.btRegistroNuevo).performClick();
        esperarServidor();

        assertEquals("Te enviamos un SMS al 5500001111 (compañía 2) para terminar tu registro", mensaje());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLogin).getVisibility());
    }

    @Test
    public void registerRejectsShortPhoneOrNoCarrier() {
        Login login = abrirLogin();
        login.findViewById(R.id.btONoTienesRegistro).performClick();
        Spinner companias = login.findViewById(R.id.lvListaCarrier);
        // Eight digits with a carrier chosen is rejected. Ten digits with entry 0 selected is
        // rejected too, so entry 0 counts as no carrier.
        escribir(login.getWindow().getDecorView(), R.id.telefonoNuevoRegistro, "55000011");
        companias.setSelection(1);
        login.findViewById(R.id.btRegistroNuevo).performClick();
        assertEquals("Es necesario introducir un teléfono y compañía telefonica validos.", mensaje());

        escribir(login.getWindow().getDecorView(), R.id.telefonoNuevoRegistro, "5500001111");
        companias.setSelection(0);
        // Clears the earlier dialog so the second assertion reads a dialog produced by the second
        // click.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.btRegistroNuevo).performClick();
        assertEquals("Es necesario introducir un teléfono y compañía telefonica validos.", mensaje());
        esperarServidor();
        // Neither rejected attempt reached the server.
        assertEquals(0, llamadas("registroNuevoJugador"));
    }

    @Test
    public void freshPushTokenIsStoredAndSentAtLogin() throws Exception {
        Login login = abrirLogin();
        // Opening Login starts DeleteTokenService before anything else is asked of it.
        Intent borrar = shadowOf(app).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), borrar.getComponent().getClassName());

        // Runs the service's work directly; it deletes the instance id and then starts the refresh
        // service, which the wait below picks up.
        Robolectric.buildIntentService(DeleteTokenService.class, borrar).create().startCommand(0, 1);
        Intent[] refresco = new Intent[1];
        esperar(() -> (refresco[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), refresco[0].getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresco[0]).create().startCommand(0, 1);

        // The refresh service leaves the new token in row 1 of FirebaseTable, and a later login
        // sends that same value to the server.
        String token = FirebaseTable.findById(FirebaseTable.class, 1).getTokenFirebase();
        assertTrue(token.length() > 0);
        entrar(login, "ana", "1234");
        assertEquals(token, server.jugador("ana").token);
    }

    /** Calls the authenticator as the system does: bound through AuthService, off the main thread. */
    private Bundle autenticador(boolean agregar) throws Exception {
        // Without this permission the binder calls into the authenticator are refused.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Binding with the authenticator action returns the binder the system itself would use.
        IAccountAuthenticator autenticador = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Bundle[] resultado = new Bundle[1];
        IAccountAuthenticatorResponse respuesta = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { resultado[0] = value; }
            public void onRequestContinued() { }
            public void onError(int errorCode, String errorMessage) { }
        };
        // The call runs on its own thread while the main looper keeps being idled, so any work it
        // posts there can still run.
        FutureTask<Void> llamada = new FutureTask<>(() -> {
            if (agregar) {
                autenticador.addAccount(respuesta, "com.redjys", "Full access", null, new Bundle());
            } else {
                autenticador.getAuthToken(respuesta, ana, "Full access", new Bundle());
            }
            return null;
        });
        new Thread(llamada).start();
        esperar(llamada::isDone);
        // get rethrows any exception the call raised; the result itself arrives through the
        // response's onResult.
        llamada.get();
        return resultado[0];
    }

    @Test
    public void authenticatorAddsThroughLoginAndHandsTokens() throws Exception {
        // addAccount answers only with an intent for Login that carries the account type and the
        // adding flag.
        Intent login = autenticador(true).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("com.redjys", login.getStringExtra(Login.ARG_ACCOUNT_TYPE));
        assertTrue(login.getBooleanExtra(Login.ARG_IS_ADDING_NEW_ACCOUNT, false));

        AccountManager cuentas = AccountManager.get(app);
        cuentas.addAccountExplicitly(ana, "1234", null);
        // With no cached token, the stored password is used to log in, and the server's key for
        // ana comes back as the token.
        String token = autenticador(false).getString(AccountManager.KEY_AUTHTOKEN);
        assertEquals(server.jugador("ana").llave, token);
        // Once a token is cached for this type it is returned as it is, because peekAuthToken is
        // checked before any login.
        cuentas.setAuthToken(ana, "Full access", "guardado");
        assertEquals("guardado", autenticador(false).getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void authenticatorSendsToLoginWhenServerRefuses() throws Exception {
        // The wrong stored NIP makes the login yield no token, so the result holds the Login
        // intent instead of a token.
        AccountManager.get(app).addAccountExplicitly(ana, "9999", null);
        Bundle resultado = autenticador(false);
        assertNull(resultado.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(Login.class.getName(), ((Intent) resultado.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName());
    }
}

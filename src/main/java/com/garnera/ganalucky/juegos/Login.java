/*
 * Runs the sign-in screen, which also hosts panels for recovering the NIP by phone and for
 * registering a new phone with its carrier. onCreate loads the stored TerminalPV and FirebaseTable
 * rows (both id 1) and, when a terminal with an active session already exists, hands control to
 * MainActivity.setMenu. lanzarMenu AES-encrypts user, password, terminal id and token into params
 * p1 to p4 and posts them through LoadDataFromServer. The reply goes to validar, which stores the
 * terminal data, registers the account with AccountManager through createAccount and opens
 * MainActivity. listenerClick and onBackPressed switch which of the four LinearLayout panels is
 * visible, while the recovery and registration requests go straight through AQuery.
 */
package com.garnera.ganalucky.juegos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.FirebaseTable;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose shared fields (terminalPV, token_firebase, configuracion, alertaMensaje,
 * progreso) are filled in onCreate and then reused or rebuilt by the click handlers and network
 * callbacks.
 */
public class Login extends AppCompatActivity{

    /**
     * Posts login parameters and reports the parsed JSON reply to a ListenerAQuery; created once
     * in onCreate with this activity as context.
     */
    private LoadDataFromServer loadDataFromServer;
    /**
     * The four panels are the login form, the new-registration form, the NIP recovery form and the
     * action links; listenerClick, onBackPressed and the request callbacks show and hide them as a
     * group.
     */
    private LinearLayout linearLogin;
    private LinearLayout linearNuevoRegistro;
    private LinearLayout linearRecuperaNip;
    private LinearLayout linearAcciones;
    /**
     * Rebuilt by each request method before use, so a later request replaces the title and message
     * set by an earlier one.
     */
    AlertDialog.Builder alertaMensaje;
    Dialog dialogo;
    Spinner listaSucursales;

    private Context context;
    /**
     * Extras key under which the typed password travels in the result intent; createAccount reads
     * it back to set the account password.
     */
    public static final String PARAM_USER_PASS = "USER_PASS";
    private final int REQ_SIGNUP = 1;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Token type used with setAuthToken; taken from the launching intent's ARG_AUTH_TYPE extra, or
     * "Full access" when that extra is absent.
     */
    private String mAuthTokenType;
    private AccountManager accountManager;
    private ProgressDialog progreso;
    Configuracion configuracion;
    /**
     * Cached row id 1 of the local terminal table; null when no terminal is stored, and set back
     * to null when the server answers code 100.
     */
    TerminalPV terminalPV;
    /**
     * Token read from FirebaseTable row 1; it stays null when that row does not exist, which is
     * why lanzarMenu tries to reload it before each login.
     */
    String token_firebase;
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    /**
     * Flag createAccount reads from the launching intent to choose between adding the account and
     * only updating its password.
     */
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    FirebaseTable firebaseTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;
        loadDataFromServer = new LoadDataFromServer(context);
        linearLogin = (LinearLayout)findViewById(R.id.linearLogin);
        linearNuevoRegistro = (LinearLayout)findViewById(R.id.linearNuevoRegistro);
        linearRecuperaNip = (LinearLayout)findViewById(R.id.linearRecuperaNip);
        linearAcciones = (LinearLayout)findViewById(R.id.linearAcciones);
        configuracion = new Configuracion(context);
        listaSucursales = (Spinner) findViewById(R.id.lvListaCarrier);

        // Entry 0 is a placeholder whose tag is the String "0"; the others carry Integer tags 1 to
        // 11. setNuevoRegistro compares tag.toString() with "0", so both kinds work: picking the
        // fourth entry gives "3".
        List<StringWithTag> list = new ArrayList<StringWithTag>();
        list.add(new StringWithTag("--Selecciona Compañía--", "0"));
        list.add(new StringWithTag("Telcel", 1));
        list.add(new StringWithTag("Movistar", 2));
        list.add(new StringWithTag("AT&T", 3));
        list.add(new StringWithTag("Unefon", 4));
        list.add(new StringWithTag("Nextel", 5));
        list.add(new StringWithTag("Aló", 6));
        list.add(new StringWithTag("Tuenti", 7));
        list.add(new StringWithTag("Virgin Mobile", 8));
        list.add(new StringWithTag("Cierto", 9));
        list.add(new StringWithTag("Maz Tiempo", 10));
        list.add(new StringWithTag("Flash Mobile", 11));

        // The adapter shows each item through StringWithTag.toString, so only the label appears
        // while the tag stays attached to the selected item.
        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(this,android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listaSucursales.setAdapter(dataAdapter);

        try{
            accountManager = AccountManager.get(context);
            mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
            if (mAuthTokenType == null)mAuthTokenType = "Full access";
            // Both lookups target the fixed row id 1, the same row validar reads and writes after
            // a successful login.
            terminalPV = TerminalPV.findById(TerminalPV.class, 1);
            firebaseTable = FirebaseTable.findById(FirebaseTable.class, 1);

            if(firebaseTable != null){ // Comprueba si existe el token en la db interna
                token_firebase = firebaseTable.getTokenFirebase();
            }
            else{
                Log.i(TAG, "***************** Entro a generar token 2 ");
                // No token row yet: DeleteTokenService is started and token_firebase stays null
                // for now; lanzarMenu checks the table again later.
                Intent id = new Intent(this, DeleteTokenService.class);
                startService(id);
            }
            Log.i(TAG, "**************************AVANZANDO   "+ terminalPV);
            // Skips the login form only when a terminal exists with a non-empty id and an enSesion
            // value other than "false"; a null id or enSesion throws here and lands in the catch
            // below, leaving the login form showing.
            if(terminalPV != null && !terminalPV.getTerminalId().equals("") && !terminalPV.getEnSesion().equals("false")){
                MainActivity menu = new MainActivity();
                menu.setMenu(this);
            }
            else{
                Log.e(TAG, "Entro a login com.linn.redjys.principal");
            }
        }catch(Exception e){
            // Any failure in the lookups is only printed, so the activity continues with whatever
            // fields were set before it.
            e.printStackTrace();
        }
    }
    /**
     * Builds and sends the login request; the server reply decides what happens next in
     * onDataLoaded. Code 100 wipes the local database through configuracion, clears terminalPV and
     * calls lanzarMenu again, so the retry sends an empty terminal id; any other code goes to
     * validar with an intent carrying the account data.
     */
    public void lanzarMenu(){
        EditText usuario = (EditText) findViewById(R.id.etUsuario);
        EditText password = (EditText) findViewById(R.id.etPassword);
        String usuarioEnviar = "";
        String passwordEnviar = "";
        String terminalIdEnviar = "";
        String token_firebaseEnviar = "";

        // Token reload: if the earlier lookup found nothing, the table is read again; when the row
        // is still missing the service is started once more and the token is not available for
        // this request.
        if(token_firebase == null || token_firebase.equals("")){ // Comprueba si existe el token en la db interna
            firebaseTable = FirebaseTable.findById(FirebaseTable.class, 1);
            if(firebaseTable != null){ // Comprueba si existe el token en la db interna
                token_firebase = firebaseTable.getTokenFirebase();
            }
            else{
                Log.i(TAG, "***************** Entro a generar token 1 ");
                Intent id = new Intent(this, DeleteTokenService.class);
                startService(id);
            }
        }
        // Without a stored terminal, p3 ends up as the encryption of an empty string.
        if(terminalPV != null){
            terminalIdEnviar = terminalPV.getTerminalId();
        }
        Log.i(TAG, "***************** token_firebase: " + token_firebase);

        Security security = new Security();
        try {
            usuarioEnviar = security.AESencrypt(usuario.getText().toString(),"<AES_KEY>");
            passwordEnviar = security.AESencrypt(password.getText().toString(),"<AES_KEY>");
            terminalIdEnviar = security.AESencrypt(terminalIdEnviar,"<AES_KEY>");
            // token_firebase may still be null here, in which case p4 is sent as an empty string.
            if(token_firebase != null){
                token_firebaseEnviar = security.AESencrypt(token_firebase,"<AES_KEY>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The plain username and password are kept for the account bundle, since the encrypted
        // forms are only sent to the server.
        final String username = usuario.getText().toString();
        final String pass = password.getText().toString();
        // Account type from the launching intent; it may be null, and createAccount uses its own
        // fixed type regardless.
        final String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("p1", usuarioEnviar);
        jsonParams.put("p2", passwordEnviar);
        jsonParams.put("p3", terminalIdEnviar);
        jsonParams.put("p4", token_firebaseEnviar);

        progreso =new ProgressDialog(this);
        progreso.setMessage("Validando usuario..");
        progreso.setIndeterminate(false);
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progreso.setCancelable(false);
        alertaMensaje = new AlertDialog.Builder(context);
        alertaMensaje.setTitle("Ups! Ocurrio un error.");

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject jsonData) {
                try {
                    // codigo is read as an int here; validar reads it again as a string for codes
                    // 0 and 1 and as an int for code 2.
                    int respuesta = jsonData.getInt("codigo");
                    if(respuesta == 100){
                        terminalPV = null;
                        configuracion.deleteDatabase();
                        lanzarMenu();
                    }
                    else{
                        final Bundle data = new Bundle();
                        data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        // Fixed token value that createAccount stores through setAuthToken when a
                        // new account is added.
                        data.putString(AccountManager.KEY_AUTHTOKEN, "test");
                        data.putString(PARAM_USER_PASS, pass);
                        Intent res = new Intent();
                        // Always true in this bundle; createAccount's branch, however, is decided
                        // by the activity's launching intent, not by this flag.
                        data.putBoolean(ARG_IS_ADDING_NEW_ACCOUNT, true);
                        res.putExtras(data);
                        validar(res, jsonData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        },configuracion.getUrlLogin(),jsonParams);
    }
    /**
     * Registers or updates the device account of type "com.redjys" named after the typed user,
     * then sets RESULT_OK with the same intent. A new account gets the password, the intent extras
     * as user data and the KEY_AUTHTOKEN value under mAuthTokenType; an existing one only has its
     * password replaced.
     */
    private void createAccount(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPassword = intent.getStringExtra(PARAM_USER_PASS);
        Log.i(TAG, "AccountManager.KEY_ACCOUNT_NAME:   "+ accountName);

        final Account account = new Account(accountName, "com.redjys");
        Log.i(TAG, "com.linn.redjys.account:  "+ account);

        // Reads the launching intent, so when the activity was started without this extra only
        // setPassword runs.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            String authtokenType = mAuthTokenType;

            accountManager.addAccountExplicitly(account, accountPassword, intent.getExtras());
            accountManager.setAuthToken(account, authtokenType, authtoken);
        } else {
            accountManager.setPassword(account, accountPassword);
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * Acts on the login reply by codigo. "0" stores terminal id, player id, pre-shared key,
     * registration date, user id and user name in row 1 (creating it if needed), registers the
     * account and opens MainActivity with the raw JSON. "1" marks the first local terminal with
     * the same usuario as in session and does the same hand-off. 2 shows the server's mensaje in
     * tvMensaje; any other code does nothing.
     */
    public void validar(Intent params, JSONObject json) {
        Log.e(TAG, "respuesta:" + json.toString());
        Intent intent = new Intent(this, MainActivity.class);
        // This local shadows the terminalPV field, so the field is not updated by a successful
        // login.
        TerminalPV terminalPV;
        try {
            if (json.getString("codigo").equals("0")) {
                Log.e(TAG, "*** Exito codigo cero: "+ json.getInt("codigo"));
                terminalPV = TerminalPV.findById(TerminalPV.class, 1);
                if(terminalPV == null) terminalPV = new TerminalPV(); // no existe registro
                terminalPV.setTerminalId(json.getString("terminalID"));
                terminalPV.setJugadorId(json.getString("jugadorId"));
                terminalPV.setPreSharedKey(json.getString("preShareKey"));
                terminalPV.setFechaRegistro(json.getString("fechaRegistro"));
                terminalPV.setUsuarioId(json.getString("usuarioId"));
                terminalPV.setUsuario(json.getString("usuario"));
                terminalPV.save();

                // Reread only for the log line; if the saved row did not get id 1, searchTerminal
                // is null and the exception is caught below before the account is created.
                TerminalPV searchTerminal = TerminalPV.findById(TerminalPV.class, 1);
                Log.d(TAG, "searchTerminal: "+searchTerminal.getTerminalId());
                intent.putExtra("JSON", json.toString());
                createAccount(params);
                // finish removes the login screen, so going back from MainActivity does not return
                // here.
                startActivity(intent);
                finish();
            }
            if (json.getString("codigo").equals("1")) {
                // If no local terminal matches usuario, get(0) throws and the catch below only
                // logs it, so no screen change happens.
                List<TerminalPV> terminalPV2 = TerminalPV.find(TerminalPV.class, "usuario=?", json.getString("usuario"));
                // Sets the terminal id to its own value; only enSesion actually changes here, to
                // "true", the value onCreate checks before skipping the login form.
                terminalPV2.get(0).setTerminalId(terminalPV2.get(0).getTerminalId());
                terminalPV2.get(0).setEnSesion("true");
                terminalPV2.get(0).save();
                intent.putExtra("JSON", json.toString());
                createAccount(params);
                startActivity(intent);
                finish();
            }
            // Code 2 keeps the user on the form and shows the server message.
            if (json.getInt("codigo") == 2) {
                Log.e(TAG, "*** Error: " + json.getInt("codigo"));
                TextView mensaje = (TextView) findViewById(R.id.tvMensaje);
                mensaje.setText(json.getString("mensaje"));
            }
        } catch (Exception e) {
            // JSON errors and missing fields in any branch end here and are only logged.
            Log.e(TAG, "Error e:" + e);
        }
    }
    /**
     * Swaps JuegoListaFragment into fragment_container; commit schedules the transaction instead
     * of running it at once.
     */
    public void setTicket(View view){
        Log.e(TAG,"entro a setTicket");
        JuegoListaFragment fragment = new JuegoListaFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Click handler shared by the login button, the two panel links and the two return labels;
     * each panel case leaves exactly one form panel visible, with linearAcciones visible only
     * alongside the login panel.
     */
    public void listenerClick(View view) {
        switch (view.getId()) {
            case R.id.btLogin:
                lanzarMenu();
                break;
            case R.id.btOlvidasteNip:
                linearLogin.setVisibility(View.GONE);
                linearNuevoRegistro.setVisibility(View.GONE);
                linearAcciones.setVisibility(View.GONE);
                linearRecuperaNip.setVisibility(View.VISIBLE);
                break;
            case R.id.btONoTienesRegistro:
                linearLogin.setVisibility(View.GONE);
                linearRecuperaNip.setVisibility(View.GONE);
                linearAcciones.setVisibility(View.GONE);
                linearNuevoRegistro.setVisibility(View.VISIBLE);
                break;
            case R.id.lblregresar1:
            case R.id.lblregresar2:
                linearLogin.setVisibility(View.VISIBLE);
                linearNuevoRegistro.setVisibility(View.GONE);
                linearAcciones.setVisibility(View.VISIBLE);
                linearRecuperaNip.setVisibility(View.GONE);
                break;
            // Any other view id routed here only shows a toast and changes no panel.
            default: Toast.makeText(context, "No existe el elemento ", Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * Shows the recovery phone field and button by hiding the login, registration and action
     * widgets one by one rather than toggling whole panels, and clears tvMensaje.
     */
    public void setOlvidasteNip(View view){
        TextView tvMensaje = (TextView) findViewById(R.id.tvMensaje);
        TextView etUsuario = (TextView) findViewById(R.id.etUsuario);
        TextView etPassword = (TextView) findViewById(R.id.etPassword);
        Button btLogin = (Button) findViewById(R.id.btLogin);
        TextView btOlvidasteNip = (TextView) findViewById(R.id.btOlvidasteNip);
        TextView telefonoRecuperacion = (TextView) findViewById(R.id.telefonoRecuperacion);
        TextView btRecuperaNip = (TextView) findViewById(R.id.btRecuperaNip);
        TextView btONoTienesRegistro = (TextView) findViewById(R.id.btONoTienesRegistro);
        TextView telefonoNuevoRegistro = (TextView) findViewById(R.id.telefonoNuevoRegistro);
        TextView btRegistroNuevo = (TextView) findViewById(R.id.btRegistroNuevo);

        etUsuario.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        btLogin.setVisibility(View.GONE);
        btOlvidasteNip.setVisibility(View.GONE);
        telefonoRecuperacion.setVisibility(View.VISIBLE);
        btRecuperaNip.setVisibility(View.VISIBLE);
        btONoTienesRegistro.setVisibility(View.GONE);
        telefonoNuevoRegistro.setVisibility(View.GONE);
        btRegistroNuevo.setVisibility(View.GONE);
        tvMensaje.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back from the registration or recovery panel clicks the matching return label, which
        // listenerClick turns into the login view; only from the login view does back leave the
        // activity.
        if (linearNuevoRegistro.isShown()) {
            findViewById(R.id.lblregresar1).performClick();
        } else if(linearRecuperaNip.isShown()){
            findViewById(R.id.lblregresar2).performClick();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the recovery phone to getUrlRecuperacionNip. p1 and p2 carry fixed encrypted
     * credentials and p3 the typed phone; unlike setNuevoRegistro, no length check is made here.
     */
    public void setRecuperaNip(View view){
        TextView view1 = (TextView) findViewById(R.id.btOlvidasteNip);
        final TextView telefonoRecuperacion = (TextView) findViewById(R.id.telefonoRecuperacion);
        String usuario = "";
        String password = "";
        String telefono = "";

        Security security = new Security();
        try {
            usuario = security.AESencrypt("admin","<AES_KEY>");
            password = security.AESencrypt("<PASSWORD>","<AES_KEY>");
            telefono = security.AESencrypt(telefonoRecuperacion.getText().toString(),"<AES_KEY>");
        } catch (Exception e) {
            Log.e(TAG,"Error en encode:"+e);
        }
        Log.e(TAG,"token_firebase en login:"+telefono);

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("p1", usuario);
        jsonParams.put("p2", password);
        jsonParams.put("p3", telefono);

        // AQuery shows progreso while the request runs.
        AQuery aq = new AQuery(getApplicationContext());
        progreso =new ProgressDialog(this);
        progreso.setMessage("Validando usuario..");
        progreso.setIndeterminate(false);
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progreso.setCancelable(false);
        alertaMensaje = new AlertDialog.Builder(context);
        alertaMensaje.setTitle("Mensaje");

        aq.progress(progreso).ajax(configuracion.getUrlRecuperacionNip(), jsonParams, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The HTTP status code, not a field of the body, decides success; the phone field
                // is cleared either way.
                int codigo = status.getCode();
                telefonoRecuperacion.setText("");
                // On success the login panel is restored and then the server's mensaje is shown; a
                // reply without mensaje is only printed, so the panels switch but no dialog
                // appears.
                if (codigo == Configuracion.OK){
                    try {
                        linearLogin.setVisibility(View.VISIBLE);
                        linearNuevoRegistro.setVisibility(View.GONE);
                        linearAcciones.setVisibility(View.VISIBLE);
                        linearRecuperaNip.setVisibility(View.GONE);

                        alertaMensaje.setMessage(json.getString("mensaje"));
                        alertaMensaje.setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        alertaMensaje.create();
                        alertaMensaje.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Any non-OK status shows a fixed error message without changing panels.
                    alertaMensaje.setMessage("Ocurrio un error al recuperar el nip");
                    alertaMensaje.setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {  }
                    });
                    alertaMensaje.create();
                    alertaMensaje.show();
                }
            }
        });
    }
    /**
     * Validates and sends a new registration: the phone must be exactly 10 characters and a
     * carrier other than the placeholder must be chosen. For example "5512345678" with the second
     * entry gives carrierId "1" and is sent; otherwise only the warning dialog shows.
     */
    public void setNuevoRegistro(View view){
        AQuery aq = new AQuery(getApplicationContext());
        Spinner s = (Spinner) findViewById(R.id.lvListaCarrier);
        // tag.toString turns either the String "0" or an Integer into the text compared below.
        String carrierId = ((StringWithTag)s.getSelectedItem()).tag.toString();
        Log.e(TAG,"carrierId:"+carrierId);
        final TextView telefonoNuevoRegistro = (TextView) findViewById(R.id.telefonoNuevoRegistro);

        alertaMensaje = new AlertDialog.Builder(context);
        alertaMensaje.setTitle("Mensaje");
        if(telefonoNuevoRegistro.getText().toString() != "" && telefonoNuevoRegistro.getText().toString().length() == 10 && !carrierId.equals("0")){
            String usuario = "";
            String password = "";
            String telefono = "";

            Security security = new Security();
            try {
                usuario = security.AESencrypt("admin", "<AES_KEY>");
                password = security.AESencrypt("<PASSWORD>", "<AES_KEY>");
                telefono = security.AESencrypt(telefonoNuevoRegistro.getText().toString(), "<AES_KEY>");
                // carrierId is replaced by its encrypted form before it is put in p4.
                carrierId = security.AESencrypt(carrierId, "<AES_KEY>");
            } catch (Exception e) {
                Log.e(TAG, "Error en encode:" + e);
            }
            Log.e(TAG, "token_firebase en login:" + telefono);
            // The spinner goes back to the placeholder as soon as the request is prepared, before
            // any reply arrives.
            s.setSelection(0);
            Map<String, String> jsonParams = new HashMap<String, String>();
            jsonParams.put("p1", usuario);
            jsonParams.put("p2", password);
            jsonParams.put("p3", telefono);
            jsonParams.put("p4", carrierId);

            progreso = new ProgressDialog(this);
            progreso.setMessage("Validando usuario..");
            progreso.setIndeterminate(false);
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setCancelable(false);
            aq.progress(progreso).ajax(configuracion.getUrlRegistroNuevo(), jsonParams, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    int codigo = status.getCode();
                    Log.e(TAG, "Codigo  :" + codigo);
                    Log.e(TAG, "json:" + json);
                    // The phone field is cleared whatever the outcome; on success the login panel
                    // returns and the server mensaje is shown, otherwise a fixed error message.
                    telefonoNuevoRegistro.setText("");
                    if (codigo == Configuracion.OK) {
                        try {
                            linearLogin.setVisibility(View.VISIBLE);
                            linearNuevoRegistro.setVisibility(View.GONE);
                            linearAcciones.setVisibility(View.VISIBLE);
                            linearRecuperaNip.setVisibility(View.GONE);

                            alertaMensaje.setMessage(json.getString("mensaje"));
                            alertaMensaje.setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertaMensaje.create();
                            alertaMensaje.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alertaMensaje.setMessage("Ocurrio un error al realizar el registro");
                        alertaMensaje.setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertaMensaje.create();
                        alertaMensaje.show();
                    }
                }
            });
        } else{
            // Shown when the phone length is not 10 or the placeholder carrier is still selected;
            // nothing is sent.
            alertaMensaje.setMessage("Es necesario introducir un teléfono y compañía telefonica validos.");
            alertaMensaje.setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }});
            alertaMensaje.create();
            alertaMensaje.show();
        }
    }
    /**
     * Spinner item pairing a label with an id tag of any type; as an inner class each instance
     * holds a reference to this Login.
     */
    public class StringWithTag {
        public String string;
        public Object tag;

        public StringWithTag(String stringPart, Object tagPart) {
            string = stringPart;
            tag = tagPart;
        }

        /**
         * ArrayAdapter renders items with toString, so the spinner shows only the label.
         */
        @Override
        public String toString() {
            return string;
        }
    }
}

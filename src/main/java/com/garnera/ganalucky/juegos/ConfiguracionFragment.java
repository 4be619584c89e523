/*
 * Settings screen with two checkboxes, email and appRedjys, for the channels the player receives
 * messages on. When the view is created it loads terminal row 1 and asks the server for the
 * current settings. Each checkbox click sends both current states and applies the server's reply
 * back to the boxes. Both calls go to the getACTUALIZARMENSAJERIA URL: the read adds get=true,
 * while the write adds p4 and p6. In both, p1 is the terminal id encrypted with a fixed key and p2
 * is jugadorId encrypted with the terminal's preSharedKey.
 */
package com.garnera.ganalucky.juegos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.account.AccountGeneral;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Security;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento de ajustes donde el jugador elige por qué medios recibe mensajes.
 *
 */
public class ConfiguracionFragment extends Fragment {

    /**
     * Show the server's values; of the four channel flags the server returns, only these two are
     * displayed.
     */
    private CheckBox cbEmail, cbAppRedjys;
    private Context context;
    private Configuracion configuracion;
    private LoadDataFromServer loadDataFromServer;
    /**
     * Loaded in onCreateView and null when no terminal row exists; then the encrypt blocks throw,
     * the error is caught and logged, and p1 and p2 are sent empty.
     */
    private TerminalPV terminal;
    private Security security;
    private AccountManager accountManager;
    Account account;

    private String TAG = getClass().getCanonicalName();
    public String getTAG() {
        return TAG;
    }
    boolean logout = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because onCreate runs after the fragment is attached.
        context   = getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        configuracion =  new Configuracion(context);

        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.AJUSTES_BLANCO),"Ajustes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracion, container, false);

        cbEmail=(CheckBox) view.findViewById(R.id.email);
        cbAppRedjys=(CheckBox) view.findViewById(R.id.appRedjys);

        terminal = TerminalPV.findById(TerminalPV.class, 1);

        security = new Security();
        // The read is fired before the click listeners exist; its reply only calls setChecked.
        getMensajeria(view);

        accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);

        if (accounts.length > 0) {
            account = accounts[0];
        }

        // setChecked from either reply does not fire these click listeners, so applying server
        // values never sends another update.
        cbEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfiguracionFragment.this.actualizarMensajeria(v);
            }
        });

        cbAppRedjys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfiguracionFragment.this.actualizarMensajeria(v);
            }
        });

        return view;
    }

    private void getMensajeria(View view){

        String p1, p2;
        p1 = "";
        p2 = "";
        try {
            // If a step throws, the values set before it are kept and the rest stay ""; the
            // request is sent anyway.
            p1 = security.AESencrypt(terminal.getTerminalId(), "PRIVATE_KEY_HERE");
            p2 = security.AESencrypt(terminal.getJugadorId(), terminal.getPreSharedKey());
        } catch (Exception e) {
            Log.e(TAG,"Error en encode:" + e);
        }

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("p1",p1);
        jsonParams.put("p2",p2);
        // Marks this call as a read on the shared endpoint; the update call omits this field.
        jsonParams.put("get","true");

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject json) {
                Log.i(TAG,"json ---------------------->  " + json);

                try {
                    // getBoolean throws if any of the four keys is missing or not boolean, and
                    // then neither box is changed.
                    boolean telegram   = json.getBoolean("telegram");
                    boolean appRedjys  = json.getBoolean("appRedjys");
                    boolean email      = json.getBoolean("email");
                    boolean sms        = json.getBoolean("sms");

                    cbAppRedjys.setChecked(appRedjys);
                    cbEmail.setChecked(email);

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        },configuracion.getACTUALIZARMENSAJERIA(),jsonParams);
    }

    /**
     * Reads both boxes after the click has already toggled one, so the new state is sent. For
     * example, ticking email while appRedjys is off sends p4 as encrypted "true" and p6 as
     * encrypted "false".
     */
    private void actualizarMensajeria(View v){
        String p1, p2;
        Security security = new Security();
        p1 = "";
        p2 = "";

        String email     = "";
        String appRedjys = "";

        if (cbEmail.isChecked()) {
            email = "true";
        } else {
            email = "false";
        }

        if (cbAppRedjys.isChecked()) {
            appRedjys = "true";
        } else {
            appRedjys = "false";
        }

        try {
            p1 = security.AESencrypt(terminal.getTerminalId(), "PRIVATE_KEY_HERE");
            p2 = security.AESencrypt(terminal.getJugadorId(), terminal.getPreSharedKey());
            // The flag strings are encrypted with the same preSharedKey used for p2.
            email = security.AESencrypt(email, terminal.getPreSharedKey());
            appRedjys = security.AESencrypt(appRedjys, terminal.getPreSharedKey());

        } catch (Exception e) {
            Log.e(TAG,"Error en encode:" + e);
        }

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("p1",p1);
        jsonParams.put("p2",p2);
        jsonParams.put("p4",email);
        jsonParams.put("p6",appRedjys);
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject json) {

                Log.i(TAG,"json ---------------------->  " + json);

                try {
                    // The update reply nests the flags under servicios, unlike the read reply,
                    // which has them at the top level; the boxes are reset to what the server
                    // stored.
                    JSONObject data     = json.getJSONObject("servicios");
                    boolean telegram   = data.getBoolean("telegram");
                    boolean appRedjys  = data.getBoolean("appRedjys");
                    boolean email      = data.getBoolean("email");
                    boolean sms        = data.getBoolean("sms");

                    cbAppRedjys.setChecked(appRedjys);
                    cbEmail.setChecked(email);

                } catch (Exception e) {
                    // Any failure, including a missing servicios object or a null reply, leaves
                    // the boxes as the user set them.
                    Log.i(TAG, "Excepcion e " + e);
                }
            }

            @Override
            public void onError() {

            }
        },configuracion.getACTUALIZARMENSAJERIA(),jsonParams);

    }
}

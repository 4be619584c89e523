/*
 * Shows a form with three NIP fields (previous, new and confirmation) and a button that sends them
 * to the server. On a click, actualizarJugador reads the three fields and encrypts each with
 * Configuracion.encritpData. It adds them as p3, p4 and p5 to the map that getSecurity fills, then
 * posts the map to the security-update URL through LoadDataFromServer. The callback only logs the
 * reply, and onError does nothing. onCreate sets context and loadDataFromServer, and onCreateView
 * sets configuracion, so both must run before the button can fire.
 */
package com.garnera.ganalucky.juegos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.BasicHandle;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JugadorSeguridadFragment extends Fragment {
    private BasicHandle basicHandle = null;
    Context context;
    Account account;
    private AccountManager accountManager;

    private ProgressDialog progreso;

    AlertDialog.Builder alertaMensaje;

    boolean logout = false;

    private String TAG = getClass().getCanonicalName();
    public String getTAG() {
        return TAG;
    }

    private LoadDataFromServer loadDataFromServer;
    private TerminalPV terminal;
    private Configuracion configuracion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is read before super.onCreate because the LoadDataFromServer built on the
        // next line keeps it for every later request.
        context = this.getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Seguridad");
        final View view = inflater.inflate(R.layout.fragment_jugador_segurdiad, container, false);

        terminal = TerminalPV.findById(TerminalPV.class,1);
        // Built per view from the context saved in onCreate; actualizarJugador needs it for both
        // encryption and the target URL.
        configuracion = new Configuracion( context);
        Button btnActualizarJugador = (Button) view.findViewById(R.id.btnActualizarSeguridad);

        btnActualizarJugador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's root view, not the clicked button, because the three
                // EditTexts are looked up inside it.
                actualizarJugador(view);
            }
        });

        return view;
    }

    public void actualizarJugador(View view) {

        EditText etNipAnterior = (EditText) view.findViewById(R.id.etNipAnterior);
        EditText etNipNuevo = (EditText) view.findViewById(R.id.etNipNuevo);
        EditText etConfirmarNip = (EditText) view.findViewById(R.id.etConfirmarNip);

        Map<String, String> parametros = new HashMap<>();
        // getSecurity returns the map used from here on, and the NIP entries are put afterwards,
        // so p3 to p5 hold the encrypted field values.
        parametros = configuracion.getSecurity(parametros);
        // The confirmation is not compared with the new NIP here, and empty fields are not
        // rejected; all three values are sent as typed, after encryption.
        parametros.put("p3", configuracion.encritpData(etNipAnterior.getText().toString()));
        parametros.put("p4", configuracion.encritpData(etNipNuevo.getText().toString()));
        parametros.put("p5", configuracion.encritpData(etConfirmarNip.getText().toString()));

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onError() {

            }

            @Override
            public void onDataLoaded(JSONObject data) {

                // The reply is only written to the log; nothing on screen changes whatever the
                // server answers.
                Log.i(TAG, "json ------- *.* --------------->  " + data );

            }
        }, configuracion.getUrlActualizarSeguridad(), parametros);
    }

}

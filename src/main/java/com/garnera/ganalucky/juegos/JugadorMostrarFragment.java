/*
 * Shows the player's profile as returned by the server and leads to its edit form. onCreateView
 * requests the profile through mostrarJugador, whose response fills the text views and caches the
 * JSON in jsonDatosJugador. The edit button copies that cached JSON into the arguments of a
 * JugadorEditarFragment. When this fragment is reopened after an update, its MENSAJE argument
 * shows the server's message.
 */
package com.garnera.ganalucky.juegos;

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
import android.widget.TextView;

import com.garnera.ganalucky.R;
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

public class JugadorMostrarFragment extends Fragment {

    private LoadDataFromServer loadDataFromServer;
    AlertDialog.Builder alertaMensaje;
    Configuracion configuracion;
    Context context;
    /**
     * Null until the profile response arrives; the edit button reads it, so a click before then
     * throws inside the try and is ignored.
     */
    private JSONObject jsonDatosJugador;
    private TerminalPV terminal;
    private ProgressDialog progreso;
    private String TAG = this.getClass().getCanonicalName();
    private String username = "";
    private String pass = "";
    boolean logout = false;

    public String getTAG(){return TAG;}

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        context = getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        // The title and icon are set on the loader before onCreateView starts any request.
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.REGISTRO_PERFIL_BLANCO),"Perfil");
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Perfil");
        configuracion = new Configuracion(context);
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        View view = inflater.inflate(R.layout.fragment_jugador_mostrar, container, false);
        // The profile request is started with the just-inflated view, and its response fills the
        // text views in that view.
        mostrarJugador(view);


        Button btnEditarJugador = (Button) view.findViewById(R.id.btnEditarJugador);
        btnEditarJugador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JugadorEditarFragment fragment = new JugadorEditarFragment();
                    Bundle datosJugador = new Bundle();
                    // The server's camel-case keys are renamed to the upper-case argument keys
                    // that JugadorEditarFragment reads in onCreateView; a single missing key
                    // aborts the whole navigation.
                    datosJugador.putString("NOMBRE",jsonDatosJugador.getString("nombre"));
                    datosJugador.putString("APELLIDO_PATERNO",jsonDatosJugador.getString("apellidoPaterno"));
                    datosJugador.putString("APELLIDO_MATERNO",jsonDatosJugador.getString("apellidoMaterno"));
                    datosJugador.putString("EMAIL",jsonDatosJugador.getString("email"));
                    datosJugador.putString("TELEFONO",jsonDatosJugador.getString("telefono"));
                    datosJugador.putString("FECHA_NACIMIENTO",jsonDatosJugador.getString("fechaNacimiento"));
                    loadDataFromServer.replaceFragment( fragment, datosJugador, true );
                } catch ( Exception e ) {}
            }
        });

        // Arguments are present only when this fragment was opened with a bundle, as
        // JugadorEditarFragment does after an update; the text shown is its MENSAJE value.
        if(getArguments() != null){
            TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
            tvMensaje.setText(getArguments().getString("MENSAJE"));
        }
        return view;
    }


    public void mostrarJugador(final View view){
        Security security = new Security();
        try {
            security.AESencrypt(terminal.getTerminalId(),"AES_KEY_16_CHARS");
            security.AESencrypt(terminal.getJugadorId(), terminal.getPreSharedKey());
        }catch (Exception e){
            Log.e(TAG,"Error en encode:"+e);
        }
        Map < String, String > jsonParams = new HashMap<>();
        // The request carries only what getSecurity adds to the map.
        jsonParams = configuracion.getSecurity(jsonParams);
        ListenerAQuery listenerAQuery = new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                try{
                    JSONObject datosJugador = data.getJSONObject("respuesta");
                    // The object is cached before the views are filled; the edit button later
                    // reads the same six keys from it.
                    jsonDatosJugador = datosJugador;
                    TextView nombreJugador = (TextView) view.findViewById(R.id.tvNombreJugador);
                    TextView apellidoPaterno = (TextView) view.findViewById(R.id.tvApellidoPaterno);
                    TextView apellidoMaterno = (TextView) view.findViewById(R.id.tvApellidoMeterno);
                    TextView emailJugador = (TextView) view.findViewById(R.id.tvEmailJugador);
                    TextView telefonoJugador = (TextView) view.findViewById(R.id.tvTelefonoJugador);
                    TextView fechaNacimiento = (TextView) view.findViewById(R.id.tvFechaNacimiento);

                    // Each getString throws on a missing key, which stops filling at that view and
                    // leaves the later ones with their layout text.
                    nombreJugador.setText(datosJugador.getString("nombre"));
                    apellidoPaterno.setText(datosJugador.getString("apellidoPaterno"));
                    apellidoMaterno.setText(datosJugador.getString("apellidoMaterno"));
                    emailJugador.setText(datosJugador.getString("email"));
                    telefonoJugador.setText(datosJugador.getString("telefono"));
                    fechaNacimiento.setText(datosJugador.getString("fechaNacimiento"));

                } catch ( JSONException je ) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onError() {}
        };
        loadDataFromServer.startListenerAquery(listenerAQuery, configuracion.getUrlObtenerDatosJugador(), jsonParams);
    }

}

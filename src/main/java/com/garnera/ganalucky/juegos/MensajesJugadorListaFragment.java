/*
 * Requests the player's played games from the server and shows each one as an image plus a
 * multi-line text row. onCreateView reads terminal 1 and the configuration, then setCarrier sends
 * the security parameters, with an encrypted "0" in p3, to the games URL. The asynchronous
 * callback parses listaJuegos and binds a new adapter to lvListaJuegos.
 */
package com.garnera.ganalucky.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListViewJuegoAdapter;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensajesJugadorListaFragment extends Fragment {

    private TerminalPV terminal;
    private Configuracion configuracion;
    private ListViewJuegoAdapter adapter;
    private ListView menuList;
    private final String TAG = getClass().getCanonicalName();
    private android.content.Context context;

    public String getTAG() {
        return TAG;
    }

    private LoadDataFromServer loadDataFromServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is captured here, when the fragment is already attached, and is reused for
        // the loader, the configuration and the adapter.
        this.context = getContext();
        loadDataFromServer = new LoadDataFromServer(this.context);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("Mensajes");
        final View view = inflater.inflate(R.layout.fragment_mensajes_lista, container, false);
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        configuracion = new Configuracion(context);
        setCarrier(view,null);

        return view;
    }

    private void setCarrier(final View view, JSONObject jsonObjec) {
        //Creacion de objeto Json para obtenerJuegos
        Map<String,String> jsonParams = new HashMap<String, String>();
        // getSecurity returns the map that is sent, so its result replaces the empty one.
        jsonParams = configuracion.getSecurity(jsonParams);
        /**
         * aqui siempre mandar 0.....
         */
        jsonParams.put("p3",configuracion.encritpData("0"));

        //metodo aquery
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject jsonObject) {
                try {
                    // listaJuegos holds the array as a string, so it is read with getString and
                    // then parsed. A missing key or malformed text throws JSONException, which is
                    // only printed and leaves the list unset.
                    JSONArray jsonArrayJuegos = new JSONArray(jsonObject.getString("listaJuegos"));
                    // Both arrays are sized to the entry count and filled at the same index, so
                    // image i and title i describe the same game.
                    int imagenes[] = new int[jsonArrayJuegos.length()];
                    String titulo[] = new String[jsonArrayJuegos.length()];
                    for (int i = 0; i < jsonArrayJuegos.length(); i++) {
                        JSONObject oneObject = jsonArrayJuegos.getJSONObject(i);
                            Log.e(TAG, "id carrier:"+oneObject.getString("id"));
                            // The id field must be integer text, and it chooses the image through
                            // Utilities.getImageJuego.
                            imagenes[i]= Utilities.getImageJuego(Integer.parseInt(oneObject.getString("id")));
                            // Each field goes on its own line: Juego, Fecha, Monto, Premio,
                            // Estatus (taken from juegoGanado) and Folio (taken from
                            // autorizacion).
                            titulo[i]="Juego: "+oneObject.getString("juego")+" \n" +
                                      "Fecha: "+oneObject.getString("fechaRegistro")+" \n" +
                                      "Monto: "+oneObject.getString("monto")+" \n" +
                                      "Premio: "+oneObject.getString("montoPremio")+" \n" +
                                      "Estatus: "+oneObject.getString("juegoGanado")+" \n" +
                                      "Folio: "+oneObject.getString("autorizacion");
                    }
                    //aqui se muestran los datos obtenidos al jugar
                    menuList = (ListView)view. findViewById(R.id.lvListaJuegos);
                    // The list is bound only after every entry has parsed, so a failure midway
                    // shows nothing.
                    adapter = new ListViewJuegoAdapter(context, imagenes,titulo);
                    menuList.setAdapter(adapter);


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }

        }, configuracion.getUrlObtenerJuegos(), jsonParams);
    }
}

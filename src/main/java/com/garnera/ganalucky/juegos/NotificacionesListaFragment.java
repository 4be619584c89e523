/*
 * Lists the player's notifications page by page and opens one when tapped. onCreateView resets the
 * paging state, setJuego binds an empty adapter, and loadData fetches the first page. Each
 * response appends rows, updates the launcher badge and the "Mostrando x de y" text, and installs
 * an infinite-scroll listener once when more than ten notifications exist. Scrolling calls
 * loadData again with the next encrypted page number. A tap sends the notification id to
 * mostrarMensaje, which fetches the full message and replaces this screen with
 * JuegoNotificacionMostrarFragment.
 */
package com.garnera.ganalucky.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ImagenJuego;
import com.garnera.ganalucky.utilerias.InfinityScroll;
import com.garnera.ganalucky.utilerias.ListViewJuegoAdapter;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionesListaFragment extends Fragment {


    ListView menuList;
    ListViewJuegoAdapter adapter;
    private TextView conteoMisResultados;
    private TerminalPV terminal;
    private LoadDataFromServer loadDataFromServer;
    Configuracion configuracion;
    android.content.Context context;
    private String TAG = this.getClass().getCanonicalName();
    private View view;
    /**
     * Counts the rows appended so far across all loaded pages, shown against the server's total.
     */
    private int contador = 0;
    /**
     * Becomes true once the scroll listener is attached, so later pages do not attach another one.
     */
    private boolean banderaListener = false;
    private LinearLayout linearLayoutEmpty;

    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = getContext();
        loadDataFromServer = new LoadDataFromServer(this.context);
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.MENSAJES_BLANCO), "Mis Resultados");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notificaciones_lista, container, false);
        conteoMisResultados = (TextView) view.findViewById(R.id.conteoMisResultados);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearEmpty);
        configuracion = new Configuracion(context);
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        // A recreated view has a new ListView with no scroll listener. The flag is cleared so the
        // first response can attach one again.
        if (banderaListener == true) {
            banderaListener = false;
        }
        // the list is rebuilt from scratch, so the count starts over
        contador = 0;
        setJuego();
        return view;
    }

    private void setJuego() {
        menuList = (ListView) view.findViewById(R.id.lvListaNotificaciones);
        // The adapter starts empty and loadData appends rows through addElements, so rows from
        // every page accumulate in this one adapter.
        adapter = new ListViewJuegoAdapter(getContext(), new ArrayList<ImagenJuego>());

        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImagenJuego juego = (ImagenJuego) adapter.getItem(position);
                // The item's id, as text, names the notification to open.
                mostrarMensaje(juego.getId().toString());
            }
        });
        // The first page is always requested as page "0", encrypted like every other parameter
        // value.
        loadData(configuracion.encritpData("0"));
    }

    //carga los datos desde el servidor
    public void loadData(final String page) {
        //Creacion de objeto Json para obtenerNotificaciones
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams = configuracion.getSecurity(jsonParams);
        // page arrives already encrypted, both from setJuego and from onLoadMore.
        jsonParams.put("p3", page);

        //metodo aquery
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("listaNotificaciones"));
                    // totalMensajes sets the launcher icon badge through ShortcutBadger. total is
                    // the notification count that drives the empty view, the paging threshold and
                    // the counter text.
                    int totalMensajes = jsonObject.getInt("totalMensajes");
                    int total = jsonObject.getInt("total");
                    ShortcutBadger.applyCount(context, totalMensajes);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oneObject = jsonArray.getJSONObject(i);
                        int image = 0;
                        // Entries with leido false get the closed SOBRE, and entries with leido
                        // true get SOBRE_ABIERTO.
                        if (oneObject.getBoolean("leido") == false) {
                            image = Utilities.getImageJuego(Utilities.SOBRE);
                        } else if (oneObject.getBoolean("leido") == true) {
                            image = Utilities.getImageJuego(Utilities.SOBRE_ABIERTO);
                        }
                        String desc = "Fecha: " + oneObject.getString("fechaRegistro") + " \n" +
                                "Mensaje: " + oneObject.getString("mensaje");
                        // The notification id becomes the row id, which the click handler sends to
                        // mostrarMensaje, and setAbierto keeps the read flag with the row.
                        ImagenJuego imagenJuego = new ImagenJuego(image, desc, oneObject.getLong("id"));
                        imagenJuego.setAbierto(oneObject.getBoolean("leido"));
                        adapter.addElements(imagenJuego);
                        contador++;
                    }

                    // With total 0 the empty layout is shown. With total above 10 and no listener
                    // yet, scrolling is set up to fetch more, so a total of 10 or fewer never
                    // pages.
                    if (total == 0) {
                        Log.i(TAG,"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                    } else if ((total) > 10 && banderaListener == false) {
                        menuList.setOnScrollListener(new InfinityScroll(0, -1) {

                            @Override
                            public boolean onLoadMore(int page, int totalItemsCount) {
                                try {
                                    // The page number supplied by InfinityScroll is encrypted
                                    // before it is sent, matching how the first page is sent.
                                    String numPage = configuracion.encritpData(String.valueOf(page));
                                    loadData(numPage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;

                            }
                        });
                        banderaListener = true;
                    }

                    // For example, after two loads of 10 rows with total 25, this shows "Mostrando
                    // 20 de 25".
                    conteoMisResultados.setText("Mostrando " + contador + " de " + total);
                    adapter.notifyDataSetChanged();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }

        }, configuracion.getUrlObtenerNotificaciones(), jsonParams);
    }


    public void mostrarMensaje(String notificacion) {

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams = configuracion.getSecurity(jsonParams);
        // The notification id is encrypted into p3, the same slot that carries the page number in
        // loadData.
        jsonParams.put("p3", configuracion.encritpData(notificacion));
        //metodo aquery
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject jsonObject) {
                try {
                    JuegoNotificacionMostrarFragment fragment = new JuegoNotificacionMostrarFragment();
                    Bundle bundle = new Bundle();
                    String totalMensajes = jsonObject.getString("totalMensajes");
                    // Here totalMensajes arrives as text and is parsed to refresh the launcher
                    // badge once the message is opened.
                    ShortcutBadger.applyCount(getContext(), Integer.parseInt(totalMensajes));
                    // The message JSON is passed as a string under jsonTicket for the detail
                    // fragment to read.
                    bundle.putString("jsonTicket", jsonObject.getString("mostrarMensaje"));
                    loadDataFromServer.replaceFragment(fragment, bundle, true);


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }

        }, configuracion.getUrlNotificacionMostrar(), jsonParams);

    }

}

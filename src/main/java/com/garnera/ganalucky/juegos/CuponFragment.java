/*
 * Shows the player's coupon messages as a list loaded page by page from getUrlGetCupon. Each entry
 * becomes an ImagenJuego with a closed or open envelope icon chosen by its leido flag, a
 * date-and-message text, and the message id. Tapping an entry fetches that message from
 * getUrlNotificacionMostrar and swaps in JuegoNotificacionMostrarFragment to show it. Both replies
 * update the launcher badge count through ShortcutBadger. The first page is requested with "0".
 * When the server reports more than 10 items, an InfinityScroll listener is attached once; it
 * requests further pages, which append to the same adapter.
 */
package com.garnera.ganalucky.juegos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

/**
 * Fragmento que muestra la lista de cupones del jugador, cargada por páginas.
 *
 */
public class CuponFragment extends Fragment {

    private TerminalPV terminal;
    ListViewJuegoAdapter adapter;
    ListView menuList;
    Context context;

    Configuracion configuracion;
    private LoadDataFromServer loadDataFromServer;
    LinearLayout linearLayoutEmpty;

    private String TAG = getClass().getCanonicalName();
    public String getTAG() {
        return TAG;
    }
    /**
     * True once the scroll listener is attached, so that later pages, which reuse loadData, do not
     * attach another one.
     */
    private boolean  banderaListener = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; getContext only needs the fragment to be attached, which
        // already holds here.
        context   = getContext();
        loadDataFromServer = new LoadDataFromServer(context);

        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.CUPONES_BLANCO),"Cupones");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view      = inflater.inflate(R.layout.fragment_notificaciones_lista, container, false);
        configuracion  =  new Configuracion(context);

        linearLayoutEmpty   = (LinearLayout)view.findViewById(R.id.linearEmpty);
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        // Amounts to resetting the flag: a rebuilt view has a new ListView with no scroll
        // listener, so one must be allowed to attach again.
        if(banderaListener){
            banderaListener = false;
        }
        setJuego(view);
        return view;
    }
    private void setJuego(final View view){
        menuList             = (ListView) view.findViewById(R.id.lvListaNotificaciones);
        // A fresh, empty adapter for each view; every loaded page appends to it.
        adapter              = new ListViewJuegoAdapter(context, new ArrayList());
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImagenJuego imgImagenJuego = ( ImagenJuego)adapter.getItem(position);
                // The item's id is the message id taken from the reply, passed on as a string.
                CuponFragment.this.mostrarMensaje(imgImagenJuego.getId().toString());
            }
        });

        // The first page value "0" goes through configuracion.encritpData, the same as later page
        // numbers.
        loadData(configuracion.encritpData("0"));
    }
    private void loadData(String inicio){

        Map<String, String> jsonParams = new HashMap<String, String>();
        // The map returned by getSecurity is used, and p3 is then set to the page value.
        jsonParams = configuracion.getSecurity(jsonParams);
        jsonParams.put("p3",inicio);

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                Log.i(TAG,"data  ==================>   " + data);
                try {

                    // A missing listaNotificaciones, totalMensajes or total throws and drops the
                    // whole page, before the badge is updated.
                    JSONArray jsonArray   = new JSONArray(data.getString("listaNotificaciones"));
                    int totalMensajes     = data.getInt("totalMensajes");

                    int total         = data.getInt("total");
                    // The badge shows the server's totalMensajes, not the number of entries
                    // loaded.
                    ShortcutBadger.applyCount(context, totalMensajes);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int image = 0;
                        String descripcion = "Fecha: "+ jsonObject.getString("fechaRegistro") + " \nMensaje: " + jsonObject.getString("mensaje");

                        // A leido of false gives the closed envelope and true the open one; the
                        // else-if always matches when the first test fails, so image never stays
                        // 0.
                        if(!jsonObject.getBoolean("leido")){
                            image = Utilities.getImageJuego(Utilities.SOBRE);
                        }else if(jsonObject.getBoolean("leido")){
                            image = Utilities.getImageJuego(Utilities.SOBRE_ABIERTO);
                        }

                        ImagenJuego imagenJuego = new ImagenJuego(image, descripcion,jsonObject.getLong("id"));
                        imagenJuego.setAbierto(jsonObject.getBoolean("leido"));
                        adapter.addElements(imagenJuego);
                    }

                    // total is the server's full count. A total of 0 shows the empty view; above
                    // 10 the scroll listener is added once. For example, a total of 25 attaches it
                    // on the first page, while a total of 8 never does.
                    if(total == 0){
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                    }else if(total>10 && !banderaListener){
                        // The page number InfinityScroll reports is encrypted and sent as p3 in a
                        // new loadData call.
                        menuList.setOnScrollListener(new InfinityScroll(0,-1) {
                            @Override
                            public boolean onLoadMore(int page, int totalItemsCount) {
                                try {
                                    String numPage = configuracion.encritpData(String.valueOf(page));
                                    CuponFragment.this.loadData(numPage);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        });
                        banderaListener = true;
                    }
                    // Called once after all of a page's entries are added, so the list redraws
                    // once per page.
                    adapter.notifyDataSetChanged();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        },configuracion.getUrlGetCupon(),jsonParams);
    }

    /**
     * Takes the message id as a string; the reply's mostrarMensaje string is handed to the detail
     * fragment under the key jsonTicket.
     */
    public void mostrarMensaje(String juegoId){

        Map<String, String> jsonParams = new HashMap<String,String>();
        jsonParams = configuracion.getSecurity(jsonParams);
        jsonParams.put("p3",configuracion.encritpData(juegoId));

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                try {
                    JuegoNotificacionMostrarFragment juegoNotificacionMostrarFragment = new JuegoNotificacionMostrarFragment();
                    Bundle datosJuego = new Bundle();

                    String totalMensajes     =  data.getString("totalMensajes");
                    // The badge is updated before the fragment swap, so a missing mostrarMensaje
                    // still leaves the new count applied.
                    ShortcutBadger.applyCount(getContext(), Integer.parseInt(totalMensajes));

                    datosJuego.putString("jsonTicket", data.getString("mostrarMensaje"));
                    loadDataFromServer.replaceFragment(juegoNotificacionMostrarFragment,datosJuego,true);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        },configuracion.getUrlNotificacionMostrar(),jsonParams);
    }
}

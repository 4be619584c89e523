/*
 * Shows the player's game history as a list that is fetched from the server page by page, and
 * opens a ticket view for a tapped entry. onCreateView loads the terminal record and
 * configuration, then setJuego wires an empty adapter and requests the first page through
 * loadData. Each response appends its games to the same adapter. Once the server reports more than
 * ten in total, an InfinityScroll listener calls loadData again with the next encrypted page
 * number. Tapping an entry sends its id to mostrarTicket, whose response replaces this fragment
 * with a JuegoTicketFragment.
 */
package com.garnera.ganalucky.juegos;

import android.app.AlertDialog;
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
import com.garnera.ganalucky.utilerias.Security;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegoListaFragment extends Fragment{

    private View view;
    private LinearLayout linearLayoutEmpty;
    private LoadDataFromServer loadDataFromServer;
    private Configuracion configuracion;
    private JSONArray jsonArray;
    private TerminalPV terminal;
    private String TAG = this.getClass().getCanonicalName();
    Context context;
    AlertDialog.Builder alertaMensaje;
    ListViewJuegoAdapter adapter;
    ListView menuList;
    boolean logout = false;
    /**
     * True once the scroll listener is installed on the current ListView, so later pages do not
     * stack more listeners on it.
     */
    private boolean banderaListener = false;

    public String getTAG(){return TAG;}

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The context and loader are built here, before onCreateView, because setJuego and each
        // request below use loadDataFromServer.
        context = getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.HISTORIAL_JUEGOS_BLANCO),"Histórico");
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getActivity().setTitle("Histórico");
        view = inflater.inflate(R.layout.fragment_juego_lista, container, false);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearEmpty);
        // Row 1 is read as the terminal record; mostrarTicket later reads its ids and pre-shared
        // key.
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        configuracion = new Configuracion(context);
        // A recreated view has a new ListView with no scroll listener, so the flag is cleared to
        // let the first response install one again.
        if (banderaListener){
            banderaListener = false;
        }
        setJuego();
        return view;
    }


    private void setJuego(){
        menuList = (ListView) view.findViewById(R.id.lvListaJuegos);
        // The adapter starts empty and grows through addElements in loadData, so the list shows
        // nothing until the first response arrives.
        adapter = new ListViewJuegoAdapter(getContext(), new ArrayList<ImagenJuego>());
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImagenJuego juego = (ImagenJuego) adapter.getItem(position);
                // Entries whose id is 0 open no ticket.
                if (juego.getId() != 0){
                    mostrarTicket(juego.getId().toString());
                }
            }
        });
        // The first page is number 0, encrypted the same way as the later page numbers from
        // onLoadMore.
        loadData(configuracion.encritpData("0"));
    }


    private void loadData(String page){
        Map < String, String > jsonParams = new HashMap<>();
        // The request carries whatever getSecurity adds to the map, plus the encrypted page number
        // as p3.
        jsonParams = configuracion.getSecurity(jsonParams);
        jsonParams.put("p3",page);

        ListenerAQuery listenerAQuery = new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                Log.i(TAG, "DATA LOADED   "+data);
                try{
                    // A missing "listaJuegos" or "total" key throws JSONException before anything
                    // is added, so such a response changes nothing.
                    JSONArray tempJA = data.getJSONArray("listaJuegos");
                    int total = data.getInt("total");
                    for (int i = 0; i < tempJA.length(); i++) {
                        JSONObject objeto = tempJA.getJSONObject(i);
                        // The icon is looked up from the entry's "id" parsed as an integer, and
                        // the same "id" is stored as the long that a tap passes to mostrarTicket.
                        int imagen = Utilities.getImageJuego(Integer.parseInt(objeto.getString("id")));
                        String descripcion = "Juego: "+objeto.getString("juego") +
                                " \nCupón: "+objeto.getString("cupon") +
                                " \nFecha: "+objeto.getString("fechaRegistro") +
                                " \nMonto: "+objeto.getString("monto") +
                                " \nPremio: "+objeto.getString("montoPremio") +
                                " \nEstatus: "+objeto.getString("juegoGanado") +
                                " \nNo. Transacción: "+objeto.getString("id") +
                                " \nSucursal: "+objeto.getString("sucursal") +
                                " \nNo. Ticket: "+objeto.getString("autorizacion");
                        adapter.addElements(new ImagenJuego(imagen,descripcion,objeto.getLong("id")));
                    }
                    // total comes from the server, not from this page. With total 0 the
                    // empty-state layout is shown. With total 25 and no listener yet, paging is
                    // installed. With total 8 only this page is shown and no more are requested.
                    if (total == 0) {
                        Log.i(TAG,"Aqui entro ***********************************************");
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                    } else if (total > 10 && banderaListener == false ) {
                        // onLoadMore receives the next page number from InfinityScroll, encrypts
                        // it and calls loadData, whose response appends to the same adapter; the
                        // true it returns goes back to InfinityScroll.
                        menuList.setOnScrollListener(new InfinityScroll(0, -1) {
                            @Override
                            public boolean onLoadMore(int page, int totalItemsCount) {
                                try {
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
                    // Redraws the list once, after the whole page has been appended.
                    adapter.notifyDataSetChanged();
                } catch ( JSONException je ) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onError() {}
        };
        loadDataFromServer.startListenerAquery(listenerAQuery, configuracion.getUrlObtenerJuegos(), jsonParams);
    }

    public void mostrarTicket(String juegoId){
        // The ids stay empty strings if encryption throws, and the request is still sent with
        // them.
        String terminalId = "";
        String jugadorId = "";
        Security security = new Security();
        try {
            // The terminal id is encrypted with a constant key and the player id with the
            // terminal's pre-shared key; the game id goes as plain text in p3.
            terminalId = security.AESencrypt(terminal.getTerminalId(), "AES_KEY_16_CHARS");
            jugadorId = security.AESencrypt(terminal.getJugadorId(), terminal.getPreSharedKey());
        }catch (Exception e){
            Log.e(TAG,"Error en encode:"+e);
        }
        Map < String, String > jsonParams = new HashMap<>();
        jsonParams.put("p1",terminalId);
        jsonParams.put("p2",jugadorId);
        jsonParams.put("p3",juegoId);

        ListenerAQuery listenerAQuery = new ListenerAQuery() {
            @Override
            public void onDataLoaded(JSONObject data) {
                try{
                    JuegoTicketFragment fragment = new JuegoTicketFragment();
                    Bundle datosJuego = new Bundle();
                    // The ticket JSON is passed on as a string under "jsonTicket", which
                    // JuegoTicketFragment parses in its onCreateView.
                    datosJuego.putString("jsonTicket",data.getString("mostrarJuego"));
                    loadDataFromServer.replaceFragment( fragment, datosJuego, true );
                } catch ( JSONException je ) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onError() {}
        };
        loadDataFromServer.startListenerAquery(listenerAQuery, configuracion.getUrlTicketJuego(), jsonParams);
    }
}

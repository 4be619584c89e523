/*
 * Lists the player's tickets in pages and opens the matching receipt when a row is tapped. Each
 * onCreateView builds a new empty adapter and requests page "0", encrypted. ladMoreData appends
 * every returned ticket to the adapter and refreshes the list. When total is above 10, it attaches
 * an InfinityScroll listener once, and that listener calls ladMoreData again with each encrypted
 * page number. The banderaListener field is shared between the view setup and the callbacks so
 * that each view gets at most one scroll listener.
 */
package com.garnera.ganalucky.juegos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JugadorTicketsListaFragment extends Fragment {

    private String TAG = getClass().getCanonicalName();
    public String getTAG() {
        return TAG;
    }
    Context context;
    private TerminalPV terminal;
    private LoadDataFromServer loadDataFromServer;
    private Configuracion configuracion;
    ListViewJuegoAdapter  adapter;
    ListView menuList;
    private JSONArray jsonArray;
    private LinearLayout linearEmpty;

    /**
     * True once a scroll listener is on the current ListView; ladMoreData reads it so later pages
     * do not add another.
     */
    private boolean banderaListener = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this.getContext();
       loadDataFromServer = new LoadDataFromServer(context);
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.TICKETS_BLANCO),"Tickets");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tickets_lista, container, false);

        linearEmpty = (LinearLayout) view.findViewById(R.id.linearEmpty);
        terminal = TerminalPV.findById(TerminalPV.class,1);
        configuracion = new Configuracion( context);

        // A new view has a new ListView without a listener, so the flag is cleared to let the
        // first reply attach one again.
        if (banderaListener) {
            banderaListener = false;
        }

        setTickets(view);

        return view;
    }

    private void setTickets(View view) {
        menuList = (ListView) view.findViewById(R.id.lvListaTickets);

        // Starts empty for each view; rows are only appended by ladMoreData, so recreating the
        // view fetches from page "0" again.
        adapter = new ListViewJuegoAdapter(context, new ArrayList<ImagenJuego>());
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImagenJuego imgImagenJuego = (ImagenJuego) adapter.getItem(position);
                // Rows with id 0 are ignored.
                if (imgImagenJuego.getId() != 0) {
                    // "Compra" and "Cupón" open the purchase receipt, and "Pago" opens the payout
                    // receipt. Any other type does nothing.
                    if (imgImagenJuego.getTipo().equals("Compra") || imgImagenJuego.getTipo().equals("Cupón")) {
                        JugadorTicketConstanciaFragment fragment = new JugadorTicketConstanciaFragment();
                        Bundle datosJuego = new Bundle();

                        datosJuego.putString("idJuego", imgImagenJuego.getId().toString());
                        datosJuego.putString("idJugadorTransaccion", imgImagenJuego.getIdJugadorTransaccion().toString());

                        loadDataFromServer.replaceFragment(fragment, datosJuego, true);
                    } else if (imgImagenJuego.getTipo().equals("Pago")) {
                        JugadorTicketPagoFragment fragment = new JugadorTicketPagoFragment();
                        Bundle datosJuego = new Bundle();
                        datosJuego.putString("idJuego", imgImagenJuego.getId().toString());
                        datosJuego.putString("idJugadorTransaccion", imgImagenJuego.getIdJugadorTransaccion().toString());

                        loadDataFromServer.replaceFragment(fragment, datosJuego, true);
                    }
                }

            }
        });

        // The first page number is encrypted just like the later ones sent from onLoadMore.
        ladMoreData(configuracion.encritpData("0"));
    }

    public  void ladMoreData(String pagina) {
        Map<String, String> parametros = new HashMap<>();
        // Here p3 is added before getSecurity runs, the reverse of the order in the other requests
        // in this package.
        parametros.put("p3", pagina);
        parametros = configuracion.getSecurity(parametros);

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onError() {

            }

            @Override
            public void onDataLoaded(JSONObject data) {

                try {
                    // total is the server's count for the whole list, not the number of rows in
                    // this reply.
                    Long total = data.getLong("total");
                    JSONArray jsonArray = new JSONArray(data.getString("listaTickets"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String descripcion = "Fecha: " + jsonObject.getString("fechaRegistro") +
                                " \nMonto: " + jsonObject.getString("monto") +
                                " \nTipo: " + jsonObject.getString("tipo");

                        // Each row gets the ticket icon and a three-line text of date, amount and
                        // type; the id and transaction id are kept for the tap handler.
                        ImagenJuego imagen = new ImagenJuego(Utilities.getImageJuego(Utilities.TICKETS), descripcion,  jsonObject.getLong("id"));
                        imagen.setTipo(jsonObject.getString("tipo"));
                        imagen.setIdJugadorTransaccion(jsonObject.getLong("idJugadorTransaccion"));
                        adapter.addElements(imagen);

                    }

                    // Total 0 shows the empty panel; nothing in this class hides it again.
                    if (total == 0) {
                        linearEmpty.setVisibility(View.VISIBLE);
                    } else if (total > 10) {

                        // The scroll listener is attached only once per view
                        if (!banderaListener) {
                            // onLoadMore receives the next page number from InfinityScroll; it is
                            // encrypted and passed to ladMoreData as p3.
                            menuList.setOnScrollListener(new InfinityScroll(0, -1) {
                                @Override
                                public boolean onLoadMore(int page, int totalItemsCount) {
                                    String numPage = "";
                                    try {
                                        numPage = configuracion.encritpData(String.valueOf(page));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ladMoreData(numPage);
                                    return true;
                                }
                            });
                            banderaListener = true;
                        }
                    }


                    // Called once after the whole page is appended, so the list redraws a single
                    // time per reply.
                    adapter.notifyDataSetChanged();

                } catch (JSONException je) {
                    // A malformed reply is only printed; rows added before the failure stay in the
                    // adapter but are not redrawn until a later notify.
                    je.printStackTrace();
                }
            }
        }, configuracion.getUrlObtenerTickets(), parametros);
   }


}

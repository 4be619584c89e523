/*
 * Shows the receipt for one purchase or coupon ticket, chosen by the idJuego and
 * idJugadorTransaccion arguments. onCreateView inflates the layout and sends both ids,
 * unencrypted, as p3 and p4 with the getSecurity parameters to the ticket-receipt URL. When the
 * reply arrives, the callback parses the nested mapTicket JSON and copies its fields into the
 * view's TextViews. It shows the payout NIP row only when a NIP is present. The view is returned
 * at once, so the fields show the layout's text until the reply is applied.
 */
package com.garnera.ganalucky.juegos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JugadorTicketConstanciaFragment extends Fragment {
    private String TAG = getClass().getCanonicalName();
    private Context context;
    private LoadDataFromServer loadDataFromServer;
    private JSONObject jsonObject;
    private TerminalPV terminal;
    private Configuracion configuracion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this.getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        // Gives the loader the white ticket image and the "Ticket" title used while it loads.
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.TICKETS_BLANCO),"Ticket");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Ticket");
        final View view = inflater.inflate(R.layout.fragment_ticket_constancia, container, false);

        terminal = TerminalPV.findById(TerminalPV.class, 1);

        // getArguments must return a bundle with both keys; JugadorTicketsListaFragment supplies
        // idJuego and idJugadorTransaccion as strings before opening this fragment.
        Bundle args = getArguments();
        final String idJuego = args.getString("idJuego");
        final String idJugadorTransaccion = args.getString("idJugadorTransaccion");

        configuracion = new Configuracion(context);

        Map<String, String> parametros = new HashMap<>();
        parametros = configuracion.getSecurity(parametros);
        // Unlike JugadorTicketPagoFragment, the ids are sent as plain strings, not passed through
        // encritpData.
        parametros.put("p3", idJuego);
        parametros.put("p4", idJugadorTransaccion);

        // The request is started from onCreateView; the callback reaches the widgets through the
        // final view captured here.
        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onError() {
            }

            @Override
            public void onDataLoaded(JSONObject data) {
                // The response carries the payout NIP, so it is not written to the log
                Log.i(TAG, "json ------- *.* --------------->  ");

                try {
                    // mapTicket arrives as a string holding JSON, so it is parsed a second time to
                    // get the ticket fields.
                    jsonObject = new JSONObject(data.getString("mapTicket"));
                    // Read first, so a reply without numeroGanado throws before any widget is
                    // filled.
                    String numeroGanado = jsonObject.getString("numeroGanado");

                    TextView noSorteo = (TextView) view.findViewById(R.id.tvNoSorteo);
                    TextView nombreJuego = (TextView) view.findViewById(R.id.tvNombreJuego);
                    TextView noTicket = (TextView) view.findViewById(R.id.tvNoTicket);
                    TextView numeroJugado = (TextView) view.findViewById(R.id.tvNumeroJugado);
                    // This local TextView hides the terminal field inside the callback; the line
                    // below writes to the widget, not to the stored TerminalPV.
                    TextView terminal = (TextView) view.findViewById(R.id.tvTerminal);
                    TextView noTransaccion = (TextView) view.findViewById(R.id.tvNoTransaccion);
                    TextView fechaCompra = (TextView) view.findViewById(R.id.tvFechaCompra);
                    TextView cuenta = (TextView) view.findViewById(R.id.tvCuenta);
                    TextView montoParticipacion = (TextView) view.findViewById(R.id.tvMontoParticipacion);
                    TextView totalPagado = (TextView) view.findViewById(R.id.tvTotalPagado);
                    TextView totalPagadoLetra = (TextView) view.findViewById(R.id.tvTotalPagadoLetra);
                    TextView resultadoSorteo = (TextView) view.findViewById(R.id.tvResultadoSorteo);
                    TextView montoGanado = (TextView) view.findViewById(R.id.tvMontoGanado);
                    TextView nipCobro = (TextView) view.findViewById(R.id.tvNipCobro);
                    LinearLayout linearNipCobro = (LinearLayout) view.findViewById(R.id.linearNipCobro);


                    // Each getString throws JSONException on a missing key. For example, if cuenta
                    // is absent, the labels up to fechaCompra are already set, and the rest keep
                    // their layout text.
                    noSorteo.setText("Sorteo No: " + jsonObject.getString("noSorteo"));
                    nombreJuego.setText(jsonObject.getString("nombreJuego"));
                    noTicket.setText("No. Ticket: " + jsonObject.getString("noTicket"));
                    numeroJugado.setText(jsonObject.getString("numeroJugado"));
                    terminal.setText("Terminal: " + jsonObject.getString("terminal"));
                    noTransaccion.setText("No. Transacción: " + jsonObject.getString("noTransaccion"));
                    fechaCompra.setText(jsonObject.getString("fechaCompra"));
                    cuenta.setText("Cuenta: " + jsonObject.getString("cuenta"));
                    montoParticipacion.setText("$" + jsonObject.getString("montoParticipacion"));
                    totalPagado.setText("$" + jsonObject.getString("montoParticipacion"));
                    totalPagadoLetra.setText(jsonObject.getString("totalPagadoLetra"));
                    resultadoSorteo.setText(numeroGanado);
                    // winamount is optional; when it is absent the montoGanado view keeps whatever
                    // the layout gives it.
                    if (jsonObject.has("winamount")) {
                        montoGanado.setText("$" + jsonObject.getString("winamount"));
                    }

                    // A JSON null read with getString comes back as the text "null". In that case
                    // the NIP row keeps its layout visibility; any other value is shown and the
                    // row is made visible.
                    if (!jsonObject.getString("nip").equals("null")) {
                        nipCobro.setText(jsonObject.getString("nip"));
                        linearNipCobro.setVisibility(View.VISIBLE);
                    }

                } catch ( JSONException je) {
                    // Parse errors are only printed; the screen stays partly filled as described
                    // above.
                    je.printStackTrace();
                }
            }
        }, configuracion.getUrlTicketJuegoConstancia(), parametros);
        return view;
    }



}

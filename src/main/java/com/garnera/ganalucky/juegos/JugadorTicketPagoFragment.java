/*
 * Shows the payout receipt for one ticket, chosen by the idJuego and idJugadorTransaccion
 * arguments. onCreateView encrypts both ids and sends them as p3 and p4 with the getSecurity
 * parameters to the ticket-payment URL. The reply's nested mapTicket JSON fills the labels. Its
 * formatoTicketPago value then chooses between showing a single deductions row or the federal and
 * state tax rows. The view is kept in a field and returned before the reply arrives, so the
 * callback fills it later.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.BasicHandle;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JugadorTicketPagoFragment extends Fragment {
    private LoadDataFromServer loadDataFromServer;
    private TerminalPV terminal;
    private Context context;
    private JSONObject jsonObject;
    /**
     * Kept as a field so the asynchronous callback can look up the widgets of the view returned by
     * onCreateView.
     */
    private View view;
    BasicHandle basicHandle;
    Configuracion configuracion;
    private AlertDialog.Builder alertaMensaje;
    private ProgressDialog progreso;
    private String TAG = getClass().getCanonicalName();
    boolean logout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this.getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        // Gives the loader the white ticket image and "Ticket" title; unlike the other fragments,
        // onCreateView does not set the activity title here.
        loadDataFromServer.setTitle(Utilities.getImageJuego(Utilities.TICKETS_BLANCO),"Ticket");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_ticket_pago, container, false);
        terminal = TerminalPV.findById(TerminalPV.class,1);

        // Needs a bundle holding both id strings, as JugadorTicketsListaFragment provides for rows
        // of type "Pago".
        Bundle args = getArguments();
        final String idJuego = args.getString("idJuego");
        final String idJugadorTransaccion = args.getString("idJugadorTransaccion");

        configuracion = new Configuracion( context);

        Map<String, String> parametros = new HashMap<>();
        parametros = configuracion.getSecurity(parametros);
        // Both ids are encrypted here, whereas the purchase receipt sends them as plain text.
        parametros.put("p3", configuracion.encritpData(idJuego));
        parametros.put("p4", configuracion.encritpData(idJugadorTransaccion));

        loadDataFromServer.startListenerAquery(new ListenerAQuery() {
            @Override
            public void onError() {

            }

            @Override
            public void onDataLoaded(JSONObject data) {
                // Logs the whole reply, including every amount it carries.
                Log.i(TAG, "Retorno Data     " + data  );
                try {

                    // mapTicket is a JSON string inside the reply, so it is parsed again into its
                    // own object.
                    jsonObject = new JSONObject(data.getString("mapTicket"));
                    // Read before any widget is touched; a reply without this key fills nothing.
                    String formatoTicketPago = jsonObject.getString("formatoTicketPago");

                    TextView nombreJuego = (TextView) view.findViewById(R.id.tvNombreJuego);
                    TextView noTicket = (TextView) view.findViewById(R.id.tvNoTicket);
                    TextView noSorteo= (TextView) view.findViewById(R.id.tvNoSorteo);
                    TextView numeroJugado = (TextView) view.findViewById(R.id.tvNumeroJugadoPago);
                    TextView numerosGanadores = (TextView) view.findViewById(R.id.tvNumerosGanadoresPago);
                    // This local TextView hides the terminal field for the rest of the callback.
                    TextView terminal = (TextView) view.findViewById(R.id.tvTerminal);
                    TextView noTransaccion = (TextView) view.findViewById(R.id.tvNoTransaccion);
                    TextView fechaCompra= (TextView) view.findViewById(R.id.tvFechaCompra);
                    TextView cuenta = (TextView) view.findViewById(R.id.tvCuenta);
                    TextView resultadoSorteo = (TextView) view.findViewById(R.id.tvResultadoSorteo);
                    TextView deducciones = (TextView) view.findViewById(R.id.tvDeducciones);
                    TextView totalPagado = (TextView) view.findViewById(R.id.tvTotalPagado);
                    TextView totalPagadoLetra = (TextView) view.findViewById(R.id.tvTotalPagadoLetra);
                    TextView impuestoFederal = (TextView) view.findViewById(R.id.tvImpuestoFederal);
                    TextView impuestoEstatal = (TextView) view.findViewById(R.id.tvImpuestoEstatal);

                    LinearLayout linearImpuestoFederal = (LinearLayout)  view.findViewById(R.id.linearIsrFederal);
                    LinearLayout linearImpuestoEstatal = (LinearLayout) view.findViewById(R.id.linearImpuestoLocal);
                    LinearLayout linearDeducciones = (LinearLayout) view.findViewById(R.id.linearDeducciones);

                    nombreJuego.setText(jsonObject.getString("nombreJuego"));
                    noTicket.setText("No. Ticket: " + jsonObject.getString("noTicket"));
                    noSorteo.setText("Sorteo No:" + jsonObject.getString("noSorteo"));
                    numeroJugado.setText(jsonObject.getString("numeroJugado"));
                    numerosGanadores.setText(jsonObject.getString("numeroGanado"));
                    terminal.setText("Terminal: " + jsonObject.getString("terminal"));
                    noTransaccion.setText("No. Transacción: " + jsonObject.getString("noTransaccion"));
                    fechaCompra.setText(jsonObject.getString("fechaCompra"));
                    cuenta.setText("Cuenta: " + jsonObject.getString("cuenta"));
                    // resultadoSorteo is shown as a money amount with a "$" prefix, while the
                    // winning numbers go to the numerosGanadores label above.
                    resultadoSorteo.setText("$" + jsonObject.getString("resultadoSorteo"));
                    // All five amount keys are read whether or not their row will be shown. For
                    // example, with format "1" a reply missing impuestoFederalRetenido still
                    // throws here, and the visibility switch below is never reached.
                    deducciones.setText("$" + jsonObject.getString("deducciones"));
                    impuestoFederal.setText("$" + jsonObject.getString("impuestoFederalRetenido"));
                    impuestoEstatal.setText("$" + jsonObject.getString("impuestoEstatalRetenido"));
                    totalPagado.setText("$" + jsonObject.getString("totalPagado"));
                    totalPagadoLetra.setText(jsonObject.getString("totalPagadoLetra"));

                    // "1" shows only the deductions row, and "2" shows only the two tax rows. Any
                    // other value, such as "3", leaves all three rows at their layout visibility.
                    if(formatoTicketPago.equals("1")) {
                        linearDeducciones.setVisibility(View.VISIBLE);
                        linearImpuestoFederal.setVisibility(View.GONE);
                        linearImpuestoEstatal.setVisibility(View.GONE);
                    } else if (formatoTicketPago.equals("2")){
                        linearImpuestoFederal.setVisibility(View.VISIBLE);
                        linearImpuestoEstatal.setVisibility(View.VISIBLE);
                        linearDeducciones.setVisibility(View.GONE);
                    }

                } catch (JSONException je) {
                    // A parse error only prints the trace; labels set before the failing key keep
                    // their new text.
                    je.printStackTrace();
                }
            }
        }, configuracion.getUrlTicketJuegoPago(), parametros);
        return view;
    }

}

/*
 * Lets the player edit their profile and sends the changes to the server. The form is pre-filled
 * from the NOMBRE, APELLIDO_PATERNO and other arguments that JugadorMostrarFragment passes. The
 * birth-date field takes no typing, so clicks and key presses on it open a date picker instead. On
 * the update button, actualizarJugador checks that a birth date is present, encrypts each value
 * and posts them as p1 to p8, and the server's reply is shown through a new
 * JugadorMostrarFragment.
 */
package com.garnera.ganalucky.juegos;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Security;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class JugadorEditarFragment extends Fragment implements View.OnClickListener, View.OnKeyListener{

    private LoadDataFromServer loadDataFromServer;
    private Configuracion configuracion;
    Configuracion conf;
    Context context;

    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private TerminalPV terminal;

    boolean logout = false;

    /**
     * The birth-date field; findViewsById sets it, and it must be set before setDateTimeField
     * attaches listeners to it.
     */
    private EditText fromDateEtxt;

    private String TAG = this.getClass().getCanonicalName();
    public String getTAG(){return TAG;}

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        context = getContext();

        // Built in onCreate because both the missing-date alert and the update request go through
        // it.
        loadDataFromServer = new LoadDataFromServer(context);
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getActivity().setTitle("Perfil");
        View view = inflater.inflate( R.layout.fragment_jugador_editar, container, false );
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        configuracion = new Configuracion(context);

        EditText etNombreJugador = (EditText) view.findViewById(R.id.etNombreJugador);
        EditText etApellidoPaterno = (EditText) view.findViewById(R.id.etApellidoPaterno);
        EditText etApellidoMaterno = (EditText) view.findViewById(R.id.etApellidoMaterno);
        EditText etEmailJugador = (EditText) view.findViewById(R.id.etEmailJugador);
        EditText etTelefonoJugador = (EditText) view.findViewById(R.id.etTelefonoJugador);
        EditText etFechaNacimiento = (EditText) view.findViewById(R.id.etFechaNacimiento);

        // Arguments must be present; a missing key yields a null string, which leaves its field
        // empty.
        etNombreJugador.setText(getArguments().getString("NOMBRE"));
        etApellidoPaterno.setText(getArguments().getString("APELLIDO_PATERNO"));
        etApellidoMaterno.setText(getArguments().getString("APELLIDO_MATERNO"));
        etEmailJugador.setText(getArguments().getString("EMAIL"));
        etTelefonoJugador.setText(getArguments().getString("TELEFONO"));
        etFechaNacimiento.setText(getArguments().getString("FECHA_NACIMIENTO"));

        // Dates from the picker are written as day-month-year with dashes, e.g. 7 May 1990 becomes
        // "07-05-1990".
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", new Locale("es","MX"));
        Button btnActualizarJugador = (Button) view.findViewById(R.id.btnActualizarJugador);
        btnActualizarJugador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date field is looked up again from the same root view before submitting, and
                // actualizarJugador then reads every form field from that view.
                findViewsById(view);
                actualizarJugador(view);
            }
        });
        // findViewsById has to run before setDateTimeField, which dereferences fromDateEtxt.
        findViewsById(view);
        setDateTimeField(view);
        return view;
    }


    private void setDateTimeField(View view){

        // This fragment is set as a listener only here, so onClick and onKey below receive events
        // only from the birth-date field.
        fromDateEtxt.setOnClickListener(this);
        fromDateEtxt.setOnKeyListener(this);

        // The picker starts on today's date.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based, as are Calendar's, so year 1990, monthOfYear 4
                // and day 7 give 7 May 1990 with no adjustment.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void findViewsById(View view) {
        fromDateEtxt     = (EditText) view.findViewById(R.id.etFechaNacimiento);

        // TYPE_NULL keeps the soft keyboard from typing into the field, which leaves the picker to
        // set its value.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);

        fromDateEtxt.requestFocus();
    }

    @Override
    public void onClick(View view) {
        fromDatePickerDialog.show();
    }


    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean complete = false;
        // The check covers key codes KEYCODE_0 through KEYCODE_Z in numeric order, which includes
        // digits and letters along with the codes between them; returning true consumes the key so
        // it is not typed into the field.
        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <=  KeyEvent.KEYCODE_Z) ) {
            fromDatePickerDialog.show();

            complete = true;
        }

        return complete;
    }

    public void actualizarJugador(View view){
        Log.d(TAG, "TERMIANL...... "+terminal.getTerminalId() );
        Security security = new Security();
        EditText etNombreJugador = (EditText) view.findViewById(R.id.etNombreJugador);
        EditText etApellidoPaterno = (EditText) view.findViewById(R.id.etApellidoPaterno);
        EditText etApellidoMaterno = (EditText) view.findViewById(R.id.etApellidoMaterno);
        EditText etEmailJugador = (EditText) view.findViewById(R.id.etEmailJugador);
        EditText etTelefonoJugador = (EditText) view.findViewById(R.id.etTelefonoJugador);
        EditText etFechaNacimiento = (EditText) view.findViewById(R.id.etFechaNacimiento);
        Log.i(TAG,"Fecha Nacimiento: "+ etFechaNacimiento.getText());
        // The birth date is the only field checked: a blank or space-only value shows an alert and
        // sends nothing.
        if(etFechaNacimiento.getText().toString().trim().equals("")){
            loadDataFromServer.showMessage("Alerta!","Debes introducion tu fecha de nacimiento");
        }else{
            String terminalId = "";
            String jugadorId = "";
            String nombreJugador = "";
            String apellidoPaterno = "";
            String apellidoMaterno = "";
            String emailJugador = "";
            String telefonoJugador = "";
            String fechaNacimiento = "";
            // If any encryption throws, e.g. without a pre-shared key, the error is shown and
            // nothing is sent.
            try {
                terminalId = security.AESencrypt(terminal.getTerminalId(), "AES_KEY_16_CHARS");
                jugadorId = security.AESencrypt(terminal.getJugadorId(), terminal.getPreSharedKey());
                nombreJugador = security.AESencrypt(etNombreJugador.getText().toString(), terminal.getPreSharedKey());
                apellidoPaterno = security.AESencrypt(etApellidoPaterno.getText().toString(), terminal.getPreSharedKey());
                apellidoMaterno = security.AESencrypt(etApellidoMaterno.getText().toString(), terminal.getPreSharedKey());
                emailJugador  = security.AESencrypt(etEmailJugador.getText().toString(), terminal.getPreSharedKey());
                telefonoJugador  = security.AESencrypt(etTelefonoJugador.getText().toString(), terminal.getPreSharedKey());
                fechaNacimiento = security.AESencrypt(etFechaNacimiento.getText().toString(), terminal.getPreSharedKey());
            } catch (Exception e) {
                e.printStackTrace();
                loadDataFromServer.showMessage("Alerta!","Ocurrió un error!");
                return;
            }
            // p1 and p2 carry the encrypted terminal and player ids, and p3 to p8 the encrypted
            // form values in the order they were read above.
            Map < String, String > jsonParams = new HashMap<>();
            jsonParams.put("p1",terminalId );
            jsonParams.put("p2",jugadorId );
            jsonParams.put("p3",nombreJugador );
            jsonParams.put("p4",apellidoPaterno );
            jsonParams.put("p5",apellidoMaterno );
            jsonParams.put("p6",emailJugador );
            jsonParams.put("p7",telefonoJugador );
            jsonParams.put("p8",fechaNacimiento );

            ListenerAQuery listenerAQuery = new ListenerAQuery() {
                @Override
                public void onDataLoaded(JSONObject data) {
                    Log.i(TAG,"Retorno Data     "+data);
                    try{
                        JugadorMostrarFragment fragment = new JugadorMostrarFragment();
                        // The server's "mensaje" is shown by JugadorMostrarFragment through its
                        // MENSAJE argument. replaceFragment sets the arguments, so the bundle goes
                        // through it.
                        Bundle datosJugador = new Bundle();
                        datosJugador.putString("MENSAJE",data.getString("mensaje"));
                        loadDataFromServer.replaceFragment( fragment, datosJugador, true );
                    } catch ( Exception e ) {
                    }
                }

                @Override
                public void onError() {}
            };
            loadDataFromServer.startListenerAquery(listenerAQuery, configuracion.getUrlActualizarDatosJugador(), jsonParams);
        }
    }
}

/*
 * Displays one notification's date and message, parsed from the JSON string passed in the
 * "jsonTicket" argument.
 */
package com.garnera.ganalucky.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnera.ganalucky.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JuegoNotificacionMostrarFragment extends Fragment {

    private String TAG = this.getClass().getCanonicalName();
    public String getTAG(){return TAG;}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getActivity().setTitle("Mensaje");
        View view = inflater.inflate( R.layout.fragment_notificaciones_mostrar, container, false );
        // The fragment must be created with arguments holding "jsonTicket"; without them
        // getArguments() returns null and this line throws.
        String stringTicket = getArguments().getString("jsonTicket");
        try{
            JSONObject jsonTicket = new JSONObject(stringTicket);
            TextView fecha = (TextView) view.findViewById(R.id.tvNotificacionFecha);
            TextView mensaje = (TextView) view.findViewById(R.id.tvNotificacionMensaje);
            fecha.setText(jsonTicket.getString("fecha"));
            mensaje.setText(jsonTicket.getString("mensaje"));
        }catch ( JSONException je ) {
            je.printStackTrace();
        }
        return view;
    }
}

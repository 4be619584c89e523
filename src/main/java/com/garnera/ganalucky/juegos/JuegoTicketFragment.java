/*
 * Displays a game ticket's branch, date and ticket number, parsed from the JSON string that
 * JuegoListaFragment.mostrarTicket passes under "jsonTicket".
 */
package com.garnera.ganalucky.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnera.ganalucky.R;

import org.json.JSONObject;

public class JuegoTicketFragment extends Fragment {

    private String TAG = this.getClass().getCanonicalName();
    public String getTAG(){return TAG;}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getActivity().setTitle("Juego");
        View view = inflater.inflate( R.layout.fragment_juego_ticket, container, false );
        // Arguments holding "jsonTicket" must be set before this fragment is shown;
        // JuegoListaFragment sets them through replaceFragment.
        String stringTicket = getArguments().getString("jsonTicket");
        try{
            JSONObject jsonTicket = new JSONObject(stringTicket);
            Log.i(TAG,";;;;;;;;;;;;;;;;;;;;;;;;;; jsonTicket: "+jsonTicket);
            TextView sucursal = (TextView) view.findViewById(R.id.tvTicketSucursal);
            TextView fecha = (TextView) view.findViewById(R.id.tvTicketFecha);
            TextView noTicket = (TextView) view.findViewById(R.id.tvTicketNo);
            sucursal.setText(jsonTicket.getString("sucursal"));
            fecha.setText(jsonTicket.getString("fecha"));
            noTicket.setText(jsonTicket.getString("noTicket"));
        }catch(Exception e){}
        return view;
    }
}

/*
 * Shows the main menu as a list of seven entries and routes taps to other screens, while live
 * Firebase listeners keep counts on the Mensajes and Cupones entries. onCreateView builds the
 * entry list once per fragment instance and binds it to the adapter. It then attaches the
 * listeners through updateContadorMensajes, and onDestroyView removes them. Each entry's list
 * index equals its Utilities constant, and both the click handler and the badge listeners look
 * entries up by that index. The terminal row with id 1 supplies the player id that selects the
 * Firebase node.
 */
package com.garnera.ganalucky.juegos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.ImagenJuego;
import com.garnera.ganalucky.utilerias.ListViewJuegoAdapter;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    private String TAG = this.getClass().getCanonicalName();
    private TerminalPV terminal;
    private android.content.Context context;
    private String contadorMensajes = "0";
    private android.content.Context _context;
    /**
     * The list lives as long as the fragment instance, not just its view. The size check in
     * onCreateView therefore keeps entries from being added twice when the menu view is created
     * again.
     */
    private List<ImagenJuego> lista = new ArrayList<ImagenJuego>();
    private ListView listaMenu;
    ListViewJuegoAdapter listViewJuegoAdapter;
    LoadDataFromServer loadDataFromServer;
    // Array of strings storing prgm Names
    public static String prgmNameList[] = {"Editar jugador","Juegos","Tickets","Mensajes"};


    // Array of integers pointing to the menu icons
    public static int prgmImages[] = {
            R.drawable.icono_jugador,
            R.drawable.icono_juegos,
            R.drawable.icono_tickets,
            R.drawable.icono_mensaje
    };

    GridView gvMenu;
    // The two badge listeners, removed with the view that they update.
    private Firebase refMensajes, refCupones;
    private ValueEventListener oyenteMensajes, oyenteCupones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.badge_item_notification_count_layout, container, false);
        context = getContext();
        loadDataFromServer = new LoadDataFromServer(context);
        loadDataFromServer.setTitle(0,"");
        // The terminal may be absent. In that case updateContadorMensajes fails on getJugadorId
        // and only logs it.
        terminal = TerminalPV.findById(TerminalPV.class, 1);

        // Each add inserts at the position named by its constant, so every insertion index must be
        // at most the list's current size or List.add throws. Afterwards each entry's position
        // equals its constant, which the click handler and the getItem calls depend on.
        if(lista.size()==0) {
            lista.add(Utilities.HISTORIAL_JUEGOS, new ImagenJuego(Utilities.getImageJuego(Utilities.HISTORIAL_JUEGOS), "Historial de Juegos", new Long(Utilities.HISTORIAL_JUEGOS)));
            lista.add(Utilities.REGISTRO_PERFIL, new ImagenJuego(Utilities.getImageJuego(Utilities.REGISTRO_PERFIL), "Registro y perfil", new Long(Utilities.REGISTRO_PERFIL)));
            lista.add(Utilities.TICKETS, new ImagenJuego(Utilities.getImageJuego(Utilities.TICKETS), "Tickets", new Long(Utilities.TICKETS)));
            lista.add(Utilities.MENSAJES, new ImagenJuego(Utilities.getImageJuego(Utilities.MENSAJES), "Mensajes", new Long(Utilities.MENSAJES)));
            lista.add(Utilities.AJUSTES, new ImagenJuego(Utilities.getImageJuego(Utilities.AJUSTES), "Ajustes", new Long(Utilities.AJUSTES)));
            lista.add(Utilities.UBICACION, new ImagenJuego(Utilities.getImageJuego(Utilities.UBICACION), "Ubicación", new Long(Utilities.UBICACION)));
            lista.add(Utilities.CUPONES, new ImagenJuego(Utilities.getImageJuego(Utilities.CUPONES), "Cupones", new Long(Utilities.CUPONES)));
        }
        listaMenu = (ListView) rootView.findViewById(R.id.listaMenu);
        listViewJuegoAdapter = new ListViewJuegoAdapter(context, lista);
        listViewJuegoAdapter.setGravity(Gravity.CENTER);
        listViewJuegoAdapter.setLayout(R.layout.list_menu_principal);
        listaMenu.setAdapter(listViewJuegoAdapter);
        // Matches the tapped position against the same constants used as insert positions.
        // Ubicacion starts an activity, the other entries swap in a fragment, and a position that
        // matches no constant does nothing.
        listaMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, final int position, final long id) {

                //si se selecciona el historial se muestra el historial de juegos
                if (position == Utilities.HISTORIAL_JUEGOS) {
                    JuegoListaFragment fm = new JuegoListaFragment();
                    loadDataFromServer.replaceFragment(fm, null, true);
                }    //se muestran los tickets realizados por el jugador
                else if (position == Utilities.TICKETS) {
                    JugadorTicketsListaFragment fm = new JugadorTicketsListaFragment();
                    loadDataFromServer.replaceFragment(fm, null, true);
                }    //se muestran los datos del jugador y permite la edicion de datos
                else if (position == Utilities.REGISTRO_PERFIL) {
                    JugadorMostrarFragment fm = new JugadorMostrarFragment();
                    loadDataFromServer.replaceFragment(fm, null, true);
                }    //se muestran los mensajes del jugador
                else if (position == Utilities.MENSAJES) {
                    NotificacionesListaFragment fm = new NotificacionesListaFragment();
                    loadDataFromServer.replaceFragment(fm, null, true);
                }else if (position == Utilities.AJUSTES) {
                    ConfiguracionFragment fragment = new ConfiguracionFragment();
                    loadDataFromServer.replaceFragment(fragment, null, true);
                }
                else if (position == Utilities.UBICACION) {
                    Intent intent = new Intent(context, LocalizacionSucursalesActivity.class);
                    startActivity(intent);
                }
                else if (position == Utilities.CUPONES) {
                    CuponFragment fragment = new CuponFragment();
                    loadDataFromServer.replaceFragment(fragment, null, true);
                }

            }
        });
        // The listeners attach only after the adapter exists, since their callbacks write into
        // listViewJuegoAdapter.
        updateContadorMensajes(rootView);
        return rootView;
    }

    private void createMenu(){
    }

    public void updateContadorMensajes(final View rootView){
        // Firebase needs the Android context set before any reference is created.
        Firebase.setAndroidContext(getContext());
        Firebase myFirebaseRef = new Firebase("https://YOUR_FIREBASE_PROJECT.firebaseio.com/");
        try {
            // Listens on jugador_<id>/badge_mensajes, e.g. player 42 maps to
            // jugador_42/badge_mensajes. A null terminal throws here before either listener is
            // stored, so both listener fields stay unassigned.
            refMensajes = myFirebaseRef.child("jugador_" + terminal.getJugadorId()).child("badge_mensajes");
            oyenteMensajes = refMensajes.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A null snapshot means the node has no value, so the badge keeps its last
                    // count. Otherwise the value's text must parse as a long, e.g. "3" sets the
                    // Mensajes entry's count to 3.
                    if (snapshot.getValue() != null) {
                        String conteo = snapshot.getValue().toString();
                        ImagenJuego imagenJuego = (ImagenJuego) listViewJuegoAdapter.getItem(Utilities.MENSAJES);
                        imagenJuego.setConteo(new Long(conteo));
                        // Redraws the list so the new count shows on the entry.
                        listViewJuegoAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }

            });
            // Handled the same way as the messages listener, but reads badge_mensajes_promocion
            // into the Cupones entry.
            refCupones = myFirebaseRef.child("jugador_" + terminal.getJugadorId()).child("badge_mensajes_promocion");
            oyenteCupones = refCupones.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        String conteo = snapshot.getValue().toString();
                        ImagenJuego imagenJuego = (ImagenJuego) listViewJuegoAdapter.getItem(Utilities.CUPONES);
                        imagenJuego.setConteo(new Long(conteo));
                        listViewJuegoAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }

            });
        }catch(Exception e){
            // Any exception during setup, such as a missing terminal, is only logged, and the menu
            // shows without live counts.
            Log.d(TAG, "****Atrapo excepcion de jugador null:");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are assigned in the same try block, so a non-null oyenteMensajes is taken
        // to mean both are attached. Removing them stops callbacks from writing into the adapter
        // of a destroyed view.
        if (oyenteMensajes != null) {
            refMensajes.removeEventListener(oyenteMensajes);
            refCupones.removeEventListener(oyenteCupones);
        }
    }
}

/*
 * Adapter for a list of game rows. It works in one of two modes chosen by the constructor: either
 * a List of ImagenJuego, or parallel arrays of drawable ids and labels. Every method tests whether
 * lista is null to decide which source to read. Each row shows an icon and a title. In list mode,
 * a row can also show an "opened" tint and a counter badge.
 */
package com.garnera.ganalucky.utilerias;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.ganalucky.R;

import java.util.List;

public class ListViewJuegoAdapter extends BaseAdapter {

    LayoutInflater inflater;
    final String TAG = getClass().getCanonicalName();
    private Context context;
    private int[] imagenes;
    private String[] juegos;
    int gravity = Gravity.LEFT;
    private List<ImagenJuego> lista;
    /**
     * Zero or null means the default juego_lista_fila layout is used. Any custom layout must still
     * contain the list_row_juego_title and list_row_juego_image ids.
     */
    private Integer layout =0;
    public ListViewJuegoAdapter(Context context, List<ImagenJuego> lista) {
        this.context = context;
        this.lista = lista;
    }

    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    /**
     * Array mode: imagenes must be at least as long as juegos, because the count comes from juegos
     * and the same position indexes both arrays.
     */
    public ListViewJuegoAdapter(Context context, int[] imagenes, String[] juegos) {
        this.context = context;
        this.imagenes = imagenes;
        this.juegos = juegos;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Only valid in list mode. It appends to the caller's list directly, so that list must be
     * mutable, and it does not call notifyDataSetChanged, which the caller must do.
     */
    public void addElements(ImagenJuego imagenJuego) {
        Log.i(TAG, "Ase agrega un elemento a la lista ");
        this.lista.add(imagenJuego);
    }

    @Override
    public int getCount() {
        return lista == null ? juegos.length : lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista == null ? juegos[position] : lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. Because of this,
        // the non-opened rows need no colour reset below.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        Log.i(TAG,"layout   "+layout);
        if(layout!=null&&layout!=0){
            itemView = inflater.inflate(layout, parent, false);
        }else{
            itemView = inflater.inflate(R.layout.juego_lista_fila, parent, false);
        }

        TextView txtTitle = itemView
                .findViewById(R.id.list_row_juego_title);
        txtTitle.setGravity(gravity);
        ImageView imgImg = itemView
                .findViewById(R.id.list_row_juego_image);
        if (lista != null) {
            ImagenJuego imagenJuego = lista.get(position);
            if (imagenJuego.isAbierto()){
               itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.itemVisto));
                txtTitle.setTextColor(ContextCompat.getColor(context, R.color.itemVistoTextColor));
            }
            imgImg.setImageResource(imagenJuego.getImage());
            txtTitle.setText(imagenJuego.getJuego());
            Log.i(TAG,"imagenJuego.getConteo()   "+imagenJuego.getConteo());
            TextView txtConteo = itemView
                    .findViewById(R.id.item_counter);
            if(txtConteo!=null){
                // For example, conteo 5 shows "5". A null or 0 count keeps the badge's space in
                // the row but makes it invisible.
                if (imagenJuego.getConteo() != null && imagenJuego.getConteo() > 0) {
                    txtConteo.setVisibility(View.VISIBLE);
                    txtConteo.setText(String.valueOf(imagenJuego.getConteo()));
                } else {
                    txtConteo.setVisibility(View.INVISIBLE);
                    txtConteo.setText("0");
                }
            }

        } else {
            imgImg.setImageResource(imagenes[position]);
            txtTitle.setText(juegos[position]);
        }
        return itemView;
    }
}

package com.garnera.ganalucky.utilerias;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garnera.ganalucky.R;

/**
 * Home-menu constants (each equals its row's position in MainFragment), their white title icons,
 * the message envelopes, and the app's shared preferences.
 */
public class Utilities {

    public static final int HISTORIAL_JUEGOS = 0;
    public static final int REGISTRO_PERFIL = 1;
    public static final int TICKETS = 2;
    public static final int MENSAJES = 3;
    public static final int AJUSTES = 4;
    public static final int UBICACION = 5;
    public static final int CUPONES = 6;

    public static final int HISTORIAL_JUEGOS_BLANCO = -1;
    public static final int REGISTRO_PERFIL_BLANCO = -2;
    public static final int TICKETS_BLANCO = -3;
    public static final int MENSAJES_BLANCO = -4;
    public static final int AJUSTES_BLANCO = -5;
    public static final int CUPONES_BLANCO = -6;

    public static final int SOBRE = -7;
    public static final int SOBRE_ABIERTO = -8;

    /**
     * Any value that is not a constant above, such as a game id from the server, gets the default
     * game icon.
     */
    public static int getImageJuego(int imagen) {
        switch (imagen) {
            case HISTORIAL_JUEGOS: return R.drawable.icono_juegos;
            case REGISTRO_PERFIL: return R.drawable.icono_jugador;
            case TICKETS: return R.drawable.icono_tickets;
            case MENSAJES: return R.drawable.icono_mensaje;
            case AJUSTES: return R.drawable.icono_ajustes;
            case UBICACION: return R.drawable.icono_ubicacion;
            case CUPONES: return R.drawable.icono_cupones;
            case HISTORIAL_JUEGOS_BLANCO: return R.drawable.icono_juegos_blanco;
            case REGISTRO_PERFIL_BLANCO: return R.drawable.icono_jugador_blanco;
            case TICKETS_BLANCO: return R.drawable.icono_tickets_blanco;
            case MENSAJES_BLANCO: return R.drawable.icono_mensaje_blanco;
            case AJUSTES_BLANCO: return R.drawable.icono_ajustes_blanco;
            case CUPONES_BLANCO: return R.drawable.icono_cupones_blanco;
            case SOBRE: return R.drawable.sobre;
            case SOBRE_ABIERTO: return R.drawable.sobre_abierto;
            default: return R.drawable.icono_juego;
        }
    }

    /**
     * The type names how the value is stored: "Boolean" gives false when nothing is stored, any
     * other type the stored text or null.
     */
    public static Object getSharePreference(String key, Context context, String tipo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ("Boolean".equals(tipo)) {
            return preferences.getBoolean(key, false);
        }
        return preferences.getString(key, null);
    }

    public static void setSharePreference(String key, Object value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}

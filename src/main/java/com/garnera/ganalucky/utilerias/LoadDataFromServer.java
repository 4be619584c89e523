/*
 * Wraps an Android Query ajax request in a loading spinner and an alert dialog, and adds helpers
 * that swap fragments and set the action bar on the hosting activity. A caller passes a listener,
 * URL and parameters to startListenerAquery, which builds new dialogs and sends the request. The
 * callback turns the status code into a message, gives OK JSON to the listener and reports every
 * other code through onError. The is401 flag and the alert dialog are shared by the request
 * callback and showMessage, so after a 401 the Accept button of either dialog ends the session
 * instead of closing. replaceFragment needs the context to be a MainActivity, and setTitle needs
 * an AppCompatActivity.
 */
package com.garnera.ganalucky.utilerias;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.garnera.ganalucky.R;
import com.garnera.ganalucky.juegos.MainActivity;
import com.garnera.ganalucky.juegos.MainFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataFromServer {

    public final String TAG = getClass().getCanonicalName();
    private Configuracion configuracion;
    private Context contexto;
    private boolean credenciales, banderaAlerta;
    private Map<String, String> parametros;
    private String url;
    private ProgressDialog progreso;
    private CustomDialog alertaMensaje;
    private BasicHandle basicHandle;

    /**
     * The callback resets this to false on every response and sets it true only for the
     * unauthorized code; both Accept handlers read it.
     */
    private boolean is401 = false;
    private ListenerAQuery listener = null;

    public LoadDataFromServer(Context contexto) {
        this.contexto = contexto;
        configuracion = new Configuracion(contexto);
    }

    /**
     * The values go into fields before loading because loadDataAsync and its callback read them
     * from there; a second call replaces the listener used by later callbacks.
     */
    public void startListenerAquery(ListenerAQuery listener, String url, Map<String, String> parametros) {
        this.listener = listener;
        this.url = url;
        this.parametros = parametros;
        loadDataAsync();
    }


    /**
     * A JSONObject or HashMap is stored as a string under "JSON", and a Bundle is used as it is.
     * Null gives "JSON" an empty string, and any other type throws IllegalArgumentException before
     * the transaction is committed. For example, a HashMap {id=5} becomes "JSON" -> {"id":"5"}.
     */
    public void replaceFragment(Fragment fragment, Object elementoPaso, boolean animacion) {
        FragmentTransaction fragmentTransaction = ((MainActivity) contexto).getSupportFragmentManager().beginTransaction();
        String jsonStr = "";
        Bundle bundle = null;
        if (elementoPaso instanceof JSONObject) {
            jsonStr = ((JSONObject) elementoPaso).toString();
        } else if (elementoPaso instanceof HashMap) {
            JSONObject jsonObject = new JSONObject((HashMap) elementoPaso);
            jsonStr = jsonObject.toString();
        } else if (elementoPaso != null) {
            if (elementoPaso instanceof Bundle) {
                bundle = (Bundle) elementoPaso;
            } else {
                throw new IllegalArgumentException("Tipo de Elemento no reconocido");
            }
        }

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("JSON", jsonStr);
        }

        fragment.setArguments(bundle);

        if (animacion) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                    R.anim.exit_to_right);
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        // Every fragment except MainFragment goes on the back stack under its simple class name,
        // so Back returns from it; MainFragment adds no back stack entry.
        if (!(fragment instanceof MainFragment)) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        } else {
            Log.i(TAG, "Entra por que e MainFragment  ---------->  ");
        }

        fragmentTransaction.commit();
    }


    /**
     * Assumes the action bar has a custom view. An icon of 0 sets the image to transparent instead
     * of keeping the old one, and a missing image or text view is skipped.
     */
    public void setTitle(int icono, String titulo) {
        AppCompatActivity activity = (AppCompatActivity) (contexto);
        View view = activity.getSupportActionBar().getCustomView();

        ImageView imageView = (ImageView) view.findViewById(R.id.action_bar_image);

        if (imageView != null) {
            if (icono == 0) {
                imageView.setImageResource(android.R.color.transparent);
            } else {
                imageView.setImageResource(icono);
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.action_bar_text);
        Log.i(TAG, "textView  " + textView);
        if (textView != null) {
            textView.setText(titulo);
        }
    }


    /**
     * Each call builds new progress and alert dialogs, so alertaMensaje always points to the
     * dialog of the latest request.
     */
    private void loadDataAsync() {
        progreso = new ProgressDialog(contexto);
        progreso.setMessage("Cargando ...");
        progreso.setIndeterminate(false);
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progreso.setCancelable(false);

        alertaMensaje = new CustomDialog(contexto, R.layout.custom_dialog);
        alertaMensaje.setTitle("Alerta!");

        AQuery aq = new AQuery(contexto);
        basicHandle = new BasicHandle(contexto);

        // The spinner is handed to AQuery as this request's progress view, and the BasicHandle as
        // its auth handler.
        aq.progress(progreso).auth(basicHandle).ajax(url, parametros, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.i(TAG, "url   " + url);
                int codigo = status.getCode();
                String mensajeRespose = "";
                is401 = false;
                // On OK the listener gets the JSON first, and then any "mensaje" field becomes the
                // alert text. If that field is missing the text stays empty and no alert appears.
                // With no listener the response is only logged.
                if (codigo == Configuracion.OK) {
                    if (listener != null) {
                        listener.onDataLoaded(json);
                        try {
                            mensajeRespose = json.getString("mensaje");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "No hay respuesta del servidor");
                    }
                } else if (codigo == Configuracion.ERROR_SERVER) {
                    mensajeRespose = Configuracion.ERROR_SERVER_MENSAJE;
                } else if (codigo == Configuracion.UNAUTHORIZED) {
                    String messageRespose = status.getError();

                    if (!messageRespose.equals("")) {
                        mensajeRespose = messageRespose;
                    } else {
                        mensajeRespose = Configuracion.UNAUTHORIZED_MENSAJE;
                    }
                    // The flag makes Accept end the session, and a non-cancelable dialog means the
                    // user can only leave it through that button.
                    is401 = true;
                    alertaMensaje.setCancelable(false);
                } else if (codigo == Configuracion.ERROR_COMUNICACION_SERVER) {
                    mensajeRespose = Configuracion.ERROR_COMUNICACION_SERVER_MENSAJE;
                } else {
                    // Any code not matched above gets this fixed text, so an alert is always shown
                    // for it.
                    mensajeRespose = "No hay respuesta del servidor";
                }
                //muestro el mensaje solo si no es vacio
                if (!mensajeRespose.equals("")) {
                    alertaMensaje.setText(mensajeRespose);
                    alertaMensaje.setPositiveButton(contexto.getString(R.string.default_aceptar), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (is401) {
                                configuracion.cerrarSession();
                            } else {
                                alertaMensaje.dismiss();
                            }
                        }
                    });

                    alertaMensaje.show();
                }
                // onError runs after the alert for every non-OK code, including the 401 case.
                if (listener != null && codigo != Configuracion.OK) {
                    listener.onError();
                }
            }

        });
    }

    /**
     * Reuses the alert from the last request, or creates one if none exists. is401 keeps the value
     * set by the last response, so it is false if no request has run.
     */
    public void showMessage(String titulo, String message) {
        if (alertaMensaje == null) {
            alertaMensaje = new CustomDialog(contexto, R.layout.custom_dialog);
        }
        alertaMensaje.setTitle(titulo);
        alertaMensaje.setText(message);
        alertaMensaje.setCancelable(false);
        alertaMensaje.setPositiveButton(contexto.getString(R.string.default_aceptar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is401) {
                    configuracion.cerrarSession();
                } else {
                    alertaMensaje.dismiss();
                }
            }
        });

        alertaMensaje.show();
    }
}

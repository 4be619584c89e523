/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a bottom panel around one
 * fragment container, with every screen change going through LoadDataFromServer.replaceFragment.
 * onCreate loads the first fragment, wires the drawer, shows the responsible-gaming notice until
 * it has been accepted, and watches layout passes to hide the bottom panel while the soft keyboard
 * is up. Drawer items, options-menu items and click handlers bound from layouts each swap in a
 * fragment. Back presses pop the fragment back stack and, once it is empty, need a second press
 * within four seconds to exit. A drawer item opens a NIP-change dialog that posts encrypted values
 * and closes only when the server answers with code 0.
 */
package com.garnera.ganalucky.juegos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnera.ganalucky.R;
import com.garnera.ganalucky.db.TerminalPV;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.CustomDialog;
import com.garnera.ganalucky.utilerias.CustomTypefaceSpan;
import com.garnera.ganalucky.utilerias.ListenerAQuery;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.Security;
import com.garnera.ganalucky.utilerias.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preference key for whether the checkbox in the responsible-gaming dialog was ticked;
     * onCreate and mostrarInfoJuegoRepsonsable read it, and the dialog's dismiss listener writes
     * it.
     */
    private static final String KEY_JUEGO_RESPONSABLE = "juego_responsable";
    /**
     * Holds the first account of the type queried in onCreate; it stays null when no such account
     * exists.
     */
    Account account;
    AccountManager accountManager;
    private ActionBar actionBar;
    Configuracion configuracion;
    private View contentView;
    private Context context;
    private CustomDialog dialog;
    private TextView imageJuegaSeguro;
    private LayoutInflater inflater;
    LinearLayout linearLayout;
    private LoadDataFromServer loadDataFromServer;
    private View rootView;
    private TerminalPV terminal;
    NavigationView navigationView = null;
    Toolbar toolbar = null;
    private String TAG = getClass().getCanonicalName();
    private String contadorMensajes = "0";
    /**
     * Set by the first back press on an empty back stack and cleared by a delayed runnable 4000 ms
     * later; onBackPressed lets the activity close only while it is true.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Bottom padding the fragment container had in its layout, saved so the keyboard listener can
     * put it back after zeroing it.
     */
    private int defaultPaddingBottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SE ACTIVA MULTIDEX
        MultiDex.install(this);
        setContentView(R.layout.activity_main);
        //SE DEBE DE OBTENER EL ID
        contentView = findViewById(R.id.fragment_container);
        // Loads the TerminalPV record with id 1; getCredenciales later reads the terminal id,
        // player id and pre-shared key from this object.
        terminal = TerminalPV.findById(TerminalPV.class, 1);
        this.context = this;
        this.configuracion = new Configuracion(this.context);
        this.loadDataFromServer = new LoadDataFromServer(this.context);
        this.accountManager = AccountManager.get(getBaseContext());
        // Only the first account of this type is kept; the rest are ignored.
        Account[] accounts = this.accountManager.getAccountsByType("com.redjys");
        if (accounts.length > 0)
            this.account = accounts[0];
        MainFragment mainFragment = new MainFragment();
        this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The first fragment is passed false as the last argument, while every menu and click
        // handler below passes true.
        this.loadDataFromServer.replaceFragment(mainFragment, null, false);
        this.linearLayout = (LinearLayout) findViewById(R.id.bottom_panel);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // DISPLAY_SHOW_CUSTOM on its own leaves out the default title, so the bar shows only the
        // custom view set two lines below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBar = getSupportActionBar();
        this.actionBar.setCustomView(R.layout.custom_action_bar_layout);

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        //OBJETO QUE INVOQUE TODO EL PROCESO DEL MENU LATERAL
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to whether the drawer is currently open or
        // closed.
        toggle.syncState();

        navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        // A null tint list keeps the drawer item icons in their own colors instead of tinting them
        // all one color.
        navigationView.setItemIconTintList(null);

        // Muestra el aviso de juego responsable si aun no se ha aceptado
        Boolean juegoResponsable = (Boolean) Utilities.getSharePreference(KEY_JUEGO_RESPONSABLE, context, "Boolean");
        // The notice opens on each launch until a dismissal has stored true for the key.
        if (!juegoResponsable) {
            mostrarInfoJuegoRepsonsable();
        }
        imageJuegaSeguro = (TextView) this.findViewById(R.id.imageJuegaSeguro);
        imageJuegaSeguro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarInfoJuegoRepsonsable();
            }

        });

        // Read before the listener is registered, because the listener overwrites the padding on
        // its first pass.
        defaultPaddingBottom = contentView.getPaddingBottom();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // Example: a root height of 1920 and a visible frame bottom of 1080 give
                // keypadHeight 840, which is above 288 (15% of 1920), so the keyboard counts as
                // open. With no keyboard, a bottom of 1794 gives 126, which is below 288, so it
                // counts as closed.
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d(TAG, "keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    linearLayout.setVisibility(View.GONE);
                    // The listener fires on every layout pass, so the panel and the padding are
                    // hidden and restored again each time the keyboard opens or closes.
                    contentView.setPadding(0, 0, 0, 0);
                    Log.i(TAG, "Keyboard is OPEN .---");
                } else {
                    // keyboard is closed
                    linearLayout.setVisibility(View.VISIBLE);
                    contentView.setPadding(0, 0, 0, defaultPaddingBottom);
                }
            }
        });

        View header = navigationView.getHeaderView(0);
        // Drawer item clicks are handled by onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void mostrarInfoJuegoRepsonsable() {
        // Each call builds a new dialog and stores it in the field, and the dismiss listener reads
        // that field to reach the checkbox.
        dialog = new CustomDialog(context, R.layout.dialogo_juega_responsable);

        Boolean juegoResponsable = (Boolean) Utilities.getSharePreference(KEY_JUEGO_RESPONSABLE, context, "Boolean");
        // Passes true only while the preference is still false, so the first-run notice is set up
        // differently from the one reopened later through imageJuegaSeguro.
        dialog.isActions(!juegoResponsable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // The checkbox state at dismissal becomes the stored value, so unticking it on a
                // later viewing brings the notice back on the next launch.
                Utilities.setSharePreference(KEY_JUEGO_RESPONSABLE, MainActivity.this.dialog.getCheckBox().isChecked(), context);
            }
        });
        dialog.setText("Por una diversi\u00f3n responsable. \n S\u00f3lo para mayores de 18 a\u00f1os.\n Juegos Ejemplo, S.A de C.V. \n Permiso SEGOB DGA JS/P-01/202012.\n DGJS/422/2016");
        dialog.setTitle("JUEGOS EJEMPLO");
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.i(TAG, "count   ---------->   " + count);
        // On an empty back stack, the first press sets the flag and shows a toast. A second press
        // within 4000 ms reaches super.onBackPressed, which closes the activity.
        if (count == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Volver a presionar para salir", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 4000);
            }

        } else {
            // Popping the only entry leaves the fragment added in onCreate showing, so the title
            // is reset before the pop.
            if (count == 1)
                this.loadDataFromServer.setTitle(0, "");
            // popBackStackImmediate pops synchronously and returns whether anything was popped.
            boolean done = getSupportFragmentManager().popBackStackImmediate();
            Log.i(TAG, "done;  " + done);
            Log.i(TAG, "count;  " + count);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = null;
        int id = item.getItemId();
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The current fragment's tag is compared with the new fragment's simple class name. A
        // match means the screen is already showing, and no replacement happens.
        String nombreFrgamente = f.getTag();

        if (id == R.id.action_settings) {
            fragment = new ConfiguracionFragment();
        } else if (id == R.id.log_out) {
            // Logout only opens a confirmation; configuracion.cerrarSession runs from the positive
            // button alone. fragment stays null here, so no swap happens.
            final CustomDialog builder = new CustomDialog(context, R.layout.custom_dialog);
            builder.setTitle("Cerrar sesi\u00f3n");
            builder.setText("\u00bfEsta  seguro de cerrar sesi\u00f3n?");
            builder.setCancelable(true);
            builder.setNegativeButton(this.context.getString(R.string.default_cancelar), new View.OnClickListener() {
                public void onClick(View view) {
                    builder.dismiss();
                }
            });
            builder.setPositiveButton(this.context.getString(R.string.default_aceptar), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    configuracion.cerrarSession();
                    builder.dismiss();
                }
            });
            builder.show();


        } else if (id == R.id.action_perfil) {
            fragment = new JugadorMostrarFragment();
        }
        // For settings and profile, the new fragment replaces the container with the last argument
        // set to true.
        if (fragment != null && !nombreFrgamente.equals(fragment.getClass().getSimpleName()))
            this.loadDataFromServer.replaceFragment(fragment, null, true);

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Fragment fragment = null;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Read before any popping below, so the same-screen check compares against the fragment
        // that was showing when the item was tapped.
        String nombreFrgamente = f.getTag();

        if (id == R.id.nav_jugador) {
            fragment = new JugadorMostrarFragment();
        } else if (id == R.id.nav_juegos) {
            fragment = new JuegoListaFragment();
        } else if (id == R.id.nav_mensajes) {
            fragment = new NotificacionesListaFragment();
        } else if (id == R.id.nav_ajustes) {
            setTitle("Ajustes");
            fragment = new ConfiguracionFragment();
        } else if (id == R.id.nav_main) {
            fragment = new MainFragment();
            // Home first pops every back-stack entry inclusively. Example: with entries for games
            // and then tickets, both are popped, and a new MainFragment is added unless the screen
            // showing at tap time was already MainFragment.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }


        } else if (id == R.id.nav_tickets) {
            fragment = new JugadorTicketsListaFragment();
        } else if (id == R.id.nav_seguridad) {
            // The NIP dialog leaves fragment null, so only the drawer closes.
            changeNip();
        }
        if (fragment != null && !nombreFrgamente.equals(fragment.getClass().getSimpleName()))
            this.loadDataFromServer.replaceFragment(fragment, null, true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including those that do not change the fragment.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    public void setMenu(Context context) {
        // Builds an intent for the class of the given context and starts it through that same
        // context.
        Intent i = new Intent(MainActivity.this, context.getClass());
        context.startActivity(i);
    }

    private void changeNip() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("");

        // The layout is inflated with no parent. The click handler below finds its fields through
        // the dialog when the button is pressed.
        builder.setView(inflater.inflate(R.layout.change_password, null))
                // Add action buttons
                .setPositiveButton(R.string.default_aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setNegativeButton(R.string.default_cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        // 3. Get the AlertDialog from create()
        final AlertDialog dialog = builder.create();
        // getButton returns the button only after show(), so the positive listener is replaced
        // after this call. With the replacement, a press no longer closes the dialog
        // automatically.
        dialog.show();
        // The positive button is overridden so the dialog stays open until the server confirms the change
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText etNipAnterior = (EditText) dialog.findViewById(R.id.oldPass);
                        EditText etNipNuevo = (EditText) dialog.findViewById(R.id.newPsass);
                        EditText etConfirmarNip = (EditText) dialog.findViewById(R.id.repeatPass);
                        String newPassword = etNipNuevo.getText().toString();
                        String repeatPassword = etConfirmarNip.getText().toString();

                        // Checks run in order: old, new, then confirmation must be non-blank after
                        // trimming, and new must equal confirmation untrimmed. The first failure
                        // sets an error on that field and stops. Example: new "1234" with
                        // confirmation "1234 " passes the blank checks but fails the match.
                        if ((etNipAnterior.getText().toString().trim()).equals("")) {
                            etNipAnterior.setError("Este campo es requerido");
                        } else if ((etNipNuevo.getText().toString().trim()).equals("")) {
                            etNipNuevo.setError("Este campo es requerido");
                        } else if ((etConfirmarNip.getText().toString().trim()).equals("")) {
                            etConfirmarNip.setError("Este campo es requerido");
                        } else if (!(newPassword.equals(repeatPassword))) {
                            etConfirmarNip.setError("Los campos no coinciden");
                        } else {
                            Map<String, String> jsonParams = new HashMap<String, String>();
                            // getSecurity fills the base parameters. p3, p4 and p5 then carry the
                            // encrypted old value, new value and confirmation, each encrypted
                            // separately with encritpData.
                            jsonParams = configuracion.getSecurity(jsonParams);
                            jsonParams.put("p3", configuracion.encritpData(etNipAnterior.getText().toString()));
                            jsonParams.put("p4", configuracion.encritpData(etNipNuevo.getText().toString()));
                            jsonParams.put("p5", configuracion.encritpData(etConfirmarNip.getText().toString()));
                            ListenerAQuery listener = new ListenerAQuery() {


                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onDataLoaded(JSONObject json) {
                                    Log.i(TAG, "json  -->   " + json);

                                    try {
                                        int codigoServer = json.getInt("codigo");
                                        // Only codigo 0 closes the dialog. Any other code leaves
                                        // it open so the user can retry, and a missing or
                                        // non-integer codigo is only logged through the
                                        // JSONException.
                                        if (codigoServer == 0) {
                                            dialog.dismiss();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                            loadDataFromServer.startListenerAquery(listener, configuracion.getUrlActualizarSeguridad(), jsonParams);

                        }


                    }
                });


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        Menu m = this.navigationView.getMenu();
        // The font is loaded from assets each time the menu is prepared.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");

        for (int i = 0; i < m.size(); i++) {


            MenuItem mi = m.getItem(i);
            String title = mi.getTitle().toString();
            // Items with an empty title are skipped. The others get the icon color over the whole
            // title, the custom font on characters 0 to 5, and a 1.1 size factor.
            if (!title.equals("")) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorIcons)), 0, s.length(), 0);
                s.setSpan(new CustomTypefaceSpan("", font), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(), 0);
                mi.setTitle(s);
            }

        }
        // The version item gets fixed text with blue color, bold style and a 1.3 size factor, each
        // span covering all five characters.
        MenuItem nav_share = this.navigationView.getMenu().findItem(R.id.version);
        SpannableString s = new SpannableString("v 1.7");
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.bootsrapBlue)), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.3f), 0, 5, 0);
        nav_share.setTitle(s);

        return result;
    }

    private Map<String, String> getCredenciales() {
        String terminalId = "";
        String jugadorId = "";

        Security seg = new Security();
        try {
            // The terminal id is encrypted with a fixed key string, and the player id with the
            // terminal's own pre-shared key. If either call throws, the error is logged and any
            // value not yet assigned stays empty but still goes into the map.
            terminalId = seg.AESencrypt(this.terminal.getTerminalId(), "YOUR_AES_KEY_HERE");
            jugadorId = seg.AESencrypt(this.terminal.getJugadorId(), this.terminal.getPreSharedKey());
        } catch (Exception e) {
            Log.e(TAG, "Error en encode:" + e);
        }
        Map<String, String> jsonParams = new HashMap<String, String>();

        // The result carries only p1 and p2; callers get no other parameters from it.
        jsonParams.put("p1", terminalId);
        jsonParams.put("p2", jugadorId);
        return jsonParams;
    }

    /**
     * Takes a View so a layout can bind it through android:onClick. Like the handlers below, it
     * sets the window title and pushes a new fragment with the last argument true, without the
     * same-screen check the menus use.
     */
    public void setListaMensajes(View view) {
        setTitle("Mis resultados");
        Fragment fragment = new NotificacionesListaFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

    public void setListaJuegos(View view) {
        setTitle("Juegos");
        Fragment fragment = new JuegoListaFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

    /**
     * Opens the profile, the same fragment used by the drawer's player item and the options menu's
     * profile item.
     */
    public void setMostarJugador(View view) {
        setTitle("Perfil");
        Fragment fragment = new JugadorMostrarFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

    /**
     * Sets the same "Ajustes" title that the drawer's settings branch sets.
     */
    public void setAjustes(View view) {
        setTitle("Ajustes");
        Fragment fragment = new ConfiguracionFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

    /**
     * Both ticket handlers set the same "Ticket" title; only the fragment differs.
     */
    public void setTicketLista(View view) {
        setTitle("Ticket");
        Fragment fragment = new JugadorTicketsListaFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

    public void setTicketConstancia(View view) {
        setTitle("Ticket");
        Fragment fragment = new JugadorTicketConstanciaFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }


    /**
     * Handles the coupon screen, which only this click handler opens.
     */
    public void getCupon(View view) {
        setTitle("Cupones");
        Fragment fragment = new CuponFragment();
        this.loadDataFromServer.replaceFragment(fragment, null, true);
    }

}

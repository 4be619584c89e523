/*
 * Shows a map of branch locations around the user. onCreate checks the location permission and
 * asks MyLocation for a fix. The fix callback stores latitude and longitude and calls
 * initMarkersMap, which posts the encrypted coordinates to the branches URL. On a non-empty
 * "markers" array it requests the map asynchronously, and onMapReady pins each branch and centres
 * on the user. Errors surface through showAlert, whose button can open location settings or close
 * the session, and onRequestPermissionsResult and onResume restart the lookup with the shared
 * locationResult.
 */
package com.garnera.ganalucky.juegos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnera.ganalucky.R;
import com.garnera.ganalucky.utilerias.BasicHandle;
import com.garnera.ganalucky.utilerias.Configuracion;
import com.garnera.ganalucky.utilerias.CustomDialog;
import com.garnera.ganalucky.utilerias.LoadDataFromServer;
import com.garnera.ganalucky.utilerias.MyLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizacionSucursalesActivity extends AppCompatActivity implements OnMapReadyCallback {

	private GoogleMap mMap;
	private String TAG = getClass().getCanonicalName();
	private LocationManager locationManager;
	private AlertDialog.Builder alertaMensaje;
	private Context context;
	private ActionBar actionBar;
	private CustomDialog dialog;
	private BasicHandle basicHandle = null;
	private Location location;
	/**
	 * Filled by the server callback before getMapAsync is called; onMapReady reads it, so the map
	 * must only be requested once this array is set.
	 */
	private JSONArray sucursales;
	private int contador = 0;
	private LoadDataFromServer loadDataFromServer;
	private Configuracion configuracion;
	/**
	 * Set on the first run of initMarkersMap so that later location fixes, such as those requested
	 * again from onResume, do not repeat the server request.
	 */
	private boolean mapaIniciado = false;
	private ProgressDialog progreso;
	private GoogleApiClient client;
	/**
	 * Both coordinates stay 0.0 until a fix arrives; they are sent to the server and used to
	 * centre the map.
	 */
	private double latitude;
	MyLocation myLocation = new MyLocation();
	/**
	 * Stays null until a lookup has been started with permission granted; onResume uses that null
	 * to skip the lookup.
	 */
	private MyLocation.LocationResult locationResult;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localizacion_sucursales);
		this.context = this;
		this.basicHandle = new BasicHandle(context);
		this.locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		configuracion = new Configuracion(context);
		loadDataFromServer = new LoadDataFromServer(context);
		try {
			actionBar = getSupportActionBar();
			actionBar.setCustomView(R.layout.custom_action_bar_layout);
			actionBar.setDisplayHomeAsUpEnabled(true);
			setTitle("Ubicación");
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		dialog = new CustomDialog(context, R.layout.custom_dialog);
		dialog.setText("Obteniendo tu localización");
		dialog.setImgResource(R.drawable.gato_buscar_sucursales);
		dialog.setCancelable(true);
		dialog.show();
		// Lookup starts here only if fine or coarse location is already granted; otherwise fine
		// location is requested with code 1, which onRequestPermissionsResult matches.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {
			locationResult = new MyLocation.LocationResult() {
				public void gotLocation(Location location) {
					Log.i(TAG, "location   " + location);
					try {
						// A null location sends nothing, so a later fix still loads the branches.
						if (location != null) {
							longitude = location.getLongitude();
							latitude = location.getLatitude();
							initMarkersMap();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// A false result is shown as GPS being off, and the alert is built with setting true
			// so its button opens the location settings screen.
			boolean isAviable = myLocation.getLocation(getApplicationContext(), locationResult);
			Log.i(TAG, "isAviable  -->   " + isAviable);
			if (!isAviable) {
				showAlert("Alerta!", "Tu GPS esta desactivado", "Activar", true,false);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		Log.i(TAG, "item.getItemId()  " + item.getItemId());
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void initMarkersMap() {

		// Runs on the UI thread, so the guard flag, the dialogs and the request are handled there
		// whatever thread delivers the location.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mapaIniciado == true) {
					Log.i(TAG, "MAPA INICIADO   ya no lo vuelvo inia ");
				} else {
					Log.i(TAG, "Le digo que ya esta iiciado");
					mapaIniciado = true;
					if (dialog.isShowing()) {
						dialog.setText("Cargando sucursales");
					}
					try {
						alertaMensaje = new AlertDialog.Builder(context);
						alertaMensaje.setTitle("Ups! Ocurrio un error.");
						AQuery aq = new AQuery(context);
						Map<String, String> jsonParams = new HashMap<String, String>();
						// getSecurity supplies the base parameters, then p3 and p4 carry the
						// coordinates as text passed through encritpData, for example longitude
						// -99.13 becomes "-99.13" before encryption.
						jsonParams = configuracion.getSecurity(jsonParams);
						jsonParams.put("p3", configuracion.encritpData(String.valueOf(longitude)));
						jsonParams.put("p4", configuracion.encritpData(String.valueOf(latitude)));
						aq.auth(basicHandle).ajax(configuracion.getUrlGetSucursales(), jsonParams, JSONObject.class, new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url, JSONObject json, AjaxStatus status) {
										// Any code other than OK leaves a non-empty mensaje, which
										// the check after this block shows in an alert, but for 401.
										int codigo = status.getCode();
										String mensaje = "";
										if (codigo == Configuracion.OK) {
											try {
												// The response must hold a "markers" array; its
												// entries are read later in onMapReady.
												sucursales = json.getJSONArray("markers");
												// An empty array shows the alert and never loads the
												// map, so no markers or camera move happen.
												if (sucursales.length() > 0) {
													SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
													mapFragment.getMapAsync(LocalizacionSucursalesActivity.this);
												} else {
													showAlert("Alerta!", "No hay sucursales disponibles", "Aceptar", false,false);
												}
												if (dialog.isShowing()) {
													dialog.dismiss();
												}
											} catch (Exception e) {
											}
										} else {
											if (codigo == Configuracion.ERROR_SERVER) {
												mensaje = Configuracion.ERROR_SERVER_MENSAJE;
											} else if (codigo == Configuracion.UNAUTHORIZED) {
												// A 401 shows the server's error text when it is
												// non-empty, else the default message, and the alert
												// is built with cerrarSession true so its button
												// ends the session.
												String messageRespose = status.getError();
												if (!messageRespose.equals("")) {
													mensaje = messageRespose;
												} else {
													mensaje = Configuracion.UNAUTHORIZED_MENSAJE;
												}
												showAlert("Alerta!", mensaje, "Aceptar", false,true);
											} else if (codigo == Configuracion.ERROR_COMUNICACION_SERVER) {
												mensaje = Configuracion.ERROR_COMUNICACION_SERVER_MENSAJE;
											} else {
												mensaje = "No hay respuesta del servidor";
											}
										}
										if(!mensaje.equals("") && codigo != Configuracion.UNAUTHORIZED){
											showAlert("Alerta!", mensaje, "Aceptar", false,false);
										}
										// The loading dialog is closed on every response path,
										// success or error.
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								}
						);
					} catch (Exception e) {
						e.printStackTrace();
						showAlert("Alerta!", "Ocurrió un error!", "Aceptar", false,false);
					}
				}

			}
		});

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mMap = googleMap;
		try {
			// One marker per entry, each needing numeric "lat" and "lng" and a string "titulo"; a
			// JSONException ends the loop, keeping markers already added, and the camera still
			// moves.
			for (int i = 0; i < sucursales.length(); i++) {
				JSONObject jsonMarker = sucursales.getJSONObject(i);
				LatLng pv = new LatLng(jsonMarker.getDouble("lat"), jsonMarker.getDouble("lng"));
				// The icon is rebuilt for each marker from the drawable named "pin", scaled to 40
				// by 60 pixels.
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pin", 40, 60));
				this.mMap.addMarker(new MarkerOptions().position(pv).title(jsonMarker.getString("titulo")).icon(icon));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LatLng centerMyposition = new LatLng(latitude, longitude);
		// Centres on the user's stored coordinates first, then zooms to level 13 over 2000 ms.
		this.mMap.moveCamera(CameraUpdateFactory.newLatLng(centerMyposition));
		this.mMap.animateCamera(CameraUpdateFactory.zoomTo(13), 2000, null);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		}
		this.mMap.setMyLocationEnabled(true);
	}

	public Bitmap resizeMapIcons(String iconName, int width, int height) {
		// getIdentifier looks the drawable up by name in this package, and the false flag scales
		// the bitmap without filtering.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName())), width, height, false);
		return resizedBitmap;
	}

	/**
	 * With setting true the button opens location settings; otherwise cerrarSession true calls
	 * configuracion.cerrarSession, and with both false the listener does nothing more.
	 */
	private void showAlert(String titulo, String message, String tituloButtonAceptar, final boolean setting,final boolean cerrarSession) {
		CustomDialog customDialog = new CustomDialog(context, R.layout.custom_dialog);
		customDialog.setTitle(titulo);
		customDialog.setText(message);
		customDialog.setPositiveButton(tituloButtonAceptar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setting) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				} else {
					if(cerrarSession){
						configuracion.cerrarSession();
					}
				}
			}
		});
		customDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Only the first result is checked, as the request in onCreate asks for fine
				// location alone.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// An existing callback is reused so onResume and this method drive the same
					// one.
					if (locationResult == null) {
						// Like the one built in onCreate, this callback skips a null location.
						locationResult = new MyLocation.LocationResult() {
							public void gotLocation(Location location) {
								if (location == null) {
									return;
								}
								longitude = location.getLongitude();
								latitude = location.getLatitude();
								try {
									initMarkersMap();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						};
					}
					// Starts the lookup; the fix later reaches initMarkersMap through the
					// callback.
					myLocation.getLocation(getApplicationContext(), locationResult);
				} else {
					// On denial the loading dialog is closed, since no location or branches will
					// follow.
					showAlert("Info!", "Has denegado la acceder a tu ubicacón, no podras visualizar tu sucursales más cercanas", "Aceptar", false,false);
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a callback exists, each resume requests a fresh fix, while mapaIniciado keeps the
		// server request to a single run.
		if (locationResult != null) {
			myLocation.getLocation(getApplicationContext(), locationResult);
		}
	}
}

/*
 * Shows the results of a vehicle search as a paged list and as a map of pins, with a banner slider
 * above them. onCreate copies the search criteria from the intent into the shared static filter,
 * replaces the shared listing and starts the first page download. DownPublicaciones appends each
 * page to that listing on the UI thread, then doLimpiarResultados brings the list adapter in line
 * with it and rebuilds the map markers. Scrolling near the end, picking a sort order or coming
 * back from a detail screen changes the filter's page and starts another download, and only the
 * download held in descargaActual may apply its page. A Google API client, connected in onStart
 * and disconnected in onStop, supplies the last known location used to centre and zoom the map.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Banner;
import com.telbevex.seminuevos.core.Notificacion;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.data.BANNERS;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.ui.vw.PublicacionAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class BusquedaResultados extends SemiNuevosActivity 
implements  AdapterView.OnItemClickListener, OnMapReadyCallback,
AdapterView.OnItemSelectedListener, GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
GoogleMap.OnInfoWindowClickListener, View.OnClickListener, AbsListView.OnScrollListener,
BaseSliderView.OnSliderClickListener {
	/**
	 * Bundle key under which each banner slide stores its index into banners.getBanners(), read
	 * back in doShowBanner.
	 */
	static final String BUNDLE_BANNER_POS = "banner_posicion";

	/**
	 * Request code for the Play services resolution screen, kept apart from the request code 0
	 * used when opening a publication's detail.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private ActionBar actionBar;

	private Menu menuAcciones;

	/**
	 * Shared listing for the search on screen. Each onCreate replaces it, and DownPublicaciones
	 * uses the reference to spot downloads made for an older screen.
	 */
	public static PUBLICACIONES publicaciones;

	private ShowcaseView sv;

	ToggleButton tbtnMapa;
	ToggleButton tbtnLista;
	public ProgressBar pbBusqueda;
	LinearLayout llMapa;
	public ListView lvResultados;
	public LinearLayout llNoHay;

	PublicacionAdapter aaPublicaciones;
	/**
	 * Rows the list is showing: the live listing, the publications of one map pin group, or null,
	 * which tells doLimpiarResultados to refill the adapter from the whole listing. onItemClick
	 * indexes it by row position, so it must match the adapter's order.
	 */
	public ArrayList<PublicacionFull> listaPublicaciones = new ArrayList<PublicacionFull>();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public SliderLayout slBanners;
	BANNERS banners;

	/* google maps api + gps */
	SupportMapFragment fragment;
	GoogleMap gm;

	class Coords{
		double latitude;
		double longitude;
	}
	/**
	 * Last known position from onConnected; it stays at 0,0 when no location is available, and it
	 * is the centre of the circle measured in getZoomLevel.
	 */
	Coords actualPos = new Coords();
	Boolean conGPS;
	Boolean automatico;
	Boolean manual;
	Location ubicActual, ubicacion;
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;

	/**
	 * Distance choices in km, filled in onCreate. Index 0 and 1 both hold 1, so getDistance can
	 * use the chosen option number directly as the index.
	 */
	ArrayList<Integer> lstDistancias = new ArrayList<Integer>();
	class SENTIDO {
		public static final String ASC = "asc"; 
		public static final String DESC = "desc"; 
	}
	int marca_id;
	int modelo_id;
	String modelo_txt;
	String precioMax;
	String precioMin;
	int region;
	int comuna;
	int combustible;
	String yearMin;
	String yearMax;
	String kmsMax;
	String kmsMin;

	String orden_campo = "creado";
	String orden_sentido = SENTIDO.DESC;
	int ultimaPosicion;

	boolean normal;

	// INFINITE SCROLLING
	Integer pagina_actual = 1;
	/**
	 * Page size sent with every request; pagina_actual is the page asked for next and restarts at
	 * 1 on each new order or reload.
	 */
	Integer pagina_registros= 50;
	/**
	 * Starts true so no scroll event can ask for page 2 before the first page has arrived;
	 * DownPublicaciones.onPostExecute sets it back to false.
	 */
	boolean updatingData = true;


	// DOWNLOADERS
	public class DownBanners extends AsyncTask<String, Void, Boolean> {
		WeakReference<BusquedaResultados> contexto;
		public DownBanners(BusquedaResultados activity) {
			contexto = new WeakReference<BusquedaResultados>(activity); 
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, so slides from an earlier fill are
			// removed before doFillBanners adds the new ones.
			slBanners.removeAllSliders();
		}

		@Override
		protected Boolean doInBackground(String... s) {
			BusquedaResultados activity = contexto.get();
			activity.banners = new BANNERS(activity);
			// The result is whether the banner list was obtained. onPostExecute fills the slider
			// only on true and only while the activity still exists and is not finishing.
			return activity.banners.doObtenerLista();
		}

		@Override
		protected void onPostExecute(Boolean b) {
			BusquedaResultados activity = contexto.get();
			if (activity != null && !activity.isFinishing() && b) {
				doFillBanners(activity.banners);
			}
		}
	}

	class DownPublicaciones extends AsyncTask<Void, Void, ArrayList<PublicacionFull>> {
		WeakReference<BusquedaResultados> contexto;
		// The shared listing this download is for (a newer results screen puts in another one).
		final PUBLICACIONES destino = publicaciones;

		public DownPublicaciones(BusquedaResultados activity) {
			contexto = new WeakReference<BusquedaResultados>(activity); 
		}

		@Override
		protected void onPreExecute() {
			BusquedaResultados resultados = contexto.get();
		}

		@Override
		protected ArrayList<PublicacionFull> doInBackground(Void... params) {
			// Only downloads: the page joins the shared listing in onPostExecute, on the UI thread
			// that reads and clears it. Every new search must clear that listing first.
			BusquedaResultados resultados = contexto.get();

			// Fetches the page set in PUBLICACIONES.filtro by nroPagina and nroRegistros; callers
			// update that page before executing.
			ArrayList<PublicacionFull> results = publicaciones.obtenerMasDatos();

			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<PublicacionFull> results) {
			super.onPostExecute(results);
			BusquedaResultados act = contexto.get();
			// A download overtaken by a new order or reload (which cleared the listing) or by a newer
			// results screen (which replaced it) is dropped.
			if (act.descargaActual != this || publicaciones != destino) return;
			publicaciones.getListado().addAll(results);

			// While the rows shown are the live listing, the adapter receives just the new page and
			// doLimpiarResultados only rebuilds pins. Otherwise (the first page, or a map group on
			// screen) listaPublicaciones goes null, so doLimpiarResultados refills the adapter with the
			// whole listing and rows and positions agree.
			if (act.listaPublicaciones == publicaciones.getListado())
				act.aaPublicaciones.addAll(results);
			else
				act.listaPublicaciones = null;
			// On both paths the adapter now holds every row that should be shown, so a single
			// notify refreshes the list before the markers are rebuilt.
			act.aaPublicaciones.notifyDataSetChanged();
			act.doLimpiarResultados();
			act.pbBusqueda.setVisibility(ProgressBar.INVISIBLE);

			// An empty result hides the list and shows the no-results panel. Any row, even from a
			// map group, brings the list back.
			if (act.aaPublicaciones.getCount() == 0) {
				act.lvResultados.setVisibility(ListView.GONE);
				act.llNoHay.setVisibility(LinearLayout.VISIBLE);
			}
			else {
				act.lvResultados.setVisibility(ListView.VISIBLE);
				act.llNoHay.setVisibility(LinearLayout.GONE);

			}
			updatingData = false;
		}
	}

	private class SaveBusqueda extends AsyncTask<Void, Void, Notificacion> {
		WeakReference<BusquedaResultados> contexto;

		public SaveBusqueda(BusquedaResultados activity) {
			contexto = new WeakReference<BusquedaResultados>(activity); 
		}

		@Override
		protected Notificacion doInBackground(Void... params) {
			BusquedaResultados resultados = contexto.get();
			// Saves the search described by the shared listing and filter for the current owner;
			// the returned notification is not used by onPostExecute.
			Notificacion n = publicaciones.guardarBusqueda(SemiNuevoApp.getPropietario());
			return n;
		}

		@Override
		protected void onPostExecute(Notificacion result) {
			BusquedaResultados resultados = contexto.get();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_busqueda_lista);

		actionBar = getSupportActionBar();
		// habilitar el buton up navigation (afuera del action menu)
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Banners download on their own task, in parallel with the publication search started at
		// the end of onCreate.
		doBanners();
		publicaciones = new PUBLICACIONES();
		// intent que me llego desde otra(s) pantalla(s)
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Every criterion goes into the static filter that PUBLICACIONES reads when it
			// downloads. Keys missing from the extras fall back to 0, false or null.
			PUBLICACIONES.filtro.setBusquedaNormal(extras.getBoolean("tipobusqueda"));

			PUBLICACIONES.filtro.setMarcaId(extras.getInt("marca"));
			PUBLICACIONES.filtro.setModeloId(extras.getInt("modelo"));
			PUBLICACIONES.filtro.setModeloTxt(extras.getString("modeloTXT"));
			PUBLICACIONES.filtro.setPrecio(extras.getString("precio"));
			PUBLICACIONES.filtro.setPrecioMin(extras.getString("precioMin"));
			PUBLICACIONES.filtro.setKms(extras.getString("kms"));
			PUBLICACIONES.filtro.setRegion(extras.getInt("region"));
			PUBLICACIONES.filtro.setComuna(extras.getInt("comuna"));
			PUBLICACIONES.filtro.setCombustible(extras.getInt("combustible"));
			PUBLICACIONES.filtro.setConGPS(extras.getBoolean("gps"));
			PUBLICACIONES.filtro.setAutomatico(extras.getBoolean("cambioAut"));
			PUBLICACIONES.filtro.setManual(extras.getBoolean("cambioMan"));
			PUBLICACIONES.filtro.setYearDesde(extras.getString("yearMin"));
			PUBLICACIONES.filtro.setYearHasta(extras.getString("yearMax"));
			PUBLICACIONES.filtro.setLatitud(extras.getDouble("gps_lat"));
			PUBLICACIONES.filtro.setLongitud(extras.getDouble("gps_lon"));
			PUBLICACIONES.filtro.setDistance(extras.getInt("gps_dist"));
			PUBLICACIONES.filtro.setCarroceriaId(extras.getInt("carroceria_id"));
			PUBLICACIONES.filtro.setTipoVehiculoId(extras.getInt("tipovehiculo_id"));

			PUBLICACIONES.filtro.setBuscarOrden(orden_sentido);
			PUBLICACIONES.filtro.setBuscarPor(orden_campo);

			// The first request always asks for page 1 with pagina_registros rows.
			PUBLICACIONES.filtro.setNroPagina(pagina_actual);
			PUBLICACIONES.filtro.setNroRegistros(pagina_registros);
		}

		tbtnMapa = (ToggleButton) findViewById(R.id.tbtnMapa);
		tbtnLista = (ToggleButton) findViewById(R.id.tbtnLista);
		pbBusqueda = (ProgressBar) findViewById(R.id.pbBusqueda);
		lvResultados = (ListView) findViewById(R.id.lvPublicaciones);
		lvResultados.setOnItemClickListener(this);
		lvResultados.setOnScrollListener(this);
		llNoHay = (LinearLayout) findViewById(R.id.llNoHay);

		// The stored help flag is non-empty only once the user has confirmed the help, and in that
		// case it is written again.
		if(getAyudaEntendida(this).isEmpty() == false) {
			doEntiendoAyuda(null);
		}

		// A logged-in owner's id is added to the filter; without an owner the filter keeps
		// whatever id it already had.
		if(SemiNuevoApp.getPropietario() != null) {
			PUBLICACIONES.filtro.setPropietarioId(SemiNuevoApp.getPropietario().getPropietario_id());
		}

		/* rellenar distancias para fijar el zoom del mapa */
		lstDistancias.add(1);
		lstDistancias.add(1);
		lstDistancias.add(5);
		lstDistancias.add(10);
		lstDistancias.add(20);
		lstDistancias.add(50);
		lstDistancias.add(100);
		lstDistancias.add(150);
		lstDistancias.add(200);

		llMapa = (LinearLayout) findViewById(R.id.llMapa);

		FragmentManager fmanager = getSupportFragmentManager();
		fragment = (SupportMapFragment) fmanager.findFragmentById(R.id.mapaResultados);
		// The map fragment is reused when the layout or a restored state already holds one under
		// this id; otherwise a new one is created. In both cases onMapReady receives the map.
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fmanager.beginTransaction().replace(R.id.mapaResultados, fragment).commit();
		}
		fragment.getMapAsync(this);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();


		// The saved tab state decides whether the map or the list is shown first.
		if (tbtnMapa.isChecked()) doMostrarMapa(null);
		else doOcultarMapa(null);

		// Creates the adapter before any data arrives, so the first page has an adapter to fill.
		doLimpiarResultados();
		doBuscarPublicaciones();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuAcciones = menu;

		// Inflate the menu and bring it into the action bar
		getMenuInflater().inflate(R.menu.busqueda, menu);

		int idItem = R.id.mnuitmNotificar;
		// The action item's view carries the menu item's id once the bar is laid out.
		Target target = new Target() {
			@Override
			public Point getPoint() {
				// The point is looked up each time the showcase asks for it, because the action
				// item's view only exists after the action bar is laid out.
				return new ViewTarget(R.id.mnuitmNotificar, BusquedaResultados.this).getPoint();
			}
		};
		sv = new ShowcaseView.Builder(this, true)
		.useDecorViewAsParent()
		.setTarget(target)
		.setContentTitle(R.string.SHOWCASE_NOTIFICACIONES_TITLE)
		.setContentText(R.string.SHOWCASE_NOTIFICACIONES_MSG)
		.setStyle(R.style.CustomShowcaseTheme2)
		.singleShot(HLPMSG_BUSQUEDA_NOTIFICAR)
		.setOnClickListener(this)
		.build();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While the showcase is on screen, menu actions are not run and only the superclass sees
		// the item.
		if (sv.isShowing()) return super.onOptionsItemSelected(item);
		else {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.mnuitmOrdenar:
				// item ordenar
				eligeOrdenamiento();
				break;
			case R.id.mnuitmNotificar:
				// item notificar
				onNotificar();
				break;

			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	void onNotificar() {
		// Saving a search needs a logged-in user. Without one, a dialog only explains that and
		// does nothing when closed.
		if(SemiNuevoApp.getUsuario() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
			.setMessage(R.string.SHOWCASE_NOTIFICACIONES_MSG_LOGINNEED)
			.setTitle(R.string.SHOWCASE_NOTIFICACIONES_TITLE)
			.setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			builder.show();
		} else {
			doExplicarGuardarBusqueda();
		}
	}

	public void doLimpiarResultados() {
		// The adapter is created once, on the first call; later calls only change its contents.
		if(aaPublicaciones == null) {
			aaPublicaciones = new PublicacionAdapter(this, listaPublicaciones, imageLoader);
			lvResultados.setAdapter(aaPublicaciones);
		}

		// When the rows are not the live listing, the adapter is cleared and refilled, either with
		// the group held in listaPublicaciones or, when that is null, with the live listing, which
		// then becomes listaPublicaciones.
		if(listaPublicaciones != publicaciones.getListado()) {
			aaPublicaciones.clear();

			if (listaPublicaciones == null) listaPublicaciones = publicaciones.getListado();
			aaPublicaciones.addAll(listaPublicaciones);
		}

		// Markers are always rebuilt from the whole listing, even while the list shows just one
		// group. Publications with exactly equal coordinates share one Marcador. For example,
		// three publications, two of them at the same point, give two markers, and the shared one
		// is titled "2".
		listaMarcadores = new ArrayList<Marcador>();
		if (publicaciones != null && publicaciones.getListado() != null) {
			for (PublicacionFull pf : publicaciones.getListado()) {
				// Publications without a latitude get no pin, but they still appear in the list.
				if (pf.getGpsLat() != null) {
					Marcador mFound = null;
					for (Marcador m : listaMarcadores) {
						if (Double.compare(pf.getGpsLat(), m.lat) == 0 && Double.compare(pf.getGpsLon(), m.lon) == 0) {
							mFound = m;
							break;
						}
					}

					if(mFound == null) {
						Marcador marcador = new Marcador();
						marcador.lat = pf.getGpsLat();
						marcador.lon = pf.getGpsLon();
						marcador.pubs.add(pf);
						listaMarcadores.add(marcador);
					} else {
						mFound.pubs.add(pf);
					}
				}
			}

			if (gm != null) {
				// limpiar mapa y colocar nuevos pointers
				gm.clear();

				String markTitulo = "";
				String markSnippet = "";
				for (Marcador m : listaMarcadores) {
					LatLng ll = new LatLng(m.lat, m.lon);
					if(m.pubs.size() > 1) {
						markTitulo = "" + m.pubs.size();
						// A group pin shows its count, a single pin shows brand, model, price and
						// year. The title and snippet are set again for every marker before use.
						markSnippet = "vehículos";
					} else if(m.pubs.size() > 0) {
						markTitulo = "" + m.pubs.get(0).getMarca_desc() + " " + m.pubs.get(0).getModelo_desc();
						markSnippet = "$ " + getNumeroChileno(m.pubs.get(0).getPrecio()) + ", " + m.pubs.get(0).getYear();
					}
					MarkerOptions mark = new MarkerOptions()
					.position(ll)
					.title(markTitulo)
					.snippet(markSnippet);
					if(m.pubs.size() > 1) {
						mark.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
					}
					// The Marker kept here is what onInfoWindowClick compares against to find the
					// tapped group.
					m.m = gm.addMarker(mark);
				} // fin for
			} // fin existe el mapa
		} // fin if de la lista de pubs != null
	}

	DownPublicaciones descargaActual;

	void doBuscarPublicaciones(){
		// launch de thread que baja la info
		updatingData = true;
		// The new task becomes descargaActual before it runs, so any download still in flight
		// drops its page when it finishes.
		DownPublicaciones dp = new DownPublicaciones(this);
		descargaActual = dp;
		dp.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		if (sv.isShowing() == false) {
			// The position indexes listaPublicaciones, which by the rule in DownPublicaciones and
			// doLimpiarResultados holds the same rows as the adapter.
			final PublicacionFull p = listaPublicaciones.get(pos);
			if(p.getPublicacion_id() != -1) {
				doShowPublicacionDetalle(p.getPublicacion_id());
			} else {
				p.getPublicacion_id();
			}
		}
	}

	void doShowPublicacionDetalle(Integer publicacion_id) {
		Intent intent = new Intent(this, BusquedaDetalle.class);
		Bundle b = new Bundle();
		b.putInt("publicacion_id", publicacion_id);
		intent.putExtras(b);
		// Request code 0 reaches the default branch of onActivityResult, which reloads the list
		// when the detail screen reports it was returned from.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void doMostrarMapa(View vw){
		// While the showcase is shown, tapping the map tab switches back to the list tab and the
		// map stays hidden.
		if (sv.isShowing()) {
			tbtnLista.setChecked(true);
			tbtnMapa.setChecked(false);
			tbtnLista.setBackgroundColor(Color.WHITE);
			tbtnMapa.setBackground(getResources().getDrawable(R.color.buttontab_unselected));
		} else {
			tbtnLista.setChecked(false);
			tbtnMapa.setChecked(true);
			tbtnMapa.setBackgroundColor(Color.WHITE);
			tbtnLista.setBackground(getResources().getDrawable(R.color.buttontab_unselected));
			llMapa.setVisibility(LinearLayout.VISIBLE);
			lvResultados.setVisibility(ListView.GONE);
		}
	}

	public void doOcultarMapa(View vw){
		// A tap on the list tab passes a view, which drops any map group so the rows go back to
		// the whole listing. Calls from code pass null and keep the current rows.
		if(vw != null) {
			listaPublicaciones = publicaciones.getListado();
			listaPublicaciones = null;
			doLimpiarResultados();
		}

		tbtnMapa.setChecked(false);
		tbtnLista.setChecked(true);

		tbtnLista.setBackgroundColor(Color.WHITE);
		tbtnMapa.setBackground(getResources().getDrawable(R.color.buttontab_unselected));
		llMapa.setVisibility(LinearLayout.GONE);
		lvResultados.setVisibility(ListView.VISIBLE);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// From here on doLimpiarResultados can draw markers and animateDistance can move the
		// camera; before that both skip the map.
		gm = map;
		gm.setOnInfoWindowClickListener(this);
		gm.setMyLocationEnabled(true);
		gm.getUiSettings().setMapToolbarEnabled(true);
		gm.getUiSettings().setZoomControlsEnabled(true);
	}

	/* ****************************************************************************
	 *  											GPS
	 *
	 ******************************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
		// The client is connected only while the activity is started, and onStop undoes it.
		// onConnected then reads the last location.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (gm == null) {
			// Falls back to getMap when onMapReady has not yet supplied the map. gm can still be
			// null here, and then the map steps are skipped.
			gm = fragment.getMap();
			// Check if we were successful in obtaining the map.
			if (gm != null) gm.setMyLocationEnabled(true);
		} else if (gm != null) gm.setMyLocationEnabled(true);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// The resolution screen's result comes back to onActivityResult under this code,
				// where RESULT_OK reconnects the client.
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				Log.e("ams.seminuevo", e.getMessage());
			}
		} else {
			return;
		}
	}

	@Override
	public void onConnected(Bundle b) {
		// getLastLocation may return null, for example with no fix yet. actualPos then stays
		// unchanged and animateDistance does not move the camera.
		ubicacion = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		if (ubicacion != null) {
			actualPos.latitude = ubicacion.getLatitude();
			actualPos.longitude = ubicacion.getLongitude();
		}
		// A GPS search zooms to the filter's distance. Otherwise 100000 is used, which
		// getZoomLevel turns into zoom 8: 100000 / 500 = 200, log2(200) ≈ 7.64, and 16 − 7.64 =
		// 8.36, truncated to 8.
		if(PUBLICACIONES.filtro.getConGPS()) {
			animateDistance(PUBLICACIONES.filtro.getDistance());
		} else {
			animateDistance(100000);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	ArrayList<Marcador> listaMarcadores = new ArrayList<Marcador>();
	@Override
	public void onLocationChanged(Location loc) {	
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		switch(requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			// The problem was resolved: the client connects again to get the location.
			if (resultCode == RESULT_OK) mGoogleApiClient.connect();
			break;
		default:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// getBoolean returns false when the key is missing, so b is never null and
					// only an explicit true reloads.
					Boolean b = extras.getBoolean("RETURN_FROM_VEHICLE_DETAIL");
					if (b != null && b) {
						// recargar la lista
						pagina_actual = 1;
						PUBLICACIONES.filtro.setNroPagina(pagina_actual);
						pbBusqueda.setVisibility(ProgressBar.VISIBLE);
						publicaciones.getListado().clear();
						aaPublicaciones.clear();
						doBuscarPublicaciones();
					}
				}
			}
			break;
		}
	}

	/**
	 * dist is used as a radius in metres. The camera moves without animation and only when both
	 * the map and a location exist.
	 */
	void animateDistance(int dist) {
		if (gm != null) {
			int distMTs = dist;
			int z = getZoomLevel(actualPos, distMTs);
			if(ubicacion != null) {
				gm.moveCamera(CameraUpdateFactory
						.newLatLngZoom(new LatLng(
								ubicacion.getLatitude(), 
								ubicacion.getLongitude()), z));
			}

		}
	}

	/**
	 * Gets the zoom from the circle's radius: 16 − log2(radius / 500). A radius of 500 gives 16,
	 * 1000 gives 15, and 1 (the lowest, after clamping) gives 24. The circle is added only to read
	 * the radius back and is removed at once. gm must be non-null.
	 */
	public int getZoomLevel(Coords ubic, int dist) {
		int zoomLevel = 1;
		if(dist < 1) dist = 1;
		Circle circle = gm.addCircle(new CircleOptions()
		.center(new LatLng(ubic.latitude, ubic.longitude))
		.radius(dist).strokeColor(Color.RED));
		if (circle != null) {
			zoomLevel = (int) (16 - Math.log(circle.getRadius() / 500) / Math.log(2));
			circle.remove();
		}
		return zoomLevel;
	}
	/**
	 * Turns an option number into metres through lstDistancias: 0 or 1 gives 1000, 3 gives 10000
	 * and 8 gives 200000. Values below 1 count as 1, and only 1 to 8 are inside the list.
	 */
	int getDistance(int dist) {
		int distKMs = dist;
		if(distKMs < 1) distKMs = 1;
		int distMTs = lstDistancias.get(distKMs) * 1000;
		return distMTs;
	}

	public static class ErrorDialogFragment extends DialogFragment {

		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		/**
		 * setDialog must be called before the fragment is shown, because onCreateDialog returns
		 * this field as it is.
		 */
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	/**
	 * One map pin: the marker drawn for it, its coordinates, and every publication at exactly
	 * those coordinates.
	 */
	class Marcador {
		Marker m;
		public Double lat;
		public Double lon;
		Integer publicacion_id;
		ArrayList<PublicacionFull> pubs = new ArrayList<PublicacionFull>();
	}

	@Override
	public void onInfoWindowClick(Marker m) {
		for(Marcador im : listaMarcadores) {
			if(im.m.equals(m)) {
				// A single publication opens its detail. A group becomes the list's rows, and the
				// view switches to the list without resetting them.
				if(im.pubs.size() == 1) {
					doShowPublicacionDetalle(im.pubs.get(0).getPublicacion_id());
				} else {
					listaPublicaciones = im.pubs;
					doLimpiarResultados();
					doOcultarMapa(null);
				}
				break;
			}
		}
	}

	void doExplicarGuardarBusqueda() {
		// A notification is offered only when both a brand and a model are chosen. Otherwise a
		// dialog only advises narrowing the search.
		if(PUBLICACIONES.filtro.getMarcaId() == 0 || PUBLICACIONES.filtro.getModeloId() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.NOTIFICACIONES_MEJORBUSQUEDA_MSG)
			.setTitle(R.string.NOTIFICACIONES_MEJORBUSQUEDA_TITLE)
			.setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.NOTIFICACIONES_NOTIFICARA_MSG)
			.setTitle(R.string.NOTIFICACIONES_NOTIFICARA_TITLE)
			.setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
				// The search is saved only after the user confirms; cancel and the other dialog do
				// nothing.
				public void onClick(DialogInterface dialog, int id) {
					doGuardarBusqueda();
				}
			})
			.setNegativeButton(R.string.RESPUESTA_CANCELAR, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.show();
		}
	}


	void doGuardarBusqueda() {
		SaveBusqueda sb = new SaveBusqueda(this);
		sb.execute();
	}

	public void doEntiendoAyuda(View v) {
		storeAyudaEntendida(this);
	}

	private void storeAyudaEntendida(Context context) {
		final SharedPreferences prefs = getAyudaEntendidaPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Any non-empty value marks the help as understood, because onCreate tests only for an
		// empty string.
		editor.putString("AYUDA_ENTENDIDA", "s");
		editor.commit();
	}

	private String getAyudaEntendida(Context context) {
		final SharedPreferences prefs = getAyudaEntendidaPreferences(context);
		// An empty string means the flag was never stored.
		String registrationId = prefs.getString("AYUDA_ENTENDIDA", "");
		return registrationId;
	}

	private SharedPreferences getAyudaEntendidaPreferences(Context context) {
		// Preferences file named after this class, private to the app.
		return getSharedPreferences(BusquedaResultados.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private void eligeOrdenamiento() {
		final String[] items = new String [] {
				getString(R.string.ORDEN_PUBL_RECIENTES_1ST),
				getString(R.string.ORDEN_PUBL_ANTIGUAS_1ST),
				getString(R.string.ORDEN_PRECIOS_ALTOS_1ST),
				getString(R.string.ORDEN_PRECIOS_BAJOS_1ST),
				getString(R.string.ORDEN_VEHICULOS_RECIENTES_1ST),
				getString(R.string.ORDEN_VEHICULOS_ANTIGUOS_1ST),
				getString(R.string.ORDEN_MODELOS_MASPUBL_1ST),
				getString(R.string.ORDEN_MODELOS_MENOSPUBL_1ST),
				getString(R.string.ORDEN_MARCAS_MASPUBL_1ST),
				getString(R.string.ORDEN_MARCAS_MENOSPUBL_1ST),
				getString(R.string.SUBMENU_VOLVER)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ORDEN_PUBLICACIONES_TITLE);  
		builder.setItems(items, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int item) {  
				// Each of the first ten entries sets a field and direction pair in the filter.
				// Entry 10, the back entry, only closes the dialog.
				switch(item) {
				case 0:
					PUBLICACIONES.filtro.setBuscarPor("creado");
					PUBLICACIONES.filtro.setBuscarOrden("desc");
					break;
				case 1:
					PUBLICACIONES.filtro.setBuscarPor("creado");
					PUBLICACIONES.filtro.setBuscarOrden("asc");
					break;
				case 2:
					PUBLICACIONES.filtro.setBuscarPor("precio");
					PUBLICACIONES.filtro.setBuscarOrden("desc");
					break;
				case 3:
					PUBLICACIONES.filtro.setBuscarPor("precio");
					PUBLICACIONES.filtro.setBuscarOrden("asc");
					break;
				case 4:
					PUBLICACIONES.filtro.setBuscarPor("year");
					PUBLICACIONES.filtro.setBuscarOrden("desc");
					break;
				case 5:
					PUBLICACIONES.filtro.setBuscarPor("year");
					PUBLICACIONES.filtro.setBuscarOrden("asc");
					break;
				case 6:
					PUBLICACIONES.filtro.setBuscarPor("modelo_total");
					PUBLICACIONES.filtro.setBuscarOrden("desc");
					break;
				case 7:
					PUBLICACIONES.filtro.setBuscarPor("modelo_total");
					PUBLICACIONES.filtro.setBuscarOrden("asc");
					break;
				case 8:
					PUBLICACIONES.filtro.setBuscarPor("marca_total");
					PUBLICACIONES.filtro.setBuscarOrden("desc");
					break;
				case 9:
					PUBLICACIONES.filtro.setBuscarPor("marca_total");
					PUBLICACIONES.filtro.setBuscarOrden("asc");
					break;
				default:
					dialog.dismiss();  
					break;
				}
				// The last entry only goes back; every other choice restarts the search from page 1.
				if(item < items.length - 1) {
					// RE-BUSCAR SEGUN NUEVO ORDEN
					pagina_actual = 1; 
					ultimaPosicion = 0;

					PUBLICACIONES.filtro.setNroPagina(pagina_actual);
					PUBLICACIONES.filtro.setNroRegistros(pagina_registros);

					pbBusqueda.setVisibility(ProgressBar.VISIBLE);
					// The listing is cleared before the new download, so the order change cannot
					// mix with rows from the old order.
					publicaciones.getListado().clear();
					aaPublicaciones.clear();
					doBuscarPublicaciones();
				}
			}  
		});  
		builder.show();  
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.showcase_button:
			// Hides the showcase and records that the help was understood.
			sv.hide();
			doEntiendoAyuda(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only when scrolling stops and no download is in progress. updatingData is set
		// first, so a second idle event cannot start another page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !updatingData) {
			/* If we have scrolled to the bottom of the visible set and 
			 * were not already updating then start the updating process...
			 */

			// mas datos si quedan pocos para llegar al final de la lista
			updatingData = true;

			int last = lvResultados.getLastVisiblePosition();
			// Loads more when the last visible row is within 15 rows of the end. With 50 rows,
			// limit is 35, so a last visible position of 36 asks for page 2.
			int limit = lvResultados.getCount() - 15;
			int cuantos = lvResultados.getCount();
			if(last >= limit) {
				ultimaPosicion = lvResultados.getCount() - 1;
				pagina_actual++;
				PUBLICACIONES.filtro.setNroPagina(pagina_actual);
				doBuscarPublicaciones();
			} else {
				// Not near the end, so the flag is released and a later scroll can check again.
				updatingData = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Do Nothing !
	}

	private void doBanners() {
		// The slider is looked up only once; a later call just downloads the banners again.
		if(slBanners == null) {
			slBanners = (SliderLayout) findViewById(R.id.slrBanners);
			slBanners.setDuration(5000);
		}
		DownBanners db = new DownBanners(this);
		db.execute();
	}

	private void doFillBanners(BANNERS banners) {
		int idx = 0;
		Date dt = new Date();
		long t = dt.getTime();
		for (Banner b : banners.getBanners()) {
			DefaultSliderView ds = new DefaultSliderView(this);
			// The timestamp makes each fill's image URLs different from those of earlier fills.
			ds.image(b.getBannerURL() + "?t=" + t)
			.setScaleType(BaseSliderView.ScaleType.CenterInside)
			.setOnSliderClickListener(this);
			ds.bundle(new Bundle());
			Bundle bundle = ds.getBundle();
			// Slides are added in list order, so the stored index matches the banner's position in
			// banners.getBanners() for doShowBanner.
			bundle.putInt(BUNDLE_BANNER_POS, idx++);
			slBanners.addSlider(ds);
		}
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		doShowBanner(slider);
	}

	void doShowBanner(BaseSliderView slider) {
		int posicion = slider.getBundle().getInt(BUNDLE_BANNER_POS);
		// Depends on banners still being the list the slides were built from.
		Banner b = banners.getBanners().get(posicion);
		// salvar oficialmente el toque
		BANNERS.doBannerTocar(b, this);
		// mostrar la web en un browser normal
		String url = b.getDestUrl();
		// Only a URL whose trimmed text starts with "http" opens a browser. The tap is recorded
		// either way.
		if(url != null && url.trim().length() > 0 && url.trim().startsWith("http")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}
}

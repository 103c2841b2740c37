/*
 * Drives the vehicle search form. onCreate binds the widgets and fills the spinner and
 * autocomplete lists, putting an "all" wildcard at index 0 of each filter list. It then starts the
 * Marca download, and picking a Marca starts the model download. Two modes share the screen: the
 * location mode shows a map and distance bar and hides region and commune, while the advanced mode
 * shows the extra filters. The Google API client connects in onStart and disconnects in onStop,
 * and its last known position fills actualPos and centres the map. doBuscar reads every control
 * and sends the chosen filters to BusquedaResultados as intent extras.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Carroceria;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.Marca;
import com.telbevex.seminuevos.core.Modelo;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.TipoVehiculo;
import com.telbevex.seminuevos.core.Tipocombustible;
import com.telbevex.seminuevos.data.MODELOS;
import com.telbevex.seminuevos.data.PARAMETROS;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BusquedaNormal extends SemiNuevosActivity implements
		OnMapReadyCallback, AdapterView.OnItemSelectedListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SeekBar.OnSeekBarChangeListener  {

	/**
	 * Keys for the extras that doBuscar puts into the intent for BusquedaResultados. Ids go in as
	 * ints, prices, kms and years as digit strings, mode and gearbox flags as booleans, and
	 * coordinates as doubles.
	 */
	static final String BUNDLE_VEHICULO_ID= "vehiculo_id";
	static final String BUNDLE_BUSQUEDA_NORMAL = "tipobusqueda";
	static final String BUNDLE_MARCA_ID 	= "marca";
	static final String BUNDLE_MODELO_ID	= "modelo";
	static final String BUNDLE_MODELO_TXT	= "modeloTXT";
	static final String BUNDLE_REGION_ID	= "region";
	static final String BUNDLE_COMUNA_ID= "comuna";
	static final String BUNDLE_COMBUSTIBLE_ID = "combustible";
	static final String BUNDLE_CARROCERIA_ID = "carroceria_id";	
	static final String BUNDLE_TIPOVEHICULO_ID = "tipovehiculo_id";
		
	/**
	 * Price, km and year keys are written only when the matching field is non-empty, so a missing
	 * key means nothing was typed for that limit.
	 */
	static final String BUNDLE_PRECIO_MIN	= "precioMin";
	static final String BUNDLE_PRECIO 		= "precio";	
	static final String BUNDLE_AUTOMATICO 	= "cambioAut";
	static final String BUNDLE_MANUAL		= "cambioMan";
	static final String BUNDLE_KMS 			= "kms";
	static final String BUNDLE_YEAR_MAX			= "yearMax";
	static final String BUNDLE_YEAR_MIN			= "yearMin";
	/**
	 * The GPS keys are always written, even with the GPS box off; gps carries the box state
	 * alongside the coordinates and the distance.
	 */
	static final String BUNDLE_GPS			= "gps";
	static final String BUNDLE_GPS_LAT			= "gps_lat";
	static final String BUNDLE_GPS_LON			= "gps_lon";
	static final String BUNDLE_GPS_DIST			= "gps_dist";
	FragmentManager fmanager;
	/**
	 * Container of the map and distance bar; doMostrarMapa and doOcultarMapa always set it
	 * opposite to the region and commune rows.
	 */
	LinearLayout llGPS;

	
	/*
	 * clase interna para guardar las coordendas de la ubicacion actual
	 */
	class Coords{
		/**
		 * Stays at 0,0 until onConnected or onLocationChanged copies a position in. doBuscar sends
		 * it as it is, so a search made before any fix carries 0,0.
		 */
		double latitude=0;
		double longitude = 0;
	};
	Coords actualPos = new Coords();

	// componentes
	Spinner spnRegion;
	Spinner spnMarca;
	Spinner spnModelo;
	Spinner spnCombustible;
	Spinner spnCarrocerias;
	Spinner spnTipoVehiculo;
	/**
	 * Free-text fields: the dropdowns only suggest values, and whatever the user typed is what
	 * doBuscar reads.
	 */
	AutoCompleteTextView atvPrecioMax;
	AutoCompleteTextView atvPrecioMin;
	AutoCompleteTextView atvKilometrajes;
	/**
	 * Commune is chosen by text, not by position; getSelectedComuna matches the typed text against
	 * the names in listaComunas.
	 */
	AutoCompleteTextView atvComunas;
	AutoCompleteTextView atvYearDesde;
	AutoCompleteTextView atvYearHasta;
	TextView txtDistancia;
	
	/**
	 * Visible only in advanced mode.
	 */
	TableLayout tbllyAvanzadas;
	TableRow tblrComuna;
	TableRow tblrRegion;
	Button btnBuscar;
	CheckBox chbAutomatico;
	CheckBox chbManual;
	CheckBox chbGPS;
	/**
	 * Its progress is an index into lstDistancias, not a distance; getDistance turns it into
	 * metres.
	 */
	SeekBar sbDistMax;

	/**
	 * Two tabs kept mutually exclusive by BusquedaAvanzadaOn and BusquedaUbicacionOn; doBuscar
	 * sends tbtnNormal's state as the search mode.
	 */
	ToggleButton tbtnAvanzada;
	ToggleButton tbtnNormal;

	/*
	 * Listas que rellenan los spinners		
	 */
	ArrayList<Carroceria> lstCarrocerias = new ArrayList<Carroceria>();
	/**
	 * These lists hold an "all" wildcard at index 0 ahead of the real entries, so spinner position
	 * n maps to list index n and position 0 means no filter.
	 */
	ArrayList<Marca> listaMarcas = new ArrayList<Marca>();	
	ArrayList<Modelo> listaModelos = new ArrayList<Modelo>();
	ArrayList<Comuna> listaComunas = new ArrayList<Comuna>();
	ArrayList<Region> listaRegiones = new ArrayList<Region>();
	ArrayList<Tipocombustible> listaCombustibles = new ArrayList<Tipocombustible>();
	ArrayList<TipoVehiculo> lstTiposVeh= new ArrayList<TipoVehiculo>();

	/*
	 * clase para wrapper de los modelos
	 */
	MODELOS modelos=new MODELOS();

	/**
	 * Set by onItemSelected to the region at the spinner position, or to null for the wildcard.
	 */
	Region regionSeleccionada=null;
	Tipocombustible combustibleSeleccionado=null;

	int selectedRegionPos=-1;
	int selectedComunaPos=-1;
	
	/*
	 * Lista de datos
	 */
	ArrayList<String> lstPrecios =  new ArrayList<String>();
	ArrayList<String> lstAsientos= new ArrayList<String>();
	ArrayList<String> lstPuertas= new ArrayList<String>();
	ArrayList<String> lstKilometrajes= new ArrayList<String>();
	ArrayList<String> lstYears= new ArrayList<String>();
	ArrayList<String> lstCilindradas= new ArrayList<String>();
	ArrayList<String> lstAirbags= new ArrayList<String>();
	/**
	 * Kilometre steps indexed by the distance bar, filled in onCreate.
	 */
	ArrayList<Integer> lstDistancias= new ArrayList<Integer>();

	/*
	 * GPS
	 */
	
	// A request to connect to Location Services
	LocationRequest mLocationRequest;
	// Stores the current instantiation of the location client in this object
	GoogleApiClient mGoogleApiClient;
	/**
	 * Last fused location, set in onConnected. It may stay null when no fix exists, and
	 * animateDistance then leaves the camera where it is.
	 */
	Location ubicacion;
	Location ubicActual;

	/*
	 * Mapa
	 */
	private SupportMapFragment fragment;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Set by onMapReady, or in onResume through getMap. It is null until then, which
	 * animateDistance checks before drawing.
	 */
	GoogleMap gm ;
	SupportMapFragment supportMapFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_busqueda_params);

		// Views must be looked up after setContentView, because every later step works through
		// these fields.
		tbllyAvanzadas = (TableLayout) findViewById(R.id.tbllyAvanzados);
		tblrComuna = (TableRow) findViewById(R.id.tblrComuna);
		tblrRegion = (TableRow) findViewById(R.id.tblrRegion);
		llGPS= (LinearLayout) findViewById(R.id.llGPS);

		
		
		tbtnAvanzada= (ToggleButton)findViewById(R.id.tbtnAvanzada);
		tbtnNormal= (ToggleButton)findViewById(R.id.tbtnNormal);
		btnBuscar= (Button)findViewById(R.id.btnBuscarVehiculo);


		spnCombustible = (Spinner) findViewById(R.id.spnCombustible);
		spnModelo = (Spinner) findViewById(R.id.spnModelo);
		
		spnMarca = (Spinner) findViewById(R.id.spnMarca);
		spnMarca.setOnItemSelectedListener(this);
		
		spnCarrocerias= (Spinner) findViewById(R.id.spnCarrocería);
		spnCarrocerias.setOnItemSelectedListener(this);
		spnCarrocerias.setFocusable(true);
		spnCarrocerias.setFocusableInTouchMode(true);
		
		spnTipoVehiculo = (Spinner)findViewById(R.id.spnTipoVehiculo);
		spnTipoVehiculo.setOnItemSelectedListener(this);
		spnTipoVehiculo.setFocusable(true);
		spnTipoVehiculo.setFocusableInTouchMode(true);
		
		atvComunas = (AutoCompleteTextView) findViewById(R.id.acComuna);		
		atvComunas.setThreshold(1);

		spnRegion = (Spinner) findViewById(R.id.spnRegion);
		spnRegion.setOnItemSelectedListener(this);
		
		sbDistMax = (SeekBar) findViewById(R.id.sbDistMax);
		sbDistMax.setOnSeekBarChangeListener(this);
		

		chbAutomatico = (CheckBox) findViewById(R.id.chbAutomatica);
		chbManual = (CheckBox) findViewById(R.id.chbManual);		
		chbGPS = (CheckBox) findViewById(R.id.chbGPS);		
		

		atvPrecioMax = (AutoCompleteTextView) findViewById(R.id.txtacPrecio);		
		atvPrecioMax.setThreshold(1);
		
		atvPrecioMin = (AutoCompleteTextView) findViewById(R.id.txtacPrecioMin);		
		atvPrecioMin.setThreshold(1);
		
		atvKilometrajes = (AutoCompleteTextView) findViewById(R.id.txtacKilometraje);		
		atvKilometrajes.setThreshold(1);
		
		atvYearDesde = (AutoCompleteTextView) findViewById(R.id.txtacYearDesde);		
		atvYearDesde.setThreshold(1);

		atvYearHasta = (AutoCompleteTextView) findViewById(R.id.txtacYearHasta);		
		atvYearHasta.setThreshold(1);
		
		txtDistancia = (TextView) findViewById(R.id.txtDistancia);

		// Inserto el comodin en la marca y region
		Region r = new Region();
		// Each wildcard gets the "all" label and is added before the global items so it sits at
		// index 0. The Marca list gets only the wildcard here, and DownMarcas refills it after the
		// download.
		r.setNombre(getString(R.string.FILTRO_TODOS));
		listaRegiones.add(r);
		listaRegiones.addAll(SemiNuevoApp.getRegiones());

		Marca m = new Marca();
		m.setNombre(getString(R.string.FILTRO_TODOS));
		listaMarcas.add(m);

		// Fuel wildcard; getSelectedCombustible returns it for spinner position 0.
		Tipocombustible tc = new Tipocombustible();
		tc.setDescripcion(getString(R.string.FILTRO_TODOS));

		listaCombustibles.add(tc);
		listaCombustibles.addAll(SemiNuevoApp.getCombustibles());

		// The commune list holds only the wildcard until a region is picked and doLimpiarComunas
		// rebuilds it.
		Comuna c = new Comuna();
		c.setNombre(getString(R.string.FILTRO_TODOS));
		listaComunas.add(c);
		
		// lleno los datos de los autocomplete
		
		// puertas
		for (int e=2;e<=5;e++)
			lstPuertas.add(e+"");
		// airbags
		for (int e=1;e<=9;e++)
			lstAirbags.add(e+"");
		
		// asientos
		for (int e=2;e<=9;e++)
			lstAsientos.add(e+"");
		
		// cilindrada
		for (int e=1;e<=10;e++)
			lstCilindradas.add(getNumeroChileno(e*100)+"");		
		// The cylinder list gets a second run of 100 to 10000 in steps of 100 after the first ten
		// values.
		for (int e=100;e<=10000;e+=100)
			lstCilindradas.add(getNumeroChileno(e)+"");		
		
		// precios
		for (int e=0;e<=20000000;e+=500000)
			lstPrecios.add(getNumeroChileno(e)+"");
		
		// kms
		for (int e=0;e<=200000;e+=50000)
			lstKilometrajes.add(getNumeroChileno(e)+"");
		
		// distancias para mapa
		lstDistancias.add(1);
		// Index 0 and index 1 both hold 1 km. getDistance raises any progress below 1 to 1, so
		// index 0 is never read, bar positions 0 and 1 both mean 1 km, and position 8 means 200
		// km.
		lstDistancias.add(1);
		lstDistancias.add(5);
		lstDistancias.add(10);
		lstDistancias.add(20);
		lstDistancias.add(50);
		lstDistancias.add(100);
		lstDistancias.add(150);
		lstDistancias.add(200);
		
		// anios
		Date date = new Date();      
		Calendar cal = Calendar.getInstance();       
		cal.setTime(date);
		// The upper bound is the year after the current one, inclusive; with current year Y the
		// list runs from 1920 to Y+1.
		int y= cal.get(Calendar.YEAR)+1;
		for (int e=1920;e<=y;e++)
			lstYears.add(e+"");	

		// Body type wildcard first, as for the other lists; doBuscar skips an id of 0.
		Carroceria c1= new Carroceria();
		c1.setDescripcion(getString(R.string.FILTRO_TODOS));
		lstCarrocerias.add(c1);
		lstCarrocerias.addAll(SemiNuevoApp.getCarrocerias());
		
		TipoVehiculo tv= new TipoVehiculo();
		tv.setDescripcion(getString(R.string.FILTRO_TODOS));
		lstTiposVeh.add(tv);
		lstTiposVeh.addAll(SemiNuevoApp.getTiposVehiculo());
		
		/**
		 * Mapa
		 */

		fmanager = getSupportFragmentManager();
		// The map fragment must exist in the layout. getMapAsync later calls onMapReady, which
		// sets gm.
		fragment = (SupportMapFragment) fmanager.findFragmentById(R.id.mapaParams);
		supportMapFragment = fragment;		
		supportMapFragment.getMapAsync(this);

		// setup location service
		this.mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// The box's layout state decides the first map visibility, then the tab state picks the
		// mode. That second step may tick or untick the box and show or hide the map again.
		if (chbGPS.isChecked() )
			doMostrarMapa();
		else 
			doOcultarMapa();
				
		// In location mode verificarGPS may already show the enable dialog at start.
		if (tbtnNormal.isChecked())
			doBuscarNormal(null);
		else 
			doBuscarAvanzada(null);
			
		spnMarca.setFocusable(true);
		spnMarca.setFocusableInTouchMode(true);
		spnMarca.requestFocus();

		// Adapters are attached only after all lists are filled. doGetMarcas runs last and
		// replaces the Marca list once the download ends.
		doAutocompletados();		
		doLimpiarMarcas();
		doLimpiarCombustibles();
		doLimpiarCarrocerias();
		doLimpiaTiposVehiculo();
		doLimpiarRegiones();
		doGetMarcas();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gral, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without a logged-in user, opens Ingreso for a result under ACCION_PERFIL; otherwise goes
	 * straight to Perfil.
	 */
	public void doPerfil(){
		
		// Si no existe logueo, pido loguearme!
		if (SemiNuevoApp.getUsuario()== null){
						
			Intent intent= new Intent (this,Ingreso.class);			
			startActivityForResult(intent,ACCION_PERFIL);
		}
		else {
			doShowPerfil();
		}
		
	}
	
	void doShowPerfil(){
		Intent intent= new Intent (this,Perfil.class);
		startActivity(intent);
	}
	
	/**
	 * Sets checked state and colours of both toggles together, so the advanced tab is the only one
	 * that looks selected.
	 */
	void BusquedaAvanzadaOn(){
		tbtnAvanzada.setChecked(true);
		tbtnNormal.setChecked(false);
		tbtnAvanzada.setBackgroundColor(Color.WHITE);
		tbtnNormal.setBackground(getResources().getDrawable(R.color.buttontab_unselected));
	}

	/**
	 * Mirror of BusquedaAvanzadaOn for the location tab.
	 */
	void BusquedaUbicacionOn(){
		tbtnAvanzada.setChecked(false);
		tbtnNormal.setChecked(true);
		tbtnAvanzada.setBackground(getResources().getDrawable(R.color.buttontab_unselected));
		tbtnNormal.setBackgroundColor(Color.WHITE);
	}
	

	/**
	 * Returns at once whether the GPS provider is on. When it is off, the dialog is shown without
	 * waiting, so the caller gets false whatever the user picks later. The settings button only
	 * opens system settings; the cancel button switches the tabs to advanced.
	 */
	boolean verificarGPS(){
		LocationManager locationManager =  (LocationManager) getSystemService(LOCATION_SERVICE);

		// getting GPS status
		Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// if GPS is disabled ask the user to enable it
		if (!isGPSEnabled) {

	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle(R.string.GPS_TITLE);
	        alertDialog.setMessage(R.string.GPS_PREGUNTA_ACTIVAR);
	 
	        // On pressing Settings button
	        alertDialog.setPositiveButton(R.string.RESPUESTA_HABILITAR, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(intent);
	            }
	        });
	 
	        // on pressing cancel button
	        alertDialog.setNegativeButton(R.string.RESPUESTA_CANCELAR, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            BusquedaAvanzadaOn();
	            }
	        });
	 
	        // Showing Alert Message
	        alertDialog.show();
		}
		return isGPSEnabled;
	}
	
	/**
	 * Location mode is entered only when GPS is on. It hides the advanced table, ticks the box and
	 * goes through onGPS, so the map is shown the same way as a manual tick. With GPS off, only
	 * the tab look changes to advanced.
	 */
	public void doBuscarNormal(View v){
		if (verificarGPS() )
		{ 
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The map mode needs no keyboard: it is hidden whether it was open or not.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			BusquedaUbicacionOn();
			tbllyAvanzadas.setVisibility(View.GONE);
			
		    chbGPS.setChecked(true);
		    onGPS(chbGPS);
		}
		else {
			
			BusquedaAvanzadaOn();
		}	
		
	}
	
	/**
	 * Unticking the box and calling onGPS hides the map and brings back the region and commune
	 * rows.
	 */
	public void doBuscarAvanzada(View v){
		
		BusquedaAvanzadaOn();
		tbllyAvanzadas.setVisibility(View.VISIBLE);
		
		chbGPS.setChecked(false);
	    onGPS(chbGPS);
		
	}
	
	/**
	 * One adapter is shared by both year fields and one by both price fields, so each pair
	 * suggests the same list.
	 */
	void doAutocompletados(){
		
		ArrayAdapter<String> aaKms = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstKilometrajes);
		atvKilometrajes.setAdapter(aaKms);
		

		ArrayAdapter<String> aaYears = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstYears);
		atvYearDesde.setAdapter(aaYears);
		atvYearHasta.setAdapter(aaYears);
		
		ArrayAdapter<String> aaPrecios = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstPrecios);
		atvPrecioMax.setAdapter(aaPrecios);
		atvPrecioMin.setAdapter(aaPrecios);
		
	}
	
	/**
	 * Reads every control at click time and builds one Bundle. Text fields are sent as typed,
	 * apart from separator stripping, and are not checked.
	 */
	public void doBuscar(View view){					
		
		Marca marca = getSelectedMarca();		
		Modelo modelo = getSelectedModelo();
		Region region = getSelectedRegion();
		Comuna comuna = getSelectedComuna();
		Tipocombustible combustible = getSelectedCombustible();
		
		int  carroceriaSel= spnCarrocerias.getSelectedItemPosition();
		int  tipoVehiculoSel= spnTipoVehiculo.getSelectedItemPosition();

		// Dots and commas are stripped, so a typed 1.500.000 or 1,500,000 goes out as 1500000.
		// Years are sent unchanged.
		String precio = atvPrecioMax.getText().toString().replace(".", "").replace(",", "");
		String precioMin = atvPrecioMin.getText().toString().replace(".", "").replace(",", "");
		
		String kms = atvKilometrajes.getText().toString().replace(".", "").replace(",", "");
		String year = atvYearHasta.getText().toString();
		String yearDesde = atvYearDesde.getText().toString();
		
		Boolean automatico = this.chbAutomatico.isChecked();
		Boolean manual = this.chbManual.isChecked();
		
		Boolean gps = this.chbGPS.isChecked();		
		int dist= this.sbDistMax.getProgress();

		// 0 and null stand for no model; the model keys are written only when getSelectedModelo
		// returns an entry.
		int idModelo= 0;
		String txtModelo = null;
		if (modelo != null) {
			idModelo= modelo.getModeloId();
			txtModelo= modelo.getDescripcion();
		}
		
		Intent intent= new Intent(this, BusquedaResultados.class);
		Bundle b= new Bundle();
		b.putBoolean(BUNDLE_BUSQUEDA_NORMAL, tbtnNormal.isChecked());
		if (marca != null)	b.putInt(BUNDLE_MARCA_ID, marca.getMarcaId());
		if (modelo != null) {
			b.putInt(BUNDLE_MODELO_ID, idModelo);		
			b.putString(BUNDLE_MODELO_TXT, txtModelo);	
		}
		Integer regionID= null;
		Integer comunaID= null;
		
		// With the GPS box ticked, region and commune are left out even if chosen, so only the
		// coordinates and the distance place the search.
		if (!chbGPS.isChecked()){
			if (region != null) regionID= region.getRegionId();
			if (comuna != null) comunaID= comuna.getComunaId();
		}
		
		if (regionID != null) b.putInt(BUNDLE_REGION_ID, regionID);
		if (comunaID!= null) b.putInt(BUNDLE_COMUNA_ID, comunaID);
		
		if (combustible!=null) b.putInt(BUNDLE_COMBUSTIBLE_ID, combustible.getCombustible_id() );
		
		if (precio.length()> 0) b.putString(BUNDLE_PRECIO, precio);
		if (kms.length()> 0) b.putString(BUNDLE_KMS, kms);
		if (precioMin.length()> 0) b.putString(BUNDLE_PRECIO_MIN, precioMin);
		
		if (year.length()> 0) b.putString(BUNDLE_YEAR_MAX, year);
		if (yearDesde.length()>0) b.putString(BUNDLE_YEAR_MIN, yearDesde);
		
		
		// Cálculo de la distancia en metros
		int gps_dist= getDistance(dist);
		// getDistance turns the bar index into metres. For example, progress 5 reads
		// lstDistancias[5] = 50 km and is sent as 50000.
		b.putBoolean(BUNDLE_GPS, gps);
		b.putDouble( BUNDLE_GPS_LAT, actualPos.latitude);
		b.putDouble( BUNDLE_GPS_LON, actualPos.longitude);
		b.putInt(BUNDLE_GPS_DIST, gps_dist );

		b.putBoolean(BUNDLE_AUTOMATICO, automatico);
		b.putBoolean(BUNDLE_MANUAL, manual);
		
		// A body type or vehicle type id of 0 is not sent. Position -1 means the spinner has no
		// selection.
		int tipoCarroceria=0;
		if (carroceriaSel !=-1){
			Carroceria c= lstCarrocerias.get(carroceriaSel);
			tipoCarroceria=c.getCarroceriaId();
		}
		if (tipoCarroceria != 0) b.putInt(BUNDLE_CARROCERIA_ID, tipoCarroceria);

		int tipoVehiculo=0;
		if (tipoVehiculoSel !=-1){
			TipoVehiculo tv=lstTiposVeh.get(tipoVehiculoSel);
			tipoVehiculo=tv.getTipovehiculo_id();
		}
		if (tipoVehiculo != 0) b.putInt(BUNDLE_TIPOVEHICULO_ID, tipoVehiculo);
		
		intent.putExtras(b);
		startActivity(intent);
	}

	/*
	 * Obtengo los datos de los controles
	 */
	
	Modelo getSelectedModelo(){
		// The position indexes listaModelos directly, wildcard included, so the wildcard comes
		// back as a non-null Modelo.
		Modelo m= null;
		int pos = spnModelo.getSelectedItemPosition();
		if (this.listaModelos!= null && pos!=-1)
			m= this.listaModelos.get(pos);
		return m;		
	}
	
	Marca getSelectedMarca(){
		// Unlike region, position 0 is not mapped to null. The wildcard Marca is returned, and
		// doBuscar sends its id.
		int pos = spnMarca.getSelectedItemPosition();
		Marca m= listaMarcas.get(pos);
		return m;		
	}
	
	Region getSelectedRegion(){
		// Position 0, the wildcard, and -1 both give null, so no region key is sent.
		Region r= null;
		int pos = spnRegion.getSelectedItemPosition();
		if (pos>0)		
			r= listaRegiones.get(pos);
			
		return r;		
	}
	
	Comuna getSelectedComuna(){
		// Exact, case-sensitive match of the typed text against listaComunas names, where the
		// first hit wins. Text that equals no name gives null, so no commune key is sent. Only
		// communes of the selected region are in the list.
		Comuna c= null;
		
		String comunaTxt = atvComunas.getEditableText().toString();
		
		for (Comuna i: listaComunas){
			if (i != null && i.getNombre()!= null && i.getNombre().compareTo(comunaTxt)==0 ) {
				c=i;
				break;
			}
		}
		
		return c;
	}
	
	Tipocombustible getSelectedCombustible(){
		// Returns the entry at the spinner position once the global fuel list exists. Position 0
		// yields the wildcard, which doBuscar still sends by its id.
		Tipocombustible c= null;
		int pos = spnCombustible.getSelectedItemPosition();
		if (SemiNuevoApp.getCombustibles() !=null)
			c= listaCombustibles.get(pos);
			
		return c;		
	}
	
	/**
	 * Calls setQuieroConteo(true) on every Marca and attaches a new adapter over listaMarcas. It
	 * runs again after each download, so the spinner shows the refilled list.
	 */
	void doLimpiarMarcas(){

		for (Marca marca: listaMarcas){
			marca.setQuieroConteo(true);
		}


		// Creating adapter for spinner
		ArrayAdapter<Marca> aaMarcas = new ArrayAdapter<Marca>(this, android.R.layout.simple_spinner_item, listaMarcas);
		// Drop down layout style - list view with radio button
		aaMarcas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spnMarca.setAdapter(aaMarcas);
		aaMarcas.notifyDataSetChanged();
	}

	/**
	 * Descriptions are upper-cased in place, so a second call on the same list changes nothing
	 * more. onMarcaSelected calls this before the download and DownModelos calls it again after.
	 */
	void doLimpiarModelos() {

		for (Modelo m : listaModelos) {
			m.setQuieroConteo(true);
			if (m.getDescripcion()!=null) m.setDescripcion(m.getDescripcion().toUpperCase());
		}
		ArrayAdapter<Modelo> aaModelos = new ArrayAdapter<Modelo>(this,
				android.R.layout.simple_spinner_item, listaModelos);
		aaModelos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnModelo.setAdapter(aaModelos);
		
		aaModelos.notifyDataSetChanged();
	}
	
	void doLimpiarCombustibles(){
		ArrayAdapter<Tipocombustible> aaCombustibles = new ArrayAdapter<Tipocombustible>(this,
				android.R.layout.simple_spinner_item, listaCombustibles);
		aaCombustibles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCombustible.setAdapter(aaCombustibles);
				
		aaCombustibles.notifyDataSetChanged();

	}
	
	void doLimpiarCarrocerias(){
		ArrayAdapter<Carroceria> aaCarrocerias = new ArrayAdapter<Carroceria>(this,
				android.R.layout.simple_spinner_item, lstCarrocerias);
		aaCarrocerias.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCarrocerias.setAdapter(aaCarrocerias);
				
		aaCarrocerias.notifyDataSetChanged();

	}

	void doLimpiaTiposVehiculo(){
		ArrayAdapter<TipoVehiculo> aaTipos = new ArrayAdapter<TipoVehiculo>(this,
				android.R.layout.simple_spinner_item, lstTiposVeh);
		aaTipos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTipoVehiculo.setAdapter(aaTipos);
				
		aaTipos.notifyDataSetChanged();

	}

	/**
	 * The adapter is attached only when the global region list exists; otherwise the spinner keeps
	 * what it had.
	 */
	void doLimpiarRegiones(){

		if (SemiNuevoApp.getRegiones() !=null){
			ArrayAdapter<Region> aaRegiones = new ArrayAdapter<Region>(this,
					android.R.layout.simple_spinner_item, listaRegiones);
			aaRegiones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnRegion.setAdapter(aaRegiones);
					
			aaRegiones.notifyDataSetChanged();
			}
		}

	/**
	 * Rebuilds the commune list for one region: a blank-named entry first, then every global
	 * commune whose region id equals idRegion. idRegion 0, the wildcard, leaves only the blank
	 * entry, so no real commune is suggested.
	 */
	void doLimpiarComunas(int idRegion) {


		listaComunas = new ArrayList<Comuna>();
		listaComunas.clear();
		Comuna cVacia= new Comuna();
		cVacia.setNombre("");
		
		listaComunas.add(cVacia);
		
		if (SemiNuevoApp.getComunas() != null && idRegion != 0){
			for (Comuna c : SemiNuevoApp.getComunas()){
				if (c.getRegionId()==idRegion){
					listaComunas.add(c);
				}
			}
		}
		
		getSelectedComuna();

		ArrayAdapter<Comuna> aaComunas = new ArrayAdapter<Comuna>(this,
				android.R.layout.simple_dropdown_item_1line, listaComunas);
		aaComunas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The field keeps its typed text, and a name from the previous region no longer matches
		// anything in the new list.
		atvComunas.setAdapter(aaComunas);
		aaComunas.notifyDataSetChanged();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// The cast holds because only spinners register this listener.
		Spinner spn = (Spinner) parent;
		
		if (spn == spnMarca) {
			Marca m = listaMarcas.get(pos);
			onMarcaSelected(m);
		}else
			if (spn == spnRegion){
				int region_id=0;
				if (pos>0) {
					// pos-1 maps the spinner position back into the global list, which has no
					// wildcard: position 3 of listaRegiones is getRegiones().get(2).
					regionSeleccionada = SemiNuevoApp.getRegiones().get(pos-1);
					region_id=getRegionSeleccionada();
				}
				else
					regionSeleccionada=null;

				// This also runs for the wildcard, with id 0, which clears the commune choices.
				doLimpiarComunas(region_id);
			}else 
				if (spn == spnCombustible){
					combustibleSeleccionado= getSelectedCombustible();
				}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Returns the id of the selected real region, or 0 when nothing (-1) or the wildcard (0) is
	 * selected.
	 */
	int getRegionSeleccionada () {
		int id=0;
		int m = spnRegion.getSelectedItemPosition();
		if (m != -1) {
			if (m>0) {
				Region r = SemiNuevoApp.getRegiones().get(m - 1);
				id = r.getRegionId();
			}
		}
		
		return id;
	}

	/**
	 * The model spinner is re-bound first; then DownModelos fetches the models of m in the
	 * background and re-binds it again.
	 */
	public void onMarcaSelected(Marca m) {
		this.doLimpiarModelos();
		DownModelos modelos = new DownModelos(this);
		modelos.execute(m);

	}

	/**
	 * Starts the Marca download; its results land in SemiNuevoApp.marcas and then listaMarcas.
	 */
	void doGetMarcas(){

		DownMarcas d= new DownMarcas(this);
		d.execute();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting here and disconnecting in onStop ties the client to visibility; onConnected
		// follows asynchronously.
		mGoogleApiClient.connect();
	}

	/*
	 * Called when the Activity is no longer visible at all. Disconnect.
	 */
    @Override
    protected void onStop() {
        // After disconnect() is called, the client is considered "dead".
        mGoogleApiClient.disconnect();
        super.onStop();
    }
	    
	@Override
	protected void onResume() {
		super.onResume();

        // If the map is not yet instantiated and the SupportMapFragment exists, try 
        // to instantiate it .
        if ((gm == null) && (fragment != null)) {
        	// Fallback for when onMapReady has not run yet; getMap may still return null.
        	gm = fragment.getMap();   // Try to obtain the map from the Fragment.
        }
        if (gm != null) {
        	gm.setMyLocationEnabled(true);  // Show the MyLocation button.
        }
	}
	
	/*
	 * Muestro el mapa
	 */
	void doMostrarMapa(){
		// The map and the region and commune rows are never visible together.
		llGPS.setVisibility(View.VISIBLE);
		tblrComuna.setVisibility(View.GONE);
		tblrRegion.setVisibility(View.GONE);
	}

	/*
	 * Oculto el mapa
	 */
	void doOcultarMapa(){
		llGPS.setVisibility(View.GONE);
		tblrComuna.setVisibility(View.VISIBLE);
		tblrRegion.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		gm = map;
		// Enables the my-location layer, map toolbar and zoom buttons as soon as the map exists.
		gm.setMyLocationEnabled(true);
		gm.getUiSettings().setMapToolbarEnabled(true);
		gm.getUiSettings().setZoomControlsEnabled(true);
	}

	/***
	 * Failed RESOLUCION
	 *  */
    @Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures that carry a resolution start the resolving activity, under
        // CONNECTION_FAILURE_RESOLUTION_REQUEST; otherwise nothing happens.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        BusquedaNormal.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Log.e("ams.seminuevo", e.getMessage());
            }
        }
	}
	
	/**
	 * Guardo la ubicada actual y muestro el mapa segun la distancia.
	 */
	@Override
	public void onConnected(Bundle bundle) {


		// getLastLocation can return null when no fix is cached, and actualPos then keeps its
		// previous values. After this, the map is framed for bar index 1, which is 1 km.
		ubicacion = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		if (ubicacion!= null){		
            actualPos.latitude= ubicacion.getLatitude();
            actualPos.longitude= ubicacion.getLongitude();
		}
			
    	// Garantizo que el animate evite el componente 0.
        animateDistance(1);
	}
	
	@Override
	public void onDisconnected() {
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		// The resolution request code is recognised but leads to no further action; other codes
		// fall through.
		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
				

				break;
			}
	}
	
	public class DownMarcas extends AsyncTask<Integer, Void, Integer> {

		/**
		 * The dialog is not cancellable, so the screen stays blocked until onPostExecute dismisses
		 * it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(BusquedaNormal.this);
		/**
		 * Weak reference, so a finished activity can be collected while the task runs.
		 */
		WeakReference<BusquedaNormal> contexto;

		public DownMarcas(BusquedaNormal activity) {
			contexto = new WeakReference<BusquedaNormal>(activity);
		}

		@Override
		protected void onPreExecute() {
			CharSequence contentTitle = getString(R.string.PROGRESS_MARCAS_OBTENIENDO);
			dialog.setMessage(contentTitle);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			BusquedaNormal normal = contexto.get();
			PARAMETROS parametros= new PARAMETROS(SemiNuevoApp.contextoApp);
			// Always returns 0; the data travels through the static SemiNuevoApp.marcas, not
			// through the result.
			SemiNuevoApp.marcas = parametros.descargaMarcas();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			BusquedaNormal activity = contexto.get();

			// The wildcard is re-added because the list is cleared. A null download leaves just
			// the wildcard.
			if (activity != null && !activity.isFinishing() && !isCancelled()) {
				// Inserto el comodin en la marca
				activity.listaMarcas.clear();
				Marca m= new Marca();
				m.setNombre(getString(R.string.FILTRO_TODOS));
				activity.listaMarcas.add(m);
				
				if (SemiNuevoApp.marcas!= null)
					activity.listaMarcas.addAll(SemiNuevoApp.marcas);
				
				dialog.dismiss();
				activity.doLimpiarMarcas();
			}

		}

	}


	/**
	 * Descarga de datos
	 *
	 */
	public class DownModelos extends AsyncTask<Marca, Void, MODELOS> {

		/**
		 * Progress dialog for the model download. onPreExecute disables spnMarca and onPostExecute
		 * enables it again, so no second selection can be made meanwhile.
		 */
		private final ProgressDialog dialog = new ProgressDialog(BusquedaNormal.this);
		WeakReference<BusquedaNormal> contexto;

		public DownModelos(BusquedaNormal activity) {
			contexto = new WeakReference<BusquedaNormal>(activity);
		}

		@Override
		protected void onPreExecute() {
			BusquedaNormal activity = contexto.get();
			activity.spnMarca.setEnabled(false);
			CharSequence contentTitle = getString(R.string.ACCION_DO_OBTMODELOS);
			dialog.setMessage(contentTitle);
			dialog.show();
		}

		@Override
		protected MODELOS doInBackground(Marca... marcas) {
			BusquedaNormal activity = contexto.get();
			// Only the first Marca passed to execute is used.
			Marca marcaModelos = marcas[0];
			
			// Inserto el modelo comodin. The list is filled here and only then replaces the one the
			// screen reads, so the screen never sees it half filled.
			ArrayList<Modelo> nuevos = new ArrayList<Modelo>();
			nuevos.add(new Modelo());

			
			ArrayList<Modelo> lista = activity.modelos.descargaModelosPorMarca(marcaModelos);
			nuevos.addAll(lista);
			activity.listaModelos = nuevos;
			
			// Returns the shared MODELOS helper; onPostExecute reads the new list from the
			// activity fields.
			return activity.modelos;
		}

		@Override
		protected void onPostExecute(MODELOS modelos) {

			BusquedaNormal activity = contexto.get();
			activity.spnMarca.setEnabled(true);
			dialog.dismiss();

			if (activity != null && !activity.isFinishing()) {
				activity.doLimpiarModelos();
			}
			
			// A size of 1 means only the wildcard model is present, so the model spinner is
			// disabled.
			if (activity.listaModelos.size()==1){				
				activity.spnModelo.setEnabled(false);
			}
			else
				activity.spnModelo.setEnabled(true);
		}

	}


    /**
     * Define a DialogFragment to display an error dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;
            /**
         * Default constructor.  Sets the dialog field to null
         */
        public ErrorDialogFragment() {
            // Holds the Dialog given to setDialog and hands it back from onCreateDialog; until
            // setDialog is called, that return is null.
            super();
            mDialog = null;
        }
            /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
            /*
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    
    /*
     * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location.Location)
     */
	@Override
	public void onLocationChanged(Location loc) {

		if (ubicacion != null){		
            actualPos.latitude= ubicacion.getLatitude();
            actualPos.longitude= ubicacion.getLongitude();
		}
		
        
	}
	@Override
	public void onConnectionSuspended(int cause) {
	}

    /**
     * Click handler for the GPS box. Ticking shows the map only if verificarGPS confirms GPS is
     * on, and otherwise the tick is undone. Unticking shows region and commune again. Views with
     * any other id are ignored.
     */
    public void onGPS(View view) {
	    // Is the button now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.chbGPS:
	            if (checked) 
	            {
	            	if (verificarGPS()==true)
	            		doMostrarMapa();
	            	else {
	            		((CheckBox) view).setChecked(false);
	            	}
	            }
	            else
	                doOcultarMapa();
	            break;
	    }
    }

    /**
     * Derives a camera zoom from a radius in metres, where 500 m maps to zoom 16 and each doubling
     * lowers it by one. For example, 5000 m gives 16 - log2(10) = 12.68, cut to 12, and 200000 m
     * gives 7. It needs gm non-null. The circle is drawn only to read its radius back and is
     * removed at once.
     */
    public int getZoomLevel(Coords ubic, int dist)  {
    	/*
    	 * Importante el calculo de los radios, zoom para poder calcular los metros.
    	 */
    	int zoomLevel=1;
    	
    	if (dist< 1) dist=1;
    	
    	Circle circle = gm.addCircle(new CircleOptions().center(new LatLng(ubic.latitude, ubic.longitude)).radius(dist).strokeColor(Color.RED));

    	if (circle != null){
    		zoomLevel = (int) (16 - Math.log( circle.getRadius()/500 ) / Math.log(2));
    		circle.remove();
    	}
    	return zoomLevel;
    }

	/**
	 * Clamps the bar index to at least 1 and returns lstDistancias[dist] in metres; for example, 3
	 * gives 10 km, which is 10000. The last index is 8, so the bar's maximum must not exceed 8.
	 */
	int getDistance(int dist){
		/*
		 * Fuerzo a ser mayor o igual a 1, porque 0 Kms no es valido
		 */
    	if (dist< 1) 
    		dist=1;
    	
    	int distMTs= lstDistancias.get(dist)*1000;
    	return distMTs;
	}

    /**
     * Updates the label in km and moves the camera to ubicacion at the zoom from getZoomLevel.
     * Without a map nothing happens; without a location only the label changes. For example, index
     * 4 shows 20 km and zoom 16 - log2(40) = 10.68, so 10.
     */
    void animateDistance( int dist ){
    	if (gm != null){
    		int distMTs= getDistance(dist);
    		txtDistancia.setText(getString(R.string.DISTMAX_MSG) + distMTs/1000 + this.getString(R.string.DISTMAX_KMS));
    		int z = getZoomLevel(actualPos,distMTs);
    		
    		if (ubicacion != null){
            gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ubicacion.getLatitude(), ubicacion.getLongitude()), z));
    		}
    	}
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags re-frame the map; progress set from code leaves it alone.
		if (fromUser) animateDistance(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		 
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

}

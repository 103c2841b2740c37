/*
 * Runs the screen where an owner creates a vehicle listing or edits an existing one, then saves it
 * and its photos to the server. The form's spinners are filled from fixed lists built in onCreate
 * and from catalogs held in SemiNuevoApp. Brands are downloaded first, and picking a brand
 * downloads its models; each download runs in an AsyncTask that checks the activity is still alive
 * before touching the UI. In edit mode the publication and its photo list are fetched first, and
 * doFillData copies their values into the fields before running the same preparation a new listing
 * uses. Up to five photo slots are kept as files img_1.jpg to img_5.jpg in a tmp folder on
 * external storage, and the static imagenesToUpload and imagenesToDelete arrays hold one flag per
 * slot. Saving checks the required fields, creates or updates the publication in the background,
 * moves the tmp files to an upload folder named by the publication id and sends each flagged
 * photo.
 */
package com.telbevex.seminuevos.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alexbbb.uploadservice.UploadRequest;
import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Carroceria;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.Marca;
import com.telbevex.seminuevos.core.Modelo;
import com.telbevex.seminuevos.core.Publicacion;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.core.RangoPrecio;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.TipoVehiculo;
import com.telbevex.seminuevos.core.Tipocombustible;
import com.telbevex.seminuevos.core.Vehiculo;
import com.telbevex.seminuevos.core.VehiculoFoto;
import com.telbevex.seminuevos.data.PARAMETROS;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the item, focus and location callback for its own views and for the Google
 * Play services client. Only the GoogleApiClient built in onStart is connected in this class, and
 * its connection callback fills the actualPos coordinates that saving can attach to the vehicle.
 */
public class Publicar extends SemiNuevosActivity
 implements AdapterView.OnItemSelectedListener,
 		GooglePlayServicesClient.ConnectionCallbacks, 
 		GooglePlayServicesClient.OnConnectionFailedListener,
 		LocationListener,
 		GoogleApiClient.ConnectionCallbacks,
 		GoogleApiClient.OnConnectionFailedListener,
 		View.OnFocusChangeListener{
	   	
	/**
	 * Bundle key for imageFilePath, so the file that a camera or gallery pick is writing to is
	 * still known if the activity is recreated during that pick.
	 */
	static final String BUNDLE_PATH_IMG_TEMP = "fileNameImg";
    
    /**
     * One flag per photo slot, where the index is the slot number minus one. True means the slot's
     * file in tmp must be sent on save, and doGuardar counts these flags to require at least one
     * photo for a new listing. The arrays are static, so they outlive a single activity instance;
     * doCleanFiles, doLoadPictures and onCreate reallocate them.
     */
    static boolean[] imagenesToUpload;
    /**
     * In edit mode, true marks a slot that already holds a photo of the publication. The slot's
     * button then offers update or delete instead of going straight to picking a source.
     */
    static boolean[] imagenesToDelete;
    
    /**
     * Base for the photo request codes: BTN_1 to BTN_5 are the base plus 1 to 5 and are passed to
     * startActivityForResult. Subtracting BTN gives the file number and subtracting BTN_1 gives
     * the array index, so BTN_3 becomes img_3.jpg and index 2.
     */
    static final int BTN = 9900;
    static final int BTN_1 = 9900 + 1;
    static final int BTN_2 = 9900 + 2;
    static final int BTN_3 = 9900 + 3;
    static final int BTN_4 = 9900 + 4;
    static final int BTN_5 = 9900 + 5;
        
    /**
     * Character limit for the observations text; ContarCaracteres shows the remaining count and
     * disables save when it drops below zero.
     */
    static final int MAX_CHARS = 1000;
    
    EditText edtPatente;
    EditText edtPrecio;
    EditText edtKilometraje;
    Spinner spnMarca;
    Spinner spnCombustible;
    Spinner spnRegion;
    Spinner spnComuna;
    AutoCompleteTextView atvModelos;
    Spinner cbAirbags;
    Spinner cbAsientos;
    Spinner cbCilindradas;
    Spinner cbPuertas;
    Spinner cbYear;
    Spinner spnCarrocerias;
    Spinner spnTipoVehiculo;
    Button btnFoto1;
    Button btnFoto2;
    Button btnFoto3;
    Button btnFoto4;
    Button btnFoto5;
    Button btnEditarFotos;
    EditText edtObservaciones;
    TextView txtCaracteres;
    RadioButton rbHidraulica;
    RadioButton rbAsistida;
    RadioButton rbMecanica;
    LinearLayout llFotosBotones;
    LinearLayout llFotosProgreso;
    ProgressBar pbFotos;
    CheckBox chbABS;
    CheckBox chbUnico;
    CheckBox chbCierreCentralizado;
    CheckBox chbAirbags;
    CheckBox chbAutomatica;
    CheckBox chbAire;
    CheckBox chbGeolocalizar;
    Button btnGuardar;
    ScrollView swVehiculo;
    
    PUBLICACIONES publicaciones = new PUBLICACIONES();
    
    /**
     * Absolute path of the file the current photo pick writes to. createImageFile sets it, and
     * getThumb, onActivityResult and the camera intent read it. There is one shared path, so only
     * one pick can be in progress at a time.
     */
    String imageFilePath;  
    /**
     * Values taken from the publication being edited: ids, or the plain numbers for doors, seats,
     * year, displacement and airbags. The doLimpiar methods and doAutocompletados turn them into
     * spinner positions. They stay null for a new listing, except selectedTipoVehiculo, which
     * doLimpiarTipoVehiculo sets to 1.
     */
    Integer selectedMarca;
    Integer selectedModelo;
    Integer selectedCombustible;
    Integer selectedCarroceria;
    Integer selectedTipoVehiculo;
    Integer selectedPuertas;
    Integer selectedAsientos;
    Integer selectedYear;
    Integer selectedCilindrada;
    Integer selectedAirbags;
    Integer pub_id;
    
    /**
     * Spinner positions computed from the selected values, or -1 when the value is null or not in
     * the list. They are fields because the posted Runnables that call setSelection read them
     * later.
     */
    Integer posMarca;
    Integer posModelo;
    Integer posCombustible;
    Integer posCarroceria;
    Integer posTipoVehiculo;
    Integer posYear;
    Integer posCilindrada;
    Integer posPuertas;
    Integer posAirbags;
    Integer posAsientos;
    /**
     * Photo counts: in edit mode both are set to the number of fetched photos. newPictureCant is
     * later overwritten with the number of files in the upload folder when the photos are sent.
     */
    int newPictureCant;
    int oldPictureCant;
        
    /**
     * Display strings for the numeric spinners. An empty first entry means the value was not
     * given, and doGuardar then leaves that attribute unset. Each adapter wraps its list, so a
     * spinner position equals the list index.
     */
    ArrayList<String> lstAsientos = new ArrayList<String>();
    ArrayList<String> lstPuertas = new ArrayList<String>();
    ArrayList<String> lstYears = new ArrayList<String>();
    ArrayList<String> lstCilindradas = new ArrayList<String>();
    ArrayList<String> lstAirbags = new ArrayList<String>();
    ArrayList<Carroceria> lstCarrocerias = new ArrayList<Carroceria>();
    ArrayList<TipoVehiculo> lstTiposVehiculo = new ArrayList<TipoVehiculo>();

    /**
     * True when the activity was opened, or restored, to edit an existing publication. It switches
     * the photo buttons to the update or delete dialog, relaxes the photo requirement on save and
     * makes CrearPublicacion mark the publication as modified first.
     */
    Boolean edicion = false;
    Boolean loadedPub = false;
    
	boolean newImages;
    boolean firstAction = true;

    //variables para descargar fotos en caso de edicion de publicacion
    public ArrayList<VehiculoFoto> fotos;
    /**
     * Publication loaded by DownPublicacion; it is null for a new listing. doFillData reads its
     * values into the form, doGuardar reuses its vehicle id, and DescargarFotos uses its ids to
     * build the folder and the thumbnail URLs.
     */
    PublicacionFull publicacion;
    /**
     * Number format of the device locale, used for the remaining-characters counter and for the
     * suggested price range.
     */
    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
    
    Location ubicActual;
    //variables para mostrar el dialogo de google play
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    
    /**
     * Last known position. Both fields start at 0.0 and only onConnected and onLocationChanged
     * overwrite them, so a save with geolocation checked before any fix sends 0.0 for both.
     */
    class Coords{
    	double latitude;
    	double longitude;
    }
    Coords actualPos = new Coords();
    Location ubicacion;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient; 
    
    /**
     * Request code of the last photo button pressed, or -1 before any press. The dialogs' click
     * handlers, the camera and gallery launches and EliminaFotos read this field instead of
     * carrying the code themselves, so it must not change between opening a dialog and receiving
     * its result.
     */
    int lastbuttonPressed = -1;
    /**
     * Finds all views and builds the fixed spinner lists, then takes one of three starts: a
     * restored instance, a new listing, or an edit requested through the intent extras. Every path
     * ends in doLoadPub, which either downloads the publication or fills the form at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_publicar__);
        
		edtPatente = (EditText)findViewById(R.id.edtPatente);
		edtPrecio = (EditText)findViewById(R.id.edtPrecios);
		edtKilometraje = (EditText)findViewById(R.id.edtKilometraje);
        // A spinner that is focusable in touch mode and has this focus listener opens its dropdown
        // as soon as it gets focus; see onFocusChange.
        spnMarca = (Spinner)findViewById(R.id.spnMarca);
        spnMarca.setOnItemSelectedListener(this);
        spnMarca.setFocusable(true);
        spnMarca.setFocusableInTouchMode(true);
        spnMarca.setOnFocusChangeListener(this);
	  	spnCombustible = (Spinner)findViewById(R.id.spnCombustible);
	  	spnCombustible.setOnItemSelectedListener(this);
	  	spnCombustible.setFocusable(true);
        spnCombustible.setFocusableInTouchMode(true);
        spnCombustible.setOnFocusChangeListener(this);
		// Shows model suggestions after the first typed character.
		atvModelos = (AutoCompleteTextView)findViewById(R.id.txtacModelo);
        atvModelos.setThreshold(1);
        cbAirbags = (Spinner)findViewById(R.id.spnAirbags); 
        cbAirbags.setOnItemSelectedListener(this);
        cbAirbags.setFocusable(true);
        cbAirbags.setFocusableInTouchMode(true);
        cbAirbags.setOnFocusChangeListener(this);
        cbAsientos = (Spinner)findViewById(R.id.spnAsientos);
        cbAsientos.setOnItemSelectedListener(this);
        cbAsientos.setFocusable(true);
        cbAsientos.setFocusableInTouchMode(true);
        cbAsientos.setOnFocusChangeListener(this);
        cbCilindradas = (Spinner)findViewById(R.id.spnCilindrada);
        cbCilindradas.setOnItemSelectedListener(this);
        cbCilindradas.setFocusable(true);
        cbCilindradas.setFocusableInTouchMode(true);
        cbCilindradas.setOnFocusChangeListener(this);
        cbPuertas = (Spinner)findViewById(R.id.spnPuertas);
        cbPuertas.setOnItemSelectedListener(this);
        cbPuertas.setFocusable(true);
        cbPuertas.setFocusableInTouchMode(true);
        cbPuertas.setOnFocusChangeListener(this);
        cbYear = (Spinner)findViewById(R.id.spnYear);
        cbYear.setOnItemSelectedListener(this);
        cbYear.setFocusable(true);
        cbYear.setFocusableInTouchMode(true);
        cbYear.setOnFocusChangeListener(this);
        spnRegion = (Spinner)findViewById(R.id.spnRegion);
        // The region spinner only gets the item listener, so it does not open on focus, and
        // onItemSelected ignores it.
        spnRegion.setOnItemSelectedListener(this);
        
        btnFoto1 = (Button)findViewById(R.id.btnFoto1);
        btnFoto2 = (Button)findViewById(R.id.btnFoto2);
        btnFoto3 = (Button)findViewById(R.id.btnFoto3);
        btnFoto4 = (Button)findViewById(R.id.btnFoto4);
        btnFoto5 = (Button)findViewById(R.id.btnFoto5);
        edtObservaciones = (EditText)findViewById(R.id.edtObservaciones);
        // Besides the counter, ContarCaracteres also switches the save button on and off.
        edtObservaciones.addTextChangedListener(ContarCaracteres);
        rbHidraulica = (RadioButton)findViewById(R.id.rbHidraulica);
        rbAsistida = (RadioButton)findViewById(R.id.rbAsistida);
        rbMecanica= (RadioButton)findViewById(R.id.rbMecanica);
        chbAirbags = (CheckBox)findViewById(R.id.chbAirbags);
        chbABS = (CheckBox)findViewById(R.id.chbABS);
        chbUnico = (CheckBox)findViewById(R.id.chbUnico);
        chbAutomatica = (CheckBox)findViewById(R.id.chbAutomatica);
        chbCierreCentralizado = (CheckBox)findViewById(R.id.chbCentralizado);
        chbAire = (CheckBox)findViewById(R.id.chbAire);
        chbGeolocalizar = (CheckBox)findViewById(R.id.chbGeolocalizar);
        
        spnCarrocerias =(Spinner)findViewById(R.id.spnCarrocería); 
        spnCarrocerias.setOnItemSelectedListener(this);
        spnCarrocerias.setFocusable(true);
        spnCarrocerias.setFocusableInTouchMode(true);
        spnCarrocerias.setOnFocusChangeListener(this);
        spnTipoVehiculo =(Spinner)findViewById(R.id.spnTipoVehiculo); 
        spnTipoVehiculo.setOnItemSelectedListener(this);
        spnTipoVehiculo.setFocusable(true);
        spnTipoVehiculo.setFocusableInTouchMode(true);
        spnTipoVehiculo.setOnFocusChangeListener(this);
        
        txtCaracteres = (TextView)findViewById(R.id.txtCaracteres);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);
        swVehiculo = (ScrollView)findViewById(R.id.svwVehiculo); 
        llFotosBotones = (LinearLayout)findViewById(R.id.llFotos);
        llFotosProgreso = (LinearLayout)findViewById(R.id.llFotosDescargando);
        
        pbFotos = (ProgressBar)findViewById(R.id.pbDescargaFotos);
        btnEditarFotos = (Button)findViewById(R.id.btnEditarFotos);
        
        //creo las listas para los spinners
        lstPuertas.add("");
        // The doors list ends as "", "2", "3", "4", "5".
        for(int e=2;e<=5;e++)
        	lstPuertas.add(""+e);
        
	  	// The airbags list has no empty entry, so cbAirbags always yields a number; that number is
	  	// used only when chbAirbags is checked.
	  	for(int e=1;e<=9;e++)
	  		lstAirbags.add(""+e);
	  	                    
	  	lstAsientos.add("");
	  	// The seats list ends as "" followed by "2" to "12".
	  	for(int e=2;e<=12;e++)
	  		lstAsientos.add(""+e);
	  		
	  	lstCilindradas.add("");
	  	// The first loop adds two values per hundred: 100, 150, 200, 250, up to 1000, 1050. The
	  	// next loop goes on with 1000, 1100 and so on up to 10000 in steps of 100.
	  	for(int e=1;e<=10;e++){
	  		lstCilindradas.add(""+(e*100));
	  		lstCilindradas.add(""+(e*100+50));
	  	}
	  	for(int e=1000;e<=10000;e+=100){
	  		lstCilindradas.add(""+(e));
	  	}

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int y = cal.get(Calendar.YEAR);
		
		// Each year is inserted at index 0, so the list runs from the current calendar year down
		// to 1920, with no empty entry. A new year appears without any code change.
		for(int e=1920;e<=y;e++)
	  		lstYears.add(0, ""+e);
		
		// An empty body type goes first, so positions in lstCarrocerias are one more than
		// positions in SemiNuevoApp.getCarrocerias(). For this reason doLimpiarCarrocerias starts
		// counting at 1, while doGuardar indexes lstCarrocerias directly.
		Carroceria c = new Carroceria();
		c.setDescripcion("");
		lstCarrocerias.add(c);
		lstCarrocerias.addAll(SemiNuevoApp.getCarrocerias());
		// Vehicle types get no empty entry, so one of them is always selected once the adapter is
		// set.
		lstTiposVehiculo.addAll(SemiNuevoApp.getTiposVehiculo());
		
		//obtengo el nombre del archivo que habia guardado
		if (savedInstanceState !=null){
			imageFilePath = savedInstanceState.getString(BUNDLE_PATH_IMG_TEMP);
			edicion = savedInstanceState.getBoolean("editPub");
			// get returns null when the key is missing, which is the case onSaveInstanceState
			// leaves for a new listing. pub_id then stays null and doLoadPub fills an empty form.
			pub_id = (Integer) savedInstanceState.get("publicacion_id");
			doLoadPictures(0);
		}else{
			Bundle bd = this.getIntent().getExtras();
			if (bd!= null){
				edicion = bd.getBoolean("editPub");
				if (edicion!=null){
					if (edicion==false){
						// A new listing starts with an empty tmp folder and no flagged slots, so
						// photos left from an earlier session are not sent.
						doCleanFiles();
					}else{
						// In edit mode the photo buttons stay hidden behind the progress layout
						// until DescargarFotos has fetched the existing photos.
						pub_id = bd.getInt("publicacion_id");
						//no muestro botones de foto, y hago traer las fotos previas en un thread
						llFotosBotones.setVisibility(View.GONE);
						llFotosProgreso.setVisibility(View.VISIBLE);
						imagenesToUpload = new boolean[5];	
					}
				}
			}
		}
		// With a publication id this downloads it first and fills the form in
		// DownPublicacion.onPostExecute; without one it fills the form directly.
		this.doLoadPub(pub_id);
    }

    /**
     * A new client is built on every start and disconnected in onStop; its onConnected callback
     * reads the last known location into actualPos.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }    
    
    @Override
    protected void onStop() {
    	mGoogleApiClient.disconnect();
        super.onStop();
    }
    
    @Override
	protected void onResume(){
    	super.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Keeps the path the camera or gallery is writing to, so onActivityResult in a recreated
	 * activity still knows which file to read.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    bundle.putString(BUNDLE_PATH_IMG_TEMP, imageFilePath);
	    // An edit keeps its flag and publication across a rotation, so saving still updates it.
	    bundle.putBoolean("editPub", edicion);
	    if (pub_id != null) bundle.putInt("publicacion_id", pub_id);
	    super.onSaveInstanceState(bundle);
	}
	
	/**
	 * Runs after onCreate has already loaded thumbnails from tmp. With a publication id this
	 * reloads them from upload/<id>, resets both flag arrays and flags the slots it finds
	 * according to edicion.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		doLoadPictures(pub_id);
        super.onRestoreInstanceState(savedInstanceState);
	}
	
    /**
     * Fills every spinner and restores the selected values, then starts the brand download. The
     * brand list arrives later, and doLimpiarMarcas then enables the save button.
     * doLimpiarComunas(0) returns without doing anything, because id 0 is skipped.
     */
    void doPrepareForCreate(){
    	doAutocompletados();
    	doLimpiarCombustibles();
    	doLimpiarRegiones();
    	doLimpiarComunas(0);
    	doLimpiarVersiones();
    	doLimpiarCarrocerias();
    	doLimpiarTipoVehiculo();
    	spnMarca.setFocusable(true);
    	spnMarca.setFocusableInTouchMode(true);
    	spnMarca.requestFocus();
		doGetMarcas();
    }
    
    void doPrepareForEdit(){
	}
    
	/**
	 * Resets the upload flags and empties the tmp folder that createImageFile writes to.
	 */
	private void doCleanFiles(){
        //creo un array que indica las fotos a subir
        imagenesToUpload = new boolean[5];	
        String tempPath="";
        tempPath = Environment.getExternalStorageDirectory() + "/SEMINUEVO/MisVehiculos/tmp";	        
        doCleanFiles(tempPath);
	}

	/**
	 * Creates the folder when it is missing, then deletes each entry by name. A delete that fails,
	 * such as one on a non-empty subfolder, is only logged.
	 */
	private void doCleanFiles(String imagePath){
        //borro todo lo que haya en el directorio
        File f = new File(imagePath);
        if (!f.exists()){
        	f.mkdirs();
        }                        
        String[] lista = f.list();
        for(String ftd : lista){
        	String fileToDelete = imagePath + "/" + ftd;
        	File fd = new File(fileToDelete);
        	boolean bd = fd.delete();
        	Log.d("CLEAR FILE ", fileToDelete + ": " + bd);
        }   		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.publicar, menu);
        return true;
    }

    /**
     * The menu save goes through the same doGuardar as the layout button, with no view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_guardar) {
        	doGuardar(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
  
    //onclick declarado en el layout
    public void doAirbags(View vw){
    	// When checked, the airbag count spinner is shown and focused, which opens its dropdown
    	// through onFocusChange. When unchecked, the spinner is hidden and doGuardar stores no
    	// count.
    	if (chbAirbags.isChecked()){
    		cbAirbags.setVisibility(View.VISIBLE);
    		cbAirbags.setFocusable(true);
    		cbAirbags.setFocusableInTouchMode(true);
    		cbAirbags.requestFocus();
    	}else{
    		cbAirbags.setVisibility(View.GONE);
    		chbAirbags.requestFocus();
    	}
    }
    
    //onclick declarado en el layout
    public void doGuardar(View vw){
    	// The enabled state gates both the button and the menu entry. doLimpiarMarcas enables it
    	// once the brands arrive, and ContarCaracteres enables it only while the observations hold
    	// 1 to MAX_CHARS characters.
    	if (btnGuardar.isEnabled()){
	    	Vehiculo v = new Vehiculo();
			String patente = edtPatente.getText().toString();
			String precioTxt = edtPrecio.getText().toString();
			
			// getSelectedItemPosition returns -1 when nothing is selected; the lookups below turn
			// that into id 0.
			int marcaSel = spnMarca.getSelectedItemPosition();
			int combustibleSel = spnCombustible.getSelectedItemPosition();
			int carroceriaSel = spnCarrocerias.getSelectedItemPosition();
			int tipoVehiculoSel = spnTipoVehiculo.getSelectedItemPosition();
			String year = cbYear.getSelectedItem().toString();
			String cilindrada = cbCilindradas.getSelectedItem().toString();
			// An empty kilometre field leaves 0, which the check below rejects. The text is parsed
			// as a whole int.
			int kms =0;
    		if (edtKilometraje.getText() != null){
    			String kilometraje = edtKilometraje.getText().toString();
    			if (kilometraje.length()>0){
    				kms = Integer.parseInt(kilometraje);
    			}
    		}
			
    		int precio =0;
    		if (precioTxt != null){
    			if(precioTxt.length() >0)
    				precio = Integer.parseInt(precioTxt);    			
    		}
	
			int tipoCombustible = 0;
			if (combustibleSel != -1){
				// The fuel spinner's adapter wraps SemiNuevoApp.getCombustibles(), so the position
				// indexes that list directly.
				Tipocombustible tc = SemiNuevoApp.getCombustibles().get(combustibleSel);
				tipoCombustible = tc.getCombustible_id();
			}
			
	    	int tipoCarroceria = 0;
			if (carroceriaSel != -1){
				// lstCarrocerias includes the empty first entry, so position 0 picks that entry.
				// Only an id above 0 is set on the vehicle, and the check below requires one.
				Carroceria c = lstCarrocerias.get(carroceriaSel);
				tipoCarroceria = c.getCarroceriaId();
			}
			if (tipoCarroceria != 0)
				v.setCarroceria_id(tipoCarroceria);

	    	int tipoVehiculo = 0;
			if (tipoVehiculoSel != -1){
				TipoVehiculo tv = lstTiposVehiculo.get(tipoVehiculoSel);
				tipoVehiculo = tv.getTipovehiculo_id();
			}
			if (tipoVehiculo != 0)
				v.setTipoVehiculoId(tipoVehiculo);
			
			int marca_id = 0;
			if (marcaSel != -1){
				// Indexes SemiNuevoApp.marcas, the same list that doLimpiarMarcas hands to the
				// spinner.
				Marca m = SemiNuevoApp.marcas.get(marcaSel);
				marca_id = m.getMarcaId();
			}
	
			int modelo_id = 0;
			// The typed model is matched exactly, case included, against descriptions that
			// doLimpiarModelos has uppercased. A match sends its id; anything else is sent as a
			// new model name. For example, a listed ABC matches the typed ABC but not Abc, which
			// is then sent as new text.
			String modeloTxt = atvModelos.getEditableText().toString();
			for(Modelo ml : SemiNuevoApp.modelos){
				if (ml != null && ml.getDescripcion()!=null){
					if (ml.getDescripcion().compareTo(modeloTxt)==0){
						modelo_id = ml.getModeloId();
						break;
					}
				}
			}
			if (modelo_id != 0)
				v.setModelo_id(modelo_id);
			else
				v.setModeloNuevo(modeloTxt);
	
			int y = 0;
			if (year !=null){
				if (year.length()> 0)
					y = Integer.parseInt(year);
			}
			
			// An empty seats or doors entry leaves the value null and the vehicle field unset.
			String txtAsientos = cbAsientos.getSelectedItem().toString();
			Integer asientos = null;
			if (txtAsientos != null){
				if(txtAsientos.length()  > 0)
					asientos =Integer.parseInt(txtAsientos);
			}

			String txtPuertas = cbPuertas.getSelectedItem().toString();
			Integer nroPuertas = null;
			if (txtPuertas != null){
				if(txtPuertas.length()  > 0)
					nroPuertas = Integer.parseInt(txtPuertas);
			}
	
			String obs = edtObservaciones.getText().toString();
			
			boolean abs = chbABS.isChecked();
			boolean unico = chbUnico.isChecked();
			boolean automatico = chbAutomatica.isChecked();
			boolean centralizado = chbCierreCentralizado.isChecked();
			boolean aire = chbAire.isChecked();
			boolean dirHidraulica = rbHidraulica.isChecked();
			boolean dirAsistida = rbAsistida.isChecked();
			boolean dirMecanica= rbMecanica.isChecked();
	        // The count from cbAirbags is stored only when the checkbox is checked.
	        boolean tieneAirbags =  chbAirbags.isChecked();
	        Integer nroairbags = null;
	        String txtAirbags = cbAirbags.getSelectedItem().toString();
			if (txtAirbags != null){
				if(txtAirbags.length()  > 0)
					nroairbags =Integer.parseInt(txtAirbags);
			}
			
		    v.setPatente(patente);
		    v.setKilometraje(kms);
		    v.setMarca_id(marca_id);
		    v.setPrecio(precio);
		    v.setCombustible_id(tipoCombustible);
		    v.setYear(y);
		    v.setAbs(abs);
		    v.setComentario(obs);
		    v.setAirbags(tieneAirbags);
		    if (tieneAirbags){
		    	v.setAirbags_cant(nroairbags);
		    }
		    v.setTransmisionAutomatica(automatico);
		    v.setUnico(unico);
		    v.setCentralizado(centralizado);
		    // Steering is stored as H, A or M according to the checked radio button; with none
		    // checked it is left unset.
		    if (dirHidraulica){
		    	v.setDireccion("H");
		    }else if (dirAsistida){
		    	v.setDireccion("A");
		    }else if (dirMecanica){
		    	v.setDireccion("M");
		    }
		    if (asientos != null)
		    	v.setAsientos(asientos);
		    if (nroPuertas != null)
		    	v.setPuertas(nroPuertas);
		    // Displacement is set only when a non-empty entry is selected.
		    if (cilindrada.length()>0){
		    	Integer cil = Integer.parseInt(cilindrada);
			    v.setCilindrada(cil);
		    }
		    v.setAire(aire);
		    // The coordinates come from actualPos, which the location callbacks fill.
		    if (chbGeolocalizar.isChecked()){
		    	v.setGps_lat_veh(actualPos.latitude );
		    	v.setGps_lon_veh(actualPos.longitude);
		    }
		    
		    // Requires an owner to be held by SemiNuevoApp.
		    v.setPropietario_id(SemiNuevoApp.getPropietario().getPropietario_id());
		    
	    	// Counts the flagged slots; a new listing needs at least one.
	    	int nroImgs = 0;
			for(int imgs=0; imgs < 5; imgs++){
				nroImgs += imagenesToUpload[imgs] ? 1:0;
			}
		    
			// Editing sends the existing vehicle id, which is how CrearPublicacion tells an update
			// from a creation.
			if (pub_id!= null){
				v.setVehiculo_id(this.publicacion.getVehiculo_id());
			}
			// Required: price above 0, a model id or non-blank new model text, year above 0,
			// kilometres above 0 and a body type id above 0. A new listing also needs one flagged
			// photo, while in edit mode nroImgs>=0 always holds, so photos are optional. For
			// example, a new listing with every field filled but no photo gets the incomplete
			// dialog.
			if (v.getPrecio()!= null && v.getPrecio()>0 && (v.getModelo_id() != null  || (v.getModelo_id()== null && v.getModeloNuevo() != null && v.getModeloNuevo().trim().length() > 0)) && v.getYear() != null && v.getYear()>0 && v.getKilometraje() != null && v.getKilometraje()>0 && v.getCarroceria_id()!=null && v.getCarroceria_id() > 0 && ((nroImgs>0 && !this.edicion) || (nroImgs>=0 && this.edicion))){
				doPublicacionCrear(v, publicacion);
			}else{
			    // The incomplete dialog only informs; nothing in the form changes.
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.POPUP_PUBLICAR_TITLE)
			           .setMessage(R.string.POPUP_PUBLICAR_MSG_INCOMPLETA)
			           .setPositiveButton(R.string.POPUP_PUBL_ENPROGRESO_ENTIENDO, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                   // User clicked OK button
			               }
			           });
			    builder.show();		
			}
	    }
    }
    
    /**
     * Names the slot's file img_<number>.jpg in the tmp folder and stores its path in
     * imageFilePath. A temporary file is created and then renamed to the fixed name, so a new pick
     * for the same slot replaces the earlier file. doLoadPictures and doPublicacionAgregarFotos
     * depend on this name to read the slot back.
     */
    private File createImageFile(int number) throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "img_" + number;
	    String imagePath = "/SEMINUEVO/MisVehiculos/tmp";
	    String storageDir = Environment.getExternalStorageDirectory() + imagePath;
	    File destDir = new File(storageDir);
	    destDir.mkdirs();
	    
	    Log.d("TMP_CREATE", storageDir);
	    File image = File.createTempFile(imageFileName, ".jpg", destDir);
	    File fDest = new File(storageDir + "/" + imageFileName + ".jpg");
	    boolean bRen = image.renameTo(fDest);
	    Log.d("TMP_REN", image.getAbsolutePath() + " : " + bRen);
	    imageFilePath = fDest.getAbsolutePath();
	    Log.d("TMP_CREATED", imageFilePath);
	    return fDest;
	}
	
	//onclick de los botones de foto
	public void doTomarFoto(View v){
		// Any view other than the five photo buttons leaves code 0.
		int boton =0; 
    	if (v == btnFoto1){
    		boton = BTN_1;
    	}else if (v == btnFoto2){
    		boton = BTN_2;
    	}else if (v == btnFoto3){
    		boton = BTN_3;
    	}else if (v == btnFoto4){
    		boton = BTN_4;
    	}else if (v == btnFoto5){
    		boton = BTN_5;
    	}
    	
    	lastbuttonPressed = boton;
    	// A new listing goes straight to choosing camera or gallery; an edit first checks whether
    	// the slot already holds a stored photo.
    	if (!this.edicion){
    		selectImageSource(boton);	
    	}else{
    		selectImageAction(boton);
    	}
	}
	
	void prepararFoto(int boton){
 	    // For example, BTN_2 gives 2 and a file named img_2.jpg. If creating the file throws, the
 	    // error is only logged and imageFilePath keeps its previous value.
 	    int i = boton - BTN; //id 9900 es el parent
 	    //genero el path para guardado
		try {
			createImageFile(i);
		} catch (IOException e) {
			Log.e("FOTO", e.getMessage());
		}	    
	}
	
	//elige el origen de la foto: camara o galeria
	private void selectImageSource(int boton){
	    // Slots 1 to 3 get a title naming the view (front, side, back), while slots 4 and 5 keep
	    // the generic title. The chosen item calls the camera or gallery helper, and those helpers
	    // read lastbuttonPressed rather than the boton argument.
	    final CharSequence[] itemsCreate = {getString(R.string.PICT_SRC_CAMERA), getString(R.string.PICT_SRC_GALLERY), getString(R.string.PICT_SRC_CANCEL)};
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    String tipoFoto = getString(R.string.PICT_TIPO_LIBRE);
	    switch(boton){
	    case BTN_1:
	    	tipoFoto = getString(R.string.PICT_TIPO_FRONT);
	    	break;
	    case BTN_2:
	    	tipoFoto = getString(R.string.PICT_TIPO_LATERAL);
	    	break;
	    case BTN_3:
	    	tipoFoto = getString(R.string.PICT_TIPO_BACK);
	    	break;
	    }
	    
	    builder.setTitle(getString(R.string.PICT_TIPO_TITLE_ADD) + tipoFoto);
	    builder.setItems(itemsCreate, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            if (itemsCreate[item].equals(itemsCreate[0])) {
	            	doTomarFotoDesdeCamara();
	            } else if (itemsCreate[item].equals(itemsCreate[1])) {
	            	doTomarFotoDesdeGaleria();
	            } else {
	            	dialog.dismiss();
	            }
	        }
	    });
	    builder.show();
	}
	
	//verifica si se debe realizar una accion de borrado o una actualizacion
	private void selectImageAction(int boton){
		// A slot with an existing photo gets a dialog: slots 2 to 5 can update or delete, while
		// the first slot, index 0, is offered only update. A slot without a stored photo goes
		// straight to the source dialog.
		int pos = boton - BTN_1;
		if (imagenesToDelete[pos] == true){
		    final CharSequence[] itemsEdit = {getString(R.string.PICT_EDIT_UPDATE), getString(R.string.PICT_EDIT_DELETE), getString(R.string.PICT_SRC_CANCEL)};
		    final CharSequence[] items1st = {getString(R.string.PICT_EDIT_UPDATE), getString(R.string.PICT_SRC_CANCEL)};
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    if (pos != 0){
			    builder.setTitle(getString(R.string.PICT_EDIT_TITLE_EDIT));
			    builder.setItems(itemsEdit, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if (itemsEdit[item].equals(itemsEdit[0])) {
			            	selectImageSource(lastbuttonPressed);
			            } else if (itemsEdit[item].equals(itemsEdit[1])) {
			            	doEliminarFoto(lastbuttonPressed);
			            } else {
			            	dialog.dismiss();
			            }
			        }
			    });	    	
		    }else{
			    builder.setTitle(getString(R.string.PICT_EDIT_TITLE_UPDATE));
			    builder.setItems(items1st, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if (itemsEdit[item].equals(itemsEdit[0])) {
			            	selectImageSource(lastbuttonPressed);
			            } else if (itemsEdit[item].equals(itemsEdit[1])) {
			            	doLimpiarFoto(lastbuttonPressed);
			            } else {
			            	dialog.dismiss();
			            }
			        }
			    });	    	
		    }
		    builder.show();
		}else{
			selectImageSource(boton);
		}
	}
	
	void doTomarFotoDesdeCamara(){
	    // The file is prepared first so the camera writes the full-size image straight to
	    // imageFilePath; with no path, nothing is launched.
	    prepararFoto(lastbuttonPressed);
		if (imageFilePath != null){		
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    
		    File file = new File(imageFilePath);
		    Uri photoPath = Uri.fromFile(file);
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
		    
	        // The request code is the button code, which onActivityResult maps back to the slot.
	        startActivityForResult(intent, lastbuttonPressed);		
		}
	}
	
	void doTomarFotoDesdeGaleria(){
		// The target file is prepared here too, because getThumb copies the picked gallery image
		// into it.
		prepararFoto(lastbuttonPressed);
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, getString(R.string.PICT_SELECT)),
				lastbuttonPressed);
	}
	
	/**
	 * Puts the slot's placeholder picture back and clears its upload flag; the first slot is left
	 * untouched. The fondos array is indexed by slot, so slot 2 gets the side picture and slot 3
	 * the back picture.
	 */
	void doLimpiarFoto(int boton){
		Button btn = cualBoton(boton);
		int sdk = android.os.Build.VERSION.SDK_INT;
		int pos = boton - BTN_1;
		if (pos !=0){
			int[] fondos = new int[]{R.drawable.ic_ac_mis_vehiculos_64x64, R.drawable.ic_ac_mis_vehiculos_costado64x64, R.drawable.ic_ac_mis_vehiculos_trasera64x64,R.drawable.ic_ac_mis_vehiculos_64x64,R.drawable.ic_ac_mis_vehiculos_64x64};
			imagenesToUpload[pos] = false;
			
			// Before Jelly Bean, the placeholder is decoded to a bitmap and set through the older
			// setBackgroundDrawable call.
			if (sdk< android.os.Build.VERSION_CODES.JELLY_BEAN){
				Bitmap bm = BitmapFactory.decodeResource(getResources(), fondos[pos]);
				Drawable dw = new BitmapDrawable(getResources(), bm); 
				btn.setBackgroundDrawable(dw);
			}else{
				btn.setBackgroundResource(fondos[pos]);
			}
		}
	}
	
	/**
	 * Maps a request code to its button, or returns null for any other code. For example, BTN_5 +
	 * 1 gives null, which is how doProcesarFoto finds that slot 5 has no next button.
	 */
	Button cualBoton(int requestCode){
		Button btn = null;
		switch(requestCode){
		case BTN_1:
			btn = btnFoto1;
			break;
		case BTN_2:
			btn = btnFoto2;
			break;
		case BTN_3:
			btn = btnFoto3;
			break;
		case BTN_4:
			btn = btnFoto4;
			break;
		case BTN_5:
			btn = btnFoto5;
			break;
		}
		return btn;
	}
	
    /**
     * Only successful results carrying a photo request code are processed. Any other result on a
     * photo code clears that slot's flag and deletes the file at imageFilePath. A code such as
     * CONNECTION_FAILURE_RESOLUTION_REQUEST, which is below BTN_1, gets no button from cualBoton,
     * so nothing happens.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode > BTN) {
			//tengo respuesta : path a foto , reconozco a cual boton corresponde
			doProcesarFoto(data, requestCode);
		}else{
			//fallo algo? tengo que resetear el boton a 'no seleccionado'
			Button btn = cualBoton(requestCode);
			if (btn != null){
				int pos = requestCode - BTN_1;
				imagenesToUpload[pos] = false;
				//elimino el tmp
				File fToDel = new File(imageFilePath);
				if (fToDel.exists())
					fToDel.delete();
			}
		}
		
		switch (requestCode) {
		case Activity.RESULT_OK:
			break;		
		}
    }

	/**
	 * Builds a thumbnail from the result. If one comes back, the slot shows it as background and
	 * gets its upload flag, the next button is enabled and, after the first slot, slots 2 to 5 are
	 * made visible. Any exception is logged and leaves the slot unchanged.
	 */
	private void doProcesarFoto(Intent data, int requestCode) {
		Bitmap th = null;
		
		try {
			if (data != null)
				th = this.getThumb(data);
			else
				th = this.getThumb(data);
				
		} catch (Exception e) {
			Log.e("ams.seminuevo",e.getMessage());
		}
		if (th!= null){
			//cargo el bitmap como fondo del boton
			Button btn = this.cualBoton(requestCode);
			if (btn != null){
				int pos = requestCode - BTN_1;
				int sdk = android.os.Build.VERSION.SDK_INT;
				
			    Drawable dw  = new BitmapDrawable(getResources(),th);
			    if (dw!= null){
				    Button btnNext = this.cualBoton(requestCode +1);
				    
				    imagenesToUpload[pos] = true;
					if (sdk< android.os.Build.VERSION_CODES.JELLY_BEAN){
						btn.setBackgroundDrawable(dw);
					}else{
						btn.setBackground(dw);
					}
					//habilitar el siguiente boton
					if (btnNext!= null)
						btnNext.setEnabled(true);
					
				    if (pos == 0){
				    	btnFoto2.setVisibility(View.VISIBLE);
				    	btnFoto3.setVisibility(View.VISIBLE);		       
				    	btnFoto4.setVisibility(View.VISIBLE);		       
				    	btnFoto5.setVisibility(View.VISIBLE);		       
				    }			    
			    }
			}
		}		
	}
	
	/**
	 * The target size comes from the first photo button, or is 48 by 48 when that button has not
	 * been laid out yet and reports width 0.
	 */
	private Bitmap getThumb(Intent data) throws IOException{
        int targetW = btnFoto1.getWidth();
        int targetH = btnFoto1.getHeight();
        if (targetW == 0){
        	targetW = 48;
        	targetH = 48;
        }
        
        
        Bitmap tempBitmap;
		// Three cases end in the same file. A result without a URI carries a small bitmap in the
		// "data" extra, which is written to imageFilePath as PNG. A result with a URI is resolved
		// to a file path and copied there. With no intent at all, the camera has already written
		// to the EXTRA_OUTPUT file.
		if (data != null){
			Uri selectedImageUri = data.getData();
			if (selectedImageUri == null){
	            //el resultado viene en los extras
	            tempBitmap = (Bitmap) data.getExtras().get("data");
	            try {
	                FileOutputStream out = new FileOutputStream(imageFilePath);
	                tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	                out.flush();
	                out.close();
	            } catch (Exception e) {
	                Log.e("ams.seminuevo", "ERROR:" + e.toString());
	            }
			}else{
		        //copiar el archivo a aquel que estoy esperando
			    String from = getPath(selectedImageUri, this);
			    copy(new File(from), new File(imageFilePath));
			}
		}else{
	        //sin datos: se usa el archivo ya escrito por la camara
			File ftmp = new File(imageFilePath);
			if (ftmp.exists()){
				long z = ftmp.length();
			}
		}
	   
	    Bitmap resized = null;
	    // inSampleSize 8 decodes one pixel in eight in each direction, and extractThumbnail then
	    // crops and scales to the target size. For example, a 4000 by 3000 photo decodes to about
	    // 500 by 375 and ends as 48 by 48 when the button is not laid out. A missing or empty file
	    // returns null.
	    try{
		    //redimensionar el bitmap...
		    File ftmp = new File(imageFilePath);
		    if (ftmp.exists() && ftmp.length()>0){
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize=8; //lo pongo minimo, escalado luego
			    options.inScaled=true;
			    options.outHeight=targetH;
			    options.outWidth= targetW;
			    
			    FileInputStream entrada = new FileInputStream(imageFilePath);
			    tempBitmap = BitmapFactory.decodeStream(entrada,null,options);
			    entrada.close();
		        resized = ThumbnailUtils.extractThumbnail(tempBitmap,targetW,targetH);
		    }
	    }catch(Exception e){
	    	Log.e("ams.seminuevo", "Error durante la creación del thumbnail");
	    }
	    return resized;
	}
	
	/**
	 * Copies the whole source into the destination through file channels, replacing any content
	 * the destination had.
	 */
	void copy(File src, File dst) throws IOException {
	    FileInputStream inStream = new FileInputStream(src);
	    FileOutputStream outStream = new FileOutputStream(dst);
	    FileChannel inChannel = inStream.getChannel();
	    FileChannel outChannel = outStream.getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	    inStream.close();
	    outStream.close();
	}

	@SuppressWarnings("deprecation")
	public String getPath(Uri uri, Activity activity) {
	    String[] projection = { MediaStore.MediaColumns.DATA };
	    Cursor cursor = activity
	            .managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	/**
	 * For each numeric spinner, finds the index of the stored value written as text, or keeps -1,
	 * then sets the adapter and posts the selection. For example, selectedPuertas 4 looks for "4"
	 * in "", "2", "3", "4", "5" and gets index 3.
	 */
	void doAutocompletados(){
		String selectedText="";
        //seleccionar items restaurados
        posAirbags=-1;
        if (selectedAirbags != null  && lstAirbags != null){
	        selectedText = ""+selectedAirbags ;
	        int pos = 0;
	        for (String s : lstAirbags){
	            if (s.compareTo(selectedText) ==0){
	            	posAirbags = pos;
	            	break;
	            }
	            pos++;
	        }
        }
        posAsientos = -1;
        if (selectedAsientos != null && lstAsientos != null){
	        selectedText = ""+selectedAsientos;
	        int pos = 0;
	        for (String s : lstAsientos){
	            if (s.compareTo(selectedText) ==0){
	            	posAsientos = pos;
	            	break;
	            }
	            pos++;
	        }
        }
        posPuertas = -1;
        if (selectedPuertas != null && lstPuertas != null){
	        selectedText = ""+selectedPuertas ;
	        int pos = 0;
	        for (String s : lstPuertas){
	            if (s.compareTo(selectedText) ==0){
	            	posPuertas = pos;
	            	break;
	            }
	            pos++;
	        }
        }
        
        posYear = -1;
        if (selectedYear != null && lstYears != null){
	        selectedText = ""+selectedYear;
	        int pos = 0;
	        for (String s : lstYears){
	            if (s.compareTo(selectedText) ==0){
	            	posYear = pos;
	            	break;
	            }
	            pos++;
	        }
        }        
        
        posCilindrada = -1;
        if (selectedCilindrada != null && lstCilindradas != null){
	        selectedText = ""+selectedCilindrada;
	        int pos = 0;
	        for (String s : lstCilindradas){
	            if (s.compareTo(selectedText) ==0){
	            	posCilindrada = pos;
	            	break;
	            }
	            pos++;
	        }
        }
        //hacer las setSelection cuando pueda
        //
        //rellenar tablas de airbags
        //primero airbags
        ArrayAdapter<String> aaAirbags = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstAirbags);
        aaAirbags.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbAirbags.setAdapter(aaAirbags);
        
        // The airbag selection is restored only when the checkbox is already checked, as
        // doFillData does for a publication that has airbags.
        if (this.chbAirbags.isChecked())
	        cbAirbags.post(new Runnable(){
	        	@Override
	        	public void run() {
	        	    cbAirbags.setSelection(posAirbags);
	
	        	}
	       	});        
        
        //luego asientos
        ArrayAdapter<String> aaAsientos = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstAsientos);
        aaAsientos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbAsientos.setAdapter(aaAsientos);
        // Posting defers setSelection until the current UI work, including this adapter change,
        // has finished.
        cbAsientos.post(new Runnable(){
        	@Override
        	public void run() {
            	cbAsientos.setSelection(posAsientos);
        	}
       	});

        //luego  cilindradas
        ArrayAdapter<String> aaCilindradas = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstCilindradas);
        aaCilindradas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbCilindradas.setAdapter(aaCilindradas);
        cbCilindradas.post(new Runnable(){
        	@Override
        	public void run() {
            	cbCilindradas.setSelection(posCilindrada);
        	}
       	});

       //luego  puertas
       ArrayAdapter<String> aaPuertas = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstPuertas);
       aaPuertas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       cbPuertas.setAdapter(aaPuertas);
       cbPuertas.post(new Runnable(){
       	@Override
       	public void run() {
       		cbPuertas.setSelection(posPuertas);
       	}
      	});

      //luego  años
      ArrayAdapter<String> aaYears = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstYears);
      aaYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      cbYear.setAdapter(aaYears);
      cbYear.post(new Runnable(){
      	@Override
      	public void run() {
      		cbYear.setSelection(posYear);
      	}
     	});
        
    }
	/**
	 * Called when the brands arrive: clears the model text, finds the stored brand's position,
	 * sets the brand adapter and posts the selection. A brand selection, made by the user or by
	 * this posted call, reaches onItemSelected, which downloads that brand's models.
	 */
	void doLimpiarMarcas(){
		atvModelos.setText("");
		
        //seleccionar items restaurados
        posMarca=-1;
        if (selectedMarca!= null  && SemiNuevoApp.marcas != null){
	        int pos = 0;
	        for (Marca m : SemiNuevoApp.marcas){
	            if (m.getMarcaId() == selectedMarca){
	            	posMarca = pos;
	            	break;
	            }
	            pos++;
	        }
        }
		//rellenar tablas de marcas
        ArrayAdapter<Marca> aaMarcas = new ArrayAdapter<Marca>(this, android.R.layout.simple_spinner_item, SemiNuevoApp.marcas);
        aaMarcas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnMarca.setAdapter(aaMarcas);
        spnMarca.post(new Runnable(){
        	@Override
        	public void run() {
        		spnMarca.setSelection(posMarca);
        	}
       	});        

        aaMarcas.notifyDataSetChanged();
        
        // For a new listing the brand spinner takes focus, which opens its dropdown through
        // onFocusChange.
        if (pub_id == null){
        	spnMarca.requestFocus();	//en la mayoria de los ul es el primero
        }
        
        // Save is enabled here, once the brand list exists, because doGuardar indexes
        // SemiNuevoApp.marcas with the spinner position.
        this.btnGuardar.setEnabled(true);
        
	}
	/**
	 * Called when a brand's models arrive. posModelo is computed, but the edit form shows the
	 * model by writing the publication's model description into the text field in a posted
	 * Runnable.
	 */
	void doLimpiarModelos(){
        //seleccionar items restaurados
        posModelo=-1;
        if (selectedModelo!= null && SemiNuevoApp.modelos != null){
	        int pos = 0;
	        for (Modelo m : SemiNuevoApp.modelos){
	            if (m.getModeloId() == selectedModelo){
	            	posModelo = pos;
	            	break;
	            }
	            pos++;
	        }
        }
        
        //paso las descripciones a mayusculas
        for (Modelo m : SemiNuevoApp.modelos){
        	if (m.getDescripcion() != null)
        		m.setDescripcion(m.getDescripcion().toUpperCase());
        }
		
		//rellenar tablas de modelos
        ArrayAdapter<Modelo> aaModelos = new ArrayAdapter<Modelo>(this, android.R.layout.simple_dropdown_item_1line,SemiNuevoApp.modelos);
        atvModelos.setAdapter(aaModelos);
        atvModelos.post(new Runnable(){
        	@Override
        	public void run() {
        		if (edicion && publicacion != null){
        			atvModelos.setText(publicacion.getModelo_desc());        			
        		}
        	}
       	});
        aaModelos.notifyDataSetChanged();
	}
	void doLimpiarCombustibles(){
        //seleccionar items restaurados
        posCombustible=-1;
        // With no stored fuel, posCombustible stays -1.
        if (selectedCombustible!= null){
	        int pos = 0;
	        for (Tipocombustible tc : SemiNuevoApp.getCombustibles()){
	            if (tc.getCombustible_id() == selectedCombustible){
	            	posCombustible = pos;
	            	break;
	            }
	            pos++;
	        }
        }
		//rellenar tablas de combustibles
        ArrayAdapter<Tipocombustible> aaCombustibles = new ArrayAdapter<Tipocombustible>(this, android.R.layout.simple_dropdown_item_1line, SemiNuevoApp.getCombustibles());
        spnCombustible.setAdapter(aaCombustibles);
        spnCombustible.post(new Runnable(){
        	@Override
        	public void run() {
            	spnCombustible.setSelection(posCombustible);        		
        	}
       	});
        aaCombustibles.notifyDataSetChanged();
	}
	
	void doLimpiarCarrocerias(){
        //seleccionar items restaurados
        posCarroceria=-1;
        if (selectedCarroceria!= null){
	        // Counting starts at 1 to skip the empty entry in lstCarrocerias. For example, a
	        // stored id matching the third catalog entry gives position 3.
	        int pos = 1;
	        for (Carroceria c : SemiNuevoApp.getCarrocerias()){
	            if (c.getCarroceriaId() == selectedCarroceria){
	            	posCarroceria = pos;
	            	break;
	            }
	            pos++;
	        }
        }
		//rellenar tablas de carrocerias
        ArrayAdapter<Carroceria> aaCarrocerias = new ArrayAdapter<Carroceria>(this, android.R.layout.simple_dropdown_item_1line,lstCarrocerias);
        spnCarrocerias.setAdapter(aaCarrocerias);
        spnCarrocerias.post(new Runnable(){
        	@Override
        	public void run() {
            	spnCarrocerias.setSelection(posCarroceria);
        	}
       	});        
        aaCarrocerias.notifyDataSetChanged();
	}

	void doLimpiarTipoVehiculo(){
        //seleccionar items restaurados
        posTipoVehiculo=-1;
        // A new listing defaults to vehicle type id 1; if no type has that id, the position stays
        // -1.
        if (selectedTipoVehiculo== null){
        	selectedTipoVehiculo = 1;
        }
        if (selectedTipoVehiculo!= null){
	        int pos = 0;
	        for (TipoVehiculo tv : lstTiposVehiculo){
	            if (tv.getTipovehiculo_id() == selectedTipoVehiculo){
	            	posTipoVehiculo = pos;
	            	break;
	            }
	            pos++;
	        }
        }
		//rellenar tablas de tipos de vehiculo
        ArrayAdapter<TipoVehiculo> aaTipoVehiculo = new ArrayAdapter<TipoVehiculo>(this, android.R.layout.simple_dropdown_item_1line,lstTiposVehiculo);
        spnTipoVehiculo.setAdapter(aaTipoVehiculo);
        spnTipoVehiculo.post(new Runnable(){
        	@Override
        	public void run() {
            	spnTipoVehiculo.setSelection(posTipoVehiculo);
        	}
       	});
        aaTipoVehiculo.notifyDataSetChanged();
	}
	
	void doLimpiarRegiones(){
        // Regions are listed only when the app holds them.
        if (SemiNuevoApp.getRegiones() != null){		
			//rellenar tablas de regiones
	        ArrayAdapter<Region> aaRegiones = new ArrayAdapter<Region>(this, android.R.layout.simple_dropdown_item_1line, SemiNuevoApp.getRegiones());
	        spnRegion.setAdapter(aaRegiones);      
	        aaRegiones.notifyDataSetChanged();
        }
	}

	void doLimpiarComunas(int idRegion){
        // Lists only the comunas whose region id matches; id 0 or a missing list leaves the
        // spinner unchanged.
        if (SemiNuevoApp.getComunas() != null && idRegion != 0){
        	ArrayList<Comuna> lista = new ArrayList<Comuna>();
			for(Comuna c : SemiNuevoApp.getComunas()){
				if (c.getRegionId() == idRegion){
					lista.add(c);
				}
			}
			//rellenar tablas de comunas
	        ArrayAdapter<Comuna> aaComunas = new ArrayAdapter<Comuna>(this, android.R.layout.simple_dropdown_item_1line, lista);
	        spnComuna.setAdapter(aaComunas);	      
	        aaComunas.notifyDataSetChanged();
        }
		
	}
	
	void doLimpiarVersiones(){
	}
	
	
	/**
	 * Returns the selected brand's id, or 0 when nothing is selected.
	 */
	int getMarcaSeleccionada(){
		int id=0;
		int m = spnMarca.getSelectedItemPosition();
		if (m != -1){
			Marca marca = SemiNuevoApp.marcas.get(m);
			id = marca.getMarcaId();
		}
		return id;
	}
		
	/**
	 * Returns the selected region's id from SemiNuevoApp.getRegiones(), or 0 when nothing is
	 * selected.
	 */
	int getRegionSeleccionada(){
		int id=0;
		int m = spnRegion.getSelectedItemPosition();
		if (m != -1){
			Region r = SemiNuevoApp.getRegiones().get(m);
			id = r.getRegionId();
		}
		return id;
	}
		
	/**
	 * Brands are downloaded off the UI thread; the spinner is filled in DownMarcas.onPostExecute.
	 */
	void doGetMarcas(){
		DownMarcas d = new DownMarcas(this);
		d.execute();
	}
	
	void doLoadPub(Integer pub_id){
		if (pub_id != null){
			this.doGetPublicacion(pub_id);
		}else{
			this.doFillData();
		}
	}

    /**
     * Runs DownPublicacion with the id; the form is filled only when it finishes.
     */
    void doGetPublicacion(Integer publicacion_id){
    	DownPublicacion d = new DownPublicacion(this);
    	d.execute(publicacion_id);
    }
	
	/**
	 * Each call replaces SemiNuevoApp.modelos with the models of that brand.
	 */
	void doGetModelos(int marca_id){
		DownModelos d = new DownModelos(this);
		d.execute(marca_id);
	}
	
	//onItemSelected es aplicado para todos los spinners!
	@Override
	public void onItemSelected(AdapterView<?> a, View v, int pos, long id) {
    	Spinner spn;		
		spn = (Spinner) a;

    	// Only the brand spinner reacts. Each brand change downloads that brand's models, whether
    	// the user picked it or the form restored it.
    	if (spn == spnMarca){
			int marca_id = this.getMarcaSeleccionada();
    		doGetModelos(marca_id);
    	}
    }

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	//////////////////////////// CRUD ////////////////////////////////////////
	//crea una nueva publicación -> genera el registro del vehiculo, y graba en publicacion
	void doPublicacionCrear(Vehiculo v, PublicacionFull p){
		//actualizar u obtener el vehiculo e insertar la publicacion
		CrearPublicacion d = new CrearPublicacion(this);
		// The vehicle goes to a background task that creates or updates the publication and then
		// sends its photos.
		d.execute(v);
	}

	/**
	 * Runs on CrearPublicacion's background thread. It empties upload/<publication id>, moves
	 * every tmp file there and counts the flagged slots; with none, it sets the state to PUB
	 * straight away. Each file whose slot is flagged is then sent with its slot, cover flag and
	 * running number. The return value is the number of flagged photos that did not upload.
	 */
	private int doPublicacionAgregarFotos(Publicacion p, Boolean creando, PUBLICACIONES publicaciones){
	    UploadRequest request=null;
	    int uploadedFotos = 0;
		//obtener directorio de fotos a subir
		String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String tempPath = basePath + "/SEMINUEVO/MisVehiculos/tmp";
		String uploadPath = basePath + "/SEMINUEVO/MisVehiculos/upload/" + p.getPublicacion_id();
		
		//borro la carpeta de upload
		File destDir = new File(uploadPath);
		destDir.mkdirs();
		String[] basura = destDir.list();
		// Old files are deleted first so that only this save's photos remain in the folder.
		for (String ftd : basura){
        	String fileToDelete = uploadPath + "/" + ftd;
        	boolean bd = (new File(fileToDelete)).delete();
        	Log.d("TMP_CLEAR_BASURA", fileToDelete + ": " + bd);
		}

		//muevo las fotos de tmp a upload
		String[] lista = (new File(tempPath)).list();
		// Moving is a rename, so the files leave tmp.
		for(String ftu : lista){
			String fileToMove = tempPath + "/" + ftu;
			String fileToUpload = uploadPath + "/" + ftu;
        	File fd = new File(fileToMove);
			boolean bd = fd.renameTo(new File(fileToUpload));
			Log.d("TMP_MOVE_TO_UPLOAD", bd+ " : " + fileToMove + " -> " + fileToUpload);
		}
		String portada ="S";
		
    	String[] listaDest = destDir.list();
    	// newPictureCant gets the number of files in the folder. totalFiles is then reset to the
    	// number of flagged slots, and that count is what the progress numbers and the return
    	// value use.
    	int totalFiles = listaDest.length;
    	int nroArchivo=1;
    	this.newPictureCant = totalFiles;
    	totalFiles = 0;
    	for (boolean b: imagenesToUpload){
    		if (b == true){
    			totalFiles ++;
    		}
    	}
    	if (totalFiles == 0){
    		publicaciones.cambiarEstado(p.getPublicacion_id(), "PUB");
    	}
    	
    	// File.list gives no guaranteed order, so nroArchivo follows the listing order rather than
    	// the slot order.
    	for(String ftu : listaDest){
    		request = new UploadRequest(this, "" + p.getPublicacion_id(), "https://www.autos-usados.example/services/vehiculos/fotoAdd");

			String fileToUpload = uploadPath + "/" + ftu;
			Log.d("TO_UPLOAD", fileToUpload);
	    	request.addFileToUpload(fileToUpload, "foto", ftu, "image/jpg");
	    	// Every file in the folder must be named img_N.jpg with N from 1 to 5, because the
	    	// slot is parsed from the name and used as an array index.
	    	int pos = Integer.parseInt(ftu.replace("img_", "").replace(".jpg",""));
	    	
	    	if (imagenesToUpload[pos-1] == true){
		    	// Only the photo in slot 1 is sent as cover, S; every other slot sends N.
		    	portada = (pos == 1) ? "S" : "N";
		    	
		    	//obtengo el id de foto
		    	Integer foto_id = null;
				// In edit mode, a file that matches a fetched photo's original name sends that
				// photo's id, and on an update the action becomes E instead of C.
				if (edicion){
		    		if (fotos != null)
		    		{
		    			for(VehiculoFoto vf : fotos){
		    				if (vf.getOriginal().equals(ftu)){
		    					foto_id = vf.getFoto_id();
		    					break;
		    				} 
		    			}
		    		}
				}
	    		String foto_accion = "C"; //C: creacion
	    		if (foto_id != null){
	    	    	request.addParameter("foto_id", "" + foto_id);
	    		}
	    		if (!creando && foto_id != null){
	    			foto_accion ="E"; //E: edicion
	    		}
		    	request.addParameter("foto_accion", foto_accion);
	    	
		    	request.addParameter("vehiculo_id", "" + p.getVehiculo_id());
		    	request.addParameter("propietario_id", "" + p.getPropietario_id());
		    	request.addParameter("publicacion_id", "" + p.getPublicacion_id());
		    	request.addParameter("portada", portada);
		    	request.addParameter("nroActual", ""+nroArchivo);
		    	request.addParameter("nroTotal", ""+totalFiles);
		    	request.addParameter("pos", ""+pos);
		    	request.setNotificationConfig(android.R.drawable.ic_menu_upload, 
		    			getString(R.string.PICT_NOTIF_ADDING) + nroArchivo + getString(R.string.PICT_NOTIF_ADDING_DE) + totalFiles, 
		    			getString(R.string.PICT_NOTIF_UPLOADING), 
		    			getString(R.string.PICT_NOTIF_ADD_OK), 
		    			getString(R.string.PICT_NOTIF_ADD_FAIL), false);
		    	
		    	// The transfer and the registration go through PUBLICACIONES. registrarFoto runs
		    	// only after uploadFoto returns true, and only that case counts as uploaded; an
		    	// exception is logged and counts as a failure.
		    	PUBLICACIONES vehiculos = new PUBLICACIONES();
		    	try {
		    		request.setMethod("POST");
		    		if (vehiculos.uploadFoto(p, portada, nroArchivo, totalFiles, pos, foto_id, foto_accion, fileToUpload)){
		    			uploadedFotos++;
		    			vehiculos.registrarFoto(p, portada, nroArchivo, totalFiles, pos, foto_id,foto_accion);
		    		}
				} catch (Exception exc) {
					Log.e("UPLOADING FOTO FAILED", exc.getLocalizedMessage(), exc);
				}
				if (portada.compareTo("S")==0){
			    	portada ="N";
				}
		    	// nroArchivo advances only for flagged slots. For example, with slots 1 and 3
		    	// flagged and the slot 3 upload failing, nroArchivo runs 1 then 2 and the method
		    	// returns 1.
		    	nroArchivo++;
    		}
    	}
    	//fotos que no se pudieron subir
    	return totalFiles - uploadedFotos;
	}

	/**
	 * The OK button leaves the screen through doSalir.
	 */
	private void doPublicacionFinalizada(int fotosFallidas){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The publication is saved; photos that could not be uploaded are told, with their count.
	    builder.setMessage(fotosFallidas > 0 ? getString(R.string.POPUP_PUBL_FOTOS_FALLIDAS_MSG, fotosFallidas) : getString(R.string.POPUP_PUBL_ENPROGRESO_MSG))
	           .setTitle(R.string.POPUP_PUBL_ENPROGRESO_TITLE)
	           .setPositiveButton(R.string.POPUP_PUBL_ENPROGRESO_ENTIENDO, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   doSalir();
	               }
	           });
	    builder.show();
	}

	// The server did not save the publication: the form stays open, so the user can try again.
	private void doPublicacionFallida(){
		new AlertDialog.Builder(this).setTitle(R.string.POPUP_PUBL_FALLO_TITLE).setMessage(R.string.POPUP_PUBL_FALLO_MSG)
				.setPositiveButton(R.string.POPUP_PUBL_ENPROGRESO_ENTIENDO, null).show();
	}

	/**
	 * Returns a result flag telling the caller whether an edit or a creation finished. After an
	 * edit it clears ImageLoader's disk and memory caches, so cached images of the publication are
	 * fetched again.
	 */
	void doSalir(){
		Intent result = new Intent();
		
		if (this.edicion){
			result.putExtra("RETURN_FROM_PUBLICATION_EDIT", true);
			//limpiar la cache de imagenes cargadas
			ImageLoader il = ImageLoader.getInstance();
			il.clearDiscCache();
			il.clearMemoryCache();
		}else{
			result.putExtra("RETURN_FROM_CREATED_PUBLICATION", true);
		}
		setResult(RESULT_OK , result);
		finish();
	}

	/**
	 * Needs a brand, a model id or typed model text, and a year; an empty year becomes "0" and
	 * fails the check.
	 */
	public void doSugerir(View vw){
		int marcaSel = spnMarca.getSelectedItemPosition();
		String year = cbYear.getSelectedItem().toString();
		if (year.length()==0){
			year ="0";
		}
		
		int marca_id = 0;
		if (marcaSel != -1){
			// Uses the same position-to-list mapping and exact model match as doGuardar.
			Marca m = SemiNuevoApp.marcas.get(marcaSel);
			marca_id = m.getMarcaId();
		}
		
		int modelo_id = 0;
		String modeloTxt = atvModelos.getEditableText().toString();
		for(Modelo ml : SemiNuevoApp.modelos){
			if (ml != null && ml.getDescripcion()!=null){
				if (ml.getDescripcion().compareTo(modeloTxt)==0){
					modelo_id = ml.getModeloId();
					break;
				}
			}
		}
		

		int y = Integer.parseInt(year);
		
		
		
		if ((marca_id!=0 && (modelo_id!=0 || modeloTxt.length()>0) && y!=0)){
			doObtenerSugerencia(marca_id, modelo_id, modeloTxt, y);
		}else{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.POPUP_PUBL_SUG_MSG)
		           .setTitle(R.string.POPUP_PUBL_SUG_TITLE)
		           .setPositiveButton(R.string.POPUP_PUBL_ENPROGRESO_ENTIENDO, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // User clicked OK button
		               }
		           });
		    builder.show();
		}
	}
	
	/**
	 * Sends the brand, the model id and text, the year and, when known, the owner id to a
	 * background price lookup.
	 */
	void doObtenerSugerencia(Integer marca_id, Integer modelo_id, String modelo_txt, Integer year){
		//obtengo el id de marca y de modelo
		RangoPrecio rp = new RangoPrecio();
		rp.setMarca_id(marca_id);
		rp.setModelo_id(modelo_id);
		rp.setModelo_txt(modelo_txt);
		rp.setYear(year);
		if (SemiNuevoApp.getPropietario() != null)
			rp.setPropietario_id(SemiNuevoApp.getPropietario().getPropietario_id());
		ObtenerSugerencia d = new ObtenerSugerencia(this);
		d.execute(rp);
	}
	
	/**
	 * When the lookup had data (getHabia), shows the maximum and minimum in the locale's number
	 * format; otherwise shows the not-enough-data message.
	 */
	void doMostrarSugerenciaPrecio(RangoPrecio rp){
		String msg="";
		if (rp.getHabia()){
			String max = this.nf.format(rp.getMax());
			String min = this.nf.format(rp.getMin());
			msg = getString(R.string.POPUP_SUG_PRECIOS_MSG_MAX) + max + getString(R.string.POPUP_SUG_PRECIOS_MSG_MIN) + min;
		}else{
			msg = getString(R.string.POPUP_MSG_PRECIOS_INSUFICIENTES);
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(msg)
	           .setTitle(R.string.POPUP_SUG_PRECIOS_TITLE)
	           .setPositiveButton(R.string.POPUP_PUBL_ENPROGRESO_ENTIENDO, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    builder.show();
	}

	////////////////TASK INTERNO Marcas //////////////////////////
	public class DownMarcas extends AsyncTask<Integer, Void, Integer> {
	    /**
	     * Each task shows a non-cancellable progress dialog from onPreExecute until onPostExecute.
	     * It holds the activity in a WeakReference and updates nothing once the activity is
	     * finishing, destroyed or gone.
	     */
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;

	    public DownMarcas(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = getString(R.string.PROGRESS_MARCAS_OBTENIENDO);
	        
			dialog.setMessage(contentTitle);

	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    /**
	     * Stores the brand list in the static SemiNuevoApp.marcas, which doLimpiarMarcas and
	     * doGuardar read.
	     */
	    @Override
	    protected Integer doInBackground(Integer... params) {
	    	final Publicar publicar = contexto.get();
	    	PARAMETROS parametros = new PARAMETROS(SemiNuevoApp.contextoApp);
	        SemiNuevoApp.marcas = parametros.descargaMarcas();
	        return 0;
	    }
	    /**
	     * The dialog is dismissed and the spinner filled only while the activity is alive and the
	     * task is not cancelled.
	     */
	    @Override
	    protected void onPostExecute(final Integer i) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){
	            dialog.dismiss();
	            doLimpiarMarcas();
	        }      
	    }
	}
	
	////////////////TASK INTERNO Modelos //////////////////////////
	public class DownModelos extends AsyncTask<Integer, Void, Integer> {
	    /**
	     * Shows its own progress dialog while the models download; onPostExecute fills the model
	     * suggestions through doLimpiarModelos.
	     */
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;

	    public DownModelos(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = getString(R.string.PROGRESS_MODELS_OBTENIENDO);
	        
			dialog.setMessage(contentTitle);

	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    @Override
	    protected Integer doInBackground(Integer... params) {
	    	final Publicar publicar = contexto.get();
	    	// params[0] is the brand id from getMarcaSeleccionada, which is 0 when nothing is
	    	// selected.
	    	int marca = params[0];
            PARAMETROS parametros = new PARAMETROS(SemiNuevoApp.contextoApp);
            SemiNuevoApp.modelos = parametros.descargaModelos(marca);
            return 0;
	    }
	    @Override
	    protected void onPostExecute(final Integer i) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){

	            dialog.dismiss();
	        	doLimpiarModelos();
	        }      
	    }
	}
	
	/**
	 * Fetches the publication and its photo list before the form is filled. Outside edit mode the
	 * background step does nothing, and doFillData runs anyway.
	 */
	public class DownPublicacion extends AsyncTask<Integer, Void, Integer> {
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;

	    public DownPublicacion(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = getString(R.string.PROGRESS_PUBL_OBTENIENDO);
	        
			dialog.setMessage(contentTitle);

	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
	    @Override
	    protected Integer doInBackground(Integer... params) {
	        final Publicar activity = contexto.get();
	        // Sets publicacion and fotos on the activity, and sets both photo counts to the number
	        // of fetched photos.
	        if (activity.edicion){
	            int publicacion_id = params[0];
	            activity.publicacion = publicaciones.getPublicacion(publicacion_id, SemiNuevoApp.getPropietario(), null);
	    		
	            //obtengo las fotos
	        	activity.fotos = publicaciones.obtenerFotos(activity.publicacion.getVehiculo_id());
	        	if (activity.fotos!= null){
	        		oldPictureCant = activity.fotos.size();
	        		newPictureCant = activity.fotos.size();
	        	}
	        }
	        return 0;
	    }
	    
	    @Override
	    protected void onPostExecute(final Integer i) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){

	            dialog.dismiss();
	        	// doFillData needs publicacion to be set, which is why it runs here, after the
	        	// download, rather than in onCreate.
	        	doFillData();
	        }
	    }
	}

	////////// para obtener sugerencia //////////////////////
	public class ObtenerSugerencia extends AsyncTask<RangoPrecio, Void, RangoPrecio> {
	    /**
	     * Looks up a price range for the values in the RangoPrecio and shows it through
	     * doMostrarSugerenciaPrecio.
	     */
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;
	    
	    public ObtenerSugerencia(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }	
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = getString(R.string.PROGRESS_SUG_SEARCHING);
	        
			dialog.setMessage(contentTitle);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
	    @Override
	    protected RangoPrecio doInBackground(RangoPrecio... params) {
	        final Publicar publicar = contexto.get();
	        RangoPrecio rp = params[0];
	        return publicaciones.doObtenerSugerencia(rp.getMarca_id(), rp.getModelo_id(), rp.getModelo_txt(), rp.getYear(), rp.getPropietario_id());
	    }
	    
	    @Override
	    protected void onPostExecute(final RangoPrecio rp) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){

	            dialog.dismiss();
	        	activity.doMostrarSugerenciaPrecio(rp);
	        }      
	    }
	}
	
	/**
	 * Creates or updates the publication and sends its photos in one background step, then reports
	 * success with the failed photo count or shows the failure dialog.
	 */
	public class CrearPublicacion extends AsyncTask<Vehiculo, Void, Publicacion> {
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;
	    /**
	     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
	     */
	    int fotosFallidas;
	    
	    public CrearPublicacion(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }	
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = getString(R.string.PROGRESS_PUBLISHING);
	        
			dialog.setMessage(contentTitle);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
	    @Override
	    protected Publicacion doInBackground(Vehiculo... params) {
	        final Publicar activity = contexto.get();
	        //si es edicion, cambio el estado y lo paso a modificación
	        if (activity.edicion)
	        	publicaciones.cambiarEstado(activity.pub_id, "MOD");
	        Vehiculo v = params[0];
	        // A vehicle without an id is a creation; doGuardar sets the id only when editing.
	        Boolean creando =  (v.getVehiculo_id() == null);
	        // pub_id is null for a new listing and is the edited publication's id otherwise.
	        Publicacion p = publicaciones.crear(v, SemiNuevoApp.getPropietario(), activity.pub_id);
	        if (p!=null){
	        	// Photos are sent only when the server returned the publication.
	        	fotosFallidas = doPublicacionAgregarFotos(p, creando, publicaciones);
	        }
	        return p;
	    }
	    
	    @Override
	    protected void onPostExecute(final Publicacion p) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){

	            dialog.dismiss();
	            if (p != null)
	            	activity.doPublicacionFinalizada(fotosFallidas);
	            else
	            	activity.doPublicacionFallida();
	        }      
	    }
	}

	
	/**
	 * When a resolution is available, the user is sent to resolve the error. That result arrives
	 * with a code below BTN_1, and onActivityResult does nothing with it.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
                try {
                    // Start an Activity that tries to resolve the error
                    connectionResult.startResolutionForResult(
                            this,
                            CONNECTION_FAILURE_RESOLUTION_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                	Log.e("ams.seminuevo", e.getMessage());
                }
        }		
	}
	
	/**
	 * The last known location can be null, in which case actualPos keeps its previous values.
	 */
	@Override
	public void onConnected(Bundle b) {
		//obtengo la ultima ubicacion conocida
		ubicacion = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (ubicacion != null) {
            actualPos.latitude = (ubicacion.getLatitude());
            actualPos.longitude = (ubicacion.getLongitude());
        }
	}
	
	@Override
	public void onDisconnected() {
	}
	
	@Override
	public void onLocationChanged(Location ubicacion) {
		if (ubicacion!= null){
	        actualPos.latitude = (ubicacion.getLatitude());
	        actualPos.longitude = (ubicacion.getLongitude());
		}
	}
	
    @Override
    public void onConnectionSuspended(int arg0) {
    }	

	/**
	 * Called when the geolocation checkbox is clicked. Checking it with GPS off unchecks it again.
	 * With GPS on, the user must confirm sending the location, and declining unchecks it.
	 * Unchecking needs no confirmation.
	 */
	public void doAdvertir(View v){
		//pide confirmacion para enviar la ubicacion al guardar
		if (chbGeolocalizar.isChecked()){
			if (!verificarGPS()){
				doUbicacionRechazada();
			}else{
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(R.string.POPUP_COORDS_ACCEPT_MSG)
			           .setTitle(R.string.POPUP_COORDS_ACCEPT_TITLE)
			           .setPositiveButton(R.string.POPUP_COORDS_ACCEPT, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   doUbicacionAceptada();
			               }
			           })
			           .setNegativeButton(R.string.POPUP_COORDS_ACCEPT_NO, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   doUbicacionRechazada();
			               }
			           });
			    builder.show();
			}
		}
	}
	
	void doUbicacionAceptada(){
	}
	
	/**
	 * Once unchecked, doGuardar sends no coordinates.
	 */
	void doUbicacionRechazada(){
		chbGeolocalizar.setChecked(false);
	}
	
    /**
     * Holds a dialog given through setDialog and returns it from onCreateDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
 
        // Global field to contain the error dialog
        private Dialog mDialog = null;
        // Default constructor. Sets the dialog field to null
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }
        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
 
        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

	//al recibir el foco, un spinner se despliega
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    // Giving a spinner focus opens its dropdown, so the requestFocus calls elsewhere open the
	    // list without a tap.
	    if(hasFocus && v instanceof Spinner){
	    	Spinner sp = (Spinner)v;
	    	sp.performClick();
	    }
	}
	
	/**
	 * Rebuilds both flag arrays and the slot thumbnails from files on disk: tmp for a null or 0
	 * id, upload/<id> otherwise. Each img_N.jpg marks slot N, either as a photo to upload for a
	 * new listing or as an existing photo in edit mode, and its thumbnail becomes the button
	 * background. For example, upload/7 holding img_1.jpg and img_4.jpg in edit mode sets
	 * imagenesToDelete[0] and [3].
	 */
	@SuppressLint("NewApi")
	void doLoadPictures (Integer publicacion_id){
		
        int targetW = btnFoto1.getWidth();
        int targetH = btnFoto1.getHeight();
        if (targetW == 0){
        	targetW = 48;
        	targetH = 48;
        }

	    Bitmap resized = null;
	    
	    imagenesToUpload = new boolean[5];
	    imagenesToDelete = new boolean[5];
	    
	    String dest ="tmp";
	    // A 0 id, as onCreate passes on restore, also selects tmp.
	    if (publicacion_id != null && publicacion_id != 0)
	    	dest = "upload/" + publicacion_id;
	    
	    String tempPath="";
        tempPath = Environment.getExternalStorageDirectory() + "/SEMINUEVO/MisVehiculos/tmp";
        String imagePath="";
        imagePath = Environment.getExternalStorageDirectory() + "/SEMINUEVO/MisVehiculos/" + dest; 
        
        File f = new File(imagePath);
        if (!f.exists()){
        	f.mkdirs();
        }                        
        String[] lista = f.list();
        for(String ftd : lista){
        	String fileToLoad = imagePath + "/" + ftd;
        	Log.d("TMP_RELOAD", fileToLoad);
        	String posFromFile = ftd.replace("img_", "").replace(".jpg","");
        	int pos = Integer.parseInt(posFromFile);
        	// Names that parse to 0 or less are skipped; every entry must parse as a number.
        	if (pos >= 1){
            	if (!edicion){
            		imagenesToUpload[pos-1] = true;
            	}else{
            		imagenesToDelete[pos-1] = true;
            	}
        	
    		    // Finding any photo shows slots 2 to 5.
    		    if(lista.length >0){
    		    	btnFoto2.setVisibility(View.VISIBLE);
    		    	btnFoto3.setVisibility(View.VISIBLE);		       
    		    	btnFoto4.setVisibility(View.VISIBLE);		       
    		    	btnFoto5.setVisibility(View.VISIBLE);		        		    	
    		    }
    		    Button btn = this.cualBoton(pos + BTN);
    		    try{
 				    //redimensionar el bitmap...
 				    resized = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fileToLoad),targetW,targetH);
 			    }catch(Exception e){
 			    	Log.e("ams.seminuevo", "Error durante la creación del thumbnail");
 			    }

			    // The button shows the thumbnail when one was decoded and the slot has a button.
			    // When the field pub_id is set, the file is also copied to tmp, because saving
			    // moves tmp into the upload folder and sends the flagged slots from there.
			    if (resized != null && btn !=null){
    			    //fondo para el botón:
    				int sdk = android.os.Build.VERSION.SDK_INT;
    				
    			    BitmapDrawable dw  = new BitmapDrawable(getResources(),resized);
    				if (sdk< android.os.Build.VERSION_CODES.JELLY_BEAN){
    					btn.setBackgroundDrawable(dw);
    				}else{
    					btn.setBackground(dw);
    				}
    				//si edicion, copiar de upload a tmp si es que hay
    			    if (pub_id != null){
    			    	//copio esta foto de upload hacia tmp
    			    	String fTmp = tempPath + "/" + ftd;
    			    	try{
    			    		copy(new File(fileToLoad), new File(fTmp));
    			    	}catch(IOException e){
    			        	Log.e("ams.seminuevo", "Error durante el copiado de las fotos previas de la publicacion");
    			    	}
    			    }
    			}        		

        	}
        }
	}
	 
	/**
	 * In edit mode, copies the publication's values into the selected values, text fields,
	 * checkboxes and steering radio buttons. In both modes it then prepares the spinners through
	 * doPrepareForCreate.
	 */
	void doFillData(){
		if (this.edicion){
		    selectedMarca =publicacion.getMarca_id();
		    selectedModelo = publicacion.getModelo_id();
		    selectedCarroceria = publicacion.getCarroceria_id();
		    selectedCombustible=publicacion.getCombustible_id();
		    selectedCilindrada = publicacion.getCilindrada();
		    selectedPuertas = publicacion.getPuertas();
		    selectedAsientos = publicacion.getAsientos();
		    selectedAirbags = publicacion.getAirbags_cant();
		    selectedTipoVehiculo = publicacion.getTipoVehiculoId();
		    selectedYear = publicacion.getYear();
		    selectedAsientos = publicacion.getAsientos();
		    
		    //pantalla principal
		    edtKilometraje.setText(getData(publicacion.getKilometraje()));
		    edtObservaciones.setText(getData(publicacion.getComentario()));
		    edtPatente.setText(getData(publicacion.getPatente()));
		    edtPrecio.setText(getData(publicacion.getPrecio()));
		    
		    //sección checkboxes    
	        chbABS.setChecked(getData(publicacion.getAbs()));
	        chbAire.setChecked(getData(publicacion.getAire()));
	        chbAutomatica.setChecked(getData(publicacion.getTransmisionAutomatica()));
	        chbCierreCentralizado.setChecked(getData(publicacion.getCentralizado()));
	        // Geolocation starts checked when the publication has a stored latitude.
	        chbGeolocalizar.setChecked(getData((publicacion.getGpsLatVeh()!=null?true:false)));
	        chbUnico.setChecked(getData(publicacion.getUnico()));
	        chbAirbags.setChecked(getData(publicacion.getAirbags()));
	        if (publicacion.getAirbags() != null && publicacion.getAirbags()){
	        	cbAirbags.setVisibility(View.VISIBLE);
	        }
	        if (publicacion.getDireccion() != null){
	            if ("A".equals(publicacion.getDireccion()))
	            	rbAsistida.setChecked(true);
	            else if ("H".equals(publicacion.getDireccion()))
	            	rbHidraulica.setChecked(true);
	            else if ("M".equals(publicacion.getDireccion()))
	            	rbMecanica.setChecked(true);
	        }
		}
		
	    this.doPrepareForCreate();
	}
    
	//botón de edición de fotos
    public void doEditarFotos(View v){
    	doDownloadPictures();
    }
    
    /**
     * Downloads the existing photos into the upload folder; DescargarFotos then reloads the slots.
     */
    void doDownloadPictures(){
    	DescargarFotos df = new DescargarFotos(this);
    	df.execute();
    }
    
    /**
     * The getData overloads turn null into "" or false, so setText and setChecked never receive
     * null.
     */
    String getData(String data){
    	String str="";
    	if (data != null){
    		str = data;
    	}
    	return str;
    }
    
    String getData(Integer data){
    	String str="";
    	if (data != null){
    		str = data+"";
    	}
    	return str;
    }

    Boolean getData(Boolean data){
    	Boolean str= false;
    	if (data != null){
    		str = data;
    	}
    	return str;
    }    
    
    void doDeletePicture(int foto_id){
    	EliminaFotos df = new EliminaFotos(this);
    	df.execute(foto_id);
    }
    
    /**
     * The slot number is the request code minus BTN, written as text. The first fetched photo
     * whose original name contains that text is deleted on the server; for example, slot 2 matches
     * img_2.jpg.
     */
    void doEliminarFoto(int posFoto){
    	if (fotos != null){
    		String pos = "" + (posFoto-BTN); 
	    	for (VehiculoFoto vf : fotos){
	    		if (vf.getOriginal().indexOf(pos)>=0){
	    			doDeletePicture(vf.getFoto_id());
	    			break;
	    		}
	    	}
    	}
    }
    
    /**
     * Deletes one photo by id on the server. On success, the slot in lastbuttonPressed loses its
     * existing-photo flag and gets its placeholder back through doLimpiarFoto; a failed delete
     * leaves the slot as it was.
     */
    public class EliminaFotos extends AsyncTask<Integer, Void, Boolean> {
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;
	    
	    public EliminaFotos(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }
	    @Override
	    protected void onPreExecute() {
	        CharSequence contentTitle = "Eliminando...";
	        
			dialog.setMessage(contentTitle);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
	    @Override
	    protected Boolean doInBackground(Integer... params) {
	        final Publicar activity = contexto.get();
	        Boolean ok=false;
    		ok = activity.publicaciones.eliminarFoto(params[0]);
	        
	        return ok;
	    }
	    
	    @Override
	    protected void onPostExecute(final Boolean ok) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){
	            dialog.dismiss();
	            if (ok){
		            imagenesToDelete[lastbuttonPressed - BTN_1] = false;
	            	doLimpiarFoto(lastbuttonPressed);
	            }
	        }      
	    }
	}
    
		
	/**
	 * Downloads the thumbnails of the publication's photos into upload/<id>, each under its
	 * original name so doLoadPictures can read its slot back. Names that would land outside that
	 * folder are skipped, and a failed download is logged while the loop goes on. The result is
	 * true when at least one photo was saved.
	 */
	public class DescargarFotos extends AsyncTask<Void, Integer[], Boolean> {
	    private final ProgressDialog dialog = new ProgressDialog(Publicar.this);
	    WeakReference<Publicar> contexto;
	    
	    public DescargarFotos(Publicar activity){
	        contexto = new WeakReference<Publicar>(activity);
	    }	
	    
	    @Override
	    protected void onPreExecute() {
			btnEditarFotos.setVisibility(View.GONE);	    	
	    	pbFotos.setVisibility(View.VISIBLE);
	    	pbFotos.setProgress(0);
	    	// The bar's maximum is the number of photos, and each saved photo adds one.
	    	pbFotos.setMax(fotos.size());
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        final Publicar activity = contexto.get();
	        Boolean exito=false;
	        Integer actual=0;
	        int countFoto = fotos.size();
	        
 		    String dest_file_path = Environment.getExternalStorageDirectory() + "/SEMINUEVO/MisVehiculos/upload/" + activity.publicacion.getPublicacion_id(); 	        
	        // The folder is emptied first so that only this publication's current photos remain.
	        doCleanFiles(dest_file_path);
	        
	        for(VehiculoFoto vf : activity.fotos){
	        	String url = vf.getURLThumb(activity.publicacion.getPropietario_id());
	        	String dest_file_file = dest_file_path + "/" + vf.getOriginal();
	        	
                File f = new File(dest_file_path);
                if (!f.exists()){
                	f.mkdirs();
                }

                try {
                	File dest_file = new File(dest_file_file);
                	if (!isInsideFolder(f, dest_file)){
                		Log.e("ams.seminuevo", "Nombre de foto invalido: " + vf.getOriginal());
                		continue;
                	}
                	
        	        URL u = new URL(url);
        		    URLConnection conn = u.openConnection();
        		    int contentLength = conn.getContentLength();
        		    DataInputStream stream = new DataInputStream(u.openStream());
        		    // The length is -1 when the server sends none, so the photo is read up to its end.
        		    ByteArrayOutputStream leido = new ByteArrayOutputStream(Math.max(contentLength, 32));
        		    byte[] buffer = new byte[8192];
        		    // The whole photo is read into memory before the file is written.
        		    for (int n; (n = stream.read(buffer)) != -1; ) leido.write(buffer, 0, n);
        		    buffer = leido.toByteArray();
        		    stream.close();
        		    DataOutputStream fos = new DataOutputStream(new FileOutputStream(dest_file));
        		    fos.write(buffer);
        		    fos.flush();
        		    fos.close();

                	actual++;
                	publishProgress(actual);
                	exito=true;
                } catch (FileNotFoundException e) {
                	Log.e("ams.seminuevo", "La descarga de thumbs para editar fallo por no encontrarlo?");
                } catch (IOException e) {
                	Log.e("ams.seminuevo", "Error durante la descarga de thumbs para editar");
                }
	        }
	        
	        return exito;
	     }
	    
	    private void publishProgress(Integer actual){
	    	Publicar.this.pbFotos.setProgress(actual);
	     }
	    
	    @Override
	    protected void onPostExecute(final Boolean ok) {
	    	final Publicar activity = contexto.get();
	        if (activity != null 
	        		&& !activity.isFinishing()
	        		&& !activity.isDestroyed()
	        		&& !this.isCancelled()){
	        	//actualizar la pantalla
	        	activity.llFotosProgreso.setVisibility(View.GONE);
	        	// Swaps the progress layout for the photo buttons and loads the downloaded files,
	        	// which doLoadPictures also copies to tmp.
	        	activity.llFotosBotones.setVisibility(View.VISIBLE);
	        	Publicar.this.doLoadPictures(Publicar.this.pub_id); //desde edicion
	        }	    
	    
	    }
	}
	
	/**
	 * Compares canonical paths, which resolve "..", so a name such as "../x.jpg" lands outside the
	 * base and returns false. The base path plus a separator must prefix the file path, so the
	 * base itself, or a sibling folder whose name starts with the same text, also fails.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Returns at once whether the GPS provider is on. When it is off, a dialog also offers the
	 * location settings, and cancelling that dialog unchecks geolocation.
	 */
	boolean verificarGPS(){
		boolean isGPSEnabled =false;
	   LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
	    isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	     
	    if(!isGPSEnabled)
	    {
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle(R.string.POPUP_GPSINACTIVO_TITLE);
	        alertDialog.setMessage(R.string.POPUP_GPSINACTIVO_MSG);

	        alertDialog.setPositiveButton(R.string.POPUP_GPSINACTIVO_HABILITAR, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(intent);

	            }
	        });

	        alertDialog.setNegativeButton(R.string.PICT_SRC_CANCEL, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            chbGeolocalizar.setChecked(false);
	            }
	        });

	        alertDialog.show();  
	    }

	    return isGPSEnabled;
	}
	
    /**
     * Updates the remaining-character counter on each change and enables save only while the text
     * holds 1 to MAX_CHARS characters.
     */
    private final TextWatcher ContarCaracteres = new TextWatcher() 
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) 
        {
            // For example, 1003 characters leave -3, which turns the counter red and disables
            // save. An empty field leaves 1000, which also disables save.
            int quedan = Publicar.MAX_CHARS - s.length();
            txtCaracteres.setText(getString(R.string.EDIT_DISPONIBLES) + nf.format(quedan));
            btnGuardar.setEnabled(quedan >=0 && quedan!=Publicar.MAX_CHARS);
            
            if(quedan <0) {
                txtCaracteres.setTextColor(Color.RED);
            }
            else
            {
                txtCaracteres.setTextColor(Color.WHITE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
	}

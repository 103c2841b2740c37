/*
 * Holds process-wide state for the Android app. onCreate sets up crash reporting, the image
 * loader, version values, the upload namespace and default fonts, then creates the USUARIOS and
 * PROPIETARIOS stores. The reference lists (body types, communes, regions, fuels, vehicle types)
 * are static caches. Each getter fills its list on first use through a new PARAMETROS built on
 * contextoApp, so onCreate must run first. The current user and owner live in static fields
 * mirrored to their stores: getters load from the store when the field is null, setters write the
 * field and then persist it, and the clear methods drop only the in-memory copy.
 */
package com.telbevex.seminuevo.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alexbbb.uploadservice.UploadService;
import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.Carroceria;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.Marca;
import com.telbevex.seminuevos.core.Modelo;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.TipoVehiculo;
import com.telbevex.seminuevos.core.Tipocombustible;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.data.NOTIFICACIONES;
import com.telbevex.seminuevos.data.PARAMETROS;
import com.telbevex.seminuevos.data.PROPIETARIOS;
import com.telbevex.seminuevos.data.USUARIOS;
import com.telbevex.seminuevos.web.WEhttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		formUri = "https://www.carmarket.example/services/acra")
public class SemiNuevoApp extends Application {
	public final static String TAG = "com.telbevex.seminuevo.";
	public final static  String RESULT = "com.telbevex.seminuevo.";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Filled from getVersionApp and getVersionAppStr in onCreate; until then these stay 0 and
	 * null.
	 */
	public static int nroVersionApplicacion;
	public static String versionApplication;
	static USUARIOS usuarios;
	static PROPIETARIOS propietarios;
	/**
	 * In-memory copies of the current user and owner; null means not loaded, so the next getter
	 * reads them back from their store.
	 */
	static Usuario usuario = null;
	static PropietarioInfo propietario=null;
	static ArrayList<Comuna> comunas;
	static ArrayList<Carroceria> carrocerias;
	static ArrayList<Region> regiones;
	static ArrayList<Tipocombustible> combustibles;
	public static ArrayList<Marca> marcas;
	/**
	 * Starts as an empty list, unlike marcas, which stays null until something assigns it.
	 */
	public static ArrayList<Modelo> modelos = new ArrayList<Modelo>();
	static ArrayList<TipoVehiculo> tiposVehiculo;
	/**
	 * Set to this Application in onCreate. The lazy getters and getUsuarios use it, so calling
	 * them before onCreate passes null to PARAMETROS or USUARIOS.
	 */
	public static Context contextoApp;
	
	
	@Override
	public void onCreate() {
		// The version name goes to WEhttp and the version code to NOTIFICACIONES. Both are read
		// from the package manager here, not from the static fields, which are set further down.
		WEhttp.setVersion(getVersionAppStr());
		NOTIFICACIONES.setVersion(getVersionApp());
		NOTIFICACIONES.setSimpleName(SemiNuevoApp.class.getSimpleName());
		ACRA.init(this);
		contextoApp= this;
		
		// Default display options: the vehicle icon shows while loading and for an empty URI, and
		// images are cached in memory and decoded downsampled by a power of two.
		DisplayImageOptions options= new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ico_vehiculos)
			.showImageForEmptyUri(R.drawable.ico_vehiculos)
			.cacheInMemory()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
		
		
		// Three download threads at priority NORM_PRIORITY-2, that is 5-2=3. The downloader keeps
		// the library's default connect timeout and uses a 10000 ms (10 s) read timeout.
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.imageDownloader(new BaseImageDownloader(getApplicationContext(), BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, 10000))
		.defaultDisplayImageOptions(options)
		.build();

		// The shared ImageLoader has to be initialised before any screen displays images through
		// it.
		ImageLoader.getInstance().init(config);
		// USUARIOS is created first because PROPIETARIOS is built on the preferences object that
		// USUARIOS returns from getPrefs.
		usuarios= new USUARIOS(this);
		propietarios= new PROPIETARIOS(usuarios.getPrefs());
		nroVersionApplicacion= getVersionApp();
		versionApplication= getVersionAppStr();
		UploadService.NAMESPACE = "com.telbevex.seminuevo";
		super.onCreate();
		// Asks FontsOverride to map all four default typeface names to the same OpenSans asset.
		FontsOverride.setDefaultFont(this,"DEFAULT", "fonts/OpenSans-Regular.ttf");
		FontsOverride.setDefaultFont(this,"MONOSPACE", "fonts/OpenSans-Regular.ttf");
		FontsOverride.setDefaultFont(this,"SERIF", "fonts/OpenSans-Regular.ttf");
		FontsOverride.setDefaultFont(this,"SANS_SERIF", "fonts/OpenSans-Regular.ttf");
		
	}

	/**
	 * Returns the package versionCode. If the package manager cannot find this package, the
	 * exception is swallowed and 0 is returned.
	 */
	public int getVersionApp(){
		int versionCode=0;
	    try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        versionCode = pInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {}
	    
	    return versionCode;	
	}

	/**
	 * Returns the package versionName as given. The "0.0" default is returned only when the lookup
	 * throws NameNotFoundException.
	 */
	public String getVersionAppStr(){
		String versionCode="0.0";
	    try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        versionCode = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {}
	    
	    return versionCode;	
	}

	
	
	
	 /**
	  * Lazy getter: the first call downloads through PARAMETROS and caches the list, and later
	  * calls return that same list until setCarrocerias replaces it. If the download yields null,
	  * the next call tries again.
	  */
	 public static ArrayList<Carroceria> getCarrocerias() {

		 if (carrocerias==null){
			 PARAMETROS param= new PARAMETROS(contextoApp);
			 carrocerias= param.descargaCarrocerías();
		 }
		return carrocerias;
	}
	public static void setCarrocerias(ArrayList<Carroceria> carrocerias) {
		SemiNuevoApp.carrocerias = carrocerias;
	}
	/**
	 * Same lazy pattern. clearComunas resets the cache to null, so the following call downloads
	 * again.
	 */
	public static ArrayList<Comuna> getComunas() {
		if (comunas==null){
			PARAMETROS param= new PARAMETROS(contextoApp);
			comunas= param.descargaComunas();
		}
		return comunas;
	}

	public static void setComunas(ArrayList<Comuna> comunas) {
		SemiNuevoApp.comunas = comunas;
	}

	public static ArrayList<Region> getRegiones() {
		if (regiones==null){
			PARAMETROS param= new PARAMETROS(contextoApp);
			 regiones= param.descargaRegiones();
		}
		return regiones;
	}
	public static void setRegiones(ArrayList<Region> regiones) {
		SemiNuevoApp.regiones = regiones;
	}

	public static ArrayList<Tipocombustible> getCombustibles() {
		if (combustibles==null) {
			PARAMETROS param= new PARAMETROS(contextoApp);
			 combustibles= param.descargaCombustibles();
		}
		return combustibles;
	}
	public static void setCombustibles(ArrayList<Tipocombustible> combustibles) {
		SemiNuevoApp.combustibles = combustibles;
	}

	
	
	/**
	 * Clearing makes the matching getter download again on its next call; body types and vehicle
	 * types have no clear method.
	 */
	public static void clearComunas() {
		SemiNuevoApp.comunas =null;
	}
	public static void clearRegiones() {
		SemiNuevoApp.regiones =null;
	}
	public static void clearCombustibles() {
		SemiNuevoApp.combustibles = null;
	}
	
	
	/**
	 * Cached the same way, but with no setter or clear, so once a non-null list is loaded it stays
	 * for the life of the process.
	 */
	public static ArrayList<TipoVehiculo> getTiposVehiculo() {
		if (tiposVehiculo==null) {
			PARAMETROS param= new PARAMETROS(contextoApp);
			tiposVehiculo= param.descargaTiposVehiculo();
		}
		return tiposVehiculo;
	}
	
	
	/**
	 * Reads through the propietarios field directly rather than getPropietarios, so it relies on
	 * onCreate having created the store.
	 */
	public static PropietarioInfo getPropietario() {
		if (propietario==null)
			propietario= propietarios.getPropietario();
		return propietario;
	}
	/**
	 * Likewise uses the usuarios field directly, which onCreate must have set.
	 */
	public static Usuario getUsuario() {
		if (usuario==null)
			usuario= usuarios.getUsuario();
		return usuario;
	}
	/**
	 * A null argument is ignored and leaves the current owner in place. Otherwise the flag is set
	 * on the object, it becomes the cached owner and it is written to the store.
	 */
	public static void setPropietario(PropietarioInfo propietarioI, boolean b) {
		if (propietarioI!=null) {
			propietarioI.setPermanente(b);
			propietario= propietarioI;
			updatePropietario();
		}
	}
	/**
	 * Unlike setPropietario there is no null check: usuario_ is dereferenced first, so null throws
	 * NullPointerException before anything is stored.
	 */
	public static void setUsuario(Usuario usuario_, boolean dato) {
		usuario_.setPermanente(dato);
		usuario= usuario_;
		updateUsuario();
	}
	/**
	 * Drops only the cached copy; the stored owner remains, so getPropietario reloads it.
	 * deleteData removes both the cached copy and the stored owner.
	 */
	public static void clearPropietario() {
		SemiNuevoApp.propietario = null;
	}
	public static void clearUsuario() {
		SemiNuevoApp.usuario = null;
	}
	/**
	 * Clears the in-memory copies and both stores, so later getters load whatever the stores
	 * return after clearing.
	 */
	public static void deleteData() {
		usuario= null;
		propietario= null;
		usuarios.clearUser();
		propietarios.clearPropietario();
	}
	
	/**
	 * Creates the store on demand, from contextoApp, if onCreate has not set it yet.
	 */
	public static USUARIOS getUsuarios() {
		if (usuarios==null)
			usuarios= new USUARIOS(contextoApp);
		return usuarios;
	}
	public static PROPIETARIOS getPropietarios() {
		if (propietarios==null)
			propietarios= new PROPIETARIOS(getUsuarios().getPrefs());
		return propietarios;
	}
	/**
	 * Persists the cached user, and does nothing when none is cached.
	 */
	public static void updateUsuario() {
		if (usuario!=null)
			usuarios.setUser(usuario);
	}
	public static void updatePropietario() {
		if (propietario!=null)
			propietarios.setPropietario(propietario);
	}

	
}

/*
 * Home screen activity that lists the app's main options, rotates banners fetched from the server
 * and registers the device for push messages. On create it checks Play Services, registers with
 * GCM on a background task, stores the id and posts it to the backend with the logged-in owner.
 * Profile, favourites, alerts and publishing start Ingreso for a result when no user is logged in;
 * onActivityResult then re-posts the device id and opens the requested screen. Publishing also
 * needs the terms accepted once, kept in private preferences. A one-time overlay points at the
 * alerts menu item.
 */
package com.telbevex.seminuevos.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Banner;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Smartphone;
import com.telbevex.seminuevos.data.BANNERS;
import com.telbevex.seminuevos.data.NOTIFICACIONES;
import com.telbevex.seminuevos.ui.vw.OpcionesAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Acciones extends SemiNuevosActivity implements 
View.OnClickListener, BaseSliderView.OnSliderClickListener
{
	public static final String RETURN_PERFIL = "com.telbevex.seminuevo.PERFIL";
	public static final String RETURN_PUBLICAR = "com.telbevex.seminuevo.PUBLICAR";
	public static final String RETURN_ACCION = "com.telbevex.seminuevo.ACCION";
	public static final String RETURN_FAVORITOS = "com.telbevex.seminuevo.FAVORITOS";
	public static final String RETURN_INGRESO = "com.telbevex.seminuevo.INGRESO";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, and 9000 is
	 * passed to the Play Services error dialog.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final int INICIO_SESION_FALLIDO = 9002;
	public static final int INICIO_SESION_EXITOSO = 9001;
	public static final int ACCION_PUBLICAR = 9101;
	public static final int ACCION_ALERTAS = 9103;
	public static final int ACCION_FAVORITOS = 9104;
	public static final int ACCION_CONDICIONES = 9105;

	private ActionBar actionBar;

	ListView lvAcciones;

	SliderLayout slBanners;
	BANNERS banners;

	ShowcaseView sv;
	Menu menuAcciones;

	String regid;
	AtomicInteger msgId = new AtomicInteger();

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_acciones);

		lvAcciones = (ListView) findViewById(R.id.lvAcciones);
		slBanners = (SliderLayout) findViewById(R.id.slrBanners);
		// Banners advance every 5000 ms.
		slBanners.setDuration(5000);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);

		context = getApplicationContext();

		// GCM registration runs only when Play Services is available; otherwise a log line is
		// written and the option list is still built below.
		if (checkPlayServices()) 
		{
			gcm = GoogleCloudMessaging.getInstance(this);
			// The stored id is read into regid, yet registerInBackground still runs on every
			// create and overwrites it with the id the server returns.
			regid = NOTIFICACIONES.getRegistrationId(context);

			registerInBackground();
		} 
		else 
		{
			Log.i("ams.seminuevo", "No se encontró los servicios Google");
		}


		// Each option is given to OpcionesAdapter as a layout id; the order of this array is the
		// order handed to the adapter.
		Integer[] listaOpciones = new Integer[] { 
			R.id.llOpcionPublicar,
			R.id.llOpcionVendemos,
			R.id.llOpcionBuscar,
			R.id.llOpcionFavs,
			R.id.llOpcionPerfil,
			R.id.llOpcionAcerca,
			R.id.llOpcionAyuda };

		OpcionesAdapter aaOpciones = new OpcionesAdapter(this, R.layout.a_acciones_lv_item, listaOpciones);
		lvAcciones.setAdapter(aaOpciones);
		aaOpciones.notifyDataSetChanged();

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menuAcciones = menu;
		getMenuInflater().inflate(R.menu.acciones, menu);
		// The overlay is built here because it targets the alerts action item, which exists only
		// once the menu has been inflated.
		doShowCaseAlertas();
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// Menu taps are ignored while the overlay is on screen, so a tap meant to dismiss it does
		// not also open Alertas.
		if(sv == null || (sv != null && sv.isShowing() == false))
		{
			switch (id)
			{
			case R.id.mnuitmAlertas:
				doAlerts(null);
				break;

			}
		}
		return super.onOptionsItemSelected(item);	
	}

	/**
	 * Without a logged-in user Ingreso is started with ACCION_PERFIL, and onActivityResult opens
	 * the profile after a successful login; doFavs and doAlerts follow the same pattern.
	 */
	public void doPerfil(View vw)
	{
		if(SemiNuevoApp.getUsuario() == null)
		{
			Intent intent =new Intent(this, Ingreso.class);
			startActivityForResult(intent, ACCION_PERFIL);
		}
		else
		{
			doShowPerfil();
		}
	}

	public void doBusquedaNormal(View v)
	{
		if(sv == null || (sv != null && sv.isShowing() == false))
		{
			Intent intent =new Intent(this, BusquedaNormal.class);
			startActivity(intent);
		}
	}
	public void doFavs(View v)
	{
		if(SemiNuevoApp.getUsuario() == null)
		{
			Intent intent =new Intent(this, Ingreso.class);
			startActivityForResult(intent, ACCION_FAVORITOS);
		}
		else
		{
			doShowFavs();
		}
	}
	void doShowFavs()
	{
		Intent intent =new Intent(this, Favoritos.class);
		startActivity(intent);
	}
	public void doAlerts(View v) 
	{
		if(SemiNuevoApp.getUsuario() == null)
		{
			Intent intent =new Intent(this, Ingreso.class);
			startActivityForResult(intent, ACCION_ALERTAS);
		}
		else
		{
			doShowAlerts();
		}
	}
	void doShowAlerts()
	{
		Intent intent = new Intent(this, Alertas.class);
		startActivity(intent);
	}
	
	public void doPublicar(View v) 
	{
		// Only the stored value "s", in any case, counts as accepted; a missing key comes back as
		// "" and counts as not accepted.
		String aceptado = getAceptacion(this);
		boolean aceptacion = false;
		if(aceptado == null || aceptado.isEmpty() == true) 
		{
			aceptacion = false;
		}
		else
		{
			if(aceptado.compareToIgnoreCase("s") == 0)
			{
				aceptacion = true;
			}
		}

		// Both branches lead to the same result: terms first, then login if needed, then Publicar.
		// doShowPublicar also falls back to Ingreso when no user is logged in.
		if(sv != null && sv.isShowing() == false)
		{
			if(aceptacion == false)
			{
				doShowCondiciones();
			}
			else
			{				
				if (SemiNuevoApp.getUsuario() == null)
				{
					Intent intent =new Intent(this, Ingreso.class);
					startActivityForResult(intent, ACCION_PUBLICAR);
				}
				else
				{
					if(aceptacion == false)
					{
						doShowCondiciones();
					}
					else
					{				
						doShowPublicar();
					}
				}
			}
		}
		else
		{
			if(aceptacion == false)
			{
				doShowCondiciones();
			}
			else
			{				
				doShowPublicar();
			}
		}
	}
	
	void doShowCondiciones()
	{
		Intent intent =new Intent(this, Condiciones.class);
		startActivityForResult(intent, ACCION_CONDICIONES);
	}
	
	void doShowPublicar()
	{
		if (SemiNuevoApp.getUsuario() == null)
		{
			Intent intent =new Intent(this, Ingreso.class);
			startActivityForResult(intent, ACCION_PUBLICAR);
		}
		else
		{
			Intent intent =new Intent(this, Publicar.class);

			Bundle b=new Bundle();
			b.putBoolean("editPub",false);
			intent.putExtras(b);

			startActivity(intent);
		}
	}
	void doShowPerfil()
	{
		Intent intent =new Intent(this, Perfil.class);
		startActivity(intent);
	}

	@Override    
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{    
		super.onActivityResult(requestCode, resultCode, data);
		// After each successful login the device id is posted again so the backend links it to the
		// owner now returned by SemiNuevoApp.getPropietario(), and then the screen that was
		// originally requested opens.
		if (ACCION_PUBLICAR == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				sendRegistrationIdToBackend();
				doShowPublicar();
			}
		}
		else if(ACCION_FAVORITOS == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				sendRegistrationIdToBackend();
				doShowFavs();
			}
		}
		else if(ACCION_PERFIL == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				sendRegistrationIdToBackend();
				doShowPerfil();
			}
		}
		else if(ACCION_ALERTAS == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				sendRegistrationIdToBackend();
				doShowAlerts();
			}
		}
		else if(ACCION_CONDICIONES == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				// Acceptance is saved before doPublicar runs again, so the second pass reads "s"
				// and continues to login or Publicar instead of reopening Condiciones.
				storeAceptacion(this);
				doPublicar(null);
			}
		}
	}    


	@Override
	protected void onResume()
	{
		super.onResume();
		// Banners are fetched again on every resume, and Play Services is checked again so a
		// missing or outdated install shows its dialog when the user returns; the boolean result
		// is not used here.
		doBanners();
		checkPlayServices();
	}

	private boolean checkPlayServices() 
	{
		// Returns true only for SUCCESS. A user-recoverable error shows the Google dialog, any
		// other error logs and finishes this activity, and both of these return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode != ConnectionResult.SUCCESS) 
		{
			if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.i("ams.seminuevo", "NO SOPORTADO.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Set in onCreate when Play Services is available; the background task gets its own instance
	 * if it is still null.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and sends it to the backend.
	 */
	private void registerInBackground() 
	{
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) 
			{
				// The result message is built but onPostExecute does nothing with it, so a failed
				// registration is silent apart from the id not being updated.
				String msg = "";
				try 
				{
					if (gcm == null) 
					{
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID " + regid;

					// Persist the regID - no need to register again.
					NOTIFICACIONES.storeRegistrationId(context, regid);
					sendRegistrationIdToBackend();
				} 
				catch (IOException ex) 
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
			}
		}.execute(null, null, null);
	}


	private void sendRegistrationIdToBackend() 
	{
		doRegisterDevice(NOTIFICACIONES.getRegistrationId(context));
	}

	void doRegisterDevice(String deviceID)
	{
		// The owner may be null when nobody is logged in; DownNotificaciones then registers the
		// device with a null owner id.
		DownNotificaciones dp = new DownNotificaciones(Acciones.this, deviceID, SemiNuevoApp.getPropietario());
		dp.execute();	
	}

	private int hot_number = 0;
	private TextView ui_hot = null;
	
	private TextView mCounter;
	private int count = 0;
	
	int badgeCount = 0;
	
	
	
	/**
	 * Keeps the number even when no badge view is attached, and updates the view on the UI thread
	 * so it can be called from a background thread. A count of 0 hides the badge; 3 shows the text
	 * "3".
	 */
	public void updateHotCount(final int new_hot_number) {
	    hot_number = new_hot_number;
	    if (ui_hot == null) return;
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            if (new_hot_number == 0)
	                ui_hot.setVisibility(View.INVISIBLE);
	            else {
	                ui_hot.setVisibility(View.VISIBLE);
	                ui_hot.setText(Integer.toString(new_hot_number));
	            }
	        }
	    });
	}

	private void storeAceptacion(Context context)
	{
		final SharedPreferences prefs = getAceptacionPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CONDICIONES_ACEPTADAS", "s");
		// commit writes synchronously, so the value is already readable when onActivityResult
		// calls doPublicar on the next line.
		editor.commit();
	}
	private String getAceptacion(Context context) 
	{
		final SharedPreferences prefs = getAceptacionPreferences(context);
		String registrationId = prefs.getString("CONDICIONES_ACEPTADAS", "");
		return registrationId;
	}
	private SharedPreferences getAceptacionPreferences(Context context) 
	{
		// Preferences live in a private file named after this class, "Acciones", separate from the
		// store that NOTIFICACIONES uses for the registration id.
		return getSharedPreferences(Acciones.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	@Override
	public void onClick(View v)
	{
		int viewID = v.getId();

		switch (viewID) 
		{
		case R.id.showcase_button:
			sv.hide();
			doShowCaseAlertas();
			break;
		}
	}

	private void doShowCaseAlertas()
	{
		// The action item's view carries the menu item's id once the bar is laid out.
		Target target = new Target() {
			@Override
			public Point getPoint() {
				return new ViewTarget(R.id.mnuitmAlertas, Acciones.this).getPoint();
			}
		};

		// singleShot keeps the overlay to a single showing per id, so later calls, such as
		// the one after dismissal in onClick, show nothing again. Changing the id shows it again
		// to users who have already seen it.
		sv = new ShowcaseView.Builder(this, true)
		.useDecorViewAsParent()
		.setTarget(target)
		.setContentTitle(getResources().getString(R.string.SHOWCASE_ALERTAS_TITLE))
		.setContentText(getResources().getString(R.string.SHOWCASE_ALERTAS_MSG))
		.setStyle(R.style.CustomShowcaseTheme2)
		.singleShot(HLPMSG_ACCIONES_NOTIFICACIONES)
		.setOnClickListener(this)
		.build();
	}
	
	
	public void doAyuda(View vw) 
	{
		Intent intent =new Intent(this, Ayuda.class);
		startActivity(intent);
	}
	public void doModificar(View vw) 
	{
		Intent intent =new Intent(this, PerfilModificar.class);
		startActivity(intent);
	}
	public void doAcercaDe(View vw) 
	{
		Intent intent =new Intent(this, AcercaDe.class);
		startActivity(intent);
	}
	public void doVendemos(View vw)
	{
		Intent intent =new Intent(this, VendemosTuAuto.class);
		startActivity(intent);
	}	
	
	private void doBanners()
	{
		DownBanners db = new DownBanners(this);
		db.execute();
	}
	
	public class DownBanners extends AsyncTask<String, Void, Boolean>
	{
		WeakReference<Acciones> contexto;
		
		public DownBanners(Acciones activity)
		{
            contexto = new WeakReference<Acciones>(activity);
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the fetch, so repeated resumes replace the banners
			// instead of adding duplicates.
			slBanners.removeAllSliders();
		}

		@Override
		protected Boolean doInBackground(String... s)
		{			
			Acciones activity = contexto.get();
			// The list is kept on the activity because onSliderClick later looks banners up in it
			// by position.
			activity.banners = new BANNERS(activity);
			return activity.banners.doObtenerLista();
		}
		
		@Override
		protected void onPostExecute(Boolean b)
		{
			Acciones activity = contexto.get();
			// Sliders are filled only if the activity still exists, is not finishing and the fetch
			// returned true; on failure the slider stays empty after the clear.
			if (activity != null && !activity.isFinishing()) 
			{
				if(b == true)
				{
					doFillBanners(banners);
				}
			}
		}
	}
	
    private void doFillBanners(BANNERS banners)
    {
    	Date dt = new Date();
    	// The current time in milliseconds is appended as a query value, e.g. "...png?t=123", so
    	// each load requests a new URL rather than a cached image.
    	long t = dt.getTime();

    	int idx = 0;
        for(Banner b : banners.getBanners())
        {
	        DefaultSliderView ds = new DefaultSliderView(this);
	        ds
	        .image(b.getBannerURL() + "?t=" + t)
            .setScaleType(BaseSliderView.ScaleType.CenterInside)
            .setOnSliderClickListener(this);
	        
	        ds.bundle(new Bundle());
	        Bundle bundle = ds.getBundle();
	        
	        // Stores the index in the banner list, counting up from 0, so a click can be mapped
	        // back to its Banner.
	        bundle.putInt(BUNDLE_BANNER_POS, idx++);
	        
	        slBanners.addSlider(ds);
        }                
    }
	

	static final String BUNDLE_BANNER_POS = "banner_posicion";

	@Override 
    public void onSliderClick(BaseSliderView slider) 
    {
		Bundle b = slider.getBundle();

		int posicion = b.getInt(BUNDLE_BANNER_POS);
		
		// The position refers to the list stored by the most recent DownBanners run, which is also
		// the list these sliders were built from.
		Banner ban = banners.getBanners().get(posicion);
		
		//registrar clic
		BANNERS.doBannerTocar(ban, this);
		
		String url = ban.getDestUrl();
		// Blank URLs are ignored, and the link opens in an ACTION_VIEW activity only when the
		// trimmed value starts with "http", which also covers "https".
		if(url != null && url.trim().length() > 0)
		{
			if(url.trim().startsWith("http") == true)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		}
    }
	
	private class DownNotificaciones extends AsyncTask<Void, Void, Smartphone>
	{
		WeakReference<Acciones> contexto;
		PropietarioInfo pi;
		String deviceID;
		
		public DownNotificaciones(Acciones acciones, String deviceID, PropietarioInfo propietario) 
		{
            contexto = new WeakReference<Acciones>(acciones);
            pi = propietario;
            this.deviceID = deviceID;
		}

		@Override
		protected Smartphone doInBackground(Void... params) 
		{
			Acciones acciones = contexto.get();
			
			Integer propietario_id = null;
			
			if(pi != null)
			{
				propietario_id = pi.getPropietario_id();
			}
			
			NOTIFICACIONES notificaciones = new NOTIFICACIONES();
			// The returned Smartphone reaches onPostExecute, which does not use it beyond calling
			// the superclass.
			Smartphone sp = notificaciones.registrar(propietario_id, deviceID);
			return sp;
		}

		@Override
		protected void onPostExecute(Smartphone sp) 
		{
			Acciones acciones = contexto.get();
			super.onPostExecute(sp);
		}
	}

	/**
	 * Subclasses supply onClick; the constructor attaches both listeners to the view, so creating
	 * the object is enough to wire it.
	 */
	abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener 
	{
	    private String hint;
	    private View view;

	    MyMenuItemStuffListener(View view, String hint) {
	        this.view = view;
	        this.hint = hint;
	        view.setOnClickListener(this);
	        view.setOnLongClickListener(this);
	    }

	    @Override abstract public void onClick(View v);

	    @Override public boolean onLongClick(View v) {
	        final int[] screenPos = new int[2]; // origin is device display
	        final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
	        view.getLocationOnScreen(screenPos);
	        view.getWindowVisibleDisplayFrame(displayFrame);

	        final Context context = view.getContext();
	        final int width = view.getWidth();
	        final int height = view.getHeight();
	        final int midy = screenPos[1] + height / 2; //button center

	        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	        Toast cheatSheet = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
	        // If the view's centre lies above the visible frame's height, the toast is pinned
	        // top-right with its right edge at the view's centre. For example, with a 1080 px
	        // screen and a 100 px view at x 900, the x offset is 130. Otherwise it is centred
	        // horizontally near the bottom, and both cases are offset by the view's height.
	        if( midy<displayFrame.height() )
	        { // top or bottom?
	            // top: put below
	            cheatSheet.setGravity(Gravity.TOP|Gravity.RIGHT,
	                    screenWidth-screenPos[0]-width/2,height);
	        } else {
	            // bottom: put up
	            cheatSheet.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,
	                    0,height);
	        }
	        cheatSheet.show();
	        return true;
	    }
	}
}

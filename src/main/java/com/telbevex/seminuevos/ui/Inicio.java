package com.telbevex.seminuevos.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.data.PARAMETROS;
import com.telbevex.seminuevos.util.SystemUiHider;

import java.lang.ref.WeakReference;

/**
 * Start screen: downloads the parameters the app needs and then moves on to
 * {@link Acciones}.
 */
public class Inicio extends Activity {
	
	static final String TAG="ams - Inicio";
	
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 5000;

	private static final boolean TOGGLE_ON_CLICK = true;

	private SystemUiHider mSystemUiHider;

	private boolean cargandoDatos = false;
	private boolean sincronizando = false;
	private boolean tiempoAgotado = false;
	
	/**
	 * Built when the activity object is created, so SemiNuevoApp.contextoApp must already be set
	 * by then.
	 */
	PARAMETROS params = new PARAMETROS(SemiNuevoApp.contextoApp);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_inicio);
		
		TextView txt = (TextView) this.findViewById(R.id.txtVersion);
		txt.setText("versión " + SemiNuevoApp.versionApplication);
		
		final View controlsView = findViewById(R.id.fullscreen_content_controls);
		final View contentView = findViewById(R.id.fullscreen_content);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Schedule the timer shortly after the activity has been created
		// and start loading the parameters.
		delayedHide(1000);
	}

	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG,"mHideRunnable");
			tiempoAgotado = true;
		}
	};

	/**
	 * Schedules mHideRunnable in [delay] milliseconds, canceling any
	 * previously scheduled calls, and starts downloading the parameters.
	 */
	int intentos = 0;
	private void delayedHide(int delayMillis) {
		Log.i(TAG,"mHidedelayedhide");
		mHideHandler.removeCallbacks(mHideRunnable);
		// Only one timeout is ever pending: a new call drops the earlier one. After delayMillis
		// (1000 ms from onPostCreate) it sets tiempoAgotado. The download below starts right away
		// and does not wait for it.
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
		
		doGetParameters();
	}

	private void doNext() {
		Log.i(TAG,"doNext");
		// Marcas must be non-null and hold at least one entry. Combustibles, comunas, regiones and
		// tipos de vehículo only need to be non-null. Carrocerías are fetched but not checked
		// here.
		if (SemiNuevoApp.marcas == null || SemiNuevoApp.marcas.size() <= 0 ||
				SemiNuevoApp.getCombustibles() == null ||
				SemiNuevoApp.getComunas() == null ||
				SemiNuevoApp.getRegiones() == null ||
				SemiNuevoApp.getTiposVehiculo() == null) {
			// error de conectividad: reintentar o salir de la aplicación
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.CONECTIVITY_ERROR_MSG)
				.setTitle(R.string.CONECTIVITY_ERROR_TITLE)
				.setPositiveButton(R.string.RESPUESTA_INTENTAR, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Each retry goes through doGetParameters again. That clears the cached
			        	   // lists and counts one more attempt in intentos.
			        	   doGetParameters();
			           }
			       })
				.setNegativeButton(R.string.RESPUESTA_SALIRAPP, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   doTerminar();
			           }
			       }
					);

			builder.show();
			
		} else {
			Intent i = new Intent(this, Acciones.class);
			startActivity(i);
			// Finishing here means Back from Acciones does not return to this screen.
			finish();
		}
	}

	void doGetParameters() {
		Log.i(TAG,"doGetParameters");
		intentos++;
		cargandoDatos = false;
		sincronizando = true;
		
		// Setting marcas to null makes the null guard in doInBackground download them again.
		// Otherwise a stale list from an earlier attempt would be kept.
		SemiNuevoApp.marcas = null;
		SemiNuevoApp.clearCombustibles();
		SemiNuevoApp.clearComunas();
		SemiNuevoApp.clearRegiones();
		
		DownParametros d = new DownParametros(this);
		// An AsyncTask instance can run only once, so every attempt builds a new task.
		d.execute("");
	}

	void doTerminar() {
		Inicio.this.finish();
	}

	public class DownParametros extends AsyncTask<String, Void, Integer> {

		WeakReference<Inicio> contexto;
		
		public DownParametros(Inicio a) {
			this.contexto = new WeakReference<Inicio>(a);
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			Log.i(TAG,"doInBackground");
			Inicio a = this.contexto.get();

			// elimina los datos almacenados del usuario
			// se cargarán para poder trabajar en offline
			SemiNuevoApp.clearPropietario();
			// Both caches are cleared so the getters below reload what is stored on the device.
			SemiNuevoApp.clearUsuario();

			// cargar los datos del usuario que existan en el dispositivo
			Usuario u = SemiNuevoApp.getUsuario();
			SemiNuevoApp.getPropietario();
			// The propietario is requested only for a stored user with a non-empty user name. It
			// is saved with that user's isPermanente flag.
			if (u != null) {
				if (u.getUsuario() != null && u.getUsuario().length() > 0) {
					PropietarioInfo pi = SemiNuevoApp.getPropietarios().doObtener(
							u);
					
					SemiNuevoApp.setPropietario(pi,u.isPermanente());
				}

			}

			// descarga la información SOLO si no existe descargada
			// 1). Comunas
			// 2). Regiones
			// 3). Combustibles
			// 4). Carrocerías
			// 5). Tipos Vehiculo
			// 6). Marcas
			// si cualquiera de ellas no está descargada, da error y no permite
			// la ejecución de la aplicación
			SemiNuevoApp.getComunas();
			SemiNuevoApp.getRegiones();
			SemiNuevoApp.getCombustibles();
			SemiNuevoApp.getCarrocerias();
			SemiNuevoApp.getTiposVehiculo();
			
			if (SemiNuevoApp.marcas == null ){
				SemiNuevoApp.marcas = Inicio.this.params.descargaMarcas();
			}
				
			// Always 0. Success or failure is judged in doNext, not from this value.
			return 0;
		}

		
		@Override
		protected void onPostExecute(Integer result) {
			Log.i(TAG,"onPostExecute");
			Inicio a = this.contexto.get();
			// Skipped once the activity is gone or finishing, since showing a dialog or starting
			// Acciones from it would fail.
			if ( a != null && !a.isFinishing()){
				sincronizando = false;
				doNext();
			}
			
		}

	}

	
}

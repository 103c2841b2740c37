/*
 * Shows the signed-in owner's notifications in a list and lets the user act on them. onCreate
 * binds an adapter over the shared notificaciones object, then DownNotificaciones fills that
 * object off the UI thread, and on completion the adapter is rebuilt so the rows match the new
 * list. Tapping a row either opens BusquedaDetalle for its publication or asks to delete its saved
 * search. A deletion runs through DelPublicacion, which calls propietarios.eliminarBusqueda in the
 * background and reruns doBuscar when it returns true. Both tasks hold the activity through a
 * WeakReference and touch its fields from their callbacks.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Notificacion;
import com.telbevex.seminuevos.data.NOTIFICACIONES;
import com.telbevex.seminuevos.data.PROPIETARIOS;
import com.telbevex.seminuevos.ui.vw.NotificacionAdapter;

import java.lang.ref.WeakReference;

public class Alertas extends SemiNuevosActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Built in onCreate from the users' preferences and read by DelPublicacion on its background
	 * thread, so it must exist before any deletion starts.
	 */
	PROPIETARIOS propietarios;
	
	LinearLayout llNoHay;
	ProgressBar pbBusqueda;
	ListView lvResultados;

	/**
	 * Shared by the adapter, the download task and onItemClick: row positions index its list
	 * directly, so the adapter must always be built over the list it currently holds.
	 */
	NOTIFICACIONES notificaciones;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.a_alertas_y_notificaciones);
		
		pbBusqueda = (ProgressBar) findViewById(R.id.pbProgreso);
		llNoHay = (LinearLayout) findViewById(R.id.llNoHay);
		lvResultados = (ListView) findViewById(R.id.lvAlertas);
        lvResultados.setOnItemClickListener(this);
        
		notificaciones = new NOTIFICACIONES();
		propietarios = new PROPIETARIOS( SemiNuevoApp.getUsuarios().getPrefs() );

		// Empties the list before the first binding, so the screen shows no rows until the
		// download finishes.
		notificaciones.getLista().clear();
		
		// The adapter is bound before the asynchronous search starts, so the list view already has
		// an adapter when the task rebuilds it.
		doLimpiarResultados();
		doBuscar();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gral, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	
	
	/**
	 * Each call makes a fresh adapter over notificaciones, so the rows reflect whatever list that
	 * object holds at the moment of the call.
	 */
	void doLimpiarResultados() {
		NotificacionAdapter aaNotificaciones = new NotificacionAdapter(this, R.layout.a_lv_notificacion_item, notificaciones );

		aaNotificaciones.setData( notificaciones );
		
		lvResultados.setAdapter(aaNotificaciones);
        aaNotificaciones.notifyDataSetChanged();
	}

	void doBuscar() {
		// Without a signed-in owner no download runs and only the empty panel is shown.
		if ( SemiNuevoApp.getPropietario() != null ) {
	    	DownNotificaciones dp = new DownNotificaciones(this);
	    	dp.execute( new Integer(SemiNuevoApp.getPropietario().getPropietario_id()) );
		} else {
			llNoHay.setVisibility(View.VISIBLE);
		}
	}
	
	
    public void onItemClick( AdapterView<?> av, View vw, int pos, long id ) {
    	// pos maps straight into the list, which holds because the adapter is rebuilt over that
    	// same list after every download.
    	Notificacion n = notificaciones.getLista().get(pos);
		doShowPublicacionDetalle( n );
    }
    
    
    /**
     * Routes a tap: a publication id other than 0 opens its detail screen; otherwise a non-null
     * search id leads to the delete prompt; a null notification or one with neither does nothing.
     * Example: publication id 0 and search id 12 prompt to delete search 12.
     */
    void doShowPublicacionDetalle( Notificacion n ) {
    	
    	if ( n != null ) {
    		
    		Integer publicacion_id = n.getPublicacionId();
    		
    		if ( publicacion_id != 0 ) {
				
	    		Intent intent = new Intent(this, BusquedaDetalle.class);
				Bundle b = new Bundle();
				b.putInt("publicacion_id", publicacion_id);
				intent.putExtras(b);
				startActivity(intent);
				
    		} else if ( n.getSearchId() != null ) {
    			doConfirmSearchDelete( n );
    		}
    		
    	}
    	
    }

    
    void doConfirmSearchDelete( Notificacion n ) {
    	// Final so the anonymous button listener below can capture it.
    	final Integer searchId = n.getSearchId();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage(getString(R.string.BUSQAUT_MSG))
               .setTitle(getString(R.string.BUSQAUT_TITLE))
               
               .setPositiveButton(getString(R.string.RESPUESTA_SI), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						doDeleteSearch( searchId );
	                }
                })
               
               .setNegativeButton(getString(R.string.RESPUESTA_NO), new DialogInterface.OnClickListener() {
					// An empty handler: the dialog closes and nothing is deleted.
					public void onClick( DialogInterface dialog, int id ) {
	                }
                });
               
        builder.show();
    }
    
    
    void doDeleteSearch( Integer searchId ) {

    	DelPublicacion dp = new DelPublicacion( this );
    	dp.execute( new Integer( searchId ) );
    	
    }

    private class DelPublicacion extends AsyncTask<Integer, Void, Boolean> {
    	
    	/**
    	 * Non-cancelable, so the user cannot leave the prompt while the deletion runs.
    	 */
    	private final ProgressDialog dialog = new ProgressDialog(Alertas.this);
    	
    	WeakReference<Alertas> contexto;

       	public DelPublicacion( Alertas activity ) {
            contexto = new WeakReference<Alertas>( activity );
       	}
        
        @Override
        protected void onPreExecute() {
            CharSequence contentTitle = getString(R.string.ACCION_DO_ELIMINANDO);
            dialog.setMessage(contentTitle);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground( Integer... params ) {
        	Alertas act = contexto.get();
            Integer search_id = params[0];
        	// The boolean from eliminarBusqueda becomes the task's result and decides in
        	// onPostExecute whether to reload.
        	return act.propietarios.eliminarBusqueda( search_id );
        }

        @Override
        protected void onPostExecute( Boolean result ) {
        	Alertas alertas = contexto.get();
            // A destroyed (rotated) screen has no window left for the dialog.
            if ( alertas != null && !alertas.isDestroyed() ) dialog.dismiss();
            // On success the notifications are downloaded again, so the deleted search's entry
            // leaves the list; false leaves the list unchanged.
            if ( result ) {
            	doBuscar();
            }
            super.onPostExecute( result );
        }

    }

    
    /**
     * Downloads into the activity's own notificaciones and returns that same object, which then
     * holds a new list (not the one the adapter was built over).
     */
    private class DownNotificaciones extends AsyncTask<Integer, Void, NOTIFICACIONES> {
    	
    	WeakReference<Alertas> contexto;

       	public DownNotificaciones( Alertas activity ) {
            contexto = new WeakReference<Alertas>( activity );
       	}
        
        @Override
        protected void onPreExecute() {
        	Alertas act = contexto.get();
			// Shows progress and disables the list so no tap indexes a list that is being
			// replaced.
			act.pbBusqueda.setVisibility(View.VISIBLE);
			act.lvResultados.setEnabled(false);
        }

        @Override
        protected NOTIFICACIONES doInBackground( Integer... params ) {
        	Alertas act = contexto.get();
            Integer propietario_id = params[0];
            // The download writes into the activity's own object, which is then returned as the
            // result.
            act.notificaciones.descargaNotificaciones( propietario_id );
            return( act.notificaciones );
        }

        @Override
        protected void onPostExecute( NOTIFICACIONES result ) {
        	Alertas act = contexto.get();
			act.pbBusqueda.setVisibility(View.INVISIBLE);
			act.lvResultados.setEnabled(true);
            // An empty result shows the "none" panel. The adapter is rebuilt in every case, since the
            // download put a new list into notificaciones and the old adapter still counts the old one.
            if ( result != null && result.getLista().size() == 0 ) {
				act.llNoHay.setVisibility(View.VISIBLE);
            }
            act.doLimpiarResultados();
            super.onPostExecute( result );
        }

    }

    
}

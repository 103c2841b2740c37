/*
 * Lists the current owner's own publications and lets the owner view, edit or delete each one.
 * onCreate puts the owner id on the shared PUBLICACIONES filter, binds the list that is empty so
 * far, and starts DownPublicaciones. That task fills the publicaciones field in the background and
 * then rebinds the list. Click and context-menu positions index the same getListado() that the
 * adapter shows. A confirmed delete runs DelPublicacion, which rebinds and reloads; returning from
 * the detail or edit screens also reloads.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.ui.vw.PublicacionAdapter;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class Publicadas extends SemiNuevosActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ProgressBar pbBusqueda;
	ListView lvResultados;
	LinearLayout llNoHay;
	ImageLoader imageLoader = ImageLoader.getInstance();

	ShowcaseView sv;

	/**
	 * Shared by both background tasks and the click handlers; its listado is the one list whose
	 * indexes match the ListView positions.
	 */
	PUBLICACIONES publicaciones = new PUBLICACIONES();

	private Menu menuAcciones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publicadas);
		pbBusqueda = (ProgressBar) findViewById(R.id.pbBusqueda);
		lvResultados = (ListView) findViewById(R.id.lvPublicaciones);
		lvResultados.setOnItemClickListener(this);
		registerForContextMenu(lvResultados);
		llNoHay = (LinearLayout) findViewById(R.id.llNoHayPublicadas);
		if (SemiNuevoApp.getPropietario() != null) {
			// filtro is reached through the class, not through the publicaciones instance, so it
			// is class-level state visible to any other PUBLICACIONES user.
			PUBLICACIONES.filtro.setPropietarioId(SemiNuevoApp.getPropietario()
					.getPropietario_id());
		}
		// Binds the current, still empty list first; DownPublicaciones calls doLimpiarResultados
		// again once the load finishes.
		doLimpiarResultados();
		doBuscar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	void doShowPerfil() {
		Intent intent = new Intent(this, Perfil.class);
		startActivity(intent);
	}

	void doLimpiarResultados() {
		// A new adapter wraps getListado() each time, so every call after a load shows whatever
		// the shared object holds now.
		PublicacionAdapter aaPublicaciones = new PublicacionAdapter(this,
				publicaciones.getListado(), imageLoader);
		lvResultados.setAdapter(aaPublicaciones);
		aaPublicaciones.notifyDataSetChanged();

		// Tutorial overlay over the list, shown only once
		if (publicaciones.getListado().size() > 0) {

			// Built only when the list has items; singleShot with HLPMSG_PUBLICADAS_CONTEXT lets
			// the library show this overlay once for that id.
			ViewTarget target = new ViewTarget(R.id.lvPublicaciones, this);
			sv = new ShowcaseView.Builder(this, true)
					.setTarget(target)
					.setContentTitle(R.string.SHOWCASE_PUBLICACIONES_TITLE)
					.setContentText(R.string.SHOWCASE_PUBLICACIONES_MSG)
					.setStyle(R.style.CustomShowcaseTheme2)
					.singleShot(HLPMSG_PUBLICADAS_CONTEXT)
					.setOnClickListener(this)
					.build();
			
		}

	}

	void doBuscar() {
		DownPublicaciones dp = new DownPublicaciones(this);
		dp.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Taps are ignored while the overlay is visible; otherwise pos indexes getListado()
		// directly.
		if (!sv.isShowing()) {
			PublicacionFull p = publicaciones.getListado().get(pos);
			Intent intent = new Intent(this, BusquedaDetalle.class);
			Bundle b = new Bundle();
			b.putInt("publicacion_id", p.getPublicacion_id());
			// Unlike the context menu's view action, which sends only the id, a tap also sets
			// publ_propias to true.
			b.putBoolean("publ_propias", true);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// No menu is built while the overlay shows or for any view other than the list.
		if (!sv.isShowing() && v.getId() == R.id.lvPublicaciones) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			PublicacionFull p = publicaciones.getListado().get(
					info.position);

			menu.setHeaderTitle(p.getMarca_desc() + " " + p.getModelo_desc());
			String[] menuItems = { getString(R.string.ACCION_VER),
					getString(R.string.ACCION_ELIMINAR),
					getString(R.string.ACCION_EDITAR) };
			for (int i = 0; i < menuItems.length; i++) {
				// Each item id equals its array index (0 view, 1 delete, 2 edit);
				// onContextItemSelected dispatches on these ids.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		PublicacionFull p = publicaciones.getListado().get(
				info.position);

		if (menuItemIndex == 0) {
			Intent intent = new Intent(this, BusquedaDetalle.class);
			Bundle b = new Bundle();
			b.putInt("publicacion_id", p.getPublicacion_id());
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		} else if (menuItemIndex == 1) {
			confirmarEliminarPublicacion(p, p.getPublicacion_id());
		} else if (menuItemIndex == 2) {
			doShowPublicar(p.getPublicacion_id());
		}

		return true;
	}

	void doShowPublicar(Integer pub_id) {
		Intent intent = new Intent(this, Publicar.class);
		Bundle b = new Bundle();
		b.putBoolean("editPub", true);
		b.putInt("publicacion_id", pub_id);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
		// Closes this list right after launching the editor, so the list is not left behind it on
		// the back stack.
		finish();
	}

	private void confirmarEliminarPublicacion(PublicacionFull p,
			final Integer pub_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.QUESTION_INI)
						+ getString(R.string.POPUP_PUBL_DEL_MSG)
						+ p.getMarca_desc() + " " + p.getModelo_desc()
						+ getString(R.string.QUESTION_END))
				.setTitle(R.string.POPUP_PUBL_DEL_TITLE)
				.setPositiveButton(R.string.RESPUESTA_SI,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// pub_id is captured as final so the anonymous listener can pass
								// it on when the user confirms.
								doEliminarPublicacion(pub_id);
							}
						})
				.setNegativeButton(R.string.RESPUESTA_NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// cancelled
							}
						});
		builder.show();
	}

	protected void doEliminarPublicacion(Integer pub_id) {
		DelPublicacion dp = new DelPublicacion(this);
		dp.execute(pub_id);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Bundle.getBoolean returns a primitive that defaults to false, so an absent key simply
		// skips that reload.
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Boolean bD = extras.getBoolean("RETURN_FROM_VEHICLE_DETAIL");
				Boolean bP = extras.getBoolean("RETURN_FROM_PUBLICATION_EDIT");

				if (bP != null && bP == true) {
					ImageLoader il = ImageLoader.getInstance();
					// Both image caches are emptied before reloading, so edited photos are fetched
					// again instead of being served from cache.
					il.clearDiscCache();
					il.clearMemoryCache();
					doBuscar();
				}

				if (bD != null && bD == true) {
					doBuscar();
				}
			}
		}
	}

	private class DelPublicacion extends AsyncTask<Integer, Void, Boolean> {

		/**
		 * Created when the task is constructed, bound to the enclosing activity instance.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				Publicadas.this);

		WeakReference<Publicadas> contexto;

		public DelPublicacion(Publicadas activity) {
			this.contexto = new WeakReference<Publicadas>(activity);
		}

		@Override
		protected void onPreExecute() {
			CharSequence contentTitle = getString(R.string.ACCION_DO_ELIMINANDO);
			dialog.setMessage(contentTitle);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Publicadas act = contexto.get();
			Integer publicacion_id = params[0];
			// Runs the delete call off the UI thread; its Boolean result is not inspected
			// afterwards.
			return act.publicaciones.eliminar(publicacion_id);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Publicadas act = contexto.get();
			// A destroyed (rotated) screen has no window left for the dialog.
			if (act != null && !act.isDestroyed()) dialog.dismiss();
			// After a delete the list is rebound and a new load is started.
			act.doLimpiarResultados();
			act.doBuscar();
			super.onPostExecute(result);
		}

	}

	private class DownPublicaciones extends
			AsyncTask<Void, Void, PUBLICACIONES> {

		WeakReference<Publicadas> contexto;

		public DownPublicaciones(Publicadas activity) {
			this.contexto = new WeakReference<Publicadas>(activity);
		}

		@Override
		protected void onPreExecute() {
			Publicadas act = contexto.get();
			// The progress bar is shown and the list is disabled until onPostExecute reverses
			// both.
			act.pbBusqueda.setVisibility(View.VISIBLE);
			act.lvResultados.setEnabled(false);
		}

		@Override
		protected PUBLICACIONES doInBackground(Void... params) {
			Publicadas act = contexto.get();
			if (SemiNuevoApp.getPropietario() != null) {
				// Fills the shared object's listado for the owner; with no owner the previous
				// contents stay.
				act.publicaciones.publicadas(SemiNuevoApp.getPropietario()
						.getPropietario_id());
			}
			return act.publicaciones;
		}

		@Override
		protected void onPostExecute(PUBLICACIONES result) {
			Publicadas act = contexto.get();
			act.pbBusqueda.setVisibility(View.INVISIBLE);
			act.lvResultados.setEnabled(true);
			if (act.publicaciones != null
					&& act.publicaciones.getListado().size() == 0) {
				act.llNoHay.setVisibility(View.VISIBLE);
			} else {
				// A reload that finds publications hides the empty-state panel an earlier one showed.
				act.llNoHay.setVisibility(View.GONE);
			}
			// Rebinding here is what puts the loaded items on screen and, if any exist, builds the
			// overlay.
			act.doLimpiarResultados();
			super.onPostExecute(result);
		}
	}

	public void doEntiendoEliminar(View v) {
		// Records under ELIMINAR_ENTENDIDA that the delete notice was acknowledged, by storing
		// "s".
		storeEliminarEntendida(this);
	}

	private void storeEliminarEntendida(Context context) {
		SharedPreferences prefs = getEliminarEntendidaPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ELIMINAR_ENTENDIDA", "s");
		editor.commit();
	}

	private String getEliminarEntendida(Context context) {
		final SharedPreferences prefs = getEliminarEntendidaPreferences(context);
		// Yields "" when the flag was never stored.
		String registrationId = prefs.getString(
				"ELIMINAR_ENTENDIDA", "");
		return registrationId;
	}

	private SharedPreferences getEliminarEntendidaPreferences(Context context) {
		// The preferences file is named after the class's simple name ("Publicadas") and opened
		// private to the app.
		return getSharedPreferences(Publicadas.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showcase_button:
			// Hiding the overlay re-enables item taps and the context menu, which both check
			// sv.isShowing().
			sv.hide();
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the full detail of one vehicle publication: a photo slider, an expandable list of
 * properties and contact data, a rotating banner strip, and a map with the vehicle's position.
 * onCreate reads the publication id from the launching intent and starts two background tasks.
 * DownPublicaciones fetches the publication and its photos, and DownBanners fetches the banners;
 * their onPostExecute methods fill the sliders and list on the main thread. Comparing the
 * logged-in propietario with the publication's owner decides whether the favourite toggle or the
 * edit and delete controls appear. publicacionActual and publicaciones are shared state written by
 * the tasks and read by almost every handler, so most actions assume the detail download has
 * finished.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Banner;
import com.telbevex.seminuevos.core.PropietarioFavs;
import com.telbevex.seminuevos.core.Publicacion;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.core.VehiculoFoto;
import com.telbevex.seminuevos.data.BANNERS;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.ui.vw.DetallesVehiculoAdapter;
import com.telbevex.seminuevos.ui.vw.ItemDetalle;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Besides its own menu and slider clicks, the activity receives callbacks from the map fragment,
 * the location client and the Google Play services client itself, so it acts as the single
 * listener for all of them.
 */
public class BusquedaDetalle extends SemiNuevosActivity implements AdapterView.OnItemClickListener, BaseSliderView.OnSliderClickListener, View.OnClickListener,
        OnMapReadyCallback, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Extra keys read by VehiculoFotos: BUNDLE_FOTO_A carries the tapped photo's URL, and the
     * numbered keys carry up to the first five photos in order.
     */
    public static final String BUNDLE_FOTO_A = "foto";
    public static final String BUNDLE_FOTO_1 = "foto1";
    public static final String BUNDLE_FOTO_2 = "foto2";
    public static final String BUNDLE_FOTO_3 = "foto3";
    public static final String BUNDLE_FOTO_4 = "foto4";
    public static final String BUNDLE_FOTO_5 = "foto5";
    /**
     * These two keys hold the same strings as the literals "posicion" and "banner_posicion" used
     * in the slider bundles, which is how onSliderClick tells a vehicle photo from a banner.
     */
    static final String BUNDLE_POSICION = "posicion";
    static final String BUNDLE_BANNER_POS = "banner_posicion";

    /**
     * Stays 0 when the intent has no extras, and doBuscar then starts no download.
     */
    int publicacion_id;
    PUBLICACIONES publicaciones;
    /**
     * Written by DownPublicaciones on its background thread; null until that finishes or when the
     * server returns nothing.
     */
    PublicacionFull publicacionActual;
    public SliderLayout slBanners;
    SliderLayout slFotos;
    ExpandableListView lvDetalles;
    ProgressBar pbDetalle;
    LinearLayout llAcciones;
    ImageButton btnFavNo, btnFavSi, btnDel, btnEdit;
    Menu menuAcciones;
    ShareActionProvider mShareActionProvider;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ShowcaseView sv;

    /**
     * tapOnFav is set once the user toggles a favourite and changes what back does; notificado and
     * listaPropias come from the launching intent.
     */
    Boolean tapOnFav = false, notificado = false, listaPropias = false;

    LinearLayout llMapa, llDetalleVehiculo;
    ImageButton btnMapaMostrar;
    Button btnMapaOcultar;
    Button btnWaze;
    FragmentManager fmanager;
    /**
     * fragment and supportMapFragment always point to the same map fragment instance.
     */
    SupportMapFragment fragment;
    SupportMapFragment supportMapFragment;
    BANNERS banners;

    GoogleMap gm;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location ubicActual, ubicacion;
    /**
     * Starts at 0,0 and is only updated in onConnected when the fused provider has a last known
     * location.
     */
    Coords actualPos = new Coords();
    /**
     * Rebuilt on each doLlenarMapa call; each entry keeps the map Marker it created so it can be
     * reached later.
     */
    ArrayList<Marcador> listaMarcadores = new ArrayList<Marcador>();

    /**
     * Request code passed to startResolutionForResult; the result arrives in onActivityResult,
     * which only looks at edit-related extras.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_busqueda_detalle);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        slFotos 		= (SliderLayout) this.findViewById(R.id.slrFotos);
        lvDetalles 		= (ExpandableListView) this.findViewById(R.id.lvPublicacion);
        pbDetalle 		= (ProgressBar) this.findViewById(R.id.pbDetalle);
        llAcciones 		= (LinearLayout) this.findViewById(R.id.llVehicleActions);
        btnFavNo 		= (ImageButton) this.findViewById(R.id.imgbtnNoFav);
        btnFavSi 		= (ImageButton) this.findViewById(R.id.imgbtnFav);
        btnDel  		= (ImageButton) this.findViewById(R.id.imgbtnDel);
        btnEdit  		= (ImageButton) this.findViewById(R.id.imgbtnEdit);
        publicaciones   = new PUBLICACIONES();

        // The publication id, the notification flag and the own-list flag all come from the
        // caller; missing booleans read as false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            publicacion_id = extras.getInt("publicacion_id");
            notificado     = extras.getBoolean("notificado");
            listaPropias   = extras.getBoolean("publ_propias");
        }

        llMapa        		= (LinearLayout) this.findViewById(R.id.llMapa);
        llDetalleVehiculo   = (LinearLayout) this.findViewById(R.id.llDetalleVehiculo);
        btnMapaOcultar 		= (Button) 		 this.findViewById(R.id.btnMapaOcultar);
        btnMapaMostrar 		= (ImageButton)  this.findViewById(R.id.btnMapaMostrar);
        btnWaze 			= (Button) 		 this.findViewById(R.id.btnWaze);

        fmanager 	   = getSupportFragmentManager();
        // After a configuration change the fragment manager already holds the map fragment, so it
        // is reused instead of being added a second time.
        fragment       = (SupportMapFragment) fmanager.findFragmentById(R.id.mapaDetalle);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fmanager.beginTransaction().replace(R.id.mapaDetalle, fragment).commit();
        }

        supportMapFragment = fragment;
        // The map arrives later in onMapReady; until then gm is null and map drawing is skipped.
        supportMapFragment.getMapAsync(this);

        // Built here but only connected in onStart and disconnected in onStop, so location is
        // requested only while the screen is visible.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // Both calls start AsyncTasks, so the screen is shown before banners or publication data
        // exist.
        doBanners();
        doBuscar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so that DownPublicaciones can later show or hide the favourite item
        // through setIconFavVisibility.
        getMenuInflater().inflate(R.menu.comparte, menu);
        menuAcciones = menu;
        MenuItem shareItem = menu.findItem(R.id.action_compartir);

        if (shareItem != null) {
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            // At this point the share text uses the id from the intent, because publicacionActual
            // may not be loaded yet.
            mShareActionProvider.setShareIntent(shareIntent());
        }

        // All owner and visitor controls start hidden; DownPublicaciones.onPostExecute turns on
        // the right set once ownership is known.
        setIconFavVisibility(false);
        setIconDelVisibility(false);
        setIconEditVisibility(false);

        return true;
    }

    /**
     * Reads the saved menu, so it depends on onCreateOptionsMenu having run first.
     */
    void setIconFavVisibility(boolean visible) {
        MenuItem itm = menuAcciones.findItem(R.id.accion_fav);
        if (itm != null) itm.setVisible(visible);
    }

    void setActionsVisibility(boolean visible) {
        if (!visible) llAcciones.setVisibility(View.GONE);
        else 		  llAcciones.setVisibility(View.VISIBLE);
    }

    /**
     * A null or zero favourite id means the publication is not a favourite and shows the empty
     * heart; any other id shows the filled heart.
     */
    void setIconFavStatus(Integer favId) {
        MenuItem itm = menuAcciones.findItem(R.id.accion_fav);
        if (itm != null) {
            if (favId == null || favId == 0) itm.setIcon(getResources().getDrawable(R.drawable.corazon_vacio));
            else                             itm.setIcon(getResources().getDrawable(R.drawable.corazon));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the action row does
     * not shift when it appears.
     */
    void setIconDelVisibility(boolean visible) {
        if (visible) btnDel.setVisibility(View.VISIBLE);
        else         btnDel.setVisibility(View.INVISIBLE);
    }

    void setIconEditVisibility(boolean visible) {
        if (visible) btnEdit.setVisibility(View.VISIBLE);
        else         btnEdit.setVisibility(View.INVISIBLE);
    }

    public Intent shareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Seminuevo");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Publicacion.getURL(publicacion_id));
        return shareIntent;
    }

    /**
     * Needs mShareActionProvider from onCreateOptionsMenu and a loaded publicacionActual; it
     * replaces the provider's intent with a wildcard-type one carrying the publication URL.
     */
    private Intent getDefaultIntent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TEXT, publicacionActual.getURL());
        mShareActionProvider.setShareIntent(intent);
        return intent;
    }

    /**
     * Opens Publicar in edit mode for this publication with request code 0; when that screen
     * returns, onActivityResult checks whether an edit happened.
     */
    void doShowPublicar(Integer pub_id) {
        Intent intent = new Intent(this, Publicar.class);
        Bundle b = new Bundle();
        b.putBoolean("editPub", true);
        b.putInt("publicacion_id", pub_id);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.accion_home:
                onHome();
                break;
            case R.id.accion_fav:
                onFavoritear(null);
                break;
            case R.id.action_compartir:
                shareURL();
                break;
            default: break;
        }
        // The item is handled first and the call is still passed to the superclass, so superclass
        // handling also runs for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the loaded publication's own URL and always shows a chooser titled with the share
     * string.
     */
    private void shareURL() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, publicacionActual.getURL());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.SHARE_PUBL)));
    }

    public void onEditar(View v) {

        // The confirmation is shown when nobody is logged in, or when the logged-in propietario
        // owns this publication; otherwise the tap does nothing.
        if ( (SemiNuevoApp.getPropietario() == null) || (SemiNuevoApp.getPropietario() != null && SemiNuevoApp.getPropietario().getPropietario_id() == publicacionActual.getPropietario_id() ) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.QUESTION_INI) + getString(R.string.PUBL_EDIT_MSG) + " " + publicacionActual.getMarca_desc() + " " + publicacionActual.getModelo_desc() + getString(R.string.QUESTION_END))
                    .setTitle(R.string.PUBL_EDIT_TITLE)
                    .setPositiveButton(R.string.RESPUESTA_SI, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            doShowPublicar(publicacionActual.getPublicacion_id());
                        }
                    })
                    .setNegativeButton(R.string.RESPUESTA_NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // cancela, no hace nada
                        }
                    });
            builder.show();
        }
    }

    /**
     * Without a logged-in propietario only an explanatory dialog appears; a logged-in user can
     * toggle the favourite only on someone else's publication.
     */
    public void onFavoritear(View v) {
        if (SemiNuevoApp.getPropietario() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.LOGINNEED_FAV_MSG)
                    .setTitle(R.string.LOGINNEED_FAV_TITLE)
                    .setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // sale normalmente
                        }
                    });
            builder.show();
        } else {
            if (SemiNuevoApp.getPropietario() != null && SemiNuevoApp.getPropietario().getPropietario_id() != publicacionActual.getPropietario_id()) {
                doUpdateFav();
            }
        }
    }

    public void onEliminar(View v) {

        // Same ownership check as onEditar; deletion starts only after the user confirms in the
        // dialog.
        if ( (SemiNuevoApp.getPropietario() == null) || (SemiNuevoApp.getPropietario() != null && SemiNuevoApp.getPropietario().getPropietario_id() == publicacionActual.getPropietario_id() ) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.QUESTION_INI) + getString(R.string.PUBL_DEL_MSG) + " " + publicacionActual.getMarca_desc() + " " + publicacionActual.getModelo_desc() + getString(R.string.QUESTION_END))
                    .setTitle(R.string.POPUP_PUBL_DEL_TITLE)
                    .setPositiveButton(R.string.RESPUESTA_SI, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            doEliminarPublicacion();
                        }
                    })
                    .setNegativeButton(R.string.RESPUESTA_NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // cancela, no hace nada
                        }
                    });
            builder.show();
        }
    }

    /**
     * Meant to run after DownPublicaciones has set btnDel's visibility, since the tutorial overlay
     * is shown only in the own-publications list when delete is showing.
     */
    void doShowCaseDel() {
        boolean delVisible = (btnDel.getVisibility() == View.VISIBLE);
        if (listaPropias && delVisible) {
            int INSTR_VEH_ID = R.id.llAccionesDetalle;
            ViewTarget target = new ViewTarget(INSTR_VEH_ID, this);
            // singleShot with the help-message key makes the overlay appear only once for this
            // key, and clicks on it come back to this activity's onClick, which hides it.
            sv = new ShowcaseView.Builder(this, true)
                    .setTarget(target)
                    .setContentTitle(R.string.SHOWCASE_MODIFELIM_TITLE)
                    .setContentText(R.string.SHOWCASE_MODIFELIM_MSG)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .singleShot(HLPMSG_DETALLE_ELIMINAR)
                    .setOnClickListener(this)
                    .build();
        }
    }

    /**
     * Called from DownPublicaciones.onPostExecute, so publicaciones already holds the photos and
     * the delete button's visibility is final before the tutorial check.
     */
    void doLimpiarFotos() {
        doShowCaseDel();

        int idx = 0;
        // The same current time is appended to every photo URL, giving each load a distinct URL so
        // image cache entries from earlier loads are not reused.
        Date dt = new Date();
        long t = dt.getTime();
        for (VehiculoFoto vf : publicaciones.getFotos()) {
            DefaultSliderView ds = new DefaultSliderView(this);
            ds.image( publicacionActual.getURLPreview(vf) + "?t=" + t)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);
            // Each photo slide carries its index under "posicion"; doShowFoto uses it to find the
            // VehiculoFoto and onSliderClick uses the key to tell photos from banners.
            ds.bundle(new Bundle());
            ds.getBundle()
                    .putInt("posicion", idx++);
            slFotos.addSlider(ds);
        }

        ArrayList<ItemDetalle> propiedades = new ArrayList<ItemDetalle>();
        if (publicacionActual != null) {
            String marcaModelo = publicacionActual.getMarca_desc() + " " + publicacionActual.getModelo_desc();
            // The first group's header shows the make and model in upper case with the formatted
            // price, and the vehicle rows below go into heads.detalles.
            ItemDetalle heads = ItemDetalle.addTitulo(marcaModelo.toUpperCase(),
                    getString(R.string.PRECIO_CLP) + getNumeroChileno(publicacionActual.getPrecio()),
                    propiedades);

            // Visit and favourite counters are shown only to the publication's owner.
            if (SemiNuevoApp.getPropietario() != null && SemiNuevoApp.getPropietario().getPropietario_id() == publicacionActual.getPropietario_id() ) {
                LinearLayout llConteos = (LinearLayout) findViewById(R.id.llConteos);
                llConteos.setVisibility(View.VISIBLE);
                TextView txtVisitas       = (TextView) findViewById(R.id.txtVisitas);
                TextView txtFavoriteado   = (TextView) findViewById(R.id.txtFavoriteado);
                txtVisitas.setText(""      + publicacionActual.getVisitas());
                txtFavoriteado.setText(""  + publicacionActual.getFavoriteado());

            }

            // Falls back to the creation date when the publication has no publish date.
            Date dtPub = publicacionActual.getPublicado();
            if (dtPub == null) dtPub = publicacionActual.getCreado();
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_PUBLICADOEL), getFechaChilena(dtPub), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_MARCA), publicacionActual.getMarca_desc(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_MODELO), publicacionActual.getModelo_desc(), heads.detalles);
            if (publicacionActual.getVersion_desc() != null)
                ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_VERSION), publicacionActual.getVersion_desc(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_CARROCERIA), publicacionActual.getCarroceria_desc(), heads.detalles);

            // Optional fields such as year, plate, displacement, doors and airbag count are listed
            // only when present and greater than zero or non-empty; the remaining rows are always
            // added.
            if (publicacionActual.getYear() != null && publicacionActual.getYear() > 0)
                ItemDetalle.addItem(getString(R.string.DETVEH_ITEM_YEAR), "" + publicacionActual.getYear(), heads.detalles);

            if (publicacionActual.getPatente() != null && publicacionActual.getPatente().length() > 0)
                ItemDetalle.addItem(getString(R.string.DETVEH_ITEM_PATENTE), publicacionActual.getPatente(), heads.detalles);

            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_PRECIO), getString(R.string.PRECIO_CLP) + getNumeroChileno(publicacionActual.getPrecio()), heads.detalles);

            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_KILOMETRAJE), getNumeroChileno(publicacionActual.getKilometraje()), heads.detalles);
            if (publicacionActual.getTipoVehiculoId() != null)
                ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_TIPOVEH), getFieldStr(publicacionActual.getTipovehiculo_desc()), heads.detalles);
            if (publicacionActual.getCilindrada() != null && publicacionActual.getCilindrada() > 0)
                ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_CILINDRADA), getNumeroChileno(publicacionActual.getCilindrada()) + getString(R.string.CILINDRADA_CC), heads.detalles);

            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_COMBUSTIBLE), getFieldStr(publicacionActual.getCombustible_desc()), heads.detalles);

            if (publicacionActual.getPuertas() > 0)
                ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_PUERTAS), getNumeroChileno(publicacionActual.getPuertas()), heads.detalles);

            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_UNICO), publicacionActual.getUnico(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_TRANSMISIONAUT), publicacionActual.getTransmisionAutomatica(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_AIREACOND), publicacionActual.getAire(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_CENTRALIZADO), publicacionActual.getCentralizado(), heads.detalles);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_AIRBAGS), publicacionActual.getAirbags(), heads.detalles);

            // The airbag count row appears only when airbags are marked as present and a positive
            // count exists.
            if (publicacionActual.getAirbags() && publicacionActual.getAirbags_cant() != null && publicacionActual.getAirbags_cant() > 0)
                ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_AIRBAGSCANT), getNumeroChileno(publicacionActual.getAirbags_cant()), heads.detalles);

            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_ABS), publicacionActual.getAbs(), heads.detalles);

            // A comments group is added only when there is comment text, so the contact group is
            // second or third depending on it.
            if (publicacionActual.getComentario() != null && publicacionActual.getComentario().length() > 0) {
                heads = ItemDetalle.addTitulo(getString(R.string.DETVEH_TITLE_COMENTARIOS), propiedades);
                ItemDetalle.addItem(null, getFieldStr(publicacionActual.getComentario()), heads.detalles);
            }
            heads = ItemDetalle.addTitulo(getString(R.string.DETVEH_TITLE_CONTACTO), propiedades);
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_NOMBRE), publicacionActual.getNombres() + " " + publicacionActual.getApellidos(), heads.detalles);
            // The trailing "C" and "T" tags mark the mail and phone rows for
            // DetallesVehiculoAdapter.
            ItemDetalle.addItem( getString(R.string.DETVEH_ITEM_CORREO), publicacionActual.getCorreo(), heads.detalles, "C");

            // Only numbers shorter than 12 characters are shown, with the country prefix string
            // placed in front; longer values are left out.
            if (publicacionActual.getTelefono() != null && publicacionActual.getTelefono().length() < 12) {
                String fono = publicacionActual.getTelefono();
                fono = getString(R.string.FONO_PREFIJO_CHILE) + fono;
                ItemDetalle.addItem(getString(R.string.DETVEH_ITEM_FONO), fono, heads.detalles, "T");
            }
        }

        DetallesVehiculoAdapter aDet = new DetallesVehiculoAdapter(this, propiedades);
        lvDetalles.setAdapter(aDet);
        aDet.notifyDataSetChanged();
        // Opens the first group, the vehicle data, so the main details are visible without a tap.
        lvDetalles.expandGroup(0);

    }


    /**
     * Needs publicacionActual and is only called from doMostrarMapa; nothing is drawn when the
     * publication has no latitude.
     */
    void doLlenarMapa() {
        if (publicacionActual.getGpsLat() != null) {
            // Because the list is recreated right here, each call maps exactly the current
            // publication.
            listaMarcadores = new ArrayList<Marcador>();
            Marcador mFound = null;
            for (Marcador m : listaMarcadores) {
                if (Double.compare(publicacionActual.getGpsLat(), m.lat) == 0 && Double.compare(publicacionActual.getGpsLon(), m.lon) == 0) {
                    mFound = m;
                    break;
                }
            }

            if (mFound == null) {
                Marcador marcador = new Marcador();
                marcador.lat = publicacionActual.getGpsLat();
                marcador.lon = publicacionActual.getGpsLon();
                marcador.pubs.add(publicacionActual);
                listaMarcadores.add(marcador);

                // Centers the camera on the vehicle at the zoom produced for a 1000 m radius; this
                // happens only when a new marker is created.
                animateDistance(publicacionActual);
            }

            if (gm != null) {
                // Clears earlier markers and shapes before adding, so repeated map openings do not
                // stack markers.
                gm.clear();

                for (Marcador m : listaMarcadores) {
                    LatLng ll = new LatLng(m.lat, m.lon);
                    String markTitulo  = m.pubs.get(0).getMarca_desc()  + " " + m.pubs.get(0).getModelo_desc();
                    String markSnippet = getString(R.string.PRECIO_CLP) + getNumeroChileno(m.pubs.get(0).getPrecio()) + ", " + m.pubs.get(0).getYear();
                    MarkerOptions mark = new MarkerOptions().position(ll).title(markTitulo).snippet(markSnippet);
                    // Markers that hold more than one publication get the blue default icon;
                    // single ones keep the default color.
                    if (m.pubs.size() > 1) mark.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                    m.m = gm.addMarker(mark);
                }
            }
        }
    }


    /**
     * A zero id, which means the intent gave none, starts no download and leaves the screen
     * without details.
     */
    void doBuscar() {
        if (publicacion_id != 0) {
            DownPublicaciones dp = new DownPublicaciones(this);
            dp.execute(publicacion_id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // Builds a new detail screen from the tapped row of the publication list.
        PublicacionFull p = publicaciones.getListado().get(pos);
        Intent intent     = new Intent(this, BusquedaDetalle.class);
        Bundle b		  = new Bundle();
        b.putInt("vehiculo_id", p.getVehiculo_id());
        intent.putExtras(b);
        startActivity(intent);
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Photo slides carry "posicion" and banner slides carry "banner_posicion"; anything
        // without the photo key is handled as a banner.
        boolean foto   = slider.getBundle().containsKey("posicion");
        boolean banner = slider.getBundle().containsKey("banner_posicion");
        if (foto)   doShowFoto(slider);
        else		doShowBanner(slider);
    }

    void doShowFoto(BaseSliderView slider) {
        int posicion = slider.getBundle().getInt("posicion");
        // The tapped index from the slide bundle selects the photo whose full URL goes under
        // BUNDLE_FOTO_A.
        VehiculoFoto vfA   = publicaciones.getFotos().get(posicion);

        Intent intent = new Intent(this, VehiculoFotos.class);
        Bundle b = new Bundle();
        b.putString(BUNDLE_FOTO_A,   PublicacionFull.getURL(publicacionActual, vfA));
        b.putInt("num_foto", posicion);

        // Copies at most the first five photo URLs into the numbered keys; a sixth or later photo
        // is not passed on, although the tapped one still is through BUNDLE_FOTO_A.
        int idx = 0;
        for (VehiculoFoto vf : publicaciones.getFotos()) {
            switch (idx) {
                case 0:		 b.putString(BUNDLE_FOTO_1, PublicacionFull.getURL(publicacionActual, vf));
                    break;
                case 1:		 b.putString(BUNDLE_FOTO_2, PublicacionFull.getURL(publicacionActual, vf));
                    break;
                case 2:		 b.putString(BUNDLE_FOTO_3, PublicacionFull.getURL(publicacionActual, vf));
                    break;
                case 3: 	 b.putString(BUNDLE_FOTO_4, PublicacionFull.getURL(publicacionActual, vf));
                    break;
                case 4: 	 b.putString(BUNDLE_FOTO_5, PublicacionFull.getURL(publicacionActual, vf));
                    break;
            }
            idx++;
        }

        intent.putExtras(b);
        startActivity(intent);
    }


    void doUpdateFav() {
        // Set before the request so that back later returns through doTerminar with a result, even
        // if the request fails.
        tapOnFav = true;
        DownFavoritos dp = new DownFavoritos(this);
        dp.execute(publicacionActual);
    }

    /**
     * Toggles the favourite on the server in the background, showing the progress bar while it
     * runs and updating the heart icon with the returned id.
     */
    private class DownFavoritos extends AsyncTask<PublicacionFull, Void, PropietarioFavs> {
        WeakReference<BusquedaDetalle> contexto;
        public DownFavoritos(BusquedaDetalle activity)  {contexto = new WeakReference<BusquedaDetalle>(activity);}

        @Override
        protected void onPreExecute() {
            BusquedaDetalle act = contexto.get();
            act.pbDetalle.setVisibility(View.VISIBLE);
        }

        @Override
        protected PropietarioFavs doInBackground(PublicacionFull... params) {
            BusquedaDetalle act = contexto.get();
            PublicacionFull p = params[0];
            // The third argument is true when the publication has no favourite id yet (null or 0),
            // so the same call adds or removes the favourite depending on the current state.
            return act.publicaciones.updateFav(p, SemiNuevoApp.getPropietario(), (p.getFav_id() == null || p.getFav_id() == 0) );
        }

        @Override
        protected void onPostExecute(PropietarioFavs result) {
            BusquedaDetalle act = contexto.get();
            act.pbDetalle.setVisibility(View.INVISIBLE);

            // A null result leaves both the stored favourite id and the icon unchanged.
            if (result != null) {
                act.publicacionActual.setFav_id(result.getPropfav_id());
                setIconFavStatus(result.getPropfav_id());
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Called only from the confirmed delete dialog; the id comes from the loaded publication.
     */
    protected void doEliminarPublicacion() {
        Integer pub_id = publicacionActual.getPublicacion_id();
        DelPublicacion dp = new DelPublicacion(this);
        dp.execute(pub_id);
    }

    /**
     * Deletes the publication in the background behind a non-cancelable progress dialog, then
     * closes the screen on success or shows a failure toast.
     */
    private class DelPublicacion extends AsyncTask<Integer, Void, Boolean> {
        WeakReference<BusquedaDetalle> contexto;
        private final ProgressDialog dialog = new ProgressDialog(BusquedaDetalle.this);

        public DelPublicacion(BusquedaDetalle activity)  {contexto = new WeakReference<BusquedaDetalle>(activity);}

        @Override
        protected void onPreExecute() {
            CharSequence contentTitle = getString(R.string.ACCION_DO_ELIMINANDO);
            dialog.setMessage(contentTitle);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            BusquedaDetalle act = contexto.get();

            Integer publicacion_id = params[0];
            return act.publicaciones.eliminar(publicacion_id);
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            BusquedaDetalle act = contexto.get();

            // A destroyed (rotated) screen has no window left for the dialog.
            if (act != null && !act.isDestroyed()) dialog.dismiss();
            // Only a deletion the server confirms closes the detail; otherwise the user is told.
            if (exito != null && exito)
                doTerminar();
            else
                Toast.makeText(BusquedaDetalle.this, R.string.POPUP_PUBL_DEL_FALLO, Toast.LENGTH_LONG).show();
            super.onPostExecute(exito);
        }
    }

    // --------------------------------------------------------------------------------------------------------

    void doTerminar() {
        // The extra flag tells the caller that it is returning from a vehicle detail; RESULT_OK is
        // set even when nothing changed.
        Intent result = new Intent();
        result.putExtra("RETURN_FROM_VEHICLE_DETAIL", true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Same as doTerminar but with the edit flag, used after Publicar reports an edit.
     */
    void doTerminarModified() {
        Intent result = new Intent();
        result.putExtra("RETURN_FROM_PUBLICATION_EDIT", true);
        setResult(RESULT_OK, result);
        finish();
    }




    //----------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // After a favourite toggle, back returns a result to the caller. A screen opened from a
        // notification starts Inicio instead and finishes itself; otherwise back behaves as usual.
        if (tapOnFav) {
            doTerminar();
        } else {
            if (notificado) {
                Intent result = new Intent(this, Inicio.class);
                startActivity(result);
                finish();
            } else super.onBackPressed();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // getBoolean returns false when the key is missing, so only an explicit edit flag
                // from Publicar takes this path.
                Boolean publicacionEditada = extras.getBoolean("RETURN_FROM_PUBLICATION_EDIT");
                if (publicacionEditada != null && publicacionEditada) {
                    ImageLoader il = ImageLoader.getInstance();
                    // Both image caches are cleared so that edited photos are downloaded again
                    // rather than taken from cache, and then the screen closes with the edit flag.
                    il.clearDiscCache();
                    il.clearMemoryCache();
                    doTerminarModified();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Only the tutorial overlay's button is handled here, and it hides the overlay.
            case R.id.showcase_button:
                sv.hide();
                break;
        }
    }


    public void doMostrarMapa(View vw) {
        // Ignored while the tutorial overlay is showing, so the map cannot cover it.
        if (sv == null || !sv.isShowing()) {
            btnMapaOcultar.setVisibility(View.VISIBLE);
            btnMapaMostrar.setVisibility(View.INVISIBLE);
            llDetalleVehiculo.setVisibility(View.INVISIBLE);
            llMapa.setVisibility(View.VISIBLE);

            // The map is filled each time it is opened, using the marker list rebuilt in
            // doLlenarMapa.
            doLlenarMapa();

        }
    }

    /**
     * Reverses doMostrarMapa, bringing back the details panel and the show-map button.
     */
    public void doOcultarMapa(View vw) {
        btnMapaOcultar.setVisibility(View.INVISIBLE);
        btnMapaMostrar.setVisibility(View.VISIBLE);
        llMapa.setVisibility(View.INVISIBLE);
        llDetalleVehiculo.setVisibility(View.VISIBLE);

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // From here on, doLlenarMapa and animateDistance can draw; info-window taps come back to
        // onInfoWindowClick, which does nothing.
        gm = map;
        gm.setOnInfoWindowClickListener(this);
        gm.setMyLocationEnabled(true);
        gm.getUiSettings().setMapToolbarEnabled(true);
        gm.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        // A fallback that fetches the map synchronously from the fragment when onMapReady has not
        // yet supplied it.
        if (gm == null) gm = fragment.getMap();
        if (gm != null)	gm.setMyLocationEnabled(true);
    }

    /**
     * Wraps a dialog that must be supplied through setDialog before the fragment is shown;
     * onCreateDialog just returns it, so it returns null if none was set.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
    /**
     * The framework location callbacks and the info-window callback are required by the
     * implemented interfaces and deliberately do nothing.
     */
    @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    @Override public void onProviderEnabled(String provider) { }
    @Override public void onProviderDisabled(String provider) { }
    @Override public void onInfoWindowClick(Marker arg0) { }
    @Override public void onLocationChanged(Location loc) { }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures that Google Play services can resolve start the resolution activity;
        // others are dropped silently, and a failure to send the resolution intent is logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                Log.e("ams.seminuevo", e.getMessage());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onConnected(Bundle b) {
        // Takes the last known fix once per connection without requesting updates; when no fix
        // exists, actualPos keeps its previous values.
        ubicacion = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (ubicacion != null) {
            actualPos.latitude  = ubicacion.getLatitude();
            actualPos.longitude = ubicacion.getLongitude();
        }

    }

    @Override
    public void onDisconnected() {
    }


    /**
     * Groups the publications that share one map position and keeps the Marker drawn for them.
     */
    class Marcador {
        public Double lat, lon;
        Marker m;
        Integer publicacion_id;
        ArrayList<PublicacionFull> pubs = new ArrayList<PublicacionFull>();
    }

    /**
     * A plain latitude and longitude pair used for camera math and the current position.
     */
    class Coords {
        double latitude;
        double longitude;
    }



    /**
     * Moves the camera instantly to the publication's coordinates. The distance is fixed at 1000
     * m, so the ternary always yields 1000 and getZoomLevel gives 15.
     */
    void animateDistance( PublicacionFull publicacion ) {
        if (gm != null) {
            int dist = 1000;
            int distMTs = (dist == 0)? 1000: dist;
            Coords pos  = new Coords();

            pos.latitude  = publicacionActual.getGpsLat();
            pos.longitude = publicacionActual.getGpsLon();

            int zoom = getZoomLevel( pos, distMTs );

            if (pos != null) gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos.latitude, pos.longitude), zoom));
        }
    }

    /**
     * The zoom comes from a temporary circle of the given radius. For 1000 m, scale = 1000 / 500 =
     * 2 and log2(2) = 1, so zoom = 16 - 1 = 15; for 500 m zoom = 16; for 2000 m zoom = 14. Radii
     * below 1 are raised to 1.
     */
    public int getZoomLevel(Coords ubic, int dist){
        int zoomLevel = 1;
        int radius = dist < 1 ? 1: dist;

        // zoom calculado a partir de un circulo temporal del radio pedido
        Circle circle = gm.addCircle(new CircleOptions().center(new LatLng(ubic.latitude, ubic.longitude)).radius(radius).strokeColor(Color.RED));
        if (circle != null) {
            double scale = circle.getRadius()/500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));

            // The circle is removed at once, so it never stays on the map.
            circle.remove();
        }

        return zoomLevel;
    }

    /**
     * Shows a notice first, and the Waze link is opened only if the user accepts it.
     */
    public void onWaze(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ADV_PRECBUSQ_MSG)
                .setTitle(R.string.ADV_PRECBUSQ_TITLE)
                .setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        doDireccionToWaze();
                    }
                })
                .setNegativeButton(R.string.RESPUESTA_CANCELAR, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancela, no hace nada
                    }
                });
        builder.show();
    }


    void doDireccionToWaze() {
        try {
            // The query joins street, number, comuna and the country name as plain text in a waze:
            // URI.
            final String LINK = "waze://?q=" + publicacionActual.getCalle() + " " + publicacionActual.getNumero() + "," + publicacionActual.getComuna_desc() + ",Chile";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(LINK));
            startActivity(intent);

        } catch ( ActivityNotFoundException ex  ) {
            doConfirmarWaze();
        }
    }

    void doConfirmarWaze() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.WAZE_INST_MSG)
                .setTitle(R.string.WAZE_INST_TITLE)
                .setPositiveButton(R.string.RESPUESTA_SI, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        doInstalarWaze();
                    }
                })
                .setNegativeButton(R.string.RESPUESTA_NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // no instala, no hace nada
                    }
                });
        builder.show();
    }


    /**
     * Opens the Waze page in the store through the market: scheme.
     */
    void doInstalarWaze() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.waze"));
        startActivity(intent);
    }



    void onHome() {
        Intent intent = new Intent(this, Acciones.class);
        // CLEAR_TOP reuses an existing Acciones in the back stack and finishes every activity
        // above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    /**
     * The banner slider is looked up and given a 5000 ms slide duration only once, and each call
     * then downloads the banners again.
     */
    private void doBanners() {
        if (slBanners == null) {
            slBanners = (SliderLayout) this.findViewById(R.id.slrBanners);
            slBanners.setDuration(5000);
        }

        DownBanners db = new DownBanners(this);
        db.execute();
    }


    /**
     * Like the photo slider, each banner URL gets the current time appended, and each slide stores
     * its list index under "banner_posicion" for doShowBanner.
     */
    private void doFillBanners(BANNERS b) throws UnsupportedEncodingException {
        int idx = 0;
        Date dt = new Date();
        long t = dt.getTime();
        for (Banner b1 : b.getBanners()) {
            DefaultSliderView ds = new DefaultSliderView(this);
            ds.image(b1.getBannerURL() + "?t=" + t)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);
            ds.bundle(new Bundle());
            ds.getBundle()
                    .putInt("banner_posicion", idx++);
            slBanners.addSlider(ds);
        }
    }

    /* descarga la lista de banners */
    public class DownBanners extends AsyncTask<String, Void, Boolean> {
        WeakReference<BusquedaDetalle> contexto;
        public DownBanners(BusquedaDetalle activity)  {contexto = new WeakReference<BusquedaDetalle>(activity);}

        @Override
        protected void onPreExecute() {
            // Clears old slides before the download, so a reload does not duplicate banners.
            slBanners.removeAllSliders();
        }

        @Override
        protected Boolean doInBackground(String... s) {
            BusquedaDetalle activity = contexto.get();
            // Stores the banner list on the activity, where doFillBanners and doShowBanner read it
            // later by index.
            activity.banners = new BANNERS( activity );
            return activity.banners.doObtenerLista();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            BusquedaDetalle activity = contexto.get();
            // Slides are added only when the activity is still alive and the list download
            // reported success.
            if (activity != null && !activity.isFinishing()) {
                if (b) {
                    try {
                        doFillBanners(banners);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    void doShowBanner(BaseSliderView slider) {
        int posicion = slider.getBundle().getInt("banner_posicion");
        // The stored index must still match the current banners list, which holds as long as the
        // list is not reloaded after the slides are built.
        Banner b = banners.getBanners().get(posicion);
        // The tap is recorded through BANNERS before any navigation happens.
        BANNERS.doBannerTocar(b, this);

        String url = b.getDestUrl();
        // Only destinations that start with "http" after trimming open in a browser; empty or
        // other values just record the tap.
        if (url != null && url.trim().length() > 0 && url.trim().startsWith("http")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    /*Publicaciones*/
    private class DownPublicaciones extends AsyncTask<Integer, Void, PUBLICACIONES> {
        WeakReference<BusquedaDetalle> contexto;

        public DownPublicaciones(BusquedaDetalle activity)  {contexto = new WeakReference<BusquedaDetalle>(activity);}

        @Override
        protected PUBLICACIONES doInBackground(Integer... params) {
            // Runs off the main thread and writes publicacionActual and the photo list into the
            // activity; photos are downloaded only when the publication was found.
            BusquedaDetalle act = contexto.get();

            int id = params[0];
            act.publicacionActual = act.publicaciones.getPublicacion(id, SemiNuevoApp.getPropietario(), "");
            if (act.publicacionActual != null) {
                act.publicaciones.descargaFotosVehiculo( act.publicacionActual.getVehiculo_id() );
            }
            return act.publicaciones;
        }

        @Override
        protected void onPostExecute(PUBLICACIONES result) {
            BusquedaDetalle act = contexto.get();

            // The logged-in user owns the publication when their propietario id matches the
            // publication's; with no login or no publication the screen shows visitor controls.
            boolean esDelPropietario = false;
            if (SemiNuevoApp.getPropietario() != null && act.publicacionActual != null) {
                if (SemiNuevoApp.getPropietario().getPropietario_id() == act.publicacionActual.getPropietario_id()) {
                    esDelPropietario = true;
                }
            }

            // Owners get the action row with edit and delete and no favourite icon; visitors get
            // only the favourite icon.
            BusquedaDetalle.this.setIconFavVisibility(!esDelPropietario);
            BusquedaDetalle.this.setActionsVisibility(esDelPropietario);
            BusquedaDetalle.this.setIconDelVisibility(esDelPropietario);
            BusquedaDetalle.this.setIconEditVisibility(esDelPropietario);
            if (act.publicacionActual != null) {
                // Sets the heart icon to match whether this publication is already a favourite.
                BusquedaDetalle.this.setIconFavStatus(act.publicacionActual.getFav_id());
            }

            // Runs after the visibility updates above, because doShowCaseDel inside it checks the
            // delete button's visibility.
            act.doLimpiarFotos();
            act.pbDetalle.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }
    }

}

/*
 * Feeds an infinite-scroll list of vehicle listings on the search-results screen. When the list
 * asks for more, onScrollNext starts DownPublicaciones, which reruns the search on the static
 * BusquedaResultados.publicaciones in the background, then hands the new list to setData and
 * refreshes the view. Rows come from getInfiniteScrollListView through getCustomView, which
 * inflates or reuses a row and fills it with llenar. The context passed in must be a
 * BusquedaResultados, because the task casts it and drives its progress bar, list and empty-state
 * layout.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.weixiao.widget.InfiniteScrollListAdapter;
import ca.weixiao.widget.InfiniteScrollListView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.data.PROPIETARIOS;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.ui.BusquedaResultados;
import com.telbevex.seminuevos.ui.SemiNuevosActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PublicacionesAdapter extends InfiniteScrollListAdapter {

    /**
     * Starts empty so getCount returns 0 before setData is first called.
     */
    ArrayList<PublicacionFull> publicaciones = new ArrayList<PublicacionFull>();
    LayoutInflater vi;
    Context c;
    /**
     * Shared by all getCustomView calls and holds the row most recently built.
     */
    View v;

    private ImageLoader imageloader;

    PROPIETARIOS propietarios;


	public PublicacionesAdapter(Context context,
            List<PublicacionFull> items,ImageLoader imgLoader)
    {
        c = context;
        vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageloader = imgLoader;
	}
	
    public void setData(ArrayList<PublicacionFull> listaPublicaciones) {
    	this.publicaciones = listaPublicaciones;
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
    	v = convertView;

        if(v == null)
        {
            // A fresh row is inflated only when the list has no recycled view to reuse.
            v = vi.inflate(R.layout.a_busqueda_lv_item, null);
        }
        
        // The row is filled only when position is inside the list; for example position 5 with 5
        // items leaves the view as inflated or recycled.
        if(publicaciones != null 
        	&& (publicaciones == null || publicaciones.size() > position))
        {

        	PublicacionFull reg = publicaciones.get(position);
        	
        	if(reg != null)
        	{
        		llenar(reg,v);
        	}
        }

        return v;
    }
    

    
    View llenar(PublicacionFull reg,View v)
    {

        TextView tvMarca = (TextView)v.findViewById(R.id.txtMarca);
        TextView tvKMs = (TextView)v.findViewById(R.id.txtKMs);
        TextView tvPrecio = (TextView)v.findViewById(R.id.txtPrecio);
        TextView tvYearComuna = (TextView)v.findViewById(R.id.txtYearComuna);
        ImageView imgVehiculo = (ImageView)v.findViewById(R.id.imgvwAuto);
        ImageView imgFavSI = (ImageView)v.findViewById(R.id.imgvwFavSI);
        ImageView imgFavNO = (ImageView)v.findViewById(R.id.imgvwFavNO);

        TextView tvFavs = (TextView)v.findViewById(R.id.txtFavoriteado);
        TextView tvVisits = (TextView)v.findViewById(R.id.txtVisitas);
        LinearLayout llConteos = (LinearLayout)v.findViewById(R.id.llConteos);

        LinearLayout llPublicacion = (LinearLayout)v.findViewById(R.id.llPublicacion);
        LinearLayout llMore = (LinearLayout)v.findViewById(R.id.llMore);

        // An id of -1 marks the "more results" row
        if(reg.getPublicacion_id() == -1)
        {
        	// The placeholder row hides the listing layout and shows only the "more" layout.
        	llPublicacion.setVisibility(View.GONE);
        	llMore.setVisibility(View.VISIBLE);
        }
        else
        {
        	// If the layout has no brand text view, none of the listing fields are touched.
        	if(tvMarca != null)
            {

        		llPublicacion.setVisibility(View.VISIBLE);
            	llMore.setVisibility(View.GONE);

                // With a logged-in owner, someone else's listing shows a favorite star and the
                // owner's own listing shows its visit and favorite counts.
                if(SemiNuevoApp.getPropietario() != null)
                {

                	if(reg.getPropietario_id() != SemiNuevoApp.getPropietario().getPropietario_id())
                	{
	
	        			llConteos.setVisibility(View.GONE);
	        			// A null or zero fav_id both mean "not a favorite", so the empty star is
	        			// shown.
	        			if(reg.getFav_id() == null || reg.getFav_id()==0)
	        			{
	        				imgFavNO.setVisibility(View.VISIBLE);
	        				imgFavSI.setVisibility(View.GONE);
	        			}
	        			else
	        			{
	        				imgFavNO.setVisibility(View.GONE);
	        				imgFavSI.setVisibility(View.VISIBLE);
	        			}
	        			
	        		}
	        		else
	        		{
	        			llConteos.setVisibility(View.VISIBLE);
	        			tvVisits.setText(""+reg.getVisitas());
	        			tvFavs.setText(""+reg.getFavoriteado());
	        		}
        		}
        		else
        		{
        			imgFavNO.setVisibility(View.VISIBLE);
        			imgFavSI.setVisibility(View.GONE);
        			// INVISIBLE rather than GONE keeps the counters' space in the row layout.
        			llConteos.setVisibility(View.INVISIBLE);
        		}

                // Builds "BRAND MODEL" in upper case; with a null brand and model "corolla" the
                // text is " COROLLA", with its leading space.
                String marcaModel = "";
                if(reg.getMarca_desc() != null)
                {
                	marcaModel += reg.getMarca_desc();
                }

                if(reg.getModelo_desc() != null)
                {
                	marcaModel += " " + reg.getModelo_desc();
                }

                tvMarca.setText(marcaModel.toUpperCase());
                tvKMs.setText(SemiNuevosActivity.getNumeroChileno(reg.getKilometraje()) + " kms.");
                tvPrecio.setText("$ " + SemiNuevosActivity.getNumeroChileno(reg.getPrecio()));

                String comuna = "";

                // The comuna is added only when it is non-empty, so the line reads "2015, X" or
                // just "2015".
                if(reg.getComuna_desc() != null && reg.getComuna_desc().length() > 0)
                {
                	comuna = ", " + SemiNuevosActivity.getFieldStr(reg.getComuna_desc());	
                }

                tvYearComuna.setText(reg.getYear() + comuna);

                // The thumbnail is loaded through the ImageLoader passed to the constructor.
                imageloader.displayImage(reg.getURLThumb(), imgVehiculo);

            }
        }
        
        return v;
    }


    @Override
    public int getCount() {
        // The count includes any placeholder row with id -1 that is in the list.
        return publicaciones.size();
    }

    // return item at specified position
    @Override
    public Object getItem(int position) {
        return publicaciones.get(position);
    }

    // return row id at specified position
    @Override
    public long getItemId(int position) {
        // The row id is the publication id, so a placeholder row returns -1.
        return publicaciones.get(position).getPublicacion_id();
    }
    
	/**
	 * Holds the activity through a weak reference, but every phase uses it without a null check,
	 * so the activity must still exist while the task runs.
	 */
	class DownPublicaciones extends AsyncTask<Void,Void,PUBLICACIONES>
	{
		WeakReference<BusquedaResultados> contexto;
		public DownPublicaciones(BusquedaResultados activity) 
		{
			contexto = new WeakReference<BusquedaResultados>(activity);
		}
		
		@Override
		protected void onPreExecute()
		{
			BusquedaResultados act = contexto.get();
			act.pbBusqueda.setVisibility(View.VISIBLE);
			// The list stays disabled until onPostExecute, so rows can't be tapped during a load.
			act.lvResultados.setEnabled(false);
		}
		
		@Override
		protected PUBLICACIONES doInBackground(Void... params) 
		{
    		BusquedaResultados act = contexto.get();		
    		
    		// The search works on the shared static PUBLICACIONES, and onPostExecute reads its
    		// list back from the same object.
    		BusquedaResultados.publicaciones.realizarBusquedaOnList();
				
			return BusquedaResultados.publicaciones;
		}
		
		@Override
		protected void onPostExecute(PUBLICACIONES result) 
		{
    		BusquedaResultados act = contexto.get();
    		act.listaPublicaciones = BusquedaResultados.publicaciones.getListado();
    		
    		// The activity and the adapter now share the same list reference.
    		setData(act.listaPublicaciones);
    		notifyDataSetChanged();
					
			act.pbBusqueda.setVisibility(View.INVISIBLE);
			act.lvResultados.setEnabled(true);

			// An empty result shows the "no results" layout instead of the list.
			if(act.listaPublicaciones .size() == 0)
			{
				act.llNoHay.setVisibility(View.VISIBLE);
			}
			else
			{
				act.llNoHay.setVisibility(View.GONE);
			}

            // result is the static search object, so this branch depends mostly on cancellation;
            // notifyHasMore keeps later scrolls calling onScrollNext, while notifyEndOfList
            // reports that the list has ended.
            if (!isCancelled() && result != null)
            {
                notifyHasMore();
                if (loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_TOP) {
                    switch (stopPosition) {
                        // With 10 items, START_OF_LIST selects row 10, while END_OF_LIST selects
                        // row 1 and then smooth-scrolls to position 10.
                        case START_OF_LIST:
                            act.lvResultados.setSelection(publicaciones.size());
                            break;
                        case END_OF_LIST:
                            act.lvResultados.setSelection(0+1);
                            act.lvResultados.smoothScrollToPosition(getCount());
                            break;
                        case REMAIN_UNCHANGED:
                            act.lvResultados.setSelection(publicaciones.size());
                            break;
                    }
                }else{
                    InfiniteScrollListView.StopPosition position = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;
                }
            }else{
                notifyEndOfList();
            }

			
			super.onPostExecute(result);
		}
		
		
	}

	@Override
    public void onScrollNext()
    {
        // A context that is not a BusquedaResultados throws ClassCastException here.
        DownPublicaciones dp = new DownPublicaciones(((BusquedaResultados)c));
        dp.execute();
    }

    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
        // The infinite-scroll list calls this for each visible row and gets back the filled view.
        convertView = getCustomView(position, convertView, parent);
        return convertView;
    }

   
}

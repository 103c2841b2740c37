/*
 * Fills the rows of a vehicle listing, reusing a row when one is given. llenar sets its texts,
 * favorite icons, owner counts and thumbnail from the PublicacionFull at that position. A listing
 * with id -1 turns the row into a "more" row instead. Whether the favorite icons or the
 * visit/favorite counts show depends on whether SemiNuevoApp has a propietario and whether that
 * owner owns the listing. Rows come from the publicaciones list kept as passed, the same list
 * handed to ArrayAdapter.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.ui.SemiNuevosActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class PublicacionAdapter  extends ArrayAdapter<PublicacionFull>{

	  ArrayList<PublicacionFull> publicaciones;
	  
	  Context c;  
		 		
	  /**
	   * Last row built; rewritten on each getCustomView call.
	   */
	  View v; 
	  LayoutInflater vi;    
	  private ImageLoader imageloader;  
		    
	  public PublicacionAdapter(Context context, ArrayList<PublicacionFull> publicaciones, ImageLoader imageloader) {
		super(context,0, publicaciones);
        this.publicaciones = publicaciones; 
		c= context; 
		vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageloader = imageloader; 
	}  
      
      @Override  
      public View getView(int position, View convertView, ViewGroup parent) {  
    	  return getCustomView(position, convertView, parent);
      }   
      	    
      
      
      public View getCustomView(int position, View convertView, ViewGroup parent) { 
    	  v = convertView;
    	  // Rows are recycled, so llenar has to set every part whose visibility differs between
    	  // row kinds.
    	  if (v==null) {
    		  v = vi.inflate(R.layout.a_busqueda_lv_item ,null);
    		} 
      
    	  // This reduces to "list present and position inside it".
    	  if ( publicaciones!=null && (publicaciones==null || publicaciones.size()>position)){
        	       PublicacionFull reg  = publicaciones.get(position);
        	       if (reg!=null){
            		  
        	    	   llenar(reg, v); 
        		} 
    	  } 
          return v;   
       }
    	  
      View llenar(PublicacionFull reg, View v){ 
 		  TextView tvMarca = (TextView)v.findViewById(R.id.txtMarca);
		  TextView tvKMs = (TextView)v.findViewById(R.id.txtKMs);
		  TextView tvPrecio = (TextView)v.findViewById(R.id.txtPrecio);
		  TextView tvYearComuna = (TextView)v.findViewById(R.id.txtYearComuna);
		  TextView tvPublicado = (TextView)v.findViewById(R.id.txtPublicadoEl);
		  ImageView imgVehiculo = (ImageView)v.findViewById(R.id.imgvwAuto);
		  ImageView imgFavSI = (ImageView)v.findViewById(R.id.imgvwFavSI);
		  ImageView imgFavNO = (ImageView)v.findViewById(R.id.imgvwFavNO);
		  TextView tvFavs = (TextView)v.findViewById(R.id.txtFavoriteado);
		  TextView tvVisits = (TextView)v.findViewById(R.id.txtVisitas);
		  LinearLayout llConteos = (LinearLayout)v.findViewById(R.id.llConteos);
		  LinearLayout llPublicacion  = (LinearLayout)v.findViewById(R.id.llPublicacion);
		  LinearLayout llMore  = (LinearLayout)v.findViewById(R.id.llMore);

		  // Id -1 marks the "more" row: it hides the listing part and shows llMore, and nothing
		  // else is filled. The else branch sets both back, so a recycled row flips correctly.
		  if (reg.getPublicacion_id()==-1){
			  llPublicacion.setVisibility(View.GONE);
			  llMore.setVisibility(View.VISIBLE);
		  } else 
		  if (tvMarca!=null){  
			  llPublicacion.setVisibility(View.VISIBLE);
			  llMore.setVisibility(View.GONE);

    		  if (SemiNuevoApp.getPropietario()!=null){
    			  // Another owner's listing: the counts go INVISIBLE, which keeps their space. The
    			  // filled heart shows only when fav_id is set and not 0; fav_id 0 or null both
    			  // show the empty one.
    			  if (reg.getPropietario_id().intValue() != SemiNuevoApp.getPropietario().getPropietario_id()){
    				  llConteos.setVisibility(View.INVISIBLE);
    				  if (reg.getFav_id()!=null && reg.getFav_id()!=0){
    					  imgFavNO.setVisibility(View.GONE);
    					  imgFavSI.setVisibility(View.VISIBLE);
    				  } else {
    					  imgFavNO.setVisibility(View.VISIBLE);
    					  imgFavSI.setVisibility(View.GONE);
    				  }
    				  
    			  } else { 
    				  // Own listings show the counts, not the favorite icon a recycled row may hold.
    				  imgFavNO.setVisibility(View.GONE);
    				  imgFavSI.setVisibility(View.GONE);
    				  llConteos.setVisibility(View.VISIBLE);
        			  tvVisits.setText(reg.getVisitas()+"");
        			  tvFavs.setText(reg.getFavoriteado()+""); 
    			  }
    		  } else {
    			  // No propietario set: the empty favorite icon shows and the counts are hidden.
    			  imgFavNO.setVisibility(View.VISIBLE);
				  imgFavSI.setVisibility(View.GONE);
				  llConteos.setVisibility(View.INVISIBLE);
    		  }
    		  
    		  // Built piece by piece so a missing part is skipped. Brand "Kia" with model "Rio"
    		  // gives "KIA RIO"; a null brand gives " RIO", with the leading space kept.
    		  String marcaModel = "";
    		  if (reg.getMarca_desc()!=null){
    			  marcaModel+= reg.getMarca_desc();
    		  }
    		  
    		  if (reg.getModelo_desc()!=null){
    			  marcaModel+= " "+reg.getModelo_desc();
    		  }
    			
      		  tvMarca.setText(marcaModel.toUpperCase());
      		  tvKMs.setText(SemiNuevosActivity.getNumeroChileno(reg.getKilometraje())+" kms."); 
        		    tvPrecio.setText("$ "+SemiNuevosActivity.getNumeroChileno(reg.getPrecio())); 
        		    // When the comuna description is non-empty, it is passed through
        		    // SemiNuevosActivity.getField and joined to the year after a comma; otherwise
        		    // the year stands alone.
        		    String comuna = (reg.getComuna_desc()!=null && reg.getComuna_desc().length()>0) ? ", "+SemiNuevosActivity.getField(reg.getComuna_desc()) : ""; 
        		    Date dt = reg.getPublicado(); 
        		    // Falls back to the creation date when no publication date is set.
        		    dt = (dt==null) ? reg.getCreado() : dt;
        		    tvYearComuna.setText(reg.getYear()+comuna);
        		    tvPublicado.setText(SemiNuevosActivity.getFechaChilena(dt));
        		    // Called on every bind, so a recycled row's image view is pointed at this
        		    // listing's thumbnail URL.
        		    imageloader.displayImage(reg.getURLThumb(), imgVehiculo);
        	  }
    	  return v; 
      }
 
      
      
}

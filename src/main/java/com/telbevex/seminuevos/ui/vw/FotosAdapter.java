/*
 * Shows a grid of vehicle photos. Each cell is inflated fresh and, when a photo exists at its
 * position, gets the listing's model text and an image loaded from the photo's preview URL. The
 * photos are read from the PUBLICACIONES object passed to setData. The number of cells comes from
 * the list given to the ArrayAdapter constructor.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.core.VehiculoFoto;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FotosAdapter  extends ArrayAdapter<VehiculoFoto>{
    
	  /**
	   * Starts as an empty holder, so getCustomView has an object to test before setData runs.
	   */
	  PUBLICACIONES publicaciones = new PUBLICACIONES();
	
	  PublicacionFull publicacion; 	
		
	  Context c;  
			
	  private ImageLoader imageloader;
	  LayoutInflater vi;       
		    
	  public FotosAdapter(Context context, int resource, List<VehiculoFoto> objects, ImageLoader imageloader) {
		super(context, resource, objects); 
		c= context; 
		vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageloader = imageloader; 
	}  
         
    
      /**
       * getCustomView reads pub for both the model text and each photo's preview URL, so this has
       * to be called before the grid draws cells.
       */
      public void setData( PUBLICACIONES m, PublicacionFull pub){
    	  this.publicacion = pub; 
    	  this.publicaciones = m; 
      }    
      @Override 
      public View getView(int position, View convertView, ViewGroup parent) {  
    	  return getCustomView(position, convertView, parent);
      }   
     	    
      public View getCustomView(int position, View convertView, ViewGroup parent) {

          View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_busqueda_gv_item, null);
                  
    	  // This reduces to "holder present, photo list present and position inside it". A cell
    	  // past the end of the photo list is returned blank.
    	  if (publicaciones!=null && (publicaciones==null || publicaciones.getFotos()!=null) && (publicaciones==null || publicaciones.getFotos()==null || publicaciones.getFotos().size()>position)){
    		  VehiculoFoto foto = publicaciones.getFotos().get(position); 
    		  if (foto!=null){
    			  TextView tvModelo = (TextView)v.findViewById(R.id.txtModelo);
    			  ImageView imgVehiculo = (ImageView)v.findViewById(R.id.imgvwAuto);
    				  
            		  // The model text and image are set only when the layout has a model view;
            		  // the image view is passed to the loader as found.
            		  if (tvModelo!=null){
              			tvModelo.setText(publicacion.getModelo_desc()); 
                	    imageloader.displayImage(publicacion.getURLPreview(foto), imgVehiculo);
              		  }
        		} 
    	  }
          return v;   
       }	  
}

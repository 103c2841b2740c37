/*
 * Pager adapter that inflates one full-screen page per URL and loads its photo asynchronously
 * through the shared ImageLoader. A single progress bar, owned by the caller, is shown and hidden
 * by every page's load events, so it follows the latest event from any page being loaded, not only
 * the visible one. The urls list is read live, so changing it requires notifying the pager.
 */
package com.telbevex.seminuevos.ui.vw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telbevex.seminuevo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Pages of full-screen photos, one per URL. The progress bar shows while a photo loads.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	Activity activity;
	ArrayList<String> urls;
	ProgressBar pbCargando;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> urls, ProgressBar pb) {
		this.activity = activity;
		this.urls = urls;
		this.pbCargando = pb;
	}

	@Override
	public int getCount() {
		// urls must be non-null before the pager first asks for a count.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own View, because instantiateItem returns the inflated view
		// itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false because the view is added to the container explicitly
		// below, before it is returned.
		View v = LayoutInflater.from(activity).inflate(R.layout.a_fullscreen_image, container, false);
		ImageView imgDisplay = (ImageView) v.findViewById(R.id.imgDisplay);

		// A failed load also hides the bar, so a broken URL never leaves the spinner showing.
		ImageLoader.getInstance().displayImage(urls.get(position), imgDisplay, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbCargando.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbCargando.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbCargando.setVisibility(View.GONE);
			}
		});

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view that instantiateItem returned for that position.
		container.removeView((View) object);
	}
}

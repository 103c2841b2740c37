package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (not served by the registries here): a map fragment whose
 * view is an empty FrameLayout (it draws nothing). It owns one GoogleMap: getMapAsync hands it to
 * the callback on the main looper once the fragment's view exists; getMap() answers it directly.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean viewCreated;

	public SupportMapFragment() { }

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		for (OnMapReadyCallback callback : pending) {
			deliver(callback);
		}
		pending.clear();
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (viewCreated) deliver(callback);
		else pending.add(callback);
	}

	/**
	 * Answers the map even before onCreateView; Play services' getMap() gives null until the
	 * fragment's view is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	private void deliver(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}

/*
 * Shows a list of places as blue pin markers on a Google map over a custom tile layer and zooms
 * the camera to fit them. fromNodes copies the places in, and renderTo adds a SimpleMapFragment to
 * the container, which calls onMapReady once its activity exists. updateLocations redraws at once
 * if the map is available, otherwise it marks a reload that onMapReady performs. Tapping a
 * marker's info window opens that node's details screen.
 */
package com.alnenor.droid.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.ViewMap;
import com.alnenor.droid.activity.ViewNodeDetails;
import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.data.TileProviderMapsV2;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class BarzMap implements ViewMap.MapCallback {

	
	/**
	 * Held weakly so this object does not keep the container view alive; it is used to post the
	 * camera animation onto the view's queue.
	 */
	private WeakReference<View> mParent;
	private List<BarzPlace> mNodes = J.newArrayList();
	private SimpleMapFragment mMapFragment;
	/**
	 * Set when updateLocations ran before the map existed, so that onMapReady redraws from the
	 * stored places.
	 */
	private boolean mReloadWhenReady;
	public float mZoom;
	
	private BarzMap() {
		
	}
	
	public static BarzMap fromNodes(List<? extends BarzPlace> nodes) {
		BarzMap bMap = new BarzMap();
		bMap.mNodes.addAll(nodes);
		return bMap;
	}
	
	public BarzMap renderTo(View v, FragmentActivity a) {
		mParent = new WeakReference<View>(v);
		mMapFragment = new SimpleMapFragment();
		mMapFragment.setMapCallback(this);
		FragmentTransaction ft = a.getSupportFragmentManager().beginTransaction();
		// The fragment is placed by the container's view id, and commitAllowingStateLoss lets this
		// run even after the activity has saved its state.
		ft.add(v.getId(), mMapFragment).commitAllowingStateLoss();
		return this;
	}
	
	public GoogleMap getGoogleMap() {
		return mMapFragment != null ? mMapFragment.getMap() : null;
	}
	
	/**
	 * Returns at once, keeping the old places, when renderTo has not run or nodes is null.
	 * Otherwise the places are replaced first, so a later onMapReady can redraw them even if the
	 * map is not ready yet.
	 */
	public void updateLocations(List<? extends BarzPlace> nodes) {
		if (mMapFragment == null || nodes == null) return;
		final GoogleMap map = mMapFragment.getMap();
		mNodes.clear();
		mNodes.addAll(nodes);
		if (map != null) {
			map.clear();
			
			TileProviderMapsV2 prov = new TileProviderMapsV2(mMapFragment.getActivity());

			map.addTileOverlay(new TileOverlayOptions().tileProvider(prov));

			final LatLngBounds.Builder bounds = new LatLngBounds.Builder();


			// Maps each marker back to its place, so the info window click can find the node id to
			// open.
			final Map<Marker, BarzPlace> markerMap = J.newHashMap();
			
			L.p("Maps v2 nodes: %d. ", mNodes.size());
			for (BarzPlace node : mNodes) {
				LatLng latlng = new LatLng(node.getLat(), node.getLon());
				MarkerOptions opts = new MarkerOptions()
									.position(latlng)
									.title(node.getName())
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue));
				Marker m = map.addMarker(opts);
				markerMap.put(m, node);
				bounds.include(latlng);
			}
			map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					BarzPlace node = markerMap.get(marker);
					
					L.p("Maps v2 Clicked Node: %s/%d. ", node.getName(), node.getId());
					
					ViewNodeDetails.Launcher
						.prepare()
						.setNodeId(node.getId())
						.launch(mMapFragment.getActivity());
				}
			});
			
			// Two zooms are scheduled: animateDelayed fits the places with 30dp of padding, and
			// the runnable below, posted on the parent view, fits them with 200 pixels.
			animateDelayed(0);
			
			Runnable animate = new Runnable() {
				@Override
				public void run() {
					try {
						map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
			
			if (mParent != null && mParent.get() != null) {
				mParent.get().post(animate);
			}
		}
		else {
			mReloadWhenReady = true;
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// updateLocations clears mNodes before adding its argument, so passing mNodes itself would
		// leave it empty. With three stored places, they are copied to temp, mNodes is cleared,
		// then refilled with the three.
		if (mReloadWhenReady) {
			List<BarzPlace> temp = J.newArrayList();
			temp.addAll(mNodes);
			updateLocations(temp);
		}
		animateDelayed(0);
	}
	
	public void animateMapZoom() {
		
		// With no places, build throws IllegalStateException, which the catch in the overload
		// below absorbs, so the camera stays where it is.
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (BarzPlace node : mNodes) {
			LatLng latlng = new LatLng(node.getLat(), node.getLon());
			bounds.include(latlng);
		}
		
		animateMapZoom(bounds);
	}
	
	public void animateMapZoom(LatLngBounds.Builder bounds) {
		
		final GoogleMap map = mMapFragment.getMap();
		
		try {
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), A.dipsToPixels(mMapFragment.getActivity(), 30));
			map.animateCamera(cu);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void animateDelayed(int ms) {
		// A Handler made without a looper binds to the calling thread's looper, so this must be
		// called from a thread that has one, such as the main thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateMapZoom();			
			}
		}, ms);
	}
	
	
	public static class SimpleMapFragment extends SupportMapFragment {
		
		private ViewMap.MapCallback callback;
		
		public void setMapCallback(ViewMap.MapCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (callback != null) {
				callback.onMapReady(this.getMap());
			}
		}
	}
	
	public void setZoom(float zoom) {
		mZoom = zoom;
	}
	
	
	
}

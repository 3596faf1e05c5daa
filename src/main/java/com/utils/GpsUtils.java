/*
 * Asks each enabled provider, network and GPS, for updates on the main looper and stops them at
 * the first fix. That fix is reverse geocoded on a new thread, and the BDLocation result, left
 * empty when the lookup fails, is posted back to the listener through Utils.mainHandler.
 */
package com.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.quametor.loadimage.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Takes one position fix from the LocationManager, looks its address and city up with the
 * Geocoder and hands them to the listener on the main thread.
 */
public class GpsUtils implements LocationListener {
	public interface OnLocationListener {
		public void onLocation(BDLocation location);
	}

	LocationManager lm;
	Context context;
	OnLocationListener listener;

	public GpsUtils(Context context, OnLocationListener listener) {
		this.context = context;
		this.listener = listener;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		try {
			// Disabled providers are skipped; with both off no fix arrives and the listener is
			// never called.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (lm.isProviderEnabled(provider)) {
					// Zero time and distance ask for fixes as fast as the provider gives them;
					// only the first is used.
					lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// no location permission: the app goes on without a position
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// Removes this listener from every provider it was registered with.
		lm.removeUpdates(this);
		// Geocoder lookups block, so they run off the main thread.
		new Thread() {
			@Override
			public void run() {
				final BDLocation bd = new BDLocation();
				try {
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0) {
						Address a = list.get(0);
						StringBuilder addr = new StringBuilder();
						// Address lines are joined without separators, from index 0 up to and
						// including the max index.
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							addr.append(a.getAddressLine(i));
						}
						bd.setAddrStr(addr.toString());
						bd.setCity(a.getLocality());
					}
				} catch (Exception e) {
					// A failed lookup still reports, with address and city unset.
					e.printStackTrace();
				}
				Utils.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Posted so the listener runs on the main thread.
						listener.onLocation(bd);
					}
				});
			}
		}.start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

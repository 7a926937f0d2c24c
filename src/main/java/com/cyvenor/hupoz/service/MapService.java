/*
 * Keeps StaticClass.latitude and longitude current. onCreate subscribes one listener to whichever
 * of the network and GPS providers exist on the device. It also seeds the fields at once from the
 * newest last-known fix among them. Later fixes arrive through the listener, throttled by MIN_TIME
 * and MIN_DISTANCE, until onDestroy removes it.
 */
package com.cyvenor.hupoz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import cyvenor.hupoz.StaticClass;

/**
 * 定位服务：用GPS和网络定位不断更新StaticClass.latitude/longitude。
 */
public class MapService extends Service {

	/**
	 * Milliseconds between updates requested from each provider; MIN_DISTANCE is in metres.
	 */
	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 10;

	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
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
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location lastLocation = null;
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			// A provider missing from the device is skipped; one that exists but is switched off
			// is still subscribed.
			if (!locationManager.getAllProviders().contains(provider)) {
				continue;
			}
			locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, locationListener);
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the latest timestamp, e.g. one with getTime 5000 replaces one
			// with 3000.
			if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
				lastLocation = location;
			}
		}
		updateLocation(lastLocation);
	}

	private void updateLocation(Location location) {
		// A null location, as when no provider had a last-known fix, leaves the previous
		// coordinates in place.
		if (location != null) {
			StaticClass.latitude = location.getLatitude();
			StaticClass.longitude = location.getLongitude();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
	}
}

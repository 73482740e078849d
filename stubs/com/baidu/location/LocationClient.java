// Stand-in for the Baidu location SDK and its service (no registry serves it): on start it takes the
// device's last known location from Android's LocationManager, asks Android's Geocoder for its address
// and reports both to the listeners on the main thread. No location known: nothing is reported.
// After stop() nothing is reported, also not a result still on its way.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Only isNeedAddress is read from the option, and each start() reports at most once, while the
	 * Baidu SDK keeps reporting when a scan span is set.
	 */
	public void start() {
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getProviders(false)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last == null) {
			return;
		}
		final Location location = last;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation bdLocation = locate(location);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : listeners) {
							listener.onReceiveLocation(bdLocation);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate(Location location) {
		Address address = new Address();
		String describe = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					android.location.Address a = found.get(0);
					address.address = a.getAddressLine(0);
					address.country = a.getCountryName();
					address.province = a.getAdminArea();
					address.city = a.getLocality();
					address.cityCode = a.getPostalCode();
					address.district = a.getSubLocality();
					address.street = a.getThoroughfare();
					address.streetNumber = a.getSubThoroughfare();
					describe = a.getFeatureName();
				}
			} catch (IOException e) {
				// no address for this location
			}
		}
		return new BDLocation(address, describe);
	}
}

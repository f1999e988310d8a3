/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 *
 * There is no positioning here: the position comes from these system properties, read at start():
 *   baidu.location.city  the city name (e.g. 万安县)
 *   baidu.location.lat   the latitude, a decimal number (e.g. 26.46)
 *   baidu.location.lng   the longitude, a decimal number (e.g. 114.79)
 * If any of them is set, start() reports one BDLocation to every registered listener, delivered on
 * the main thread (posted, as the SDK's callbacks arrive later); a property left unset reads as a
 * null city or a 0 coordinate. If none is set, nothing is reported. stop() drops a report not yet
 * delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROP_CITY = "baidu.location.city";
	public static final String PROP_LAT = "baidu.location.lat";
	public static final String PROP_LNG = "baidu.location.lng";

	private Context context;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable report;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String city = System.getProperty(PROP_CITY);
		String lat = System.getProperty(PROP_LAT);
		String lng = System.getProperty(PROP_LNG);
		if (city == null && lat == null && lng == null) {
			return;
		}
		final BDLocation location = new BDLocation(city,
				lat == null ? 0 : Double.parseDouble(lat),
				lng == null ? 0 : Double.parseDouble(lng));
		stop();
		report = new Runnable() {
			@Override
			public void run() {
				report = null;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		};
		mainHandler.post(report);
	}

	public void stop() {
		if (report != null) {
			mainHandler.removeCallbacks(report);
			report = null;
		}
	}
}

/*
 * When run as a service, tracks the device position and writes each fix into static fields. An
 * instance made with new copies those statics once in its constructor and does not follow later
 * fixes. The address getters reverse-geocode that instance's copied coordinates, and each getter
 * makes its own Geocoder lookup.
 */
package com.app.wjbaat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * The running service follows the phone's position; a tracker made with new reads the fix that the service holds.
 */
public class ServiceGPSTracker extends Service implements LocationListener
{
	/**
	 * Set when either provider is found enabled at start or is switched on later; nothing in this
	 * class sets it back to false.
	 */
	static boolean sIsGPSTrackingEnabled = false;
	static double sLatitude = 0.0;
	static double sLongitude = 0.0;

	// 0.0 means no fix yet.
	public double latitude;
	public double longitude;

	public ServiceGPSTracker()
	{
		latitude = sLatitude;
		longitude = sLongitude;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS and network are tried in turn, and both may end up registered; a SecurityException
		// for one provider only skips that provider.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				if (locationManager.isProviderEnabled(provider))
				{
					sIsGPSTrackingEnabled = true;
					// Updates come at most every 10000 ms and 10 m of movement, on the main
					// looper; the last known fix fills the statics straight away.
					locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null)
					{
						onLocationChanged(location);
					}
				}
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public boolean getIsGPSTrackingEnabled()
	{
		return sIsGPSTrackingEnabled;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		sLatitude = location.getLatitude();
		sLongitude = location.getLongitude();
		latitude = sLatitude;
		longitude = sLongitude;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		sIsGPSTrackingEnabled = true;
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	Address getAddress(Context context)
	{
		try
		{
			// getFromLocation blocks until the geocoder answers and is asked for at most one
			// result; any failure, such as no network, ends in null.
			List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0)
			{
				return addresses.get(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getCountryName(Context context)
	{
		Address address = getAddress(context);
		return address == null ? null : address.getCountryName();
	}

	public String getLocality(Context context)
	{
		Address address = getAddress(context);
		return address == null ? null : address.getLocality();
	}

	public String getPostalCode(Context context)
	{
		Address address = getAddress(context);
		return address == null ? null : address.getPostalCode();
	}

	public String getAddressLine(Context context)
	{
		Address address = getAddress(context);
		return address == null ? null : address.getAddressLine(0);
	}
}

// Stand-in for the device's Google Play services, which cannot be had here.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}

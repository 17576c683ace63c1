// Stand-in for the device's Google Play services (cloud messaging), which cannot be had here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	private final SharedPreferences preferences;

	private GoogleCloudMessaging(Context context)
	{
		preferences = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	/** The registration id of this app install; the same id on every call. */
	public String register(String... senderIds) throws IOException
	{
		if (senderIds == null || senderIds.length == 0)
		{
			throw new IOException("MISSING_SENDER");
		}
		String id = preferences.getString("registration_id", null);
		if (id == null)
		{
			// The id is made locally here, while the real register() asks Google's servers for
			// one.
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}

/*
 * Fills ImageViews with remote images. DisplayImage notes which URL each view last asked for and
 * checks a process-wide cache. On a miss it shows a placeholder and downloads on a new thread. It
 * then caches the result and sets it from the main thread.
 */
package com.app.wjbaat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from the server: a placeholder at once, the picture when it has been fetched, kept in memory.
 */
public class ImageLoader
{
	/**
	 * Static and never trimmed, so every loader shares each decoded bitmap for the life of the
	 * process.
	 */
	static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded view drop out; the value is the URL most recently requested for
	 * that view.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Handler handler = new Handler(Looper.getMainLooper());
	Context context;

	public ImageLoader(Context context)
	{
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.title_bg);
		new Thread()
		{
			public void run()
			{
				final Bitmap loaded = getBitmap(url);
				// A failed or undecodable download gives null, so nothing is cached and the
				// placeholder stays; the next call for that URL tries again.
				if (loaded == null)
				{
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable()
				{
					public void run()
					{
						// A row that was reused for another image keeps that one.
						if (url.equals(imageViews.get(imageView)))
						{
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		}.start();
	}

	Bitmap getBitmap(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Settings.RequestTimeOut);
			connection.setReadTimeout(Settings.RequestTimeOut);
			InputStream is = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

package com.solrirel.think.network.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Loads pictures from URLs into ImageViews in the background, keeping them in memory and in the cache folder
public class ImageLoader
{
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context)
	{
		cacheDir = context.getCacheDir();
	}

	// The picture is shown once loaded, if the view still shows that url; on failure the view keeps what it shows
	public void DisplayImage(final String url, final ImageView imageView)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap loaded = getBitmap(url);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url)
	{
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try
		{
			if (!file.exists())
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		catch (Exception e)
		{
			file.delete();
			return null;
		}
	}
}

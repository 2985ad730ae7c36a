/*
 * Fetches the current weather condition for the stored location on a background thread, saves it
 * through Setting, then stops itself. onStart runs at most one fetch per service instance,
 * stopSelf is posted back to the main thread through mHandler, and onDestroy drops every wake-lock
 * count taken by RefreshReceiver.
 */
package com.bellebex.layer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RefreshService extends Service
{
	
	private Handler mHandler=new Handler();
	private Setting setter;
	private boolean isrunning;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		setter=new Setting(getApplicationContext());
		isrunning = false;
	}

	
	@Override
	public void onStart(Intent intent,int startId)
	{
		super.onStart(intent, startId);
		// isrunning is only reset in onCreate, so later starts of the same instance do nothing
		// until it is destroyed.
		if(!isrunning)
		{
			isrunning = true;
			// getLocation returns the text "null" when no location is stored.
			if(!setter.isAutoWeather() || setter.getLocation().equals("null"))
			{
				stopSelf();
			}
			else
			{
				//asynchronous
				Thread thread=new Thread(new Runnable()
				{
	
					@Override
					public void run()
					{
						String weather=getweather(setter.getLocation());
						// getweather returns "error" on any failure or missing data, so only a
						// parsed condition is saved.
						if(!weather.contains("error"))
						{
							setter.setAutoIndex(weather);
							Log.i("layer","weather saved as "+weather);
							// stopSelf is posted to the handler created with the service rather
							// than called from the worker thread.
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									stopSelf();
								}
							});
						}
						else
						{
							Log.i("layer","get weather has error");
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									stopSelf();
								}
							});
						}
					}
				});
				thread.start();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		RefreshLock.forceRelease();
		super.onDestroy();
	}
	
	
	private String getweather(String location)
	{

		String weatherString = "error";
		try
		{
			String queryString = "http://www.google.com/ig/api?weather="
					+ location;
			// this will make sure no space with the result
			queryString = queryString.replace(" ", "%20");

			URL url = new URL(queryString);

			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			// never load external entities from the downloaded document
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Any external entity resolves to empty input, so parsing never fetches it.
					return new InputSource(new StringReader(""));
				}
			});

			GoogleWeatherHandler gwh = new GoogleWeatherHandler();

			xr.setContentHandler(gwh);

			InputStream in = url.openStream();
			try
			{
				xr.parse(new InputSource(in));
			}
			finally
			{
				// The stream is closed even when parsing throws.
				in.close();
			}

			WeatherSet ws = gwh.getWeatherSet();

			if (ws.getValid())
			{
				WeatherCurrentCondition wcc = ws
						.getWeatherCurrentCondition();
				// A condition is taken only from a valid set that has a current condition;
				// otherwise "error" stays.
				if (wcc != null)
				{
					weatherString = wcc.getCondition();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("layer","error in google weather api",e);
		}
		return weatherString;
	}
	
	
}

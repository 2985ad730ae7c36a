/*
 * Wraps the default shared preferences with typed getters and setters for transparency, layer
 * choice, refresh timing and the auto-weather result. Auto mode reads a cached index; when
 * getAutoIndex finds it stale it starts RefreshService, which later calls setAutoIndex(String) to
 * map condition text to an index, stamp the time and, if the index changed, start TaskbarService.
 * Each write commits synchronously.
 */
package com.bellebex.layer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class Setting
{
	public final static boolean isDebug = false;

	public final static boolean isPro = false;
	
	public static final int version=4;
	
	public static String pkg = "com.bellebex.layer";
	
	private SharedPreferences preferences;
	private Context mContext;
	public Setting(Context context)
	{
		mContext=context;
		preferences=PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public double getAlpha() 
	{
		// Manual indexes 2 and 6 lower alpha by a further 0.1, e.g. level "h" with index 2 gives
		// 0.9-0.25-0.1 = 0.55.
		double cor_sun=getManIndex()==2? 0.1 : (getManIndex()==6?0.1:0);
		
		return preferences.getString("translevel", "l").equals("m") ? 0.9-0.1-cor_sun: (preferences.getString("translevel", "l").equals("h")?
				
				0.9-0.25-cor_sun:0.9-cor_sun
				);
	}
	
	public WeatherType getWeatherType()
	{
		return isAutoWeather()?getAutoWeatherType():getManWeatherType();
	}
	
	public boolean isFirst()
	{
		// The first call stores the key and returns true; every later call returns false.
		if(preferences.contains("first"))
			return false;
		else
		{
			Editor editor=preferences.edit();
			editor.putBoolean("first", true);
			editor.commit();
			return true;
		}
		
	}
	
	public boolean isNewVersion()
	{
		boolean result=false;
    	// Without a stored version key nothing is written and the result stays false, on this and
    	// later calls.
    	if(preferences.contains("version"))
    	{
    		result=(preferences.getInt("version",0)<version);
    		Editor editor=preferences.edit();
    		editor.putInt("version", version);
    		editor.commit();
    	}
    	return result;
	}
	
	public boolean isStartBoot()
	{
		return preferences.getBoolean("boot", true);
	}
	
	
	
	
	public void setLocation(String loc)
	{
		Editor editor=preferences.edit();
		editor.putString("s_location", loc);
		editor.commit();
		//call refresh
		Log.i("layer","location is set, call refresh service");
		// Saving a location triggers a weather refresh straight away.
		mContext.startService(new Intent(mContext,RefreshService.class));
		
	}
	
	public String getLocation()
	{
		return preferences.getString("s_location", "null");
	}
	
	
	public WeatherType getManWeatherType()
	{
		WeatherType type;
		switch(getManIndex())
		{
		case 0:
			type=WeatherType.NONE;
			break;
		case 1:
			type=WeatherType.ARAIN;
			break;
		case 2:
			type=WeatherType.ASUNNY;
			break;
		case 3:
			type=WeatherType.ACLOUDY;
			break;
		case 4:
			type=WeatherType.ASNOW;
			break;
		case 5:
			type=WeatherType.ATHUNDER;
			break;
		case 6:
			type=WeatherType.RAIN;
			break;
		case 7:
			type=WeatherType.SUNNY;
			break;
		case 8:
			type=WeatherType.CLOUDY;
			break;
		case 9:
			type=WeatherType.SNOW;
			break;
		case 10:
			type=WeatherType.THUNDER;
			break;
		case 11:
			type=WeatherType.SHOWER;
			break;
		case 12:
			type=WeatherType.FOG;
			break;
		default:
			type=WeatherType.NONE;
			break;
		}
		return type;
	}
	
	public int getManIndex()
	{
		return preferences.getInt("man_layer_index", 0);
	}
	
	public void setManIndex(int index)
	{
		Editor editor=preferences.edit();
    	editor.putInt("man_layer_index", index);
    	editor.commit();
	}
	
	public int getInterval()
	{
		// Levels l, h and other give 1, 4 and 2, compared against quarter-hours in getAutoIndex: a
		// cached index stays fresh for 15, 60 or 30 minutes.
		return preferences.getString("interval", "m").equals("l")?1:(preferences.getString("interval", "m").equals("h")?4:2);
	}
	
	public int getLastIntervalInMin()
	{
		long last=preferences.getLong("auto_layer_time",0);
		if(last==0)
			return 999;
		// Whole minutes since the last auto update, capped at 999 and also 999 when none was
		// saved.
		long diff=(System.currentTimeMillis()-last)/ (1000*60);
		return diff>998?999:(int)diff;
	}
	
	public int getLastInterval()
	{
		long last=preferences.getLong("auto_layer_time",0);
		if(last==0)
			return 1000;
		// Whole quarter-hours since the last update, e.g. 40 minutes gives 2; 135 minutes or more,
		// or no update, gives 1000 so the index always counts as stale.
		long diff=(System.currentTimeMillis()-last)/ (1000*60*15);
		return diff>8?1000:(int)diff;
	}
	
	public WeatherType getAutoWeatherType()
	{
		WeatherType type;
        Calendar cal=Calendar.getInstance();
        // Only 19:00 to 23:59 count as night, when sunny shows no layer.
        boolean isnight=cal.get(Calendar.HOUR_OF_DAY)>=19;
		switch(getAutoIndex())
		{
		case 0:
			type=WeatherType.NONE;
			break;
		case 1:
			type=WeatherType.RAIN;
			break;
		case 2:
			type=WeatherType.CLOUDY;
			break;
		case 3:
			type=isnight?WeatherType.NONE:WeatherType.SUNNY;
			break;
		case 4:
			type=WeatherType.SNOW;
			break;
		case 5:
			type=WeatherType.SHOWER;
			break;
		case 6:
			type=WeatherType.THUNDER;
			break;
		case 7:
			type=WeatherType.FOG;
			break;
		default:
			type=WeatherType.NONE;
			break;
		}
		return type;
	}
	
	synchronized public int getAutoIndex()
	{
		// A fresh index is returned from preferences; a stale one starts a refresh and returns 0
		// meanwhile.
		if(getLastInterval()<getInterval())
			return preferences.getInt("auto_layer_index", 0);
		Log.i("layer", "auto-index is out of date,last interval="+getLastInterval()+" call refresh service");
		mContext.startService(new Intent(mContext,RefreshService.class));
		return 0;
	}
	
	synchronized private void setAutoIndex(int index)
	{
		// Compared before writing so the taskbar is only restarted on a real change.
		boolean shouldupdate = (preferences.getInt("auto_layer_index", 0) !=index);
		Editor editor=preferences.edit();
    	editor.putInt("auto_layer_index", index);
    	// The time is stamped even when the index is unchanged, which keeps the cache fresh.
    	editor.putLong("auto_layer_time", System.currentTimeMillis());
    	editor.commit();
    	if(shouldupdate)
    	{
    		Log.i("layer","auto-index is updated, now call taskbar to update as well");
    		mContext.startService(new Intent(mContext,TaskbarService.class).putExtra("update", true));
    	}
	}
	
	synchronized public void setAutoIndex(String cond)
	{
		saveWeatherString(cond);
		cond=cond.toLowerCase();
		// The first matching branch wins, e.g. "Chance of Rain" gives 1, "Thunderstorm" gives 6,
		// "Rain Showers" gives 1 before shower is checked; fog, mist, dust and overcast must match
		// exactly.
		if(cond.contains("rain")) //rain
		{
			setAutoIndex(1);
		}
		else if(cond.contains("cloudy")) //cloudy
		{
			setAutoIndex(2);
		}
		else if(cond.contains("sunny")) //sunny
		{
			setAutoIndex(3);
		}
		else if(cond.contains("thunder") || cond.contains("storm")) //thunder
		{
			setAutoIndex(6);
		}
		else if(cond.contains("snow"))//snow
		{
			setAutoIndex(4);
		}
		else if(cond.contains("shower"))//shower
		{
			setAutoIndex(5);
		}
		else if(cond.equals("fog") || cond.equals("mist") || cond.equals("dust"))//fog
		{
			setAutoIndex(7);
		}
		else if(cond.equals("overcast"))
		{
			setAutoIndex(2);
		}
		else
		{
			setAutoIndex(0);
		}
		
	}
	
	private void saveWeatherString(String w)
	{
		Editor editor = preferences.edit();
		editor.putString("weatherstring", w);
		editor.commit();
	}
	
	private String getWeatherString()
	{
		return preferences.getString("weatherstring", "");
	}
	
	public boolean isAutoWeather()
	{
		// Auto weather needs both the flag and a stored location.
		return (preferences.getBoolean("autoweather",false) && !getLocation().equals("null"));
	}
	
	public void setAutoWeather(boolean auto)
	{
		Editor editor = preferences.edit();
		editor.putBoolean("autoweather", auto);
		editor.commit();
	}
	
	
	public boolean isAutoHiding()
	{
		preferences.getBoolean("autohide", false);
		return false;
	}
	
	public String getStatusText()
	{
		return getWeatherString() + " updated " + getLastIntervalInMin() + " mins ago";
	}
	public int getSmooth()
	{
		return preferences.getBoolean("lowcpu", false)?1:0;
	}
	public int getAniDelayMin()
	{
		// Levels l, h and other give 5, 20 and 10 minutes.
		return preferences.getString("interval", "m").equals("l")?5:(preferences.getString("interval", "m").equals("h")?20:10);
	}
}

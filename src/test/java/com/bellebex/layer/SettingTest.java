/*
 * Checks how Setting turns stored preference strings into display values, using the Robolectric
 * application's default SharedPreferences that Setting also reads. The tests write preferences
 * directly and then call getters on the same Setting, so each check depends on the values
 * committed just before it. Three areas are covered: alpha, interval and animation life per level;
 * condition words mapped to an automatic weather index and type, with a layer update only on
 * change; and an automatic index that reads as none once it has aged past half an hour.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Setting setter = new Setting(app);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void alphaIntervalAndAnimationLifeFollowTheirLevels() {
		// Row i of each array holds the expected results for level i. "x" is not one of l, m or h:
		// its alpha of 0.9 matches "l", while its interval of 2 and life of 10 match "m".
		String[] levels = { "l", "m", "h", "x" };
		double[] alphas = { 0.9, 0.8, 0.65, 0.9 };
		int[] intervals = { 1, 2, 4, 2 };
		int[] lives = { 5, 10, 20, 10 };
		for (int i = 0; i < levels.length; i++) {
			// Both keys get the same level string in one commit, so each row checks alpha,
			// interval and life together.
			prefs.edit().putString("translevel", levels[i]).putString("interval", levels[i]).commit();
			assertEquals(alphas[i], setter.getAlpha(), 1e-9);
			assertEquals(intervals[i], setter.getInterval());
			assertEquals(lives[i], setter.getAniDelayMin());
		}
		// At "h" the alpha is 0.65; manual index 2 lowers it by 0.1 to 0.55.
		prefs.edit().putString("translevel", "h").commit();
		setter.setManIndex(2);
		assertEquals(0.55, setter.getAlpha(), 1e-9);
		// An index past the twelve weather layers reads as WeatherType.NONE.
		setter.setManIndex(13);
		assertEquals(WeatherType.NONE, setter.getWeatherType());
	}

	@Test
	public void conditionWordsMapToAutoIndexAndOnlyAChangeUpdatesTheLayer() {
		setter.setLocation("Boston");
		setter.setAutoWeather(true);
		String[] conditions = { "Light rain", "Rain and Snow", "Partly Cloudy", "Mostly Sunny", "Thunderstorm", "Snow Showers",
				"Showers", "Fog", "Mist", "Dust", "Overcast", "Light Fog", "Haze" };
		// Similar words split apart here: "Fog" gives 7 while "Light Fog" gives 0, and "Overcast"
		// gives 2, the same as "Partly Cloudy".
		int[] indices = { 1, 1, 2, 3, 6, 4, 5, 7, 7, 7, 2, 0, 0 };
		// A null entry leaves that row's weather type unchecked.
		WeatherType[] types = { WeatherType.RAIN, WeatherType.RAIN, WeatherType.CLOUDY, null, WeatherType.THUNDER, WeatherType.SNOW,
				WeatherType.SHOWER, WeatherType.FOG, WeatherType.FOG, WeatherType.FOG, WeatherType.CLOUDY, WeatherType.NONE,
				WeatherType.NONE };
		for (int i = 0; i < conditions.length; i++) {
			// Clearing first lets nextService see only what this row's setAutoIndex started.
			shadowOf(app).clearStartedServices();
			setter.setAutoIndex(conditions[i]);
			assertEquals(conditions[i], indices[i], setter.getAutoIndex());
			if (types[i] != null) {
				assertEquals(conditions[i], types[i], setter.getWeatherType());
			}
			Intent update = Host.nextService();
			// "Rain and Snow" keeps index 1 after "Light rain", so no service starts. "Partly
			// Cloudy" moves the index to 2, so a service intent carrying "update" is expected.
			if (i > 0 && indices[i] == indices[i - 1]) {
				assertNull(conditions[i], update);
			} else {
				assertTrue(conditions[i], update.hasExtra("update"));
			}
		}
	}

	@Test
	public void staleAutoIndexReadsNoneAndCallsRefresh() {
		setter.setLocation("Boston");
		setter.setAutoWeather(true);
		setter.setAutoIndex("Light rain");
		// The two timestamps, 29 and 31 minutes back, place the staleness limit between them. The
		// fresh one keeps index 1; the stale one reads 0, starts RefreshService and ends the
		// status text with the age in minutes.
		long minute = 60 * 1000L;
		prefs.edit().putLong("auto_layer_time", System.currentTimeMillis() - 29 * minute).commit();
		assertEquals(1, setter.getAutoIndex());
		shadowOf(app).clearStartedServices();
		prefs.edit().putLong("auto_layer_time", System.currentTimeMillis() - 31 * minute).commit();
		assertEquals(0, setter.getAutoIndex());
		assertEquals(RefreshService.class.getName(), Host.nextService().getComponent().getClassName());
		assertTrue(setter.getStatusText().endsWith(" updated 31 mins ago"));
	}
}

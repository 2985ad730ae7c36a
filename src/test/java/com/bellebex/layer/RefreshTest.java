/*
 * Checks the auto-weather cycle: TaskbarService schedules a repeating alarm, and the alarm takes a
 * wake lock and starts RefreshService, which looks the stored place up on the local weather
 * server, stores the weather and asks the layer to update. A failed lookup stores nothing, and
 * turning auto weather off cancels the alarm.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Setting setter = new Setting(app);
	private final AlarmManager am = app.getSystemService(AlarmManager.class);

	@Test
	public void alarmRefreshStoresWeatherAndLayerFollowsIt() throws Exception {
		HttpServer server = Host.weather("New York|Light rain|48");
		try {
			setter.setLocation("New York");
			setter.setAutoWeather(true);
			ServiceController<TaskbarService> taskbar = Robolectric.buildService(TaskbarService.class).create();
			// With a location set and auto weather on, creating TaskbarService is enough to
			// schedule the alarm.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// RTC_WAKEUP wakes the device; the interval is 30 × 60 × 1000 = 1,800,000 ms, thirty
			// minutes.
			assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());

			// Earlier starts are cleared so the next recorded start is the alarm's.
			shadowOf(app).clearStartedServices();
			shadowOf(am).fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			Intent refresh = Host.nextService();
			assertEquals(RefreshService.class.getName(), refresh.getComponent().getClassName());

			ServiceController<RefreshService> service = Robolectric.buildService(RefreshService.class, refresh).create().startCommand(0, 1);
			Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
			// The wake lock held since the alarm is released once RefreshService is destroyed.
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			// The server's "Light rain" for New York is expected to map to RAIN.
			assertEquals(WeatherType.RAIN, setter.getWeatherType());

			Intent update = Host.nextService();
			assertTrue(update.hasExtra("update"));
			taskbar.withIntent(update).startCommand(0, 2);
			ImageView layer = (ImageView) Host.overlays().get(0);
			// The layer then shows rainstatic_black.
			assertEquals(R.drawable.rainstatic_black, shadowOf(layer.getDrawable()).getCreatedFromResId());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedLookupStoresNothingAndAutoWeatherOffCancelsAlarm() throws Exception {
		HttpServer server = Host.weather("Boston|Snow|20");
		try {
			setter.setLocation("Atlantis");
			setter.setAutoWeather(true);
			ServiceController<RefreshService> service = Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
			Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			// Atlantis is not among the server's places, so no auto_layer_time value is written.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("auto_layer_time"));

			ServiceController<TaskbarService> taskbar = Robolectric.buildService(TaskbarService.class).create();
			assertNotNull(shadowOf(am).peekNextScheduledAlarm());
			setter.setAutoWeather(false);
			taskbar.withIntent(new Intent().putExtra("update", true)).startCommand(0, 1);
			// The alarm stays until an update start finds auto weather off and cancels it.
			assertNull(shadowOf(am).peekNextScheduledAlarm());
		} finally {
			server.stop(0);
		}
	}
}

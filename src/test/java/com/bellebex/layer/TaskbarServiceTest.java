/*
 * Runs TaskbarService under a Robolectric ServiceController and watches the overlay views that
 * Host.overlays reports. The first test walks manual indices 1 to 12 through "update" intents,
 * checking the view class or drawable and the window alpha for each. It then checks screen-off and
 * screen-on broadcasts, "hide" and "show" intents, a restart with a null intent, and destroy. The
 * second test draws animated layers into bitmaps to see that their frames change and then freeze
 * once the animation life ends.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TaskbarServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Setting setter = new Setting(app);

	/**
	 * ANIMATED is indexed by index - 1 for indices 1 to 5, and STILL by index - 6 for indices 6 to
	 * 12.
	 */
	private static final Class<?>[] ANIMATED = { RainView.class, SunView.class, CloudView.class, SnowView.class, ThunderView.class };
	private static final int[] STILL = { R.drawable.rainstatic_black, R.drawable.sun, R.drawable.cloud_static, R.drawable.snow_black2,
			R.drawable.thunder_black, R.drawable.rain2_black, R.drawable.fog_black };

	/**
	 * Fails unless exactly one overlay is present, so a duplicate or missing layer is caught at
	 * every check.
	 */
	private View layer() {
		List<View> layers = Host.overlays();
		assertEquals(1, layers.size());
		return layers.get(0);
	}

	@Test
	public void layerShowsEachWeatherTypeAndFollowsScreenHideShowAndDestroy() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("translevel", "m").commit();
		ServiceController<TaskbarService> service = Robolectric.buildService(TaskbarService.class).create();
		assertTrue(Host.overlays().isEmpty());
		for (int index = 1; index <= 12; index++) {
			setter.setManIndex(index);
			// Each command gets its own start id, matching the loop index.
			service.withIntent(new Intent().putExtra("update", true)).startCommand(0, index);
			View layer = layer();
			if (index <= 5) {
				assertEquals(ANIMATED[index - 1], layer.getClass());
			} else {
				// Still layers are checked by the resource id their drawable was created from.
				assertEquals(STILL[index - 6], shadowOf(((ImageView) layer).getDrawable()).getCreatedFromResId());
			}
			// "m" gives 0.8, lowered by 0.1 for indices 2 and 6
			float alpha = index == 2 || index == 6 ? 0.7f : 0.8f;
			assertEquals(alpha, ((WindowManager.LayoutParams) layer.getLayoutParams()).alpha, 0.001f);
		}

		// Broadcasts are delivered on the main looper, so it is idled before the overlay list is
		// checked.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.overlays().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		layer();
		// The hide and show intents take effect within startCommand, with no looper idle needed.
		service.withIntent(new Intent().putExtra("hide", true)).startCommand(0, 13);
		assertTrue(Host.overlays().isEmpty());
		service.withIntent(new Intent().putExtra("show", true)).startCommand(0, 14);
		layer();
		// a sticky restart hands in no intent
		service.get().onStartCommand(null, Service.START_FLAG_RETRY, 15);
		layer();

		// Destroy must remove the overlay, unregister the screen receiver and stop MService.
		service.destroy();
		assertTrue(Host.overlays().isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
		assertEquals(MService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void animatedLayersDrawChangingFramesUntilTheirLifeEnds() {
		// "l" gives an interval of 1 and an animation life of 5.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("interval", "l").commit();
		ServiceController<TaskbarService> service = Robolectric.buildService(TaskbarService.class).create();
		for (int index = 1; index <= 5; index++) {
			setter.setManIndex(index);
			service.withIntent(new Intent().putExtra("update", true)).startCommand(0, index);
			// Idling lets the newly added view attach before it is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			View layer = layer();
			assertTrue(layer.isAttachedToWindow());
			Bitmap first = frame(layer);
			boolean changed = false;
			// The frame has up to 20 steps of 400 ms, 8 seconds in all, to differ from the first
			// one.
			for (int i = 0; i < 20 && !changed; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				changed = !frame(layer).sameAs(first);
			}
			assertTrue(layer.getClass().getSimpleName(), changed);
			// "l" gives a life of 5 minutes, after which the frames stay still
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			first = frame(layer);
			// After the life ends, every later frame over another 8 seconds must match the one
			// captured first.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				assertTrue(layer.getClass().getSimpleName(), frame(layer).sameAs(first));
			}
		}
	}

	/**
	 * A fresh bitmap for each draw lets sameAs compare pixel content between two separate frames.
	 */
	private static Bitmap frame(View layer) {
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(bitmap));
		return bitmap;
	}
}

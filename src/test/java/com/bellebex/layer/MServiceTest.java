/*
 * Runs MService against a faked task list: a listed app in front sends TaskbarService "hide", any
 * other sends "show", an unchanged front app sends nothing, an update judges the front app again,
 * and destroy stops the checks.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Advancing the clock a second lets the watcher's once-a-second check run against the new
		// task.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The extra of the next start that the watcher sent TaskbarService. */
	private static void assertSent(String extra) {
		Intent sent = Host.nextService();
		assertEquals(TaskbarService.class.getName(), sent.getComponent().getClassName());
		assertTrue(sent.hasExtra(extra));
	}

	@Test
	public void hidesLayerWhileListedAppIsInFrontAndReloadsListOnUpdate() {
		// Stored before create, since the service reads the list only in onCreate and on an
		// "update" start.
		new DBHelper(app).add("com.example.mail");
		ServiceController<MService> watcher = Robolectric.buildService(MService.class).create();
		front("com.example.mail");
		assertSent("hide");
		front("com.example.maps");
		assertSent("show");
		front("com.example.maps");
		// Only a change of front package sends a start.
		assertNull(Host.nextService());

		new DBHelper(app).add("com.example.maps");
		watcher.withIntent(new Intent().putExtra("update", true)).startCommand(0, 1);
		// The update clears the remembered front app, so maps, now listed, is judged again.
		front("com.example.maps");
		assertSent("hide");

		watcher.destroy();
		// After destroy no checks are scheduled, so nothing is sent.
		front("com.example.mail");
		assertNull(Host.nextService());
	}
}

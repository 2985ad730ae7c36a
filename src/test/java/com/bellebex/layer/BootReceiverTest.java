/*
 * Sends the boot broadcast twice and checks that it starts TaskbarService only while the "boot"
 * preference is on, which it is by default.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootStartsLayerOnlyWhileBootSettingIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts reach the receiver only when the main looper runs, so it is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TaskbarService.class.getName(), Host.nextService().getComponent().getClassName());

		// Writing the preference directly, with commit so it is stored at once, turns the setting
		// off for the second broadcast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("boot", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Host.nextService());
	}
}

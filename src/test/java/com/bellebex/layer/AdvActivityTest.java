/*
 * Drives the "adv" settings tab as Main opens it and checks its preferences: help and Pro dialogs,
 * the transparency level, the layer update on leaving, and a location dialog that looks places up
 * over HTTP. Lookups reach the server that Host.weather starts, through the JVM's proxy settings,
 * and their results arrive later, so the test polls with Host.waitFor. Robolectric gives each test
 * fresh preferences, so the defaults asserted here hold at its start.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Setting setter = new Setting(app);

	/** Opens the "adv" tab from the intent that Main gives it. */
	private ActivityController<AdvActivity> openTab() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("adv")).getContentAsIntent();
		ActivityController<AdvActivity> adv = Robolectric.buildActivity(AdvActivity.class, tab).setup();
		// Starts made while Main and the tab open, such as Main's own TaskbarService start, are
		// dropped so Host.nextService sees only what the test's steps cause.
		shadowOf(app).clearStartedServices();
		return adv;
	}

	private static AlertDialog click(AdvActivity adv, String key) {
		adv.findPreference(key).performClick(adv.getPreferenceScreen());
		// Returns the latest dialog Robolectric recorded; a click that shows none would return an
		// earlier one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsScreenOpensHelpAndProDialogsAndUpdatesLayerOnLeave() {
		ActivityController<AdvActivity> controller = openTab();
		AdvActivity adv = controller.get();
		for (String key : new String[] { "help", "location", "translevel", "interval", "lowcpu", "boot", "autohide", "autohide_select" }) {
			assertNotNull(key, adv.findPreference(key));
		}
		assertTrue(setter.isStartBoot());
		((ListPreference) adv.findPreference("translevel")).setValue("h");
		// Choosing the "h" entry of translevel is expected to yield an alpha of 0.65.
		assertEquals(0.65, setter.getAlpha(), 1e-9);

		AlertDialog help = click(adv, "help");
		assertEquals(app.getString(R.string.help), shadowOf(help).getTitle());
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) shadowOf(help).getView()).getLastLoadedUrl());

		AlertDialog pro = click(adv, "autohide");
		assertEquals(app.getString(R.string.main_dialog_full), shadowOf(pro).getTitle());
		// Without Pro, autohide shows the full-version dialog, and both the box and the stored
		// setting stay off.
		assertFalse(((CheckBoxPreference) adv.findPreference("autohide")).isChecked());
		assertFalse(setter.isAutoHiding());
		pro.dismiss();
		assertEquals(app.getString(R.string.main_dialog_full), shadowOf(click(adv, "autohide_select")).getTitle());

		// Leaving the screen sends TaskbarService the "update" extra.
		controller.pause();
		Intent update = Host.nextService();
		assertEquals(TaskbarService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.hasExtra("update"));
	}

	@Test
	public void locationLookupShowsWeatherOrErrorAndOnlySaveStoresLastVerifiedPlace() throws Exception {
		HttpServer server = Host.weather("New York|Partly Cloudy|61", "Boston|Light rain|48");
		try {
			AdvActivity adv = openTab().get();
			AlertDialog dialog = click(adv, "location");
			EditText edit = dialog.findViewById(R.id.locationdialog_edit);
			Button lookup = dialog.findViewById(R.id.locationdialog_button);
			TextView status = dialog.findViewById(R.id.locationdialog_status);
			lookup.performClick();
			// An empty field gets the locaionempty text.
			assertEquals(app.getString(R.string.locaionempty), status.getText().toString());

			edit.setText("New York");
			lookup.performClick();
			// The status joins the condition and the Fahrenheit temperature from the server's line
			// for the place.
			Host.waitFor(() -> status.getText().toString().equals("Partly Cloudy  61Degree"));
			edit.setText("Atlantis");
			lookup.performClick();
			Host.waitFor(() -> status.getText().toString().equals(app.getString(R.string.locaionerror)));
			// Atlantis is not among the server's places; saving after its failed lookup keeps New
			// York, the last verified place, and starts RefreshService.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("New York", setter.getLocation());
			assertEquals(RefreshService.class.getName(), Host.nextService().getComponent().getClassName());

			// A second click returns the same dialog object, so its views are reused.
			assertTrue(click(adv, "location") == dialog);
			edit.setText("Boston");
			lookup.performClick();
			Host.waitFor(() -> status.getText().toString().equals("Light rain  48Degree"));
			// Cancel drops Boston even though it was verified.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("New York", setter.getLocation());
		} finally {
			server.stop(0);
		}
	}
}

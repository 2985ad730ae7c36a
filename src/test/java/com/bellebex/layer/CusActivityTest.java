/*
 * Drives the "cus" tab: a grid of 14 cells where a click saves the chosen layer, moves the
 * highlight and restarts the layer, a last cell that offers more from the market, and an
 * auto-weather toggle that needs a location and locks the grid. Each test opens the tab through
 * Main and clears earlier service starts.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CusActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Setting setter = new Setting(app);

	/** Opens the "cus" tab from the intent that Main gives it. */
	private CusActivity openTab() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("cus")).getContentAsIntent();
		CusActivity cus = Robolectric.buildActivity(CusActivity.class, tab).setup().get();
		shadowOf(app).clearStartedServices();
		return cus;
	}

	private static int background(GridView grid, int position) {
		// A cell's state is read from the layout resource its background was built from:
		// shape_button marks the chosen cell, no_shape_button the others.
		return shadowOf(grid.getChildAt(position).getBackground()).getCreatedFromResId();
	}

	@Test
	public void clickOnCellSavesItMovesHighlightAndUpdatesLayer() {
		CusActivity cus = openTab();
		GridView grid = cus.findViewById(R.id.gridview);
		assertEquals(14, grid.getAdapter().getCount());
		// Cell 0 is chosen before any click.
		assertEquals(R.layout.shape_button, background(grid, 0));

		grid.performItemClick(grid.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, setter.getManIndex());
		assertEquals(R.layout.shape_button, background(grid, 3));
		assertEquals(R.layout.no_shape_button, background(grid, 0));
		Intent update = Host.nextService();
		assertEquals(TaskbarService.class.getName(), update.getComponent().getClassName());
		// Feeding the update intent to a fresh TaskbarService shows the layer that cell 3 gives:
		// the test expects a CloudView as the first overlay.
		Robolectric.buildService(TaskbarService.class, update).create().startCommand(0, 1);
		assertEquals(CloudView.class, Host.overlays().get(0).getClass());

		// The last cell, position 13, selects no layer; it opens the "more" dialog, whose positive
		// button views the market link and leaves the saved index at 3.
		grid.performItemClick(grid.getChildAt(13), 13, 13);
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.main_more), shadowOf(more).getTitle());
		more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(app.getString(R.string.market_more), market.getDataString());
		assertEquals(3, setter.getManIndex());
	}

	@Test
	public void autoWeatherNeedsLocationThenLocksGridAndShowsStatus() {
		CusActivity cus = openTab();
		ToggleButton auto = cus.findViewById(R.id.cus_auto_button);
		GridView grid = cus.findViewById(R.id.gridview);
		TextView status = cus.findViewById(R.id.cus_auto_status);

		auto.performClick();
		// With no stored location the toggle stays off and the location dialog opens instead.
		assertFalse(auto.isChecked());
		assertFalse(setter.isAutoWeather());
		assertEquals(app.getString(R.string.main_dialog_location), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

		setter.setLocation("Boston");
		setter.setAutoIndex("Light rain");
		auto.performClick();
		assertTrue(setter.isAutoWeather());
		// While auto weather is on, the grid is disabled.
		assertFalse(grid.isEnabled());
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.note), shadowOf(note).getTitle());
		assertEquals(app.getString(R.string.ok), note.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(app.getString(R.string.buy), note.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The status shows the stored condition text followed by its age in minutes.
		assertEquals("Light rain updated 0 mins ago", status.getText().toString());

		auto.performClick();
		assertFalse(setter.isAutoWeather());
		assertTrue(grid.isEnabled());
		// Turning it off enables the grid and clears the status.
		assertEquals("", status.getText().toString());
	}
}

/*
 * Launches Main and checks the tab setup, the layer start, the one-time intro dialog and the
 * options menu.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launchOpensTabsStartsLayerAndShowsIntroOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost tabs = main.getTabHost();
		assertEquals("cus", tabs.getCurrentTabTag());
		// Each tab is backed by its own activity intent: "cus" by CusActivity and "adv" by
		// AdvActivity, with "cus" shown first.
		assertEquals(CusActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("cus")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AdvActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("adv")).getContentAsIntent().getComponent().getClassName());
		// Opening Main alone is enough to start TaskbarService.
		assertEquals(TaskbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		assertEquals(app.getString(R.string.main_dialog_first), shadowOf(intro).getTitle());
		WebView page = (WebView) shadowOf(intro).getView();
		assertEquals("file:///android_asset/first.html", shadowOf(page).getLastLoadedUrl());
		// The asset that the intro loads has to exist in the app's assets.
		assertNotNull(app.getAssets().open("first.html"));

		// Clearing the recorded dialog makes the null check below see only what the second launch
		// shows; preferences persist within the test, so the intro is expected just once.
		ShadowDialog.reset();
		Robolectric.buildActivity(Main.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuOpensHelpBuyAndAbout() {
		Application app = RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Item 0 is Help; items 1 and 2 open market_buy and website.
		assertEquals(app.getString(R.string.help), menu.getItem(0).getTitle().toString());

		// Help shows the help dialog with help.html, as the settings tab does.
		shadowOf(main).clickMenuItem(menu.getItem(0).getItemId());
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.help), shadowOf(help).getTitle());
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) shadowOf(help).getView()).getLastLoadedUrl());

		int[] pages = { R.string.market_buy, R.string.website };
		// Each of the next two items is expected to fire an ACTION_VIEW intent carrying its link
		// from resources.
		for (int i = 0; i < 2; i++) {
			shadowOf(main).clickMenuItem(menu.getItem(i + 1).getItemId());
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(app.getString(pages[i]), view.getDataString());
		}
	}
}

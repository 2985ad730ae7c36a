/*
 * Drives PickActivity, which lists launcher apps with a tick for each one on the hiding list,
 * toggles entries on click, and tells MService to reload when the screen is left. Two apps are
 * registered with the package manager, one of them already stored, before the activity starts.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void addLauncherApp(String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.activityInfo.applicationInfo.nonLocalizedLabel = label;
		// Registering under ACTION_MAIN with CATEGORY_LAUNCHER makes the app appear in queries for
		// launchable activities; nonLocalizedLabel supplies the label the row shows.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	/** The list's row for a package, and that it shows the app's label. */
	private static View row(ListView list, String pkg, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The adapter's items are expected to be package names, matched here by equality.
			if (pkg.equals(list.getItemAtPosition(i))) {
				View row = list.getChildAt(i);
				assertEquals(label, ((TextView) row.findViewById(R.id.pick_row_text)).getText().toString());
				return row;
			}
		}
		throw new AssertionError(pkg + " is not listed");
	}

	private static boolean ticked(View row) {
		return ((CheckBox) row.findViewById(R.id.pick_row_check)).isChecked();
	}

	/** The row that scrolling would bind anew for the same position. */
	private static View rebound(ListView list, View row) {
		// Asking the adapter for the position's view with no view to recycle builds a fresh row,
		// so its tick must come from the stored state, not from the old CheckBox.
		return list.getAdapter().getView(list.getPositionForView(row), null, list);
	}

	private static void click(ListView list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}

	@Test
	public void listsLauncherAppsTicksStoredOnesTogglesOnClickAndUpdatesWatcherOnLeave() throws Exception {
		addLauncherApp("com.example.mail", "Mail");
		addLauncherApp("com.example.maps", "Maps");
		new DBHelper(app).add("com.example.mail");
		ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class).setup();
		ListView list = controller.get().getListView();
		// The list may be empty right after setup, so the test waits until rows exist.
		Host.waitFor(() -> list.getChildCount() > 0);
		View mail = row(list, "com.example.mail", "Mail");
		View maps = row(list, "com.example.maps", "Maps");
		assertTrue(ticked(mail));
		assertFalse(ticked(maps));

		// A click both ticks the row and stores the package, with a toast naming the app by its
		// label.
		click(list, maps);
		assertTrue(ticked(maps));
		assertTrue(ticked(rebound(list, maps)));
		assertTrue(new DBHelper(app).getPkgList().contains("com.example.maps"));
		assertEquals("Maps added to hiding list", ShadowToast.getTextOfLatestToast());
		// Clicking a ticked row undoes both: the tick is cleared and the package is removed from
		// the database.
		click(list, mail);
		assertFalse(ticked(mail));
		assertFalse(ticked(rebound(list, mail)));
		assertFalse(new DBHelper(app).getPkgList().contains("com.example.mail"));
		assertEquals("Mail removed from hiding list", ShadowToast.getTextOfLatestToast());

		// Done returns to Main.
		controller.get().findViewById(R.id.pick_done).performClick();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After Done the activity is finishing, and pausing it sends MService the "update" extra
		// so it reloads the list.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		Intent update = Host.nextService();
		assertEquals(MService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.hasExtra("update"));
	}
}

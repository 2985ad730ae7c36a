/*
 * Checks DBHelper's package list: a package added twice is stored once, Setting.pkg is never
 * stored, the rest come back in the order added, and remove drops one entry.
 */
package com.bellebex.layer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void keepsOneRowPerPackageAndNeverTheAppsOwn() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.add("com.example.mail");
		db.add("com.example.mail");
		// Adding Setting.pkg must leave the list unchanged.
		db.add(Setting.pkg);
		db.add("com.example.maps");
		assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), db.getPkgList());
		db.remove("com.example.mail");
		assertEquals(Collections.singletonList("com.example.maps"), db.getPkgList());
	}
}

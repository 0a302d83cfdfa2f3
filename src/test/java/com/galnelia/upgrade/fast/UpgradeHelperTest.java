/*
 * Checks that cmpVersions orders dotted versions by comparing each part as a number, so 10 sorts
 * after 9, and counts missing trailing parts as zero, so 1.0 equals 1.0.0.
 */
package com.galnelia.upgrade.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeHelperTest {

	@Test
	public void cmpVersionsComparesDottedNumbers() {
		// A null constructor argument is enough here because only cmpVersions is called.
		UpgradeHelper helper = new UpgradeHelper(null);
		assertTrue(helper.cmpVersions("1.0.10", "1.0.9") > 0);
		assertTrue(helper.cmpVersions("1.2", "1.10") < 0);
		assertTrue(helper.cmpVersions("2.0", "1.9.9") > 0);
		assertTrue(helper.cmpVersions("1.0.1", "1.0") > 0);
		assertEquals(0, helper.cmpVersions("1.0", "1.0.0"));
		assertEquals(0, helper.cmpVersions("1.0.2", "1.0.2"));
		// App.getVersion() gives "" when the version is unknown
		assertTrue(helper.cmpVersions("1.0.2", "") > 0);
	}
}

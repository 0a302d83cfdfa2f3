/*
 * Checks that getReleaseInfo starts with the newest release, unmarked when given true, and when
 * given false marked once as current and followed by a numbered item.
 */
package com.zaltetia.android.maps.v3.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version lookup. */
public class VersionTest {

	@Test
	public void newestVersionComesFirst() {
		assertTrue(Version.getReleaseInfo(true).startsWith("3.0.0.4 beta\r\n"));
		String all = Version.getReleaseInfo(false);
		assertTrue(all.startsWith("3.0.0.4 beta(*当前版本*)\r\n[1]"));
		assertEquals(all.indexOf("当前版本"), all.lastIndexOf("当前版本"));
	}
}

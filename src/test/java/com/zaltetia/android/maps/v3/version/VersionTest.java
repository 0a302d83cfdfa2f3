package com.zaltetia.android.maps.v3.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J29: version lookup. */
public class VersionTest {

	@Test
	public void newestVersionComesFirst() {
		assertEquals("3.0.0.4", Version.getVersion());
		assertEquals(5, Version.getVersionCount());
		assertEquals("3.0.0.0", Version.getVersion(4));
		assertEquals("beta", Version.getVersionType(0));
		assertEquals(4, Version.getVersionDescription(0).length);
		assertEquals(0, Version.getVersionErrors(0).length);
		assertTrue(Version.getReleaseInfo(true).startsWith("3.0.0.4 beta\r\n"));
		String all = Version.getReleaseInfo(false);
		assertTrue(all.startsWith("3.0.0.4 beta(*当前版本*)\r\n[1]"));
		assertEquals(all.indexOf("当前版本"), all.lastIndexOf("当前版本"));
	}
}

/*
 * Checks TileCache through its brokers, each a BoundedImageCache that shares the cache's capacity
 * with the other brokers. The tests cover least-recently-used eviction, replacing a value under a
 * key already held, a broker's share shrinking when another broker is created, and a clear on one
 * thread that runs to its end before a put from a second thread on the same broker. Every test
 * closes the cache when it is done.
 */
package com.zaltetia.android.maps.v3.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-memory byte cache. */
@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {

	@Test
	public void brokerEvictsTheLeastRecentlyUsedKey() {
		TileCache cache = new TileCache(4);
		BoundedImageCache broker = cache.createBroker();
		BoundedImageCache second = cache.createBroker();
		// The cache's 4 is split evenly between the two brokers, 2 to each.
		assertEquals(2, broker.getCapacity());
		assertEquals(2, second.getCapacity());

		broker.putImage("a", new byte[] { 1 });
		broker.putImage("b", new byte[] { 2 });
		// Reading a marks it as recently used, so b becomes the oldest key and is the one that the
		// put of c pushes out of the 2 places.
		broker.getImage("a");
		broker.putImage("c", new byte[] { 3 });
		assertNull(broker.getImage("b"));
		assertArrayEquals(new byte[] { 1 }, broker.getImage("a"));
		assertArrayEquals(new byte[] { 3 }, broker.getImage("c"));
		cache.close();
	}

	@Test
	public void heldKeyIsReplacedAndANewBrokerKeepsWhatFits() {
		TileCache cache = new TileCache(6);
		BoundedImageCache broker = cache.createBroker();
		broker.putImage("k1", new byte[] { 1 });
		broker.putImage("k2", new byte[] { 2 });
		broker.putImage("k3", new byte[] { 3 });
		// Putting a key that is already held replaces its value, and the next two asserts expect
		// the new bytes for both replaced keys.
		broker.putImage("k1", new byte[] { 4 });
		broker.putImage("k2", new byte[] { 5 });
		assertArrayEquals(new byte[] { 4 }, broker.getImage("k1"));
		assertArrayEquals(new byte[] { 5 }, broker.getImage("k2"));

		broker.putImage("k3", new byte[] { 6 });
		// A second broker splits the 6 between two, so this broker's capacity drops to 3; the
		// three keys k1, k2 and k3 still fit and keep their newest values.
		cache.createBroker();
		assertEquals(3, broker.getCapacity());
		assertArrayEquals(new byte[] { 4 }, broker.getImage("k1"));
		assertArrayEquals(new byte[] { 6 }, broker.getImage("k3"));
		cache.close();
	}

	@Test
	public void clearAndAPutOnAnotherThreadTakeTurns() throws Exception {
		// One-element arrays let the anonymous classes below set and read these values, because
		// captured locals must be effectively final.
		final Thread[] putter = new Thread[1];
		final BoundedImageCache[] broker = new BoundedImageCache[1];
		TileCache cache = new TileCache(4) {
			@Override
			public void removeKey(String key) {
				// While clear drops its first key, another thread puts a held key again.
				if (putter[0] == null) {
					putter[0] = new Thread(new Runnable() {
						@Override
						public void run() {
							broker[0].putImage("a", new byte[] { 9 });
						}
					});
					putter[0].start();
					// Spins until the putter waits on the lock that clear holds. If putImage did
					// not wait for that lock, the thread would end instead, and this loop would
					// never exit.
					while (putter[0].getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
				}
				super.removeKey(key);
			}
		};
		broker[0] = cache.createBroker();
		broker[0].putImage("a", new byte[] { 1 });
		broker[0].putImage("b", new byte[] { 2 });
		broker[0].clear();
		putter[0].join();
		assertNull(cache.get("b"));
		// Whichever key clear dropped first, the put of a went in only after clear finished, so b
		// is gone and a holds 9.
		assertArrayEquals(new byte[] { 9 }, broker[0].getImage("a"));
		cache.close();
	}
}

/*
 * Checks that d removes the newest sample without stopping the loop thread, that m and l move
 * default_total up and down by one, and that + and - change sleepTime within a range.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class KeysTest {

	@Test
	public void keysDeleteAndChangeTheLoop() throws Exception {
		Kit.microphone(3);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(5000, () -> Kit.loop() != null));
		LoopThread loop = Kit.loop();
		List<GunSample> samples = Kit.samples();
		// d right after the second and the third take
		for (int take = 2; take <= 3; take++) {
			// Waits until the new take joins the one left over, so each round starts with two
			// samples.
			assertTrue(Kit.waitFor(5000, () -> samples.size() == 2));
			GunSample newest = samples.get(1);
			Thread.sleep(100);
			Kit.key(frame, 'd');
			assertEquals(1, samples.size());
			assertFalse(samples.contains(newest));
		}
		// Two seconds after the deletes, the loop must still run and no thread may have ended with
		// an uncaught exception, which Kit.died collects.
		Thread.sleep(2000);
		assertTrue(loop.isAlive());
		assertEquals(0, Kit.died.size());

		int total = LoopThread.default_total;
		Kit.key(frame, 'm');
		assertEquals(total + 1, LoopThread.default_total);
		Kit.key(frame, 'l');
		assertEquals(total, LoopThread.default_total);
		// sleepTime is expected to be 70 after twenty more + presses and 1000 after a hundred -
		// presses, the ends it is checked against.
		Kit.key(frame, '+');
		assertEquals(190, LoopThread.sleepTime);
		for (int i = 0; i < 20; i++) {
			Kit.key(frame, '+');
		}
		assertEquals(70, LoopThread.sleepTime);
		for (int i = 0; i < 100; i++) {
			Kit.key(frame, '-');
		}
		assertEquals(1000, LoopThread.sleepTime);
	}
}

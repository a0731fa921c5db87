/*
 * Checks GunUtil's beat snapping for every step of the bar and its tempo rule on worked sample
 * lengths.
 */
package elreTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GunUtilTest {

	@Test
	public void findClosestStartSnapsToBeats() {
		int[] starts = { 1, 1, 5, 5, 5, 5, 9, 9, 9, 9, 13, 13, 13, 13, 1, 1 };
		for (int step = 1; step <= 16; step++) {
			assertEquals("step " + step, starts[step - 1], GunUtil.findClosestStart(step));
		}
	}

	@Test
	public void getTempoFitsWholeSteps() {
		assertEquals(1, GunUtil.getTempo(44100, 250), 1e-9);
		assertEquals(1, GunUtil.getTempo(44100, 1000), 1e-9);
		// 48510 samples last 1100 ms, and 2.2 steps round to 2, giving 1100/1000 = 1.1; 13230
		// samples last 300 ms, and 0.6 rounds up to the minimum of 1 step, giving 0.6.
		assertEquals(1.2, GunUtil.getTempo(26460, 500), 1e-9);
		assertEquals(0.6, GunUtil.getTempo(13230, 500), 1e-9);
		assertEquals(1.1, GunUtil.getTempo(48510, 500), 1e-9);
	}
}

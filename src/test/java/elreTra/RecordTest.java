/*
 * Checks that each loud burst of the microphone WAV becomes one sample starting on a beat, and
 * that switching to a silent input adds none.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Test;

public class RecordTest {

	@Test
	public void eachLoudStretchBecomesASampleOnABeat() throws Exception {
		Kit.microphone(3);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(10000, () -> Kit.samples().size() == 3));
		for (GunSample sample : Kit.samples()) {
			assertTrue(Arrays.asList(1, 5, 9, 13).contains(sample.getStart()));
		}
		// an input of silence gives none
		System.clearProperty("stub.microphone");
		Kit.choose(frame, "Stub Sound 2");
		Thread.sleep(3000);
		assertEquals(3, Kit.samples().size());
	}
}

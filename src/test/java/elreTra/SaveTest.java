/*
 * Checks that Save writes each sample as a WAV into a new ElreTra-Samples folder under the chosen
 * parent, with as many frames as the sample has floats. Each file is named by timestamp and
 * two-digit start, and both folders are stored in the options.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;

import org.junit.Test;

public class SaveTest {

	@Test
	public void saveWritesEachSampleIntoANewFolder() throws Exception {
		Kit.microphone(2);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(8000, () -> Kit.samples().size() == 2));
		File parent = new File(Kit.dir, "saved");
		parent.mkdir();
		Kit.approve(Kit.item(frame, "Save"), "Samples sichern", parent);
		// Expects exactly one new folder holding both takes.
		assertTrue(Kit.waitFor(5000, () -> parent.list().length == 1 && parent.listFiles()[0].list().length == 2));
		File folder = parent.listFiles()[0];
		assertTrue(folder.getName().matches("ElreTra-Samples-\\d+"));
		for (GunSample sample : Kit.samples()) {
			// %02d pads the start, so start 5 with timestamp 1000 gives 1000_05.wav.
			File wav = new File(folder, sample.getTimeStamp() + "_" + String.format("%02d", sample.getStart()) + ".wav");
			assertEquals(sample.getSample().length, AudioSystem.getAudioInputStream(wav).getFrameLength());
		}
		Properties options = Kit.store(frame);
		assertEquals(parent.getPath(), options.getProperty("parentFolder"));
		assertEquals(folder.getPath(), options.getProperty("childFolder"));
	}
}

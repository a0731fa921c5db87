/*
 * Checks that turning on AutoLoader is written to the options, and that the next start loads the
 * WAVs of the saved child folder and saves new takes into that same folder.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Test;

public class AutoLoaderTest {

	@Test
	public void nextStartLoadsTheLastFolderAndSavesNewTakesIntoIt() throws Exception {
		File folder = new File(Kit.dir, "samples");
		folder.mkdir();
		Kit.wav(new File(folder, "1000_05.wav"), 1);
		Kit.writeOptions("input", "Stub Sound 1", "childFolder", folder.getPath());
		JFrame frame = Kit.start();
		// Kit.store has the program write its options, so the flag is read back from the file.
		Kit.edt(() -> Kit.item(frame, "AutoLoader").doClick());
		assertEquals("true", Kit.store(frame).getProperty("autoLoad"));

		// Set before the second start, so the input opened by that start reads a WAV with two
		// bursts.
		Kit.microphone(2);
		Kit.start();
		// Timestamp 1000 comes only from the name 1000_05.wav, so a sample with it shows the file
		// was loaded.
		assertTrue(Kit.waitFor(3000, () -> Kit.samples().stream().anyMatch(s -> s.getTimeStamp() == 1000)));
		// A second entry in the folder means a recorded take was saved there.
		assertTrue(Kit.waitFor(10000, () -> folder.list().length > 1));
	}
}

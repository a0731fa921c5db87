/*
 * Checks that Load reads each WAV of the chosen folder into the running loop, taking the timestamp
 * and start step from names like 1000_03.wav. The expected starts are those steps snapped to a
 * beat as GunUtil.findClosestStart does.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.Test;

public class LoadTest {

	@Test
	public void loadAddsEachWavAtTheStepInItsName() throws Exception {
		File folder = new File(Kit.dir, "samples");
		folder.mkdir();
		Kit.wav(new File(folder, "1000_03.wav"), 1);
		Kit.wav(new File(folder, "2000_08.wav"), 1);
		Kit.wav(new File(folder, "3000_16.wav"), 1);
		// The .txt must not become a sample: the map left at the end holds no 4000.
		Files.write(new File(folder, "4000_05.txt").toPath(), new byte[1000]);
		// the newest, so it is read first; its name holds no timestamp
		File take = Kit.wav(new File(folder, "take.wav"), 1);
		// Dated a minute ahead so it is the newest file; since its name has no timestamp, it is
		// looked up below by its file time.
		take.setLastModified(System.currentTimeMillis() + 60000);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(5000, () -> Kit.loop() != null));
		// Samples laden is the title of the folder chooser that Load opens.
		Kit.approve(Kit.item(frame, "Load"), "Samples laden", folder);
		assertTrue(Kit.waitFor(5000, () -> Kit.samples().size() >= 4));
		// Half a second more lets any further file load before the starts are collected.
		Thread.sleep(500);
		Map<Long, Integer> starts = new HashMap<Long, Integer>();
		for (GunSample sample : Kit.samples()) {
			starts.put(sample.getTimeStamp(), sample.getStart());
		}
		// The take's start is only checked to be a beat, since its name gives no step.
		assertTrue(Arrays.asList(1, 5, 9, 13).contains(starts.remove(take.lastModified())));
		// Step 3 snaps to 5 and step 8 to 9, while step 16 wraps to 1, the next bar's first beat.
		assertEquals(Map.of(1000L, 5, 2000L, 9, 3000L, 1), starts);
	}
}

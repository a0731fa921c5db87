/*
 * Checks that a recorded take is played back. The speaker file, which collects every write to the
 * output line, must grow past 100000 bytes and hold over 1000 non-zero bytes.
 */
package elreTra;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.Test;

public class LoopTest {

	@Test
	public void samplesLoopToTheSpeaker() throws Exception {
		File speaker = new File(Kit.dir, "speaker.raw");
		System.setProperty("stub.speaker", speaker.getPath());
		Kit.microphone(1);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(8000, () -> speaker.length() > 100000));
		// Silence is written as zero bytes, so non-zero bytes show that sound reached the output.
		int loud = 0;
		for (byte b : Files.readAllBytes(speaker.toPath())) {
			loud += b == 0 ? 0 : 1;
		}
		assertTrue(loud > 1000);
	}
}

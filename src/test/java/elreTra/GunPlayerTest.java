package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

public class GunPlayerTest {

	@Test
	public void replayReachesTheSpeaker() throws Exception {
		File speaker = new File(Kit.dir, "speaker.raw");
		System.setProperty("stub.speaker", speaker.getPath());
		// the oscilloscope that players feed, as LoopPanel makes it before any player plays
		new GunOszi();
		float[] tone = new float[8820];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (float) (0.5 * Math.sin(i * 2 * Math.PI * 440 / 44100));
		}
		GunPlayer player = new GunPlayer(null);
		AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
		player.load(tone, format, 1, 1, 3000, true);
		assertEquals(0.2, player.getDurationInSeconds(), 1e-9);
		// a file that is loaded and not yet played is ejected by the next load
		player.load(tone, format, 1, 1, 3000, true);
		player.play();
		// one run writes about two bytes a float; the replays write more
		assertTrue(Kit.waitFor(2500, () -> speaker.length() > 3 * 2 * tone.length));
	}
}

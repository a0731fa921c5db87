/*
 * Stand-in for the sound card: this machine has none. It gives two mixers, "Stub Sound 1" and
 * "Stub Sound 2", each with a microphone and a speaker (see StubLine).
 */
package stubsound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider {

	/** The same objects on every call: AudioSystem compares the infos by identity. */
	private static final StubMixer[] mixers = { new StubMixer("Stub Sound 1"),
			new StubMixer("Stub Sound 2") };

	@Override
	public Mixer.Info[] getMixerInfo() {
		Mixer.Info[] infos = new Mixer.Info[mixers.length];
		for (int i = 0; i < mixers.length; i++) {
			infos[i] = mixers[i].getMixerInfo();
		}
		return infos;
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		for (StubMixer mixer : mixers) {
			if (mixer.getMixerInfo() == info) {
				return mixer;
			}
		}
		throw new IllegalArgumentException("not a stub mixer: " + info);
	}
}

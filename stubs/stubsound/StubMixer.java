/*
 * Stand-in for the sound card: a mixer that hands out a new StubLine for each request, as many as
 * are asked for.
 */
package stubsound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class StubMixer extends StubControls implements Mixer {

	private static final AudioFormat defaultFormat = new AudioFormat(44100, 16, 1, true, false);
	private static final Line.Info microphone = new DataLine.Info(TargetDataLine.class, defaultFormat);
	private static final Line.Info speaker = new DataLine.Info(SourceDataLine.class, defaultFormat);

	private final Mixer.Info info;
	private boolean open;

	public StubMixer(String name) {
		info = new Mixer.Info(name, "stubs", "stand-in for the sound card", "1.0") {
		};
	}

	@Override
	public Mixer.Info getMixerInfo() {
		return info;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { speaker };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { microphone };
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return info.getLineClass() == SourceDataLine.class ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return info.getLineClass() == TargetDataLine.class ? getTargetLineInfo() : new Line.Info[0];
	}

	@Override
	public boolean isLineSupported(Line.Info info) {
		return info.getLineClass() == SourceDataLine.class || info.getLineClass() == TargetDataLine.class;
	}

	/**
	 * A new line each time, in the format of the request where it names one.
	 */
	@Override
	public Line getLine(Line.Info info) {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("not supported: " + info);
		}
		AudioFormat format = defaultFormat;
		if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
			format = ((DataLine.Info) info).getFormats()[0];
		}
		return new StubLine(info, format);
	}

	@Override
	public int getMaxLines(Line.Info info) {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Line[] getSourceLines() {
		// Always empty, even after getLine hands out lines, whereas the Mixer contract lists the
		// source lines currently open.
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	/**
	 * Does nothing, where the Mixer contract throws IllegalArgumentException for lines that cannot
	 * be synchronized, which isSynchronizationSupported here reports for every set.
	 */
	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
	}

	@Override
	public void unsynchronize(Line[] lines) {
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}
}

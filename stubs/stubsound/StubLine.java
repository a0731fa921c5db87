/*
 * Stand-in for the sound card: a line that is both microphone and speaker. As a microphone, read
 * gives the PCM data of the WAV file named by the system property stub.microphone (read when the
 * line opens), then silence; as a speaker, write appends the bytes to the file named by the system
 * property stub.speaker, if any. Both are paced in real time at the line's rate.
 */
package stubsound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class StubLine extends StubControls implements TargetDataLine, SourceDataLine {

	private final Line.Info info;
	private AudioFormat format;
	private int bufferSize;
	private boolean open;
	private boolean running;
	private AudioInputStream microphone;
	private long startNanos;
	private long bytes;

	public StubLine(Line.Info info, AudioFormat format) {
		this.info = info;
		this.format = format;
	}

	@Override
	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		this.format = format;
		this.bufferSize = bufferSize;
		String wav = System.getProperty("stub.microphone", "");
		if (info.getLineClass() == TargetDataLine.class && !wav.isEmpty()) {
			try {
				microphone = AudioSystem.getAudioInputStream(format,
						AudioSystem.getAudioInputStream(new File(wav)));
			} catch (Exception e) {
				throw new LineUnavailableException(wav + ": " + e.getMessage());
			}
		}
		startNanos = System.nanoTime();
		bytes = 0;
		open = true;
	}

	@Override
	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, (int) (format.getFrameRate() * format.getFrameSize() / 2));
	}

	@Override
	public void open() throws LineUnavailableException {
		open(format);
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (!open) {
			return 0;
		}
		len -= len % format.getFrameSize();
		int n = 0;
		try {
			while (microphone != null && n < len) {
				int r = microphone.read(b, off + n, len - n);
				if (r <= 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Arrays.fill(b, off + n, off + len, (byte) 0);
		pace(len);
		return len;
	}

	@Override
	public int write(byte[] b, int off, int len) {
		if (!open) {
			return 0;
		}
		String file = System.getProperty("stub.speaker", "");
		if (!file.isEmpty()) {
			synchronized (StubLine.class) {
				try (FileOutputStream out = new FileOutputStream(file, true)) {
					out.write(b, off, len);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		pace(len);
		return len;
	}

	/**
	 * Returns when the bytes so far would have passed at the line's rate; a line left idle starts
	 * its count anew instead of catching up.
	 */
	private void pace(int length) {
		bytes += length;
		long due = startNanos + (long) (bytes * 1e9 / (format.getFrameRate() * format.getFrameSize()));
		long wait = due - System.nanoTime();
		if (wait < 0) {
			startNanos -= wait;
		} else {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void close() {
		open = false;
		running = false;
		try {
			if (microphone != null) {
				microphone.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes are paced, so nothing is pending. */
	@Override
	public void drain() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isActive() {
		return running;
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	@Override
	public long getLongFramePosition() {
		return bytes / format.getFrameSize();
	}

	@Override
	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Line.Info getLineInfo() {
		return info;
	}

	@Override
	public boolean isOpen() {
		return open;
	}
}

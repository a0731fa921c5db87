/*
 * Loads WAV recordings from a folder on its own thread and hands each one to the GunRecorder as
 * float samples. run returns at once if the folder or the recorder is null. Otherwise it reads
 * each file whole, drops the first 44 bytes and adds the data with a step taken from the file name
 * or picked at random.
 */
package elreTra;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Comparator;

public class GunSampleLoader extends Thread implements Runnable {

	private File folder = null;
	private GunRecorder gunRecorder;

	public GunSampleLoader(File selectedFile, GunRecorder recorder) {
		this.folder = selectedFile;
		this.gunRecorder = recorder;
	}

	@Override
	public void run() {
		if (folder == null || gunRecorder == null) {
			return;
		}
		File[] samples = folder.listFiles();
		// Newest first by modification time, so the cap of 99 below keeps the most recent files;
		// entries that are not WAV files still use up places.
		Arrays.sort(samples, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		for (int i = 0; i < Math.min(samples.length, 99); i++) {
			if (samples[i].getName().toLowerCase().endsWith(".wav")) {
				try {
					byte[] s = readAudioFileData(samples[i]);
					if (s != null) {
						int[] pat = { 1, 5, 9, 13 };
						// Fallback step, one of 1, 5, 9 or 13 chosen at random.
						int step = pat[(int) Math.floor(Math.random() * pat.length)];
						String[] str = samples[i].getName().split("_");
						if (str.length >= 2 && str[1].length() > 2) {
							try {
								// For a name like 1234_07x.wav the segment after the first
								// underscore is 07x.wav, which gives step 7; values outside 1 to
								// 16 keep the random step.
								int ste = Integer.parseInt(str[1].substring(0, 2));
								if (ste > 0 && ste <= 16) {
									step = ste;
								}

							} catch (NumberFormatException e) {
							}
						}
						System.out.println("adding " + samples[i].getAbsolutePath() + " at step " + step);
						// The part before the first underscore is the timestamp; a file whose name
						// does not begin with a whole number takes its modification time.
						long time = samples[i].lastModified();
						try {
							time = Long.parseLong(str[0]);
						} catch (NumberFormatException e) {
						}
						gunRecorder.addSample(bytearray2floatarray(s), step, time, i);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] readAudioFileData(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		byte[] buff = new byte[1024];
		int read = 0;
		while ((read = in.read(buff)) > 0) {
			out.write(buff, 0, read);
		}
		out.flush();
		in.close();
		out.close();
		byte[] data = out.toByteArray();
		// skip the 44 byte WAV header
		return Arrays.copyOfRange(data, 44, data.length);
	}

	private float[] bytearray2floatarray(byte[] s) {
		// Read as little-endian signed 16-bit values; the short view covers whole byte pairs only,
		// so an odd trailing byte is left out.
		ShortBuffer sbuf = ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] audioShorts = new short[sbuf.capacity()];
		sbuf.get(audioShorts);

		float[] audioFloats = new float[audioShorts.length];
		// Dividing by 32768 maps -32768..32767 onto -1.0 up to just under 1.0.
		for (int i = 0; i < audioShorts.length; i++)
			audioFloats[i] = ((float) audioShorts[i]) / 0x8000;
		return audioFloats;
	}

}

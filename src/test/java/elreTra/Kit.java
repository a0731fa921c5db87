package elreTra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests: a home folder of this JVM's own, a WAV of loud bursts, waiting, and the
 * parts of the running program. Used before ElreTra is loaded, so its options go to that folder.
 */
class Kit {

	static final File dir;
	/** The exceptions that ended a thread. */
	static final List<Throwable> died = new CopyOnWriteArrayList<Throwable>();

	static {
		try {
			dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "home").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("user.home", dir.getPath());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			died.add(e);
			e.printStackTrace();
		});
	}

	/**
	 * Writes a WAV of 44.1 kHz, 16 bit, mono: 1.2 s of silence, then for each burst 0.6 s of a loud
	 * tone and 0.9 s of silence.
	 */
	static File wav(File file, int bursts) throws IOException {
		int rate = 44100;
		byte[] pcm = new byte[(int) (rate * (1.2 + 1.5 * bursts)) * 2];
		for (int b = 0; b < bursts; b++) {
			int from = (int) (rate * (1.2 + 1.5 * b));
			for (int i = 0; i < rate * 0.6; i++) {
				short v = (short) (16000 * Math.sin(i * 2 * Math.PI * 440 / rate));
				pcm[(from + i) * 2] = (byte) v;
				pcm[(from + i) * 2 + 1] = (byte) (v >> 8);
			}
		}
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm),
				new AudioFormat(rate, 16, 1, true, false), pcm.length / 2);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Gives the stand-in's microphone a WAV of that many bursts, from the next input opened. */
	static void microphone(int bursts) throws IOException {
		System.setProperty("stub.microphone", wav(new File(dir, "mic" + bursts + ".wav"), bursts).getPath());
	}

	static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	static void edt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/** Starts the program as its main does; returns the newest frame once initApp has run. */
	static JFrame start() throws Exception {
		ElreTra.main(new String[0]);
		edt(() -> {
		});
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if ("ElreTra".equals(f.getTitle())) {
				frame = (JFrame) f;
			}
		}
		return frame;
	}

	static ElreTra app(JFrame frame) {
		return (ElreTra) frame.getKeyListeners()[0];
	}

	/** Chooses an input in the list of the program's input dialog. */
	static void choose(JFrame frame, String name) throws Exception {
		edt(() -> find(app(frame).inputDialog, JList.class).setSelectedValue(name, true));
	}

	static void key(JFrame frame, char c) throws Exception {
		edt(() -> app(frame).keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	static JMenuItem item(JFrame frame, String text) {
		for (MenuElement menu : frame.getJMenuBar().getSubElements()) {
			for (Component item : ((JMenu) menu).getMenuComponents()) {
				if (text.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		return null;
	}

	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the showing dialog of that title. */
	static JDialog dialog(String title) throws InterruptedException {
		JDialog[] dialog = new JDialog[1];
		waitFor(5000, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	/** Clicks an item whose action opens a folder chooser of that title, and approves the folder. */
	static void approve(JMenuItem item, String title, File folder) throws Exception {
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser chooser = find(dialog(title), JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
	}

	/** The newest loop thread that runs. */
	static LoopThread loop() {
		LoopThread loop = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof LoopThread && (loop == null || t.getId() > loop.getId())) {
				loop = (LoopThread) t;
			}
		}
		return loop;
	}

	/** The samples of the newest loop thread's recorder. */
	static List<GunSample> samples() {
		try {
			return loop() == null ? new ArrayList<GunSample>() : loop().getGunRecorder().getSamples();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void writeOptions(String... pairs) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			p.setProperty(pairs[i], pairs[i + 1]);
		}
		new File(ElreTra.fileDir).mkdirs();
		try (FileWriter w = new FileWriter(ElreTra.fileName)) {
			p.store(w, null);
		}
	}

	static Properties readOptions() throws IOException {
		Properties p = new Properties();
		try (FileReader r = new FileReader(ElreTra.fileName)) {
			p.load(r);
		}
		return p;
	}

	/**
	 * Has the program store its options, as Exit does, by switching to Fullscreen and back; returns
	 * them.
	 */
	static Properties store(JFrame frame) throws Exception {
		edt(() -> item(frame, "Fullscreen").doClick());
		edt(() -> item(frame, "Window").doClick());
		return readOptions();
	}
}

/*
 * Checks the first start: a centred 400 by 250 frame, a black menu bar with the ElreTra menu's six
 * items in order and a Help menu, and the input dialog listing both Stub Sound mixers.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstStartOpensTheWindowAndTheInputDialog() throws Exception {
		JFrame frame = Kit.start();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920 by 1080 screen, the centred 400 by 250 frame sits at x 760, y 415.
		assertEquals(new Rectangle((screen.width - 400) / 2, (screen.height - 250) / 2, 400, 250),
				frame.getBounds());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals(Color.black, bar.getBackground());
		assertEquals("Help", bar.getMenu(1).getText());
		List<Object> texts = new ArrayList<Object>();
		for (Component item : bar.getMenu(0).getMenuComponents()) {
			texts.add(((JMenuItem) item).getText());
		}
		assertEquals(Arrays.asList("Choose input", "Save", "Load", "AutoLoader", "Fullscreen", "Exit"), texts);
		assertEquals("ElreTra", bar.getMenu(0).getText());

		assertTrue(Kit.app(frame).inputDialog.isShowing());
		// The list holds only mixers with a TargetDataLine, so other mixers may appear besides the
		// two Stub Sound inputs; hence containsAll.
		JList<?> list = Kit.find(Kit.app(frame).inputDialog, JList.class);
		texts.clear();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			texts.add(list.getModel().getElementAt(i));
		}
		assertTrue(texts.containsAll(Arrays.asList("Stub Sound 1", "Stub Sound 2")));

		Kit.choose(frame, "Stub Sound 1");
		// Choosing an input is expected to place an oscilloscope on the frame and lay it out with
		// a non-zero size within 5 s.
		assertTrue(Kit.waitFor(5000, () -> {
			GunOszi oszi = Kit.find(frame, GunOszi.class);
			return oszi != null && oszi.getWidth() > 0 && oszi.getHeight() > 0;
		}));
	}
}

/*
 * Checks that Fullscreen makes the frame undecorated and renames its item to Window, that a new
 * start keeps that mode, and that a second click restores the frame and stores unDecorated as
 * false.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

public class FullscreenTest {

	@Test
	public void fullscreenSwitchesTheFrameAndIsRestored() throws Exception {
		JFrame frame = Kit.start();
		JMenuItem item = Kit.item(frame, "Fullscreen");
		Kit.edt(item::doClick);
		assertTrue(frame.isUndecorated());
		assertEquals("Window", item.getText());
		// A start after the switch comes up undecorated, so the mode was saved.
		JFrame next = Kit.start();
		assertTrue(next.isUndecorated());
		assertNotNull(Kit.item(next, "Window"));

		Kit.edt(item::doClick);
		assertFalse(frame.isUndecorated());
		assertEquals("Fullscreen", item.getText());
		assertEquals("false", Kit.readOptions().getProperty("unDecorated"));
	}
}

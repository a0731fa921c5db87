/*
 * Checks that the Shortcuts item opens a dialog whose label names each of the keys d, m, l, + and
 * -.
 */
package elreTra;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ShortcutsTest {

	@Test
	public void shortcutsDialogListsTheKeys() throws Exception {
		JFrame frame = Kit.start();
		// Clicked with invokeLater, so the test goes on to wait for the dialog while the click
		// runs.
		SwingUtilities.invokeLater(Kit.item(frame, "Shortcuts")::doClick);
		String text = Kit.find(Kit.dialog("Shortcuts"), JLabel.class).getText();
		for (String key : new String[] { "d:", "m:", "l:", "+:", "-:" }) {
			assertTrue(key, text.contains(key));
		}
	}
}

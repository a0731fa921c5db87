/*
 * Checks that the frame's size and position are stored and restored, with a frame moved off the
 * right edge coming back at x 0. Also checks that an options file that cannot be used leaves the
 * default centred 400 by 250 frame.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void windowOptionsComeBackOnTheNextStart() throws Exception {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		JFrame frame = Kit.start();
		Kit.edt(() -> frame.setBounds(screen.width - 5, 40, 500, 300));
		// Gives the move time to reach the frame before the options are stored.
		Thread.sleep(300);
		assertEquals("500", Kit.store(frame).getProperty("w"));
		assertEquals(new Rectangle(0, 40, 500, 300), Kit.start().getBounds());

		// an options file that cannot be written gives the default place and size
		File options = new File(ElreTra.fileName);
		options.delete();
		// A folder in place of the options file means the file can be neither read nor written.
		options.mkdir();
		JFrame next = Kit.start();
		assertTrue(next.isShowing());
		assertEquals(new Rectangle((screen.width - 400) / 2, (screen.height - 250) / 2, 400, 250), next.getBounds());
	}
}

/*
 * Checks that the oscilloscope keeps drawing and that the step bar lights the column of the loop's
 * current step. It does this by painting the bar into an image and finding the bar's darkest
 * column.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.Test;

public class DisplayTest {

	@Test
	public void stepBarAndOscilloscopeFollowTheLoop() throws Exception {
		Kit.microphone(1);
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		Color first = GunOszi.getCurColor();
		// the oscilloscope's colour moves on as it draws the loops
		assertTrue(Kit.waitFor(8000, () -> !GunOszi.getCurColor().equals(first)));
		JComponent bar = (JComponent) Kit.find(frame, GunStepperPanel.class).getComponent(0);
		for (int step : new int[] { 1, 16 }) {
			// Steps 1 and 16 test both ends of the bar, and the 30 ms pause gives the bar time to
			// take up the new step before it is painted.
			assertTrue(Kit.waitFor(5000, () -> Kit.loop().getStep() == step));
			Thread.sleep(30);
			assertEquals(step - 1, litColumn(bar));
		}
	}

	/** Paints the step bar on white; the lit column is the darkest. */
	private int litColumn(JComponent bar) throws Exception {
		// The 16 columns are each w pixels wide, and each is read at its centre on the top row;
		// for a 400-pixel bar w is 25 and column 3 is read at x 87.
		int w = bar.getWidth() / 16;
		BufferedImage image = new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_RGB);
		Kit.edt(() -> {
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			// The bar is painted on the EDT over a white fill, so any part the bar leaves
			// unpainted counts as bright.
			bar.paint(g);
		});
		int lit = 0;
		// Keeps the darkest column found so far; a tie keeps the earlier index, so a uniform row
		// gives 0.
		for (int i = 1; i < 16; i++) {
			if (brightness(image.getRGB(i * w + w / 2, 0)) < brightness(image.getRGB(lit * w + w / 2, 0))) {
				lit = i;
			}
		}
		return lit;
	}

	private int brightness(int rgb) {
		// Sum of the red, green and blue bytes, from 0 for black up to 765 for white.
		return (rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255);
	}
}

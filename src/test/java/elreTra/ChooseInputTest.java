/*
 * Checks that picking an input starts the loop thread, shows the input below the list and stores
 * it, and that a second pick moves the running recorder to the new mixer.
 */
package elreTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class ChooseInputTest {

	@Test
	public void choosingAnInputStartsTheLoopOrMovesTheRecorder() throws Exception {
		JFrame frame = Kit.start();
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(5000, () -> Kit.loop() != null));
		// The step has to change within 2 s, which shows the loop is ticking and not just created.
		int step = Kit.loop().getStep();
		assertTrue(Kit.waitFor(2000, () -> Kit.loop().getStep() != step));
		// Index 1 is the label, because the dialog adds the list's scroll pane first and the label
		// second.
		JLabel info = (JLabel) Kit.app(frame).inputDialog.getContentPane().getComponent(1);
		assertEquals("using Stub Sound 1", info.getText());
		assertEquals("Stub Sound 1", Kit.store(frame).getProperty("input"));

		Kit.choose(frame, "Stub Sound 2");
		assertTrue(Kit.waitFor(5000, () -> "using Stub Sound 2".equals(info.getText())));
		assertEquals("Stub Sound 2", Kit.loop().getGunRecorder().currentMixer.getMixerInfo().getName());
	}
}

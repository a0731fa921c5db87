/*
 * Checks that the input dialog opens when the saved input cannot be opened or no longer exists,
 * and that choosing a working input afterwards records.
 */
package elreTra;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;

import org.junit.Test;

public class MissingInputTest {

	@Test
	public void savedInputThatIsGoneOrFailsOpensTheDialog() throws Exception {
		// the saved input is there, but its line cannot be opened
		Kit.writeOptions("input", "Stub Sound 1");
		// A microphone path to a file that does not exist makes opening the line fail.
		System.setProperty("stub.microphone", new File(Kit.dir, "none.wav").getPath());
		assertTrue(Kit.app(Kit.start()).inputDialog.isShowing());

		Kit.writeOptions("input", "No Such Input");
		Kit.microphone(1);
		JFrame frame = Kit.start();
		assertTrue(Kit.app(frame).inputDialog.isShowing());
		Kit.choose(frame, "Stub Sound 1");
		// The one-burst WAV should yield exactly one sample.
		assertTrue(Kit.waitFor(6000, () -> Kit.samples().size() == 1));
	}
}

package elreTra;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class MissingInputTest {

	@Test
	public void savedInputThatIsGoneOpensTheDialog() throws Exception {
		Kit.writeOptions("input", "No Such Input");
		Kit.microphone(1);
		JFrame frame = Kit.start();
		assertTrue(Kit.app(frame).mixD.isShowing());
		Kit.choose(frame, "Stub Sound 1");
		assertTrue(Kit.waitFor(6000, () -> Kit.samples().size() == 1));
	}
}

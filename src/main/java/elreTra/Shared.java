package elreTra;

import java.nio.charset.Charset;

public class Shared {

	/**
	 * Returns the text as this platform's charset can show it; characters it cannot encode
	 * become '?'.
	 */
	public static String toLocalString(String text) {
		return new String(text.getBytes(Charset.defaultCharset()), Charset.defaultCharset());
	}
}

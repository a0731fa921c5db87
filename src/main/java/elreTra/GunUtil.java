package elreTra;

/**
 * Rules of the 16-step bar shared by the samples and the loop thread.
 */
public class GunUtil {

	/**
	 * Returns the beat start nearest to a step, among steps 1, 5, 9 and 13. Steps 15 and 16 go to
	 * 1, the next bar's first beat, and a step halfway between two (3, 7, 11) goes to the later
	 * one.
	 */
	public static int findClosestStart(int step) {
		int start = (step + 1) / 4 * 4 + 1;
		return start > 16 ? 1 : start;
	}

	/**
	 * Returns the sample's length in ms (sampleSize floats at 44100 Hz) divided by the nearest
	 * whole multiple, at least one, of sleepTime ms; a sample that fills exactly n steps gives 1.
	 */
	public static double getTempo(int sampleSize, int sleepTime) {
		double length = sampleSize * 1000D / 44100D;
		long steps = Math.max(1, Math.round(length / sleepTime));
		return length / (steps * sleepTime);
	}
}

/*
 * Holds one recorded sample with its snapped start step, timestamp and a loop count that upCount
 * raises or setLoops replaces.
 */
package elreTra;

public class GunSample {

	private float[] sample;
	private int start;
	private long timeStamp;
	private int sampleSize;
	private int loops = 0;
	private double fav = 0.8;

	public GunSample(float[] floatVals, int startStep, long timeStamp) {
		sample = floatVals;
		start = GunUtil.findClosestStart(startStep);
		this.timeStamp = timeStamp;
		sampleSize = floatVals.length;
		// Worked out once from the sleepTime in force at construction, so later speed changes do
		// not update it.
		this.fav = calcFav(sample.length, LoopThread.sleepTime);
	}

	private double calcFav(int sampleSize, int sleepTime) {
		return GunUtil.getTempo(sampleSize, sleepTime);
	}

	protected double getFav() {
		// Returns the distance of fav from 1, so 0.8 and 1.2 both give 0.2.
		return Math.abs(fav - 1);
	}

	protected float[] getSample() {
		return sample;
	}

	protected int getStart() {
		return start;
	}

	protected int getSize() {
		return sampleSize;
	}

	protected long getTimeStamp() {
		return timeStamp;
	}

	protected void upCount() {
		loops++;

	}

	protected int getLoops() {
		return loops;
	}

	public void setLoops(int loops) {
		this.loops = loops;
	}
}

/*
 * Runs playback: a timer advances a shared step from 1 to 16 every sleepTime ms and shows it on
 * the LoopPanel, while run polls about every 10 ms and starts GunPlayer instances for the samples
 * listed under the current step. Samples and the time of the last recording come from the
 * GunRecorder, and when that time changes run takes the samples again and rebuilds the playlist.
 * The players list is the lock shared by run, the cleanup timer and removeLastSample.
 */
package elreTra;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;

public class LoopThread extends Thread implements Runnable {

	private boolean stop = false;

	protected static int sleepTime = 200;
	private static int step = 1;
	private LoopPanel loopPanel = null;
	Timer timer = new Timer();
	Timer cleanUpTimer = new Timer();
	private List<GunSample> samp = Collections.synchronizedList(new LinkedList<GunSample>());
	protected static int default_total = 6;
	private int maxTotal = 26;
	protected static int minTotal = 3;
	/**
	 * Target player count; run moves it between minTotal and default_total, by one at most every
	 * 16 steps.
	 */
	private int total = default_total;
	private List<GunPlayer> players = new LinkedList<GunPlayer>();
	private long lastAction = 0L;
	private long lastLoad = 0L;
	private long nextAction = System.currentTimeMillis() + 16 * sleepTime;
	private int idleTime = 30000;
	private GunRecorder gunRecorder = null;
	private AudioFormat format;
	private float sampleRate = 44100;
	private boolean attack = false;
	/**
	 * Indexed by step; each entry holds positions in samp to play on that step.
	 */
	LinkedList<Integer>[] playlist;

	public LoopThread(LoopPanel loopPanel) throws LineUnavailableException, UnsupportedAudioFileException, Exception {
		this.loopPanel = loopPanel;
		this.gunRecorder = getGunRecorder();
		loopPanel.startOszi();
	}

	protected GunRecorder getGunRecorder() throws LineUnavailableException, UnsupportedAudioFileException, Exception {
		if (gunRecorder == null) {
			format = new AudioFormat(sampleRate, 16, 1, true, false);
			gunRecorder = new GunRecorder(getCurrentMixer(), format, this);
		}
		return gunRecorder;
	}

	private Mixer getCurrentMixer() {
		return ElreTra.currentMixer;
	}

	public void run() {

		setUpTimers(sleepTime);
		while (!stop) {
			synchronized (players) {
				long now = System.currentTimeMillis();
				// Attack holds while the recorder's last action lies within 32 steps, which is
				// 6400 ms at 200 ms per step.
				if (lastAction + sleepTime * 32 > now) {
					attack = true;
				} else {
					attack = false;
				}
				int curStep = step;
				int curSize = players.size();
				if (curSize <= minTotal) {
					playlist = getPlaylist();
				}
				// Starts up to min(minTotal, list size) players from the list head; the head is
				// counted and removed only on the fifth pass, which needs minTotal and the list
				// size both to be at least 5.
				if (curSize < total && playlist != null && playlist[curStep] != null && playlist[curStep].size() > 0) {
					int repeater = 0;
					for (int i = 0; i < Math.min(minTotal, playlist[curStep].size()); i++) {

						GunPlayer gp = getPlayer(samp.get(playlist[curStep].get(0)), attack);
						players.add(0, gp);
						gp.play();

						if (repeater++ > 3) {
							samp.get(playlist[curStep].get(0)).upCount(); //increase loop count of sample
							playlist[curStep].remove(0);
							repeater = 0;
							if (curSize >= total || players.size() < minTotal) {
								break;
							}
						}
						curSize++;
					}
				}
				// Adds at most one player, for an entry after the head whose sample has never
				// looped, then counts and removes that entry.
				if ((curSize <= minTotal || (curSize < maxTotal && attack)) && playlist != null && playlist[curStep] != null && playlist[curStep].size() > 0) {
					int ls = 0;
					for (int l = 0; l < playlist[curStep].size(); l++) {
						if (ls < playlist[curStep].get(l) && samp.get(playlist[curStep].get(l)).getLoops() == 0) {
							ls = l;
						}
					}
					if (ls > 0) {
						GunPlayer gp = getPlayer(samp.get(playlist[curStep].get(ls)), attack);
						players.add(0, gp);
						gp.play();
						samp.get(playlist[curStep].get(ls)).upCount(); //increase loop count of sample
						playlist[curStep].remove(ls);
					}
				}
				now = System.currentTimeMillis();
				// 64 idle steps are 12800 ms at 200 ms per step.
				if (now - lastAction > 64 * sleepTime) {
					if (total > minTotal && now > nextAction) {
						total--;
						nextAction = now + 16 * sleepTime;
					}
				} else {
					if (total < default_total && now > nextAction) {
						total++;
						nextAction = now + 16 * sleepTime;
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// load samples from recorder
			lastAction = gunRecorder.getLastAction();
			// A new lastAction means new recordings, so samp and the playlist are replaced.
			if (lastAction != lastLoad) {
				samp = gunRecorder.getSamples();
				lastLoad = lastAction;
				playlist = getPlaylist();
			}
		}
	}

	/**
	 * get for each step a list of possible sample numbers
	 * 
	 * @return
	 */
	private LinkedList<Integer>[] getPlaylist() {
		LinkedList<Integer>[] p = new LinkedList[17]; // 16 steps + 1
		int siz = samp.size();
		for (int s = 0; s < siz; s++) {
			for (int b = 0; b <= 16; b++) {
				// Only even indices get a list, so with the step running 1 to 16, samples fall on
				// steps 2, 4, ..., 16 and odd steps find null.
				if (b % 2 == 0) {
					int cur = b;
					if (p[cur] == null) {
						p[cur] = new LinkedList<Integer>();
					}
					// In attack the last sample in samp goes to the front of every even list;
					// otherwise a sample with fewer loops than the head goes in front, and an
					// empty list takes a sample with 30 percent chance, so a step can stay empty.
					if (attack && s == (siz - 1)) {
						p[cur].add(0, s);
					} else if (p[cur].size() > 0 && samp.get(s).getLoops() < samp.get(p[cur].get(0)).getLoops()) {
						p[cur].add(0, s);
					} else if (p[cur].size() == 0 && Math.random() > 0.7) {
						p[cur].add(s);
					}
				}
			}
		}
		return p;
	}

	private void setUpTimers(final int sleepTime) {
		cleanUpTimer.cancel();
		cleanUpTimer = new Timer();
		// Every 8 steps (1600 ms at 200 ms per step) players that request removal are ejected and
		// dropped, walking backwards so that removals do not shift entries still to be checked.
		cleanUpTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					synchronized (players) {
						for (int i = players.size() - 1; i >= 0; i--) {
							if (players.get(i).getRemoveRequest()) {
								players.get(i).eject();
								players.remove(i);
							}
						}
					}
				} catch (IllegalStateException e) {
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}, sleepTime * 8, sleepTime * 8);

		timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			long startTime = System.currentTimeMillis();

			public void run() {
				// After 3450 ms at 200 ms per step, 17.25 mod 16 is 1.25, which gives step 2;
				// rebuilding the timers resets startTime, so counting restarts at step 1.
				int s = (int) Math.floor(((System.currentTimeMillis() - startTime) / (double) sleepTime) % 16) + 1;
				if (step != s) {
					step = s;
					loopPanel.setStep(s);
				}
			}
		}, sleepTime / 10, sleepTime / 10);
	}

	private double randGain(boolean attack) {
		if (attack)
			return Math.random() * 0.2 + 0.5;

		// Outside attack, g falls from 1 to 0 over 30 s since the last action and scales a random
		// 0.2 to 0.9, so after 15 s the gain lies between 0.1 and 0.45.
		double g = Math.max(0, ((double) idleTime - (System.currentTimeMillis() - lastAction)) / idleTime);
		return g * (Math.random() * 7 + 2) / 10;
	}

	private double getTempo(int sampleSize) {
		return GunUtil.getTempo(sampleSize, sleepTime * 4);
	}

	private GunPlayer getPlayer(GunSample gs, boolean attack) {
		float fs[] = gs.getSample().clone();
		return createPlayer(fs, getTempo(fs.length), randGain(attack), getStopTime(attack), attack);
	}

	private GunPlayer createPlayer(float[] fs, double tempo, double gain, int stopTime, boolean attack) {
		GunPlayer gp = new GunPlayer(null);
		gp.load(fs, format, tempo, gain, stopTime, attack);
		return gp;
	}

	private int getStopTime(boolean attack) {
		if (attack) {
			return sleepTime * 64;
		}

		// fac is 1 to 5, giving 32 to 160 steps; rounding makes 1 and 5 half as likely as 2, 3 or
		// 4.
		int fac = ((int) Math.round(Math.random() * 4)) + 1;
		fac *= 32;
		return sleepTime * fac;
	}

	public void saveSamples(File folder) {
		gunRecorder.saveSamples(folder);
	}

	public void removeLastSample() {
		synchronized (players) {
			gunRecorder.removeLastSample();
			playlist = getPlaylist();
			if (players.size() > 0) {
				// New players go in at index 0, so this ejects the most recent one.
				players.get(0).eject();
				players.remove(0);
			}
		}
	}

	protected int increasePlay() {
		if (total < maxTotal) {
			total++;
		}
		if (default_total < maxTotal) {
			default_total++;
		}
		// Rounded down, so default_total 7 gives minTotal 2.
		minTotal = (int) Math.floor(default_total / 3D);
		return total;
	}

	protected int decreasePlay() {
		if (total > 0) {
			total--;
		}
		if (default_total > 0) {
			default_total--;
		}
		minTotal = (int) Math.floor(default_total / 3D);
		return total;
	}

	protected int setSpeedUp() {
		// The lowest reachable value is 70; rebuilding the timers restarts the step count.
		if (sleepTime > 70) {
			sleepTime -= 10;
			setUpTimers(sleepTime);
		}
		return sleepTime;
	}

	protected int setSpeedDown() {
		if (sleepTime < 1000) {
			sleepTime += 10;
			setUpTimers(sleepTime);
		}
		return sleepTime;
	}

	protected int getStep() {
		return step;
	}

	protected void restartInput(Mixer mixer) throws Exception {
		gunRecorder.setInput(mixer);

	}

}

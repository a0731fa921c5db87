package elreTra;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.Oscilloscope;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.effects.FlangerEffect;
import be.tarsos.dsp.io.jvm.AudioDispatcherFactory;
import be.tarsos.dsp.io.jvm.AudioPlayer;
import be.tarsos.dsp.resample.RateTransposer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.ThreadLocalRandom;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a float sample through WSOLA, rate transposer, echo, flanger and gain, then replays it
 * with lower gain until stopTime passes.
 */
public class GunPlayer implements AudioProcessor, Oscilloscope.OscilloscopeEventHandler {
	/**the available states for the player.*/
	public enum PlayerState {
		/**No file is loaded, no action can be taken.*/
		NO_FILE_LOADED,
		/**A file was loaded, it is ready to be played.*/
		FILE_LOADED,
		/**Playing the file, only a pauze or a stop action can be take.*/
		PLAYING,
		/**The file is in a pauzed state, it can resume playback, or be stopped.*/ 
		PAUZED,
		/**After playback the player is stopped.*/
		STOPPED
	};
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	/**the player state*/
	private PlayerState state;
	/**the player gain*/
	private GainProcessor gainProcessor;
	/**the AudioPlayer takes care of the system audio resources.*/
	private AudioPlayer audioPlayer;
	/** The WSOLA implementation */
	private WaveformSimilarityBasedOverlapAdd wsola;
	/** The dispatcher, the driving AudioProcessor. */
	private be.tarsos.dsp.AudioDispatcher dispatcher = null;
	
	/** The duration in seconds. */
	private double durationInSeconds;
	/** The current time in seconds. */
	private double currentTime;

	private double pauzedAt;

	/** The AudioProcessor added before the flanger; defaults to the echo processor. */
	private final AudioProcessor beforeFlangerProcessor;

	/** The gain, a positive value. 1 is 0dB, 0.5 is -6 dB approximately and 2 is +6dB approximately. */
	private double gain;
	/** The tempo, 1 is original tempo. */
	private double tempo;

	private float[] buffer;
	private AudioFormat format;
	
	private FlangerEffect flangerEffect;
	private int flangerLength = 20;
	private int flangerImpact = 50;
	private int flangerFrequency = 3;
	private PrintStream originalStream = System.out;
	
	public GunPlayer(AudioProcessor processor) {
		this.state = PlayerState.NO_FILE_LOADED; //always start with no file
		this.gain = 1; //initially no gain 
		this.tempo = 1; //initially normal tempo
		if(processor != null){
			beforeFlangerProcessor = processor;
		} else {
			beforeFlangerProcessor = echoProcessor;
		}
	}
	
	int buffLength;
	long stopTime;
	
	/**
	 * time is in milliseconds from now. Unless attack is set, the caller's array is reversed in
	 * place three times in ten.
	 */
	public void load(float[] samples, AudioFormat format, double tempo,double gain, int time, boolean attack) {
		if(state != PlayerState.NO_FILE_LOADED){
			eject(); //always clean up first if necessary
		}
		stopTime = (System.currentTimeMillis() + time);
		this.format = format;
		this.tempo = tempo;
		this.gain = gain;
		buffer = samples;
		buffLength = buffer.length;
		if (!attack){
			if(Math.random()<0.3D)
				buffer = reverseSamples(buffer);
		}
		
		// One float a frame. For example, 88200 floats at 44100 frames/s give 2.0 s.
		durationInSeconds = ((double)buffLength / format.getFrameRate());
		pauzedAt = 0;
		currentTime = 0;
		// eq lies in [0.10, 0.39]. With eq=0.2 and sleepTime 2000, the echo is 0.4 s and decay is
		// 0.14. format must already be set, because applyNewEchoLength reads it.
		double eq = (ThreadLocalRandom.current().nextInt(10, 40)/100.0);
		newEchoLength = (LoopThread.sleepTime/1000D)*eq;
		decay = (float) ((eq*7)/10.0);
		applyNewEchoLength();
		flangerLength = Math.max(10, (int)(50*eq));
		flangerImpact = ThreadLocalRandom.current().nextInt(0, 50);
		flangerFrequency = Math.max(1, (int)(31*eq));
		setState(PlayerState.FILE_LOADED);
	}
	
	/**
	 * Swaps in place and returns the same array.
	 */
	private float[] reverseSamples(float[] samples) {
	    int right = samples.length-1;
	    
	    //swap the values at the left and right indices
	    for(int left = 0; left < right; left++, right--) {
	    	float temp = samples[left];
	        samples[left]  = samples[right];  
	        samples[right] = temp;
	    }
	    return samples;
	}
	
	/**
	 * Rounds down to a multiple of max, e.g. (1000, 256) gives 768.
	 */
	int roundBuff(double value, int max){
		int newval = (int)Math.floor(value/max);
		return newval * max;
	}
	
	public synchronized void eject() {
		if (state == PlayerState.NO_FILE_LOADED){
			return; //nothing to eject
		}
		buffer = null;
		// A loaded file that never played has nothing to stop.
		if (state != PlayerState.FILE_LOADED) {
			stop();
		}
		dispatcher = null;
		setState(PlayerState.NO_FILE_LOADED);
	}

	public synchronized void play(double startTime) {
		if (state == PlayerState.NO_FILE_LOADED || buffer==null) {
			throw new IllegalStateException("Can not play when no file is loaded");
		}

		try {
			//Silence WSOLA
			PrintStream ps = new PrintStream(new java.io.OutputStream() {
				@Override
				public void write(int b) {}
			});
			System.setOut(ps);
			
			gainProcessor = new GainProcessor(gain);
			
			// Each run has its own line: the run before closes its line once it has finished.
			audioPlayer = new AudioPlayer(format);
	
			wsola = new WaveformSimilarityBasedOverlapAdd(WaveformSimilarityBasedOverlapAdd.Parameters.musicDefaults(tempo, format.getSampleRate()));
			//Allow WSOLA to speak again
			System.setOut(originalStream);
			
			// Block size and overlap must match what WSOLA expects as input.
			dispatcher = AudioDispatcherFactory.fromFloatArray(buffer, (int)format.getSampleRate(),wsola.getInputBufferSize(), wsola.getOverlap());
			
			RateTransposer rateTransposer = new RateTransposer(tempo);
			
			wsola.setDispatcher(dispatcher);
			
			
			//Add the chain of AudioProcessors
			dispatcher.addAudioProcessor(wsola);
			dispatcher.addAudioProcessor(rateTransposer);
			dispatcher.setZeroPadFirstBuffer(true);
			dispatcher.setZeroPadLastBuffer(true);
			dispatcher.skip(startTime);
			// Once stopTime passes, this processor returns false, so the processors after it no
			// longer get buffers. Its processingFinished also runs before loopAudioProcessor's,
			// which then sees STOPPED.
			dispatcher.addAudioProcessor(this);
			dispatcher.addAudioProcessor(beforeFlangerProcessor);
			
			flangerEffect = new FlangerEffect(flangerLength/1000D, flangerImpact/100D,format.getSampleRate(), flangerFrequency/10D);
			dispatcher.addAudioProcessor(flangerEffect);
			dispatcher.addAudioProcessor(gainProcessor);
			dispatcher.addAudioProcessor(loopAudioProcessor);
			dispatcher.addAudioProcessor(audioPlayer);
			dispatcher.addAudioProcessor(new Oscilloscope(this));

			//Playback thread should not be the same thread as the main thread!
			Thread t = new Thread(dispatcher,System.currentTimeMillis()+"_ElreTra");
			t.start();
			setState(PlayerState.PLAYING);
		} catch (UnsupportedAudioFileException e) {
			throw new Error(e);
		} catch (LineUnavailableException e) {
			System.setOut(originalStream);
			throw new Error(e);
		}

	}
	
	/**
	 * Replays from the start whenever a run ends in STOPPED before the deadline, which includes
	 * after stop(), setGain or setTempo. Gain halves on each replay with a floor of 0.1: 1, 0.5,
	 * 0.25, 0.125, 0.1. Past the deadline, or with no buffer, it only flags removal.
	 */
	final AudioProcessor loopAudioProcessor = new AudioProcessor() {
		
		@Override
		public void processingFinished() {
			// Checked and replayed under the player's lock, so that eject cannot come in between.
			synchronized (GunPlayer.this) {
				if (state == PlayerState.STOPPED){
					if(buffer != null){
						if(System.currentTimeMillis()<stopTime ){
							setState(PlayerState.PLAYING);
							double eq = (ThreadLocalRandom.current().nextInt(10, 50)/100.0);
							flangerLength = Math.max(10, (int)(100*eq));
							flangerImpact = Math.max(10, (int)(100*eq));
							flangerFrequency = Math.max(1, (int)(15*eq));
							gain = Math.max(0.1, gain*0.5);
							play(0);
						} else {
							setRemoveRequest(true);
						}
					} else {
						setRemoveRequest(true);
					}
				}
			}
		}
		
		@Override
		public boolean process(AudioEvent audioEvent) {
			
			
			return true;
		}
	};
	
	/**
	 * Feedback echo. For each sample after the overlap, the decayed ring-buffer value is added and
	 * the mixed result is written back. An empty echo buffer makes the index throw, which ends
	 * this block unchanged from there on.
	 */
	final AudioProcessor echoProcessor = new AudioProcessor() {
		@Override
		public void processingFinished() {
		}
		
		@Override
		public boolean process(AudioEvent audioEvent) {
			float[] audioFloatBuffer = audioEvent.getFloatBuffer();
			int overlap = audioEvent.getOverlap();
			// start with the current outputbuffer after the overlap part
			for (int i = overlap; i < audioFloatBuffer.length; i++) {
				if (position >= echoBuffer.length) {//restart the counter and repeat the echoBuffer
					position = 0;
				}
				try{
					audioFloatBuffer[i] += echoBuffer[position] * decay;
					echoBuffer[position] = audioFloatBuffer[i];
				} catch(ArrayIndexOutOfBoundsException e){
					return true;
				}

				position++;
			}
			// Picks up a pending resize between blocks.
			applyNewEchoLength();
			return true;
		}
	};
	
	private float[] echoBuffer;
	private int position = 0;
	private float decay = 0.5F;
	private double newEchoLength = 5;
	/**
	 * -1 marks no pending change. The resize copies from the current position with wrap-around, so
	 * the echo history keeps its order. position is left past the copy and wraps on the next
	 * block.
	 */
	private void applyNewEchoLength() {
		if (newEchoLength != -1) {
			float[] newEchoBuffer = new float[(int) (format.getSampleRate() * newEchoLength)];
			if (echoBuffer != null) {
				for (int i = 0; i < newEchoBuffer.length; i++) {
					if (position >= echoBuffer.length) {//restart the counter and repeat the echoBuffer
						position = 0;
					}
					newEchoBuffer[i] = echoBuffer[position];
					position++;
				}
			}
			echoBuffer = newEchoBuffer;
			newEchoLength = -1;
		}
	}
	

	
	private boolean removeRequest;
	private void setRemoveRequest(boolean b) {
		removeRequest = b;
	}
	protected boolean getRemoveRequest(){
		return removeRequest;
	}
	
	public void pauze() {
		pauze(currentTime);
	}
	
	protected void play(){
		if(state != PlayerState.PLAYING){
			play(0);
		}
	}
	
	public void pauze(double pauzeAt) {
		if (state == PlayerState.PLAYING || state == PlayerState.PAUZED) {
			setState(PlayerState.PAUZED);
			dispatcher.stop();
			this.pauzedAt = pauzeAt;
		} else {
			throw new IllegalStateException("Can not pauze when nothing is playing");
		}
		
	}


	/**
	 * Calling it when already STOPPED does nothing. With no file, or only loaded, it throws.
	 */
	public void stop() {
		if (state == PlayerState.PLAYING || state == PlayerState.PAUZED) {
			setState(PlayerState.STOPPED);
			dispatcher.stop(); //playback thread stops autonomous
		} else if (state != PlayerState.STOPPED){
			throw new IllegalStateException("Can not stop when nothing is playing");
		} 
	}

	/** 
	 * The new gain value, a positive value. 1 is 0dB, 0.5 is -6 dB approximately
	 * and 2 is +6dB approximately.
	 * @param newGain the new gain.
	 */
	public void setGain(double newGain){
		// Setting state directly fires no property change. The new value takes effect on the next
		// replay.
		gain = newGain;
		if(state == PlayerState.PLAYING){
			state = PlayerState.STOPPED;
		}
	}
		
	/**
	 * the temp factor, the difference between the playback speed
	 * and length. When it is 1, it is the same as normal playback, speed
	 * is not altered. When it is 0.5, it plays twice as slow. When it is 
	 * 2.0 it plays twice as fast. 
	 * @param newTempo the new tempo
	 */
	public void setTempo(double newTempo){
		tempo = newTempo;
		if(state == PlayerState.PLAYING){
			state = PlayerState.STOPPED;
		}
	}
	
	public double getDurationInSeconds(){

		if(state == PlayerState.NO_FILE_LOADED){
			throw new IllegalStateException("No file loaded, unable to determine the duration in seconds");
		}
		return durationInSeconds;
	}
		
	/**
	 * PropertyChangeSupport fires nothing when the old and new states are equal.
	 */
	private void setState(PlayerState newState){
		PlayerState oldState = this.state;
		this.state = newState;
		this.support.firePropertyChange("state", oldState, newState);
	}
	
	public PlayerState getState(){
		return this.state;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		this.support.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		this.support.removePropertyChangeListener(l);
		
	}

	@Override
	public boolean process(AudioEvent audioEvent) {
		// currentTime feeds pauze(). Returning false after the deadline cuts off the rest of the
		// chain for this block.
		this.currentTime = audioEvent.getTimeStamp();
		if(System.currentTimeMillis()>stopTime){
			setRemoveRequest(true);
			return false;
		} else {
			return true;
		}
		
	}

	@Override
	public void processingFinished() {
		//playback finished for whatever reason
		if(this.state == PlayerState.PLAYING){
			//only call stop if the thread stopped by itself
			//which may not be the case when the stop() method is called.
			setState(PlayerState.STOPPED);
		}
	}

	@Override
	public void handleEvent(float[] data, AudioEvent event) {
		GunOszi.addLoopData(data);
		
	}

}

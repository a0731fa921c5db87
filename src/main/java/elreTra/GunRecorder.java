/*
 * Records takes from a mixer's input: a TarsosDSP dispatcher on its own thread passes each
 * 4096-float block through a silence detector, then process, then an oscilloscope that feeds
 * GunOszi's live trace. process copies loud blocks and the quiet ones just after them into
 * takeBuffer. Once the silence lasts, createSample puts the block heard before the take in front,
 * and the resulting GunSample joins the synchronized samples list, which saveSamples writes out as
 * WAV files.
 */
package elreTra;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.Oscilloscope;
import be.tarsos.dsp.SilenceDetector;
import be.tarsos.dsp.io.jvm.JVMAudioInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class GunRecorder implements AudioProcessor, Oscilloscope.OscilloscopeEventHandler
{
	
	double threshold; // the minimum dB level
	be.tarsos.dsp.AudioDispatcher dispatcher;
	Mixer currentMixer;
	
	SilenceDetector silenceDetector;
	/**
	 * Floats per dispatcher block, also passed to open as the line buffer size in bytes.
	 */
	private int buffSize = 1024 * 4;
	float sampleRate = 44100;
	
	private float[] takeBuffer = new float[buffSize*128]; // max 128 buffs recording... 
	int blockCount = 0;
	/**
	 * Quiet blocks in a row; each loud block resets it to 0.
	 */
	int silence = 0;
	private long lastSample = System.currentTimeMillis();
	private int startStep;

	/** Synchronized on itself, the lock that saveSamples holds while it walks the list. */
	private List<GunSample> samples = Collections.synchronizedList(new ArrayList<GunSample>());

	private AudioFormat format;

	private LoopThread loopThread;

	private float[] firstBit;

	
	
	public GunRecorder(Mixer mixer, AudioFormat format, LoopThread lp) throws LineUnavailableException,
			UnsupportedAudioFileException, Exception
	{
		this.loopThread = lp;
		this.format = format;
		
		// Set before setNewMixer, which builds the SilenceDetector with this level.
		threshold = -70;
		setNewMixer(mixer);
		
	}


	private void setNewMixer(Mixer mixer) throws LineUnavailableException, UnsupportedAudioFileException,Exception
	{
		if (dispatcher != null) {
			dispatcher.stop();
		}
		currentMixer = mixer;
		int overlap = 0;
		

		System.out.println("Started listening with "
				+ Shared.toLocalString(mixer.getMixerInfo().getName()) + "\n\tparams: " + threshold + "dB\n");

		
		final DataLine.Info dataLineInfo = new DataLine.Info(TargetDataLine.class, format);
		TargetDataLine line = (TargetDataLine) mixer.getLine(dataLineInfo);
		line.open(format, buffSize);
		line.start();
		final AudioInputStream stream = new AudioInputStream(line);

		JVMAudioInputStream audioStream = new JVMAudioInputStream(stream);
		// create a new dispatcher
		dispatcher = new be.tarsos.dsp.AudioDispatcher(audioStream, buffSize, overlap);

		silenceDetector = new SilenceDetector(threshold, false);
		// The detector runs before this processor in the chain, so currentSPL in process already
		// holds the level of the same block.
		dispatcher.addAudioProcessor(silenceDetector);

		dispatcher.addAudioProcessor(this);

		dispatcher.addAudioProcessor(new Oscilloscope(this));
		
		// run the dispatcher (on a new thread).
		new Thread(dispatcher, "Audio dispatching").start();

	}

	@Override
	public boolean process(AudioEvent audioEvent)
	{
		// A block counts as loud only above threshold and after the first 44100 samples, so the
		// start of input never begins a take.
		if (silenceDetector.currentSPL() > threshold && audioEvent.getSamplesProcessed() > sampleRate){
			if(blockCount <128){
				if (blockCount == 0){
					startStep = loopThread.getStep();
				}
				addBlock(audioEvent.getFloatBuffer().clone());
			}
			silence = 0;
		} else {
			// Worked trace: 10 loud blocks, then quiet ones. Quiet blocks seen with silence 0 to 4
			// are still added, giving 15. The next one, at silence 5, misses this branch, and
			// since 15 > 5 the branch below saves the take. A take filled to 128 blocks is saved
			// at the quiet block where silence is 4.
			if(blockCount>0 && blockCount<128 && silence <5){
				addBlock(audioEvent.getFloatBuffer().clone());
			} else if (blockCount>5 && blockCount<=128){
				if ((blockCount > 4 && silence > 3 ) || (silence > 5 && blockCount > 32)){
					samples.add(createSample());
					clearBuffer();
				}
			} else if(silence > 5){ //too little sound
				clearBuffer(); 
			}
			silence++;
		}

		// Keeps the last block before a take starts, used as pre-roll. When a take starts,
		// blockCount is already 1 here, so that block is not overwritten.
		if (blockCount == 0){
			firstBit = audioEvent.getFloatBuffer().clone();
		}
		
		return true;
	}

	@Override
	public void processingFinished()
	{
		
	}

	/**
	 * The source must hold at least buffSize floats. Callers keep blockCount below 128.
	 */
	private void addBlock(float[] fs) {
		int cnt = 0;
		for (int i = blockCount*buffSize; i < (blockCount*buffSize)+buffSize; i++){
			takeBuffer[i]= fs[cnt++];
		}
		blockCount++;
	}

	private void clearBuffer() {
		blockCount=0;
	}
	
	/**
	 * Layout is firstBit, then blockCount blocks, then one block of zeros. With blockCount=10,
	 * that is 12*4096 = 49152 floats.
	 */
	private GunSample createSample(){
		lastSample = System.currentTimeMillis();
		System.out.println("sample created "+lastSample);
		int cnt = 0;
		float[] combined = new float[(blockCount+2)*buffSize];
		for (int i = 0; i < buffSize; i++){
			combined[i] = firstBit[i];
		}
		
		for (int i = buffSize; i < (blockCount+1)*buffSize; i++){
			combined[i] = takeBuffer[cnt++];
		}
		
		GunSample gs = new GunSample(combined, startStep, lastSample);
		
		// The save thread may run before or after the caller adds the returned sample, so that
		// sample may only be written by a later save.
		if(ElreTra.autoSave && null != ElreTra.sampleFolder )
			new Thread(){public void run() { saveSamples(ElreTra.sampleFolder);}}.start();	
		
		// The oldest entry is removed when more than 99 are held, before the caller's add, which
		// keeps the list at 100 when it grows through this path.
		if(samples.size()>99){
			samples.remove(0);
		}
		
		return gs;
	}

	/**
	 * Saves each sample that is not yet on disk as timestamp_step.wav in the given folder.
	 */
	protected void saveSamples(File folder) {
		// Samples whose file name already exists are skipped, so repeated saves from autosave
		// threads or callers do not write them again.
		synchronized (samples) {
			if (samples.size() <1)
				return; //nothing to save
			for(int i = 0; i < samples.size(); i++){
				File fileOut = new File(folder + System.getProperty("file.separator") + samples.get(i).getTimeStamp() + "_" + String.format("%02d",samples.get(i).getStart())+".wav");
				if (!fileOut.exists()){
					folder.mkdir();
					byte[] ba = float2Byte(samples.get(i).getSample());
					ByteArrayInputStream bais = new ByteArrayInputStream(ba);
					// The length is in frames, the byte count divided by the frame size;
					// float2Byte yields two bytes per float.
					AudioInputStream audioInputStream = new AudioInputStream(bais, format, ba.length / format.getFrameSize());
			
					try {
						AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE,fileOut);
						audioInputStream.close();
						System.out.println("saveSample:"+fileOut.getAbsolutePath());
					} catch (IOException e) {
					e.printStackTrace();
					}
				}
			}
		}
	}
	
	private byte[] float2Byte(float[] buffer) {
     // Each float becomes a 16-bit value written low byte first, so the bytes fit format only if
     // it is 16-bit little-endian signed PCM. Example: 0.5 gives 16383, written as bytes 0xFF then
     // 0x3F.
     byte[] byteBuffer = new byte[buffer.length * 2];
     int bufferIndex = 0;
     for (int i = 0; i < byteBuffer.length; i++) {
         final int x = (int) (buffer[bufferIndex++] * 32767.0);
         byteBuffer[i] = (byte) x;
         i++;
         byteBuffer[i] = (byte) (x >>> 8);
     }
 		return byteBuffer;
		}

	public long getLastAction() {
		return lastSample;
	}
	
	/**
	 * Callers that iterate the returned list must hold its lock, as saveSamples does.
	 */
	public List<GunSample> getSamples(){
		return samples;
	}


	public void removeLastSample() {
		if(samples.size() <1)
			return;
		samples.remove(samples.size()-1);
		
	}


	public void addSample(float[] s, int i, long currentTime) {
		samples.add(new GunSample(s, i, currentTime));
	}
	public void addSample(float[] s, int i, long currentTime, int bLength) {
		GunSample gs = new GunSample(s, i, currentTime);
		gs.setLoops(bLength);
		samples.add(gs);
	}


	protected void setInput(Mixer mixer) throws Exception {
		setNewMixer(mixer);
		
	}
	
	@Override
	public void handleEvent(float[] data, AudioEvent event) {
		GunOszi.addLiveData(data);
		
	}
}

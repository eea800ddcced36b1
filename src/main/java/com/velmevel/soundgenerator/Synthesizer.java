/*
 * Renders three voices of sine, square or saw tone, mixes them into interleaved 16-bit stereo at
 * 44100 Hz and streams the mix to an Android AudioTrack. play() creates the track if needed,
 * resets the mixer and starts a FillThread that writes three primed buffers and starts playback. A
 * LooperThread then receives the track's periodic position notifications, and each one writes four
 * more mixed buffers. Each Oscillator keeps its own sample counter, attack and release ramps and
 * glide state, and advances them on every nextSample call. Playback shuts itself down once no
 * voice is active or the mixer reports its fade complete.
 */
package com.velmevel.soundgenerator;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public class Synthesizer {

	/**
	 * One voice whose waveform time is sampleCount * samplePeriod, so the tone's angle is
	 * 2π·frequency·time + phase + phaseOffset; nextSample advances it by one sample per call.
	 */
	public static class Oscillator {

		/**
		 * Threshold for the square wave's sign test, and the smallest phase offset setPhaseOffset
		 * keeps.
		 */
		protected static double			epsilon			= 0.00001;

		protected boolean				active			= false;
		/**
		 * Set to samplePos by setActive(true), to 0 by reset and setFrequency, and to 1 by
		 * syncPhase.
		 */
		protected long					sampleCount		= 0;			// counts
																		// samples
																		// since
																		// start
		protected short					peakLevel		= 24575;
		protected double				frequency		= 220.0f;		// current
																		// frequency
		protected double				targetFrequency	= 220.0f;		// target
																		// freq
																		// for
																		// glide
		protected boolean				retuning		= false;
		/**
		 * Set once a retuning voice outputs a negative sample, so the retune lands on the next
		 * non-negative one, just after an upward crossing.
		 */
		protected boolean				crossedZero		= false;
		/**
		 * Radians set by syncPhase so the wave keeps its current value when sampleCount restarts
		 * at a new frequency.
		 */
		protected double				phase			= 0.0;			// for
																		// phase
																		// sync
		protected double				volume			= 0.5;			// global
																		// volume
		protected int					waveform		= 0;			// 0 =
																		// sine,
																		// 1 =
																		// square,
																		// 2 =
																		// saw
		private int						releaseSamples	= 100;
		/**
		 * Attack gain is attackPos / attackSamples; with the 220 set by initVoices, the 110th
		 * sample plays at half level.
		 */
		private int						attackSamples	= 100;
		// duration of one sample at 44.1kHz
		protected static final double	samplePeriod	= 2.2675736961451248e-05;
		private int						attackPos		= 0;
		private boolean					attacking		= true;
		private int						releasePos		= 0;
		private boolean					releasing		= false;
		private double					phaseOffset		= 0.0;
		public double					distortion		= 0.0;
		public double					rightGain		= 1.0;
		public double					leftGain		= 1.0;

		/**
		 * Computes the sine, optionally quantizes it, applies the attack or release envelope, then
		 * checks for a pending retune.
		 */
		private short sineSample() {
			short peak = (short) (volume * 32767.0);
			double sample = Math.sin(sampleCount * samplePeriod * 2D * Math.PI * frequency + phase + phaseOffset);

			if (distortion != 0.0) {
				// Quantizes the wave in steps of 1/(int)(60 - 50·distortion): distortion 0.5 gives
				// steps of 1/35, distortion 1.0 gives 1/10; the cast to int truncates toward zero.
				double clipStep = 1.0 / (int) (60.0 - 50.0 * distortion);
				sample = (int) (sample / clipStep) * clipStep;
				if (sample < 0.0) {
					// Shrinks the negative half only: at distortion 0.5 it plays at 0.75 of its
					// size, making the wave asymmetric.
					sample *= distortion / 2.0 + 0.5;
				}
			}

			double gain = 1.0;
			double level;
			// Release wins over attack; once releasePos reaches releaseSamples the voice clears
			// active, so nextSample returns 0 from then on.
			if (releasing) {
				if (releasePos >= releaseSamples) {
					active = false;
					gain = 0.0;
				}
				else {
					// With releaseSamples 441, releasePos 220 gives a gain of about 0.501.
					gain = 1.0 - (double) releasePos / releaseSamples;
				}
				releasePos++;
				level = peak * sample * gain;
			}
			else if (attacking) {
				if (attackPos >= attackSamples) {
					attacking = false;
					gain = 1.0;
				}
				else {
					gain = (double) attackPos / attackSamples;
				}
				attackPos++;
				level = peak * sample * gain;
			}
			else {
				level = peak * sample;
			}

			short sum = (short) level;
			sampleCount++;
			// Above 10 Hz the new frequency waits for the zero crossing tracked by crossedZero; at
			// 10 Hz or lower it is applied on this very sample.
			if (retuning) {
				if (frequency > 10) {
					if (sum < 0) {
						crossedZero = true;
					}
					else if (crossedZero) {
						// Passes the value before envelope and volume so asin in syncPhase
						// recovers the true wave position.
						syncPhase(sample);
					}
				}
				else
					syncPhase(sample);
			}
			return sum;
		}

		/**
		 * Uses the sine of the same angle only for its sign, outputting ±peak, scaled by the
		 * envelope gain during attack or release.
		 */
		private short squareSample() {
			short peak = (short) (volume * 32767);
			double time = sampleCount * samplePeriod; // Time in seconds
			double sine = Math.sin(time * 2.0 * Math.PI * frequency + phase + phaseOffset);
			short sum = (short) (peak * sine);
			sampleCount++;
			if (retuning) {
				if (frequency > 10) {
					if (sum < 0) {
						crossedZero = true;
					}
					else if (crossedZero) {
						syncPhase(sine);
					}
				}
				else
					syncPhase(sine);
			}
			double gain = 1.0;
			if (releasing) {
				if (releasePos >= releaseSamples) {
					active = false;
					gain = 0.0;
				}
				else {
					gain = 1 - ((double) releasePos / (double) releaseSamples);
				}
				releasePos++;
				if (sine > epsilon) {
					return (short) (volume * 32767.0 * gain);
				}
				else if (sine < epsilon) {
					return (short) -(short) (volume * 32767.0 * gain);
				}
				else {
					return 0;
				}
			}
			else if (!attacking) {
				// With distortion, timing comes from time alone and the high part grows; at 100 Hz
				// and distortion 1.0 the period is 0.01 s and the switch falls at 0.0075 s.
				if (distortion != 0.0) {
					double period = 1.0 / frequency; // Period of the waveform
					double halfPeriod = period / 2.0;
					// (long)(time / period) counts whole cycles elapsed; subtracting them leaves
					// the time inside the current cycle.
					double cycleTime = time - (long) (time / period) * period; // Time within the current
																				// cycle
					// The high part of the cycle grows from 50% (no distortion)
					// to 75% (full distortion) of the period
					double switchPoint = halfPeriod + distortion * halfPeriod / 2.0;

					// Determine the current state of the waveform
					boolean isHigh = cycleTime < switchPoint;

					// Generate the square wave sample
					if (isHigh) {
						return peak;
					}
					else {
						return (short) -peak;
					}
				}
				else {
					if (sine > epsilon) {
						return peak;
					}
					else if (sine < epsilon) {
						return (short) -peak;
					}
					else {
						return 0;
					}
				}
			}
			else {
				if (attackPos >= attackSamples) {
					attacking = false;
					gain = 1.0;
				}
				else {
					gain = (double) attackPos / attackSamples;
				}
				attackPos++;
				if (sine > epsilon) {
					return (short) (volume * 32767.0 * gain);
				}
				else if (sine < epsilon) {
					return (short) -(short) (volume * 32767.0 * gain);
				}
				else {
					return 0;
				}
			}
		}

		/**
		 * Builds a ramp from -peak to +peak each cycle from the fractional part of time·frequency
		 * plus phaseOffset/2π; the phase field only feeds the sine used for crossing detection.
		 */
		private short sawSample() {
			double period = 1.0 / frequency;
			// Converts the offset in radians to a fraction of a cycle: π shifts the ramp by half a
			// cycle.
			double sphase = phaseOffset / (2 * Math.PI);

			short peak = (short) (volume * 32767);
			double time = sampleCount * samplePeriod; // Time in seconds
			double sine = Math.sin(time * 2.0 * Math.PI * frequency + phase);
			double cycleTime = time / period + sphase;
			// This local shadows the phase field and holds the position in the cycle, in [0, 1)
			// for non-negative cycleTime.
			double phase = cycleTime - (long) cycleTime;
			short sample = 0;
			if (releasing) {
				double gain;
				if (releasePos >= releaseSamples) {
					active = false;
					gain = 0.0;
				}
				else {
					gain = 1 - ((double) releasePos / (double) releaseSamples);
				}
				releasePos++;
				// Position 0 maps to -peak, 0.5 to 0 and near 1 to near +peak, before the gain.
				sample = (short) ((phase * 2.0 * peak - peak) * gain);
			}
			else if (attacking) {

				double gain;
				if (attackPos >= attackSamples) {
					attacking = false;
					gain = 1.0;
				}
				else {
					gain = (double) attackPos / attackSamples;
				}
				attackPos++;
				sample = (short) ((phase * 2.0 * peak - peak) * gain);
			}
			else {
				if (distortion != 0.0) {
					// Apply distortion to the phase
					phase = phase / (1.0 - distortion / 2);

					// Dividing by 1 - distortion/2 speeds the ramp: at distortion 1.0 it finishes
					// in half a cycle and the rest of the cycle outputs 0.
					double sawSample = phase >= 1.0 ? 0 : phase * 2.0 * peak - peak;

					// integer step size for the quantization
					double quantStep = 2 * peak / (int) (26.0 - 20.0 * distortion);

					// 2*peak / (int)(26 - 20·distortion) is integer division: volume 0.5 gives
					// peak 16383, and at distortion 0.5 the step is 32766 / 16 = 2047.
					sawSample = (int) (sawSample / quantStep) * quantStep;
					sample = (short) (sawSample);
				}
				else {
					sample = (short) (phase * 2.0 * peak - peak);
				}
			}
			sampleCount++;

			// The crossing test here uses the sine value, not the ramp, and retunes at 10 Hz and
			// above.
			if (this.retuning) {
				if (frequency >= 10.0) {
					// wait for next zero crossing to re-tune
					if (sine < 0.0) {
						this.crossedZero = true;
					}
					else if (this.crossedZero) {
						syncPhase(sine);
						// recalculate phase for new frequency
						period = 1.0 / frequency;
						// Recomputes the ramp with the new frequency from the time taken before
						// the sync and returns it without envelope gain.
						sphase = phaseOffset / (2 * Math.PI);
						cycleTime = time / period + sphase;
						phase = cycleTime - (long) cycleTime;
						double sawSample = phase * 2.0 * peak - peak;
						return (short) sawSample;
					}
				}
				else
					syncPhase(sine);
			}
			return sample;
		}

		/**
		 * An inactive voice returns 0 without advancing sampleCount; any waveform value other than
		 * 1 or 2 gives a sine.
		 */
		public short nextSample() {
			if (!active)
				return 0;

			if (waveform == 1) {
				return squareSample();
			}
			else if (waveform == 2) {
				return sawSample();
			}
			else {
				return sineSample();
			}
		}

		/**
		 * Reset the oscillator phase and sample count
		 */
		public void reset() {
			// Leaves the envelope state and the active flag unchanged.
			sampleCount = 0;
			phase = 0.0;
			retuning = false;
			crossedZero = false;
		}

		public void setAttackSamples(int attackSamples) {
			this.attackSamples = attackSamples;
		}

		/**
		 * Offsets below epsilon, negatives included, or above 2π become 0.
		 */
		public void setPhaseOffset(double offset) {
			if (offset < epsilon)
				offset = 0.0;
			if (offset > (2.0 * Math.PI))
				offset = 0.0;
			phaseOffset = offset;
		}

		/**
		 * De-tune the oscillator to a given frequency, maintaining the current
		 * phase
		 * 
		 * @param frequency
		 */
		public void glideTo(double frequency) {
			// frequency stays as it is here; nextSample hands targetFrequency to syncPhase at the
			// next qualifying crossing.
			targetFrequency = frequency;
			crossedZero = false;
			retuning = true;
		}

		/**
		 * Set the frequency of the oscillator
		 * 
		 * @param frequency
		 */
		public void setFrequency(double frequency) {
			// Jumps immediately, restarts the wave at phase 0 and cancels any pending glide.
			this.targetFrequency = frequency;
			retuning = false;
			crossedZero = false;
			this.frequency = frequency;
			sampleCount = 0;
			phase = 0.0;
		}

		/**
		 * Set the level of the distortion
		 * 
		 * @param distortion
		 */
		public void setDistortion(double distortion) {
			this.distortion = distortion;
		}

		/**
		 * Activate or release the oscillator
		 * 
		 * @param active
		 * @param samplePos
		 */
		public void setActive(boolean active, long samplePos) {
			// Activating restarts the attack ramp with waveform time at samplePos; deactivating
			// silences at once, whereas beginRelease fades first.
			this.active = active;
			if (active) {
				sampleCount = samplePos;
				attacking = true;
				releasing = false;
				releasePos = 0;
				attackPos = 0;
				phase = 0.0;
				retuning = false;
				crossedZero = false;
			}
			else {
				reset();
			}
		}

		/**
		 * Set the number of samples to fade out on release
		 * 
		 * @param samples
		 */
		public void setReleaseSamples(int samples) {
			releaseSamples = samples;
		}

		/**
		 * Set the waveform type (0 = sine, 1 = square, 2 = saw)
		 * 
		 * @param type
		 */
		public void setWaveform(int type) {
			waveform = type;
		}

		/**
		 * Get the distortion
		 * 
		 * @return double
		 */
		public double getDistortion() {
			return distortion;
		}

		/**
		 * Set the volume of the oscillator
		 * 
		 * @param volume
		 */
		public void setVolume(double volume) {
			this.volume = volume;
		}

		/**
		 * Get the volume
		 * 
		 * @return double
		 */
		public double getVolume() {
			return volume;
		}

		/**
		 * The voice keeps sounding for releaseSamples more samples, then clears active itself.
		 */
		public void beginRelease() {
			releasing = true;
			releasePos = 0;
		}

		/**
		 * asin gives an angle in [-π/2, π/2] on the rising slope, so with sampleCount 1 the next
		 * sample continues the wave from its current value at the new frequency.
		 */
		public void syncPhase(double sine) {
			frequency = targetFrequency;
			phase = Math.asin(sine) - phaseOffset;
			if (phase > (2.0 * Math.PI)) {
				phase = phase - (2.0 * Math.PI);
			}
			sampleCount = 1;
			crossedZero = false;
			retuning = false;

		}

	}

	protected class FillTask implements Runnable {
		@Override
		public void run() {
			startPlayback();
		}
	};

	/**
	 * Gives the AudioTrack callbacks a thread with its own Looper; quitLooper uses
	 * Looper.myLooper, so it ends this loop when run on this thread, as from stopPlayback inside a
	 * position callback.
	 */
	protected class LooperThread extends Thread {
		protected Handler	handler			= null;
		protected int		notificationPeriod;

		public LooperThread(int notificationPeriod) {
			this.notificationPeriod = notificationPeriod;
		}

		public void quitLooper() {
			try {
				Looper looper = Looper.myLooper();
				looper.quit();
			}
			catch (Throwable e) {
			}
		}

		@Override
		public void run() {
			try {
				Looper.prepare();
				handler = new Handler();
				// Registered after Looper.prepare so the new Handler, and with it every
				// notification, belongs to this thread.
				setPositionListener(handler, notificationPeriod);
				Looper.loop();
			}
			catch (Throwable t) {
			}
		}

	};

	/**
	 * Each periodic notification writes four more buffers, keeping the stream ahead of playback.
	 */
	protected class PositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {

		@Override
		public void onMarkerReached(AudioTrack track) {
		}

		@Override
		public void onPeriodicNotification(AudioTrack track) {
			writeBuffers();
		}

	};

	protected class FillThread extends Thread {

		public FillThread() {
			super(new FillTask());
		}

	};

	private AudioTrack	audioTrack	= null;
	private FillThread	fillThread	= null;
	private LooperThread looperThread = null;

	/**
	 * Replaced in initAudio by the AudioTrack minimum buffer size in bytes.
	 */
	private int			bufferSize	= 100;
	/**
	 * Guards stopPlayback so the track is released only once per run.
	 */
	private boolean		stopped		= false;
	private Oscillator[] voices 	= null;
	private WaveBuffer	mixer 		= null;
	private boolean		running 	= false;
	
	/**
	 * Counts stereo frames mixed since play; both play and stopPlayback set it back to 0.
	 */
	protected long position		= 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Synthesizer(Context context) {
		// initAudio creates the mixer and track before initVoices builds the oscillators it will
		// mix.
		initAudio();
		initVoices();
	}

	/**
	 * Write four buffers to the audio track, then stop playback when no voice
	 * is active any more or the wave buffer has faded out.
	 */
	private void writeBuffers() {
		// fill four buffers
		mixVoices();
		short[] buffer = nextBuffer();
		audioTrack.write(buffer, 0, buffer.length);
		mixVoices();
		buffer = nextBuffer();
		audioTrack.write(buffer, 0, buffer.length);
		mixVoices();
		buffer = nextBuffer();
		audioTrack.write(buffer, 0, buffer.length);
		mixVoices();
		buffer = nextBuffer();
		audioTrack.write(buffer, 0, buffer.length);
		// are we done?
		if (!hasActiveVoice())
			stopPlayback();
		// is the wave buffer finished?
		else if (mixer.isFadeComplete())
			stopPlayback();
	}

	/**
	 * Return the next rendered buffer from the mixer.
	 * 
	 * @return short[]
	 */
	private short[] nextBuffer() {
		return mixer.render();
	}

	/**
	 * Stop any further buffers from being played, and shut off the audio track
	 */
	private void stopPlayback() {
				
		try {
			// Returns early once stopped, so the track is not flushed and released twice.
			if (stopped)return;
			position = 0;
			stopped = true;
			running = false;
			if (audioTrack != null) {
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
				looperThread.quitLooper();
				audioTrack = null;
				System.gc();
			}
		}
		catch (Throwable t) {
		}
	
	}

	/**
	 * notificationPeriod is in frames; the looper thread registers twice this value.
	 */
	protected void createTrack(int notificationPeriod) {
		AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
		AudioFormat.Builder format = new AudioFormat.Builder();
		format.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
		format.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO);
		format.setSampleRate(44100);
		AudioFormat audioFormat = format.build();
		audioTrack = new AudioTrack(audioAttributes, audioFormat, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
		// A track that fails to initialize is released and dropped, so the next play creates
		// another one.
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			audioTrack.release();
			audioTrack = null;
			return;
		}

		looperThread = new LooperThread(notificationPeriod * 2);
		looperThread.start();

	}

	public void initVoices() {
		voices = new Oscillator[3];
		voices[0] = new Oscillator();
		voices[1] = new Oscillator();
		voices[2] = new Oscillator();
		// 441 samples is 10 ms at 44100 Hz, and the 220-sample attack about 5 ms.
		voices[0].setReleaseSamples(441);

		voices[0].setAttackSamples(220);
		voices[1].setReleaseSamples(441);
		voices[1].setAttackSamples(220);
		voices[2].setReleaseSamples(441);
		voices[2].setAttackSamples(220);
	}

	public long getPosition() {
		return position;
	}
	
	/**
	 * Synchronized with mixVoices; writes three buffers before play() so the stream starts with
	 * data queued.
	 */
	public synchronized void startPlayback() {
		if (audioTrack == null)
			return;
		try {
			// fill three buffers
			mixVoices();
			short[] buffer = nextBuffer();
			audioTrack.write(buffer, 0, buffer.length);
			mixVoices();
			buffer = nextBuffer();
			audioTrack.write(buffer, 0, buffer.length);
			mixVoices();
			buffer = nextBuffer();
			audioTrack.write(buffer, 0, buffer.length);
			stopped = false;
			audioTrack.play();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Releases the track and ends the looper if the object is collected while a track still
	 * exists.
	 */
	@Override
	public void finalize() {
		try {
			if (audioTrack != null) {
				running = false;
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
				looperThread.quitLooper();				
			}
		}
		catch (Throwable t) {
		}

	}

	/**
	 * Any index outside 0 to voices.length - 1 returns null.
	 */
	public Oscillator getVoice(int index) {
		if (voices == null) return null;
		if (index < 0) return null;
		if (index >= voices.length) return null;
		return voices[index];
	}

	public void initAudio() {
		try {
			// The size is in bytes, and a 16-bit stereo frame takes 4 bytes, so bufferSize / 4 is
			// the number of frames in the minimum buffer.
			bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			mixer = new WaveBuffer(bufferSize / 4);
			mixer.setFadeLength(441);
			mixer.setRampLength(220);
			createTrack(mixer.getLength() / 2);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void setPositionListener(Handler handler, int notificationPeriod) {
		audioTrack.setPlaybackPositionUpdateListener(new PositionListener(), handler);
		audioTrack.setPositionNotificationPeriod(notificationPeriod);
	}

	/**
	 * True while any voice, releasing ones included, still has active set.
	 */
	public boolean hasActiveVoice() {
		if (voices == null) {
			return false;
		}
		for (Oscillator v : voices) {
			if (v != null) {
				if (v.active)
					return true;
			}
		}
		return false;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Clears the mixer and, for each stereo frame, takes one sample from every voice and adds it
	 * into the double sums weighted by leftGain and rightGain; no clamping happens here.
	 */
	protected synchronized void mixVoices() {
		
		mixer.clear();
		double[] sum = mixer.getSamples();
		int length = sum.length;
		int voicesUsed = voices.length;
		short sample;
		Oscillator v;
		
		// interleaved stereo: left at even, right at odd indices
		for (int i = 0, j = 1; j < length; i += 2, j += 2) {
			for (int k = 0; k < voicesUsed; k++) {
				v = voices[k];
				sample = v.nextSample();
				sum[i] += sample * v.leftGain;
				sum[j] += sample * v.rightGain;
			}
			position++;
		}
	}

	
	
	/**
	 * Resets voice phase and counters but not their active flags, recreates the track if a stop
	 * released it, then fills on a new thread.
	 */
	public void play() {
		resetVoices();
		try {
			if (audioTrack == null) {
				createTrack(mixer.getLength() / 2);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		// Without a track nothing sounds: the synthesizer stays stopped and the next play tries again.
		if (audioTrack == null) {
			return;
		}
		position = 0;
		running = true;
		mixer.reset();
		fillThread = new FillThread();
		fillThread.start();
	}

	/**
	 * Each voice's reset runs inside one try, so an exception stops the loop at that voice.
	 */
	public void resetVoices() {
		try {
			int numvoices = voices.length;
			for (int i = 0; i < numvoices; i++) {
				voices[i].reset();
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Asks the mixer to fade out and clears running; the track itself stops later, when
	 * writeBuffers sees the fade complete.
	 */
	public void stop() {
		mixer.startFadeOut();
		mixer.resetGain();
		running = false;
	}

}

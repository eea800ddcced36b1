/*
 * Collects a block of audio as doubles and converts it to 16-bit samples, applying a gain, a
 * fade-in ramp and an optional fade-out. Callers fill the array from getSamples and call render,
 * which scales, shapes and clamps the samples into a reused short array. The ramp and fade
 * positions and the gain carry over from one render to the next, so one envelope spans many
 * buffers until reset rearms it. startFadeOut begins the fade, and isFadeComplete reports when the
 * output has reached silence.
 */
package com.velmevel.soundgenerator;

public class WaveBuffer {

    protected double[] samples = null;
    protected short[] output = null;
    private int maxAmplitude = Short.MAX_VALUE;
    private int clipThreshold = Short.MAX_VALUE * 19 / 20;
    private int fadeLength = 100;
    private int rampLength = 100;
    private int rampPosition = 0;
    private boolean ramping = true;
    private int fadePosition = 0;
    private boolean fadingOut = false;
    private double gain = 1;

    public WaveBuffer(int size) {
        // A negative size falls back to 100 samples; a size of 0 is kept and gives empty buffers.
        if (size < 0) {
            size = 100;
        }
        samples = new double[size];
        output = new short[size];
    }

    /**
     * Only the input samples are zeroed; the output, gain and envelope positions stay as they
     * were.
     */
    public void clear() {
        int size = samples.length;
        for (int i = 0; i < size; i++) {
            samples[i] = 0;
        }
    }

    /**
     * Returns the same output array on every call, so each render overwrites the previous result.
     */
    public short[] render() {
        int size = samples.length;
        // Find maximum amplitude
        double max = 0;
        for (int i = 0; i < size; i++) {
            double sample = samples[i];
            if (sample > 0) {
                if (sample > max) {
                    max = sample;
                }
            } else if (sample < -max) {
                max = -sample;
            }
        }
        // Normalize maximum amplitude
        if (max > maxAmplitude) {
            max = (double) maxAmplitude / max;
            if (gain > max) {
                gain = max;
            }
        }
        // Apply gain and the fade envelope, clipping to the output range
        for (int i = 0; i < size; i++) {
            double envelope = 1;
            // The fade takes priority over the ramp and runs from 1 down to 0; with fadeLength 100
            // and position 25 the envelope is 0.75. A fadeLength of 0 gives silence at once,
            // because the >= check runs before any division.
            if (fadingOut) {
                if (fadePosition >= fadeLength) {
                    envelope = 0;
                } else {
                    envelope = 1 - (double) fadePosition / fadeLength;
                }
                // Positions advance on odd indexes only, so a length of 100 spans 200 samples.
                if (i % 2 == 1) {
                    fadePosition++;
                }
                double amplitude = samples[i] * gain * envelope;
                if (amplitude > maxAmplitude) {
                    amplitude = maxAmplitude;
                } else if (amplitude < -maxAmplitude) {
                    amplitude = -maxAmplitude;
                }
                // Clamping to ±maxAmplitude keeps the cast in range, and the cast truncates toward
                // zero.
                output[i] = (short) (amplitude);
            } else if (!ramping) {
                double amplitude = samples[i] * gain;
                if (amplitude > maxAmplitude) {
                    amplitude = maxAmplitude;
                } else if (amplitude < -maxAmplitude) {
                    amplitude = -maxAmplitude;
                }
                output[i] = (short) (amplitude);
            } else {
                // After the ramp reaches its length, ramping is cleared and later samples use the
                // plain gain branch. A rampLength of 0 ends the ramp on the first sample.
                if (rampPosition >= rampLength) {
                    envelope = 1;
                    ramping = false;
                } else {
                    envelope = (double) rampPosition / rampLength;
                }
                if (i % 2 == 1) {
                    rampPosition++;
                }
                double amplitude = samples[i] * gain * envelope;
                if (amplitude > maxAmplitude) {
                    amplitude = maxAmplitude;
                } else if (amplitude < -maxAmplitude) {
                    amplitude = -maxAmplitude;
                }
                output[i] = (short) (amplitude);
            }

        }
        return output;
    }

    /**
     * Returns the live input array, not a copy, so writes into it are what render reads.
     */
    public double[] getSamples() {
        return samples;
    }

    public int getLength() {
        return samples.length;
    }

    public boolean isFadeComplete() {
        if (!fadingOut) {
            return false;
        }
        return fadePosition >= fadeLength;
    }

    public void resetGain() {
        gain = 1;
    }

    public void setRampLength(int rampSamples) {
        rampLength = rampSamples;
    }

    public void setFadeLength(int fadeSamples) {
        fadeLength = fadeSamples;
    }

    /**
     * Rearms the ramp, cancels any fade and restores full gain; call it before starting a new
     * sound.
     */
    public void reset() {
        ramping = true;
        fadingOut = false;
        fadePosition = 0;
        rampPosition = 0;
        this.resetGain();
    }

    /**
     * The ramp state is left as it is, but the fade branch in render overrides it.
     */
    public void startFadeOut() {
        fadingOut = true;
        fadePosition = 0;
    }

}

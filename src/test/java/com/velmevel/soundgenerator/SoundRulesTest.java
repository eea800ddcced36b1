/*
 * Plain unit tests, without Robolectric, of an Oscillator's attack and release envelope and its
 * phase offset, and of WaveBuffer's ramp-in, limiting and fade-out, each checked against the
 * samples they produce.
 */
package com.velmevel.soundgenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The envelope of a voice and the fades of the mixer.
 */
public class SoundRulesTest {

    /**
     * Builds a voice with a 100-sample attack and release, switched on before any sample is taken.
     */
    private static Synthesizer.Oscillator sounding(int waveform) {
        Synthesizer.Oscillator voice = new Synthesizer.Oscillator();
        voice.setAttackSamples(100);
        voice.setReleaseSamples(100);
        voice.setWaveform(waveform);
        voice.setActive(true, 0);
        return voice;
    }

    /**
     * Pulls the given number of samples, which advances the voice, and returns the largest
     * absolute value.
     */
    private static int peak(Synthesizer.Oscillator voice, int samples) {
        int peak = 0;
        for (int i = 0; i < samples; i++) {
            peak = Math.max(peak, Math.abs(voice.nextSample()));
        }
        return peak;
    }

    @Test
    public void voicesRampUpOnAttackAndFallSilentAfterRelease() {
        for (int waveform = 0; waveform < 3; waveform++) {
            Synthesizer.Oscillator voice = sounding(waveform);
            // The attack starts from silence, so the first sample is 0.
            assertEquals("waveform " + waveform, 0, voice.nextSample());
            // Samples 1 to 49 lie in the first half of the 100-sample attack, so their peak must
            // stay below half of the full level measured next.
            int attack = peak(voice, 49);
            int full = peak(voice, 1000);
            assertTrue("waveform " + waveform, attack < full / 2);
            assertEquals("waveform " + waveform, 16383, full, 400);

            voice.beginRelease();
            assertTrue(voice.active);
            // 101 samples take the voice through its 100-sample release, after which it is
            // inactive and silent.
            peak(voice, 101);
            assertFalse("waveform " + waveform, voice.active);
            assertEquals(0, peak(voice, 100));
        }
    }

    @Test
    public void aPhaseOffsetShiftsTheSawByItsShareOfACycle() {
        // At 441 Hz a cycle is 100 samples, and an offset of pi is half of it.
        Synthesizer.Oscillator plain = sounding(2);
        Synthesizer.Oscillator shifted = sounding(2);
        plain.setFrequency(441.0);
        shifted.setFrequency(441.0);
        shifted.setPhaseOffset(Math.PI);
        // plain runs 50 samples ahead, which is half a cycle and matches the pi offset. Both
        // voices are also past their 100-sample attack.
        peak(plain, 250);
        peak(shifted, 200);
        for (int i = 0; i < 40; i++) {
            assertEquals(plain.nextSample(), shifted.nextSample(), 1);
        }
    }

    @Test
    public void mixerRampsInLimitsGainAndFadesOut() {
        // Six samples hold three left and right pairs.
        WaveBuffer mixer = new WaveBuffer(6);
        mixer.setRampLength(2);
        mixer.setFadeLength(2);
        double[] samples = mixer.getSamples();
        java.util.Arrays.fill(samples, 1000.0);
        // One step of the ramp covers a left and right pair.
        assertArrayEquals(new short[] {0, 0, 500, 500, 1000, 1000}, mixer.render());

        samples[0] = 40000.0;
        samples[1] = -40000.0;
        short[] limited = mixer.render();
        assertEquals(Short.MAX_VALUE, limited[0]);
        assertEquals(-Short.MAX_VALUE, limited[1]);
        // 819 matches 1000 × 32767 / 40000, rounded down: the gain that brings the 40000 peak to
        // the limit.
        assertEquals(819, limited[2]);

        // resetGain undoes that reduction before the fade is tested.
        mixer.resetGain();
        java.util.Arrays.fill(samples, 1000.0);
        mixer.startFadeOut();
        assertFalse(mixer.isFadeComplete());
        // The fade runs gain 1, 0.5 and 0 over the three pairs and completes within this one
        // render.
        assertArrayEquals(new short[] {1000, 1000, 500, 500, 0, 0}, mixer.render());
        assertTrue(mixer.isFadeComplete());

        // reset clears the completed fade.
        mixer.reset();
        assertFalse(mixer.isFadeComplete());
    }
}

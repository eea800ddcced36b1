/*
 * Robolectric tests that start the SoundGenerator activity through AppStarter and work its three
 * GeneratorView panels as a user would. They tap and drag at coordinates taken from each control's
 * bounds, or call the panel's handlers directly where exact numbers matter. Results are read back
 * from the panel's Synthesizer.Oscillator voice, from the strings the panel draws and from the
 * sliders' values. Sound is measured by pulling samples straight from a voice and counting rising
 * zero crossings, so the first test waits on the synthesizer's fill thread before it reads any.
 * Private fields such as a control's bounds are read by name through AppStarter.field.
 */
package com.velmevel.soundgenerator;

import static com.velmevel.soundgenerator.AppStarter.field;
import static com.velmevel.soundgenerator.AppStarter.tap;
import static com.velmevel.soundgenerator.AppStarter.thumbAt;
import static com.velmevel.soundgenerator.AppStarter.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The three tone panels, driven through SoundGenerator and its views.
 */
@RunWith(RobolectricTestRunner.class)
public class TonePanelTest {

    /**
     * Each call is one tap at the button's centre, and a second tap on a playing panel turns it
     * off again, as the first test expects.
     */
    private static void pressPlay(GeneratorView panel) {
        Rect button = panel.playButton.bounds;
        tap(panel, button.centerX(), button.centerY());
    }

    /** Waits for the synthesizer's first buffers so that the test is the only reader of the voices. */
    private static void awaitFill(Synthesizer synthesizer) throws InterruptedException {
        ((Thread) field(synthesizer, "fillThread")).join(5000);
    }

    /** Rising zero crossings in one second of the voice's samples, after its attack. */
    private static int cyclesPerSecond(Synthesizer.Oscillator voice) {
        // At 44100 samples a second, these 1000 samples are about 23 ms.
        for (int i = 0; i < 1000; i++) {
            voice.nextSample();
        }
        int cycles = 0;
        // Seeding last with one sample lets the loop compare each of the next 44100 samples with
        // the one before it.
        short last = voice.nextSample();
        for (int i = 0; i < 44100; i++) {
            short sample = voice.nextSample();
            // Only a step from negative to zero or above counts, so each period adds one: a 220 Hz
            // wave over 44100 samples gives about 220, and the asserts allow 2 either way for a
            // crossing gained or lost at the window's edges.
            if (last < 0 && sample >= 0) {
                cycles++;
            }
            last = sample;
        }
        return cycles;
    }

    private static List<String> drawnTexts(GeneratorView panel) {
        List<String> texts = new ArrayList<>();
        // createBitmap throws for a zero width or height, so the panel must already be laid out;
        // other draw calls still paint into the bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        panel.draw(canvas);
        return texts;
    }

    /** Drags a quarter turn clockwise, from 12 to 3 o'clock, at the given share of the dial's radius. */
    private static void turnDial(GeneratorView panel, double share) {
        Rect dial = (Rect) field(panel.frequencyDial, "bounds");
        // A share of 0.8 puts the drag near the dial's edge and 0.3 near its centre, which is how
        // the dial test reaches the ring and the knob.
        double radius = Math.min(dial.width(), dial.height()) / 2.0 * share;
        int cx = dial.centerX();
        int cy = dial.centerY();
        // Screen y grows downward, so 12 o'clock is cy - radius.
        touch(panel, MotionEvent.ACTION_DOWN, cx, (float) (cy - radius));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 9 degrees each: at i = 5 the angle is 45 degrees and the point is (cx +
            // 0.707 r, cy - 0.707 r).
            double angle = Math.PI / 2 * i / 10;
            touch(panel, MotionEvent.ACTION_MOVE, (float) (cx + radius * Math.sin(angle)), (float) (cy - radius * Math.cos(angle)));
        }
        // This is the same point as the last move (angle pi / 2), so the release adds no further
        // travel.
        touch(panel, MotionEvent.ACTION_UP, (float) (cx + radius), cy);
    }

    @Test
    public void playSoundsTheVoiceAtItsFrequencyAndStopReleasesOnlyThatPanel() throws Exception {
        SoundGenerator app = AppStarter.start().get();
        GeneratorView first = app.getGeneratorView();
        GeneratorView second = app.getGeneratorView1();
        // Both panels must share one synthesizer, which is why stopping one panel has to leave the
        // synthesizer running for the other.
        Synthesizer synthesizer = first.getPlayer().synthesizer;
        assertSame(synthesizer, second.getPlayer().synthesizer);

        pressPlay(first);
        pressPlay(second);
        awaitFill(synthesizer);
        Synthesizer.Oscillator voice = first.getVoice();
        assertTrue(voice.active);
        assertTrue(synthesizer.isRunning());
        assertTrue(first.playButton.isOn());
        // 220 Hz is the frequency a new panel is expected to start at, and setFrequency retunes
        // the same voice object while it plays.
        assertEquals(220, cyclesPerSecond(voice), 2);
        first.setFrequency(440.0);
        assertEquals(440, cyclesPerSecond(voice), 2);

        pressPlay(first);
        assertFalse(first.playButton.isOn());
        // Pulling 500 samples, about 11 ms, from each voice lets the stopped voice finish its
        // release and keeps the two voices in step.
        for (int i = 0; i < 500; i++) {
            voice.nextSample();
            second.getVoice().nextSample();
        }
        assertFalse(voice.active);
        assertEquals(0, voice.nextSample());
        assertTrue(second.getVoice().active);
        assertTrue(synthesizer.isRunning());
        assertEquals(220, cyclesPerSecond(second.getVoice()), 2);
    }

    @Test
    public void dialTurnsCoarseOnTheRingAndFineOnTheKnobAndTheLabelFollows() {
        SoundGenerator app = AppStarter.start().get();
        GeneratorView panel = app.getGeneratorView();
        Synthesizer.Oscillator voice = panel.getVoice();

        // 30 coarse steps a turn of 1 Hz each at 220 Hz: a quarter turn is 7 steps.
        turnDial(panel, 0.8);
        // 220 + 7 steps of 1 Hz is exactly 227, so the tolerance only absorbs floating-point
        // noise.
        assertEquals(227.0, voice.frequency, 1e-9);
        // The label is the frequency as a whole number followed by " Hz".
        assertTrue(drawnTexts(panel).contains("227 Hz"));

        // The inner knob moves in whole-number steps scaled with the frequency.
        turnDial(panel, 0.3);
        // Only a lower bound is checked, because the fine step's size depends on the scaling
        // pinned down in fineStepsAreWholeNumbersScaledWithTheFrequency.
        assertTrue(voice.frequency > 234.0);
        assertEquals(Math.rint(voice.frequency), voice.frequency, 1e-9);
        // The (int) cast matches the label only because the previous assert showed that the
        // frequency has no fraction.
        assertTrue(drawnTexts(panel).contains((int) voice.frequency + " Hz"));
    }

    @Test
    public void pickerAndSlidersSetWaveformVolumeAndModulation() {
        SoundGenerator app = AppStarter.start().get();
        // The third panel is used here.
        GeneratorView panel = app.getGeneratorView2();
        Synthesizer.Oscillator voice = panel.getVoice();

        Rect picker = (Rect) field(panel.waveformPicker, "bounds");
        int cell = (Integer) field(panel.waveformPicker, "cellSize");
        // The order never repeats a value twice running, so every assert after the first sees a
        // real change.
        for (int waveform : new int[] {1, 2, 0}) {
            // The x ignores picker.left, so this relies on the picker starting at the panel's left
            // edge: with a cell of 100, waveform 2 is tapped at x = 250.
            tap(panel, cell * waveform + cell / 2f, picker.centerY());
            assertEquals(waveform, voice.waveform);
        }

        Slider volume = panel.volumeSlider;
        // The press starts on the thumb's current position and the lift lands on the 0.25 point
        // with no MOVE between them, so the value must be taken on ACTION_UP.
        touch(panel, MotionEvent.ACTION_DOWN, volume.thumbX, volume.bounds.centerY());
        touch(panel, MotionEvent.ACTION_UP, thumbAt(volume, 0.25), volume.bounds.centerY());
        assertEquals(0.25, volume.getValue(), 0.01);
        // Volume is expected to be the square of the slider value: 0.25 gives 0.0625.
        assertEquals(volume.getValue() * volume.getValue(), voice.getVolume(), 1e-12);

        Slider modulation = panel.modulationSlider;
        touch(panel, MotionEvent.ACTION_DOWN, modulation.thumbX, modulation.bounds.centerY());
        touch(panel, MotionEvent.ACTION_UP, thumbAt(modulation, 0.5), modulation.bounds.centerY());
        assertEquals(0.5, modulation.getValue(), 0.01);
        // Modulation is passed through unchanged: 0.5 gives a distortion of 0.5.
        assertEquals(modulation.getValue(), voice.getDistortion(), 1e-12);
    }

    @Test
    public void turningTheDeviceSwapsLayoutsAndPanelsKeepTheirVoices() {
        ActivityController<SoundGenerator> controller = AppStarter.start();
        SoundGenerator app = controller.get();
        GeneratorView before = app.getGeneratorView();
        Synthesizer.Oscillator voice = before.getVoice();
        before.setFrequency(300.0);
        pressPlay(before);

        // "+land" adds the landscape qualifier to the current ones, and configurationChange then
        // delivers the new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppStarter.settle();
        GeneratorView after = app.getGeneratorView();
        // A new view is expected, but it holds the same voice object and play state, so the voice
        // outlives the view that showed it.
        assertNotSame(before, after);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) after.getParent()).getOrientation());
        assertSame(voice, after.getVoice());
        assertTrue(after.playButton.isOn());
        // The 300 Hz set before the turn must reappear in the new view's label.
        assertTrue(drawnTexts(after).contains("300 Hz"));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        AppStarter.settle();
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) app.getGeneratorView().getParent()).getOrientation());
        assertSame(voice, app.getGeneratorView().getVoice());
    }

    @Test
    public void coarseStepsFollowTheRangeSnapToItsGridAndClamp() {
        GeneratorView panel = AppStarter.start().get().getGeneratorView();
        Synthesizer.Oscillator voice = panel.getVoice();
        // The first row fixes the step size at each range: 0.01 at 5 Hz, 0.05 at 15, 0.1 at 30,
        // 0.2 at 60, 0.5 at 100 and 1 at 200. The second row crosses range edges: 49.8 + 3 goes
        // 49.9, 50.0, then 50.2 with the larger step, and 80.5 - 2 ends at 79.4 on the 0.2 grid
        // below 80. The last row clamps at 20000 and at 0.1.
        double[][] cases = {
            // start, coarse steps, expected
            {5.0, 1, 5.01}, {15.0, 1, 15.05}, {30.0, 1, 30.1}, {60.0, 1, 60.2}, {100.0, 1, 100.5}, {200.0, 1, 201.0},
            {49.8, 3, 50.2}, {79.8, 2, 80.5}, {149.5, 2, 151.0}, {80.5, -2, 79.4},
            {19999.0, 5, 20000.0}, {0.5, -100, 0.1},
        };
        for (double[] c : cases) {
            panel.setFrequency(c[0]);
            // Here the first argument is a step count; false selects the coarse dial and true the
            // fine knob, as in the next test.
            panel.onAngleChanged((float) c[1], false);
            // The message names the start and the step count, so a failing row can be told apart.
            assertEquals("from " + c[0] + " by " + c[1], c[2], voice.frequency, 1e-6);
        }
    }

    @Test
    public void fineStepsAreWholeNumbersScaledWithTheFrequency() {
        GeneratorView panel = AppStarter.start().get().getGeneratorView();
        Synthesizer.Oscillator voice = panel.getVoice();
        // At 220.7 Hz a step scales by 2.1035 and the fraction is dropped.
        panel.setFrequency(220.7);
        panel.onAngleChanged(1, true);
        // 222 is whole although 220.7 was not, so the result itself loses its fraction, not just
        // the step.
        assertEquals(222.0, voice.frequency, 1e-9);
        // Above 1000 Hz the scale is 10 * f / 20000 + 6: 6.5 at 1000 Hz.
        panel.setFrequency(1000.0);
        panel.onAngleChanged(2, true);
        // Two steps of about 6.5 each add 13, giving 1013.
        assertEquals(1013.0, voice.frequency, 1e-9);
        panel.setFrequency(19990.0);
        // At 19990 Hz a step is 10 * 19990 / 20000 + 6, about 16, so ten steps would reach about
        // 20150 without the clamp at 20000.
        panel.onAngleChanged(10, true);
        assertEquals(20000.0, voice.frequency, 1e-9);
    }

    @Test
    public void panSliderSnapsToTheCentreOnlyOnRelease() {
        TickSlider slider = new TickSlider(3);
        // A one-element array lets the anonymous listener store the last value where the test can
        // read it.
        double[] values = new double[1];
        slider.setListener(new Slider.ValueListener() {
            @Override
            public void onValueChanged(int index, double value) {
                values[0] = value;
            }

            @Override
            public void onPositionChanged() {
            }
        });
        // A thumb of 20: its centre runs from 10 to 230.
        slider.layout(new Rect(0, 0, 240, 30));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.thumbX, 15, 0);
        // The press starts on thumbX, wherever the thumb rests, and true shows the slider took the
        // gesture.
        assertTrue(slider.onTouchEvent(down));
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 115, 15, 0));
        // The value is not snapped during a move: x = 115 is 105 past the start at 10 of a
        // 220-pixel run, giving about 0.477.
        assertEquals(105 / 220.0, values[0], 1e-9);
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 115, 15, 0));
        // The same point on release snaps to 0.5.
        assertEquals(0.5, values[0], 1e-9);

        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.thumbX, 15, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 131, 15, 0));
        // 131 - 10 = 121 and 121 / 220 = 0.55, which is kept. So the centre snap catches 0.023
        // from the centre but not 0.05.
        assertEquals(0.55, values[0], 1e-9);
        // The end tick is the value 1.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.thumbX, 15, 0));
        // 230 - 10 = 220 of 220.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 230, 15, 0));
        assertEquals(1.0, values[0], 1e-9);
    }
}

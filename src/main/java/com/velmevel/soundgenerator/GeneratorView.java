/*
 * Custom view that draws and drives the controls for one synthesizer voice: a frequency dial and
 * readout, a waveform picker, volume, pan and modulation sliders and a play toggle. attach must be
 * called first; it stores the activity, player and voice index, registers the view as listener of
 * every control, lays them out and loads their values from the engine. Control callbacks then
 * write into the Synthesizer.Oscillator picked by voiceIndex, and redraws are posted through the
 * activity's UI thread. The pan slider is only drawn, laid out in its own band and touchable when
 * pro is true.
 */
package com.velmevel.soundgenerator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * User interface for sound generator voice which allows adjustment of frequency, waveform,
 * volume, panning and modulation
 */
public class GeneratorView extends View implements ToggleButton.ToggleListener, Dial.AngleListener,
        WaveformPicker.Listener, Slider.ValueListener {
    /**
     * The numbers passed to the controls are the ids that come back in the callbacks: 5 is matched
     * in onValueApplied, and 0, 2 and 3 select volume, distortion and pan in onValueChanged.
     */
    protected ToggleButton playButton = new ToggleButton(5);
    protected FrequencyLabel frequencyLabel = new FrequencyLabel();

    protected Dial frequencyDial = new Dial();
    protected WaveformPicker waveformPicker = new WaveformPicker();
    protected Slider volumeSlider = new Slider(0);
    protected TickSlider panSlider = new TickSlider(3);
    protected Slider modulationSlider = new Slider(2);

    /**
     * Held weakly so the view does not keep the activity reachable; null until attach.
     */
    protected WeakReference<SoundGenerator> generatorRef = null;
    protected Rect bounds = new Rect();
    protected Rect tempRect = new Rect();
    protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected Rect labelRect = new Rect();

    /**
     * Displayed frequency in hertz, kept between 0.1 and 20000 by setFrequency.
     */
    private double frequency = 220.0;
    private Player player = null;

    private boolean playing = false;
    private int voiceIndex = 0;
    private Synthesizer engine = null;
    private int backColor = 0xFF252B3B;
    /**
     * Set from the activity in attach and by setPro; it decides whether the pan slider is shown
     * and how the lower controls are laid out.
     */
    private boolean pro = false;

    /**
     * Create from XML
     * @param context context reference
     * @param attrs XML attributes
     */
    public GeneratorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Invoked when user selects a waveform
     * @param index waveform index
     */
    @Override
    public void onSelected(int index) {
        // Errors are swallowed so a bad index or missing voice never crashes the UI callback.
        try {
            Synthesizer.Oscillator voice = getVoice();
            if (voice != null) {
                voice.setWaveform(index);
                postRedraw();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Changes frequency based on frequency dial angle
     * @param angle change of angle
     * @param fine true if dial is turned gently
     */
    @Override
    public void onAngleChanged(float angle, boolean fine) {
        try {
            float tune = angle;
            // Fine turning works in whole hertz: the angle is scaled and truncated, and the
            // current frequency is truncated too, so the result is an integer.
            if (fine) {
                // whole-number steps scaled with the current frequency
                double scale = (frequency < 1000.0 ? 100.0 * frequency : 10.0 * frequency + 100000.0) / 20000.0 + 1.0;
                // Scale grows with frequency; at 220 Hz it is 100*220/20000 + 1 = 2.1, at 2000 Hz
                // it is (20000 + 100000)/20000 + 1 = 7, so the same turn moves further at high
                // pitch.
                tune = (int) (tune * scale);
                frequency = (int) frequency;
            } else {
                // Coarse step per unit of angle falls with frequency: 0.01 below 10 Hz, up to 0.5
                // below 150 Hz, and 1 from 150 Hz upward.
                double increment = 1.0;
                if (frequency < 10.0) {
                    increment = 0.01;
                } else if (frequency < 20.0) {
                    increment = 0.05;
                } else if (frequency < 50.0) {
                    increment = 0.1;
                } else if (frequency < 80.0) {
                    increment = 0.2;
                } else if (frequency < 150.0) {
                    increment = 0.5;
                }
                tune *= increment;
                double proposed = frequency + tune;

                // snap to the step grid of the range being entered
                int freqInt = (int) (10.0 * proposed);
                // Rising past 50 Hz into the 0.2 band, an odd tenth count gets 0.1 added so the
                // value lands on an even tenth.
                if (frequency < 50.0 && proposed >= 50.0) {
                    if (freqInt % 2 != 0) {
                        tune += 0.1;
                    }
                } else if (frequency < 80.0) {
                    // Rising past 80 Hz into the 0.5 band, the tenths are rounded up to the next
                    // multiple of five, for example a remainder of 3 adds 0.2.
                    if (proposed >= 80.0 && (freqInt % 5) != 0) {
                        tune += (5 - (freqInt % 5))* 0.1;
                    }
                } else if (frequency < 150.0) {
                    // From the 0.5 band dropping below 80 Hz, an odd tenth count loses 0.1 to land
                    // on the 0.2 grid.
                    if (proposed < 80.0) {
                        if ((freqInt % 2) != 0) {
                            tune -= 0.1;
                        }
                    } else if (proposed >= 150.0) {
                        // From the 0.5 band rising past 150 Hz, a value ending in .5 gets 0.5 more
                        // so it reaches a whole hertz.
                        if ((freqInt % 10) != 0) {
                            tune += 0.5;
                        }
                    }
                }
            }
            double newFrequency = frequency + tune;
            // A turn that would reach zero or below pins the frequency at the 0.1 Hz floor
            // instead.
            if (newFrequency > 0.0) {
                setFrequency(newFrequency);
            } else {
                setFrequency(0.1);
            }
            postInvalidate();
        } catch (Throwable e) {
        }
    }

    /**
     * External touch occurred
     */
    @Override
    public void onTouchChanged() {
        postRedraw();
    }

    /**
     * Apply slider value to the voice
     * @param which slider index
     * @param value new value
     */
    @Override
    public void onValueChanged(int which, double value) {
        try {
            switch (which) {
                case 0: { // volume
                    Synthesizer.Oscillator voice = getVoice();
                    if (voice != null) {
                        // The slider position is squared, so 0.5 on screen gives volume 0.25;
                        // syncFromEngine takes the square root to restore the slider.
                        voice.setVolume(value * value);
                    }
                    break;
                }
                // No slider in this view uses id 1, so this branch runs only if some other control
                // sends that id.
                case 1: // phase offset
                    try {
                        Synthesizer.Oscillator voice = getVoice();
                        if (voice != null) {
                            voice.setPhaseOffset(value * Math.PI);
                        }
                    } catch (Throwable e) {
                    }
                    break;
                case 2: // distortion
                    try {
                        Synthesizer.Oscillator voice = getVoice();
                        if (voice != null) {
                            voice.setDistortion(value);
                        }
                    } catch (Throwable e) {
                    }
                    break;
                case 3: // pan
                    double left = 1.0;
                    double right = 1.0;
                    // Pan 0.5 is centre with both gains at 1; the small dead zone around it keeps
                    // both gains full. Below it the first gain shrinks, e.g. 0.25 gives 0.5, above
                    // it the second does, e.g. 0.75 gives 0.5.
                    if (value < 0.4999) {
                        left = value * 2.0;
                    } else if (value > 0.5005) {
                        right = (1.0 - value) * 2.0;
                    }
                    try {
                        Synthesizer.Oscillator voice = getVoice();
                        if (voice != null) {
                            // syncFromEngine reads these gains back the same way, so 0.25 stored
                            // as rightGain 0.5 reproduces a slider value of 0.25.
                            voice.rightGain = left;
                            voice.leftGain = right;
                        }
                    } catch (Throwable e) {
                    }
                    break;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Called when a toggle button value is selected
     * @param which the toggle button id
     */
    @Override
    public void onValueChanged(int which) {
    }

    /**
     * Called when drawing period ends
     */
    @Override
    public void onStateChanged() {
        // Invalidation is posted because this callback may arrive off the UI thread.
        postInvalidate();
    }

    /**
     * Called when slider position is updated
     */
    @Override
    public void onPositionChanged() {
        postRedraw();
    }

    /**
     * Called when a toggle button changes state
     * @param which the toggle button id
     */
    @Override
    public void onValueApplied(int which) {
        // Only the play toggle, id 5, is handled; its new on or off state picks between play and
        // stop.
        switch (which) {
            case 5: // play toggle
                try {
                    if (! playButton.isOn()) {
                        stop();
                    } else {
                        play(true);
                    }
                } catch (Throwable e) {
                }
                break;
        }
    }

    /**
     * Obtain playback manager
     * @return managed instance
     */
    protected Player getPlayer() {
        return player;
    }

    /**
     * Obtain reference to generator activity
     * @return reference
     */
    public SoundGenerator getGenerator() {
        // Returns null before attach or once the activity has been collected.
        if (generatorRef == null) {
            return null;
        }
        return generatorRef.get();
    }

    /**
     * Draw background components
     * @param canvas visual element
     */
    protected void drawBackground(Canvas canvas) {
        // background fill
        fillPaint.setColor(backColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(bounds, fillPaint);
    }

    /**
     * Draw user interface elements
     * @param canvas visual element
     */
    protected void drawControls(Canvas canvas) {
        // labels
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The label turns grey when modulation is effectively zero and pink once any is applied.
        if (modulationSlider.getValue() < 0.0001) {
            labelPaint.setColor(0xFF949086);
        } else {
            labelPaint.setColor(0xFFFA65F1);
        }
        // Label text is a quarter of the slider height and is placed half a text height above the
        // thumb.
        float textHeight = modulationSlider.getHeight() / 4;
        labelPaint.setTextSize(textHeight);
        int xText = modulationSlider.getLeft();
        int yText = modulationSlider.getThumbTop() - (int) textHeight/2;
        String shortLabel = "modulation";
        labelPaint.getTextBounds(shortLabel, 0, shortLabel.length(), labelRect);
        // Centres the label horizontally over the slider using the measured text width.
        canvas.drawText(shortLabel, xText + (modulationSlider.getWidth() - labelRect.width()) / 2, yText, labelPaint);

        // The L and R markers flank the pan slider and are drawn only with the pan slider itself.
        if (pro) {
            labelPaint.setColor(0xFF949086);
            xText = panSlider.getLeft();
            yText = (int) (panSlider.getThumbCenterY() + textHeight);
            shortLabel = "L";
            canvas.drawText(shortLabel, xText, yText, labelPaint);
            shortLabel = "R";
            labelPaint.getTextBounds(shortLabel, 0, shortLabel.length(), labelRect);
            canvas.drawText(shortLabel, xText + (panSlider.getWidth() - labelRect.width()), yText, labelPaint);
        }

        // frequency
        frequencyLabel.drawFrequency(canvas, frequency);

        // mode control
        frequencyDial.draw(canvas);
        playButton.draw(canvas);
        waveformPicker.draw(canvas);
        volumeSlider.draw(canvas);
        modulationSlider.draw(canvas);
        if (pro) {
            panSlider.draw(canvas);
        }
    }

    /**
     * Remove tap listeners
     */
    public void clearListeners() {
        // Detaching every listener stops control callbacks from reaching this view, for instance
        // after its activity is gone.
        try {
            waveformPicker.setListener(null);
            frequencyDial.setListener(null);
            playButton.setListener(null);
            volumeSlider.setListener(null);
            modulationSlider.setListener(null);
            panSlider.setListener(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtain current oscillator instance
     * @return reference
     */
    public Synthesizer.Oscillator getVoice() {
        // Null until attach supplies the engine, so every caller checks the result.
        if (engine == null) {
            return null;
        }
        return engine.getVoice(voiceIndex);
    }

    /**
     * Connect to drawing parent
     * @param generatorActivity owning activity
     * @param player playback manager
     * @param voice voice index
     */
    public void attach(SoundGenerator generatorActivity, Player player, int voice) {
        // attach must precede any control use: it sets the voice index and engine that getVoice
        // relies on.
        generatorRef = new WeakReference<>(generatorActivity);
        voiceIndex = voice;
        this.player = player;

        waveformPicker.setListener(this);
        volumeSlider.setListener(this);
        modulationSlider.setListener(this);
        // pro is read before layoutControls below so the first layout already reserves or skips
        // the pan band.
        pro = generatorActivity.isProUnlocked();
        panSlider.setListener(this);
        frequencyDial.setListener(this);
        // The engine is the player's synthesizer, so the view and the playback share one engine.
        engine = this.player.synthesizer;
        playButton.setLabel("Play");
        playButton.setListener(this);

        setHapticFeedbackEnabled(true);
        layoutControls();
        // Layout happens before the values are loaded, so controls already have bounds when their
        // values are set.
        syncFromEngine();
    }

    /**
     * Redraw form within activity UI thread
     */
    public void postRedraw() {
        try {
            // If no activity is reachable the null result throws inside the try and the redraw is
            // skipped.
            getGenerator().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Draw form elements
     * @param canvas visual element
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are re-read on each draw so the background always fills the current view rect.
        getDrawingRect(bounds);
        drawBackground(canvas);
        drawControls(canvas);
    }

    /**
     * Ensure form resized to match form factor
     * @param w view width
     * @param h view height
     * @param oldw previous view width
     * @param oldh previous view height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutControls();
    }

    /**
     * Process touch input
     * @param e input
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            // Controls are offered the event in a fixed order and the first one that claims it
            // wins; the pan slider takes part only when pro.
            if (waveformPicker.onTouchEvent(e)) {
                return true;
            }
            if (volumeSlider.onTouchEvent(e)) {
                return true;
            }
            if (modulationSlider.onTouchEvent(e)) {
                return true;
            }
            if (pro && panSlider.onTouchEvent(e)) {
                return true;
            }
            if (frequencyDial.onTouchEvent(e)) {
                return true;
            }
            playButton.onTouchEvent(e);
        } catch (Throwable ex) {
        }
        // Always true, so this view consumes every touch gesture it receives.
        return true;
    }

    /**
     * Set UI elements from engine state
     */
    public void syncFromEngine() {
        try {
            Synthesizer.Oscillator voice = getVoice();
            if (voice == null) {
                return;
            }
            double volume = voice.getVolume();
            // Square root undoes the squaring applied when the volume slider was moved.
            volume = Math.sqrt(volume);
            volumeSlider.setValue(volume);
            double distortion = voice.getDistortion();
            modulationSlider.setValue(distortion);
            // Inverts the pan mapping in onValueChanged: full gains give centre 0.5, rightGain 0.5
            // gives 0.25, leftGain 0.5 gives (1 - 0.5)/2 + 0.5 = 0.75.
            double pan = 0.5;
            if (voice.rightGain < 0.999) {
                pan = voice.rightGain/2.0;
            } else if (voice.leftGain < 0.999) {
                pan = 1.0 - voice.leftGain;
                pan /= 2.0;
                pan += 0.5;
            }
            panSlider.setValue(pan);
            // The button is only switched on here, never off, so an inactive voice leaves its
            // current state.
            if (voice.active) {
                playButton.setOn();
            }
            // The frequency is copied directly, bypassing the clamp and dial step update in
            // setFrequency.
            frequency = voice.frequency;
            int mode = 0;
            // Waveforms 0 to 2 map to the picker item of the same index; any other value shows the
            // first item.
            switch (voice.waveform) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
                default:
                    mode = 0;
            }
            waveformPicker.setSelected(mode);
        } catch (Throwable e) {
        }
    }

    /**
     * Determine UI element layout
     * @return true for portrait layout
     */
    protected boolean layoutControls() {
        try {
            boolean portrait = true;
            // The shorter side o sizes the dial; for example a 1000 by 2000 portrait view gives o
            // = 1000.
            getDrawingRect(bounds);
            int o = 0;
            int width = bounds.width();
            int height = bounds.height();
            if (width <= height) {
                o = width;
                portrait = true;
            } else {
                o = height;
                portrait = false;
            }
            if (portrait) {

                // In portrait o becomes 70 percent of the width, so the example gives o = 700,
                // modeHeight 350, margin 29, vMargin 175, freqHeight 166 and a dial starting (1000
                // - 700)/2 = 150 from the left.
                int freqHeight = width/6;
                o *= 7;
                o /= 10;
                int modeHeight = o/2;
                int margin = modeHeight/12;
                int vMargin = modeHeight/2;
                int right = bounds.right;
                int xMode = bounds.left + margin;
                int yMode = bounds.top;
                int dialSize = o;
                int dialLeft = (width - o) / 2;
                int dialTop = yMode + vMargin;
                int ampTop;
                labelRect.set(xMode, yMode, right, yMode + vMargin);
                waveformPicker.setBounds(labelRect);
                yMode += modeHeight/2;
                labelRect.set(bounds.left, yMode, right, yMode + freqHeight);
                frequencyLabel.setBounds(labelRect);
                labelRect.set(bounds.left + dialLeft, dialTop + freqHeight, bounds.left + dialLeft + dialSize, dialTop + o);
                frequencyDial.layout(labelRect);

                dialTop += o;
                // The space under the dial is split: two sevenths for the volume slider, the rest
                // for the play button on the left half and the pan and modulation sliders on the
                // right half.
                o = (bounds.bottom - dialTop) * 2/7;
                ampTop = dialTop + margin;
                int ampBottom = dialTop + o + margin;
                labelRect.set(bounds.left + margin, ampTop, right - margin, ampBottom);
                volumeSlider.layout(labelRect);
                int midX = (bounds.left + bounds.right)/2;
                labelRect.set(bounds.left + margin, dialTop + o + 3*margin, midX - margin, bounds.bottom - margin);
                playButton.setBounds(labelRect);
                int subHeight = (bounds.bottom - dialTop - o)/2;
                labelRect.set(midX, dialTop + o, right - margin, dialTop + o + subHeight);
                panSlider.layout(labelRect);
                ampTop = dialTop + o + subHeight;
                // Without pro the pan band stays empty and the modulation slider moves up by half
                // a band to fill it.
                if (! pro) {
                    ampTop = dialTop + o + subHeight/2;
                }
                ampBottom = ampTop + subHeight;
                labelRect.set(midX, ampTop, right - margin, ampBottom);
                modulationSlider.layout(labelRect);
            } else {
                // In landscape the dial is 90 percent of the height but no wider than half the
                // width; a 2000 by 1000 view gives o = 900.
                o *= 9;
                o /= 10;
                int freqSize = bounds.width()/2;
                if (o > freqSize) {
                    o = freqSize;
                }
                int dialSize = o;
                freqSize = bounds.height()/5;
                // The dial and frequency label occupy a column of width o on the right edge; the
                // other controls share the space to its left.
                int controlWidth = bounds.right - o;
                int margin = bounds.top;
                int freqRight = controlWidth + o;
                int freqBottom = bounds.top + freqSize;
                labelRect.set(controlWidth, margin, freqRight, freqBottom);
                frequencyLabel.setBounds(labelRect);
                labelRect.set(controlWidth, freqBottom, freqRight, margin + dialSize);
                frequencyDial.layout(labelRect);

                int modeHeight = dialSize/2;
                labelRect.set(bounds.left, margin, bounds.right - o, margin + modeHeight/2);
                waveformPicker.setBounds(labelRect);
                int ampLeft = modeHeight/10;
                int ampRight = bounds.right - o;
                labelRect.set(bounds.left + ampLeft, margin + modeHeight/2, ampRight, margin + modeHeight);
                volumeSlider.layout(labelRect);

                int midX = (ampRight - bounds.left)/2;
                int buttonMargin = (ampRight - midX)/12;
                int buttonTop = modeHeight/10 + margin + modeHeight + buttonMargin;
                labelRect.set(bounds.left + buttonMargin, buttonTop, midX - buttonMargin, margin + dialSize);
                playButton.setBounds(labelRect);
                // As in portrait, the lower area right of the play button is halved between pan
                // and modulation, with modulation raised by half a band when pro is off.
                int subHeight = (bounds.bottom - margin - modeHeight)/2;
                labelRect.set(midX, margin + modeHeight, ampRight, margin + modeHeight + subHeight);
                panSlider.layout(labelRect);
                int modulationTop = margin + modeHeight + subHeight;
                if (! pro) {
                    modulationTop = margin + modeHeight + subHeight/2;
                }
                labelRect.set(midX, modulationTop, ampRight, modulationTop + subHeight);
                modulationSlider.layout(labelRect);
            }
            return portrait;
        } catch (Throwable e) {
            // Any layout failure reports landscape and leaves earlier bounds in place.
            return false;
        }
    }

    /**
     * Start oscillator play
     * @param force not used
     */
    public void play(boolean force) {
        playing = true;
        try {
            Synthesizer.Oscillator voice = getVoice();
            if (voice != null) {
                // The voice is activated at the engine's current position while holding the
                // engine's lock, so the start point cannot change between reading and applying it.
                synchronized (engine) {
                    voice.setActive(true, engine.getPosition());
                }
            }
            // The button is set here as well, so calls made outside the toggle, such as resume,
            // show the playing state.
            playButton.setOn();
            Player playRef = player;
            if (playRef != null) {
                playRef.start();
                postRedraw();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Continue generation after being paused
     */
    public void resume() {
        try {
            Synthesizer.Oscillator voice = getVoice();
            // Only restarts a voice that was active, and play also restarts the shared player.
            if (voice != null && voice.active) {
                play(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes color used to paint background
     * @param color the color setting
     */
    public void setBackColor(int color) {
        backColor = color;
    }

    /**
     * Apply frequency change
     * @param frequency frequency in cycles per second
     */
    public void setFrequency(double frequency) {
        // Clamps to 0.1 to 20000 Hz; e.g. 25000 becomes 20000.
        if (frequency > 20000.0) {
            this.frequency = 20000.0;
        } else if (frequency < 0.1) {
            this.frequency = 0.1;
        } else {
            this.frequency = frequency;
        }
        Synthesizer.Oscillator voice = getVoice();
        if (voice != null) {
            // While the engine runs the voice glides to the new pitch; when stopped the pitch is
            // set at once.
            if (engine.isRunning()) {
                voice.glideTo(this.frequency);
            } else {
                voice.setFrequency(this.frequency);
            }
        }
        if (frequencyDial != null) {
            // Dial resolution grows with frequency: coarse steps go from 30 at low pitch to 50 at
            // 20000 Hz, fine steps from 50 to 100, e.g. 75 at 10000 Hz.
            int coarse = (int) (30.0 + 20.0*this.frequency/20000.0);
            frequencyDial.setCoarseSteps(coarse);
            int steps = (int) (50.0 + 50.0*this.frequency/20000.0);
            frequencyDial.setFineSteps(steps);
        }
    }

    /**
     * Enable support for stereo panning
     * @param proUpgrade true when in-app purchase was made
     */
    public void setPro(boolean proUpgrade) {
        try {
            boolean oldState = pro;
            pro = proUpgrade;
            // Layout and redraw run only when the flag actually changes, because it adds or
            // removes the pan band.
            if (oldState != pro) {
                layoutControls();
                postInvalidate();
                requestLayout();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Halt oscillator play
     */
    public void stop() {
        playing = false;
        try {
            Synthesizer.Oscillator voice = getVoice();
            if (voice != null) {
                // The voice is put into its release phase instead of being silenced immediately.
                voice.beginRelease();
            }
            playButton.setOff();
            Player playRef = player;
            if (playRef != null) {
                playRef.stop();
                postRedraw();
            }
        } catch (Throwable e) {
        }
    }
}

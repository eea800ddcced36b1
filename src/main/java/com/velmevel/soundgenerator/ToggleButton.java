/*
 * Draws a rounded button inside a rectangle it is given and turns the touch events a host view
 * forwards into state changes. state moves between off (0), pressed (1) and on (2): a press saves
 * the current state in previousState, and a release inside the button commits a new state while a
 * release outside or a cancel restores the saved one. A release inside reports the button's fixed
 * value to the listener, and every state change is announced with onStateChanged. setOn and setOff
 * change only the state, without calling the listener.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;

public class ToggleButton {

    /**
     * Fixed value passed to the listener on every release inside the button, whether the button
     * turns on or off.
     */
    protected int value;

    public interface ToggleListener {
        void onStateChanged();

        void onValueChanged(int value);

        void onValueApplied(int value);

    }

    protected Rect bounds = new Rect();
    protected RectF roundBounds = new RectF();
    protected Rect textBounds = new Rect();
    protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected int textColor = 0xFF210900;
    protected int fillColor = 0xFF7E9AAC;
    protected int pressedColor = 0xFFB3172A;
    protected int activeTextColor = 0xFF210900;
    // 0 = off, 1 = pressed, 2 = on
    protected int state = 0;
    /**
     * State before the current press began; used to pick the new state on release or to restore
     * it.
     */
    protected int previousState = 0;
    protected ToggleListener listener = null;
    private boolean toggleable = true;
    protected String label = "";

    protected ToggleButton(int value) {
        this.value = value;
    }

    public void draw(Canvas canvas) {
        try {
            int count = canvas.save();
            this.drawBackground(canvas);
            this.drawLabel(canvas);
            canvas.restoreToCount(count);
        } catch (Throwable t) {
        }
    }

    /**
     * Pressed and on share the same filled look; only the off state draws a fill and then an
     * outline in the text color. The corner radius is a twentieth of the width, so a 200 px wide
     * button gets 10 px corners.
     */
    protected void drawBackground(Canvas canvas) {
        try {
            float strokeWidth = textPaint.getStrokeWidth();
            textPaint.setStrokeWidth(2);
            float radius = bounds.width() / 20f;
            roundBounds.set(bounds);

            if (2 == state) {
                textPaint.setColor(pressedColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (1 == state) {
                textPaint.setColor(pressedColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                textPaint.setColor(fillColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(roundBounds, radius, radius, textPaint);
                textPaint.setColor(textColor);
                textPaint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawRoundRect(roundBounds, radius, radius, textPaint);

            // The shared paint's stroke width is restored so drawLabel is not affected.
            textPaint.setStrokeWidth(strokeWidth);
        } catch (Throwable t) {
        }
    }

    protected void drawLabel(Canvas canvas) {
        try {
            if (null == label) {
                return;
            }
            int len = label.length();
            if (len <= 0) {
                return;
            }
            if (2 == state) {
                textPaint.setColor(activeTextColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (1 == state) {
                textPaint.setColor(textColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                textPaint.setColor(textColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            textPaint.getTextBounds(label, 0, len, textBounds);

            // Draw label
            float textX = bounds.left + (bounds.width() - textBounds.width()) / 2;
            float textY = bounds.bottom - (bounds.height() - textBounds.height()) / 2;
            canvas.drawText(label, (int) textX, (int) textY, textPaint);

        } catch (Throwable t) {
        }
    }

    /**
     * Returns true for events that end or continue a press inside the button, and false once no
     * press is active.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (bounds.contains(x, y)) {
                        previousState = state;
                        // A press outside the bounds leaves the state unchanged, so the release
                        // that follows returns false.
                        state = 1;
                        if (null != listener) {
                            listener.onStateChanged();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP: {
                    if (1 != state) {
                        return false;
                    }
                    if (bounds.contains(x, y)) {
                        if (toggleable) {
                            // Toggling decides from the state before the press: off becomes on,
                            // and on becomes off.
                            if (0 == previousState) {
                                state = 2;
                            } else {
                                state = 0;
                            }
                        } else {
                            state = 2;
                        }
                        if (null != listener) {
                            // onValueApplied is called before onValueChanged, each with the same
                            // value.
                            listener.onValueApplied(value);
                            listener.onValueChanged(value);
                        }
                    } else {
                        state = previousState;
                    }
                    if (null != listener) {
                        listener.onStateChanged();
                    }
                    return true;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (1 != state) {
                        return false;
                    }
                    state = previousState;
                    if (null != listener) {
                        listener.onStateChanged();
                    }
                    return true;
                }

            }
        } catch (Throwable t) {
        }
        if (1 == state) {
            return true;
        }
        return false;
    }

    public boolean isOn() {
        return 2 == state;
    }

    protected void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        // The text size is a third of the height, so a 60 px button gets 20 px text.
        float textSize = this.bounds.height() / 3f;
        textPaint.setTextSize(textSize);
    }

    protected void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    public void setOff() {
        state = 0;
    }

    public void setOn() {
        state = 2;
    }

}

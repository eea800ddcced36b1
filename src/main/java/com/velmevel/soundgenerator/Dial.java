/*
 * Draws a two-ring rotary knob and turns drags on it into step counts. layout sets the center and
 * radii from a rectangle and must run before draw or touch handling give useful results; draw
 * paints the outer ring and then the inner knob on top of it. onTouchEvent tracks one drag at a
 * time: a press near the center turns the inner knob in fine mode, elsewhere in the bounds the
 * outer ring in coarse mode, and each move accumulates the turned angle, rotates the matching ring
 * and reports whole steps to the AngleListener.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class Dial {

    /**
     * Receives the whole steps gained since the last report, negative when turned counterclockwise
     * and possibly zero, and whether the inner knob was turned.
     */
    public static interface AngleListener {
        void onAngleChanged(float steps, boolean fine);
    }

    private Rect bounds = new Rect();
    private RectF tickTemplate = new RectF();
    private RectF tickRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int ringColor = 0xFF210900;

    private float centerX = 0.0f;
    private float centerY = 0.0f;
    private float outerAngle = 0.0f;
    private float innerAngle = 0.0f;
    /**
     * Steps per full turn for each ring; the step angles below are derived from them and are kept
     * in sync only through the setters.
     */
    private float coarseSteps = 20;
    private float fineSteps = 100;

    private boolean fineMode = false;

    private float radius = 0.0f;
    private float innerRadius = 0.0f;

    private boolean dragging = false;
    private double downAngle = 0.0;
    private double lastAngle = 0.0;
    /**
     * Signed angle turned since the press, in radians and not wrapped, so two clockwise turns give
     * about 4π; coarseCount and fineCount count the steps already reported out of it.
     */
    private double totalAngle = 0.0;
    private int coarseCount = 0;
    private int fineCount = 0;

    private AngleListener listener = null;

    private double coarseStepAngle = 2 * Math.PI / coarseSteps;
    private double fineStepAngle = 2 * Math.PI / fineSteps;

    protected Dial() {
    }

    private void drawInnerTicks(Canvas canvas) {
        paint.setColor(0xFFF3B848);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        float strokeWidth = paint.getStrokeWidth();
        // The stroke width is saved and put back so the ring's width does not leak into later
        // drawing with the shared paint.
        paint.setStrokeWidth(radius / 40.0f);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Example: an inner radius of 90 gives ticks reaching from 72 to 48 from the center, 4
        // wide, with rounded ends of radius 2.
        float tickRadius = ((innerRadius * 4) / 5);
        float height = tickRadius / 3;
        float width = (height / 6) / 2;
        tickTemplate.top = centerY - tickRadius;
        tickTemplate.bottom = tickTemplate.top + height;
        tickTemplate.left = centerX - width;
        tickTemplate.right = centerX + width;
        int saveCount = canvas.save();
        int stride = 0;
        // The canvas is rotated by the knob angle and then 36 degrees before each tick, so the ten
        // ticks sit 36 degrees apart and the last lands on the knob angle itself; restoreToCount
        // undoes every rotation.
        canvas.rotate(innerAngle, centerX, centerY);
        while (stride < 10) {
            tickRect.set(tickTemplate);
            canvas.rotate(36.0f, centerX, centerY);
            canvas.drawRoundRect(tickRect, width, width, paint);
            stride++;
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawOuterTicks(Canvas canvas) {
        paint.setColor(0xFF949086);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(radius / 32.0f);
        float ringRadius = 0.95f * this.radius;
        canvas.drawCircle(centerX, centerY, ringRadius, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With a radius of 180 the ring sits at 171 and the ticks run from about 146.6 to 110 from
        // the center, each about 6.1 wide.
        float tickRadius = ((6.0f * ringRadius) / 7.0f);
        float tickHeight = tickRadius / 4.0f;
        float tickHalfWidth = (tickHeight / 6.0f) / 2.0f;
        tickTemplate.top = centerY - tickRadius;
        tickTemplate.bottom = tickTemplate.top + tickHeight;
        tickTemplate.left = centerX - tickHalfWidth;
        tickTemplate.right = centerX + tickHalfWidth;
        int saveCount = canvas.save();
        int stride = 0;
        canvas.rotate(outerAngle, centerX, centerY);
        while (stride < 10) {
            tickRect.set(tickTemplate);
            canvas.rotate(36.0f, centerX, centerY);
            canvas.drawRoundRect(tickRect, tickHalfWidth, tickHalfWidth, paint);
            stride++;
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns the clockwise angle from straight up in [0, 2π), with y flipped so up is positive.
     * Straight down gives atan 0, then -π, then π; upper left at (-1, 1) gives -π/4, then 7π/4. A
     * touch exactly on the center returns 3π/2.
     */
    private double angleAt(int x, int y) {
        float dx = x - this.centerX;
        float dy = this.centerY - y;
        if (dy == 0.0f) {
            return dx > 0.0f ? Math.PI / 2 : 3 * Math.PI / 2;
        } else {
            double atan = Math.atan(dx / dy);
            if (dy < 0.0f) {
                atan -= Math.PI;
            }
            if (atan < 0.0d) {
                atan += 2 * Math.PI;
            }
            return atan > 2 * Math.PI ? atan - 2 * Math.PI : atan;
        }
    }

    private float takeStep() {
        return !fineMode ? coarseStep() : fineStep();
    }

    /**
     * Counts whole steps in the part of totalAngle not yet reported, truncating toward zero so
     * partial steps wait for later moves. With 20 steps (about 0.314 rad each), a total of 0.7 rad
     * gives 2; a later total of 0.9 gives 0. The returned float equals the step count.
     */
    private float coarseStep() {
        int steps = (int) ((totalAngle - coarseCount * coarseStepAngle) / coarseStepAngle);
        if (steps == 0) {
            return 0.0f;
        }
        coarseCount += steps;
        return (float) (steps * coarseStepAngle * coarseSteps / (2 * Math.PI));
    }

    private float fineStep() {
        int steps = (int) ((totalAngle - fineCount * fineStepAngle) / fineStepAngle);
        if (steps == 0) {
            return 0.0f;
        }
        fineCount += steps;
        return (float) (steps * fineStepAngle * fineSteps / (2 * Math.PI));
    }

    public void draw(Canvas canvas) {
        try {
            drawOuterTicks(canvas);
            drawInnerTicks(canvas);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns true while a drag is active; presses outside the bounds and events without an active
     * drag return false.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            int action = motionEvent.getActionMasked();
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    if (bounds.contains(x, y)) {
                        fineMode = true;
                        dragging = true;
                        downAngle = lastAngle = angleAt(x, y);
                        totalAngle = 0.0;
                        fineCount = 0;
                        coarseCount = 0;
                        //fine mode only when touching within the inner knob
                        int offset = x - (bounds.left + bounds.right) / 2;
                        if (offset < 0) {
                            offset = -offset;
                        }
                        // x and y offsets are tested separately, so the fine zone is a square of
                        // half side innerRadius, corners included.
                        if (offset >= innerRadius) {
                            fineMode = false;
                        }
                        if (fineMode) {
                            offset = y - (bounds.top + bounds.bottom) / 2;
                            if (offset < 0) {
                                offset = -offset;
                            }
                            if (offset >= innerRadius) {
                                fineMode = false;
                            }
                        }
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        return false;
                    }
                    dragging = false;
                    totalAngle = 0.0;
                    fineCount = 0;
                    coarseCount = 0;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        return false;
                    }
                    double currentAngle = angleAt(x, y);
                    double delta = currentAngle - lastAngle;
                    // Wrapping the change into [-π, π] turns a move across the top from 6.2 to 0.1
                    // rad into about +0.18 instead of -6.1.
                    if (delta > Math.PI) {
                        delta -= 2 * Math.PI;
                    } else if (delta < -Math.PI) {
                        delta += 2 * Math.PI;
                    }
                    lastAngle = currentAngle;
                    totalAngle += delta;
                    // The drawn angle is shifted by one turn when outside [0, 2π], while
                    // totalAngle stays unwrapped for step counting.
                    delta = totalAngle;
                    if (delta < 0.0) {
                        delta += 2 * Math.PI;
                    }
                    if (delta > 2 * Math.PI) {
                        delta -= 2 * Math.PI;
                    }
                    float degrees = (float) ((delta * 360.0d) / (2 * Math.PI));
                    if (fineMode) {
                        innerAngle = degrees;
                    } else {
                        outerAngle = degrees;
                    }
                    if (listener != null) {
                        listener.onAngleChanged(takeStep(), fineMode);
                    }
            }
            return dragging;
        } catch (Throwable t) {
            return dragging;
        }
    }

    protected void layout(Rect bounds) {
        this.bounds.set(bounds);
        // Integer division: a 300 by 401 rectangle at the origin gives center (150, 200), radius
        // 150 and inner radius about 83.3.
        this.centerX = (this.bounds.left + this.bounds.right) / 2;
        this.centerY = (this.bounds.top + this.bounds.bottom) / 2;
        if (this.bounds.width() < this.bounds.height()) {
            this.radius = this.bounds.width() / 2;
        } else {
            this.radius = this.bounds.height() / 2;
        }
        this.innerRadius = this.radius * 10.0f / 18.0f;
    }

    protected void setListener(AngleListener listener) {
        this.listener = listener;
    }

    /**
     * A zero count makes the step angle infinite, and fineStep then reports no steps.
     */
    protected void setFineSteps(float fineSteps) {
        this.fineSteps = fineSteps;
        fineStepAngle = 2 * Math.PI / fineSteps;
    }

    protected void setCoarseSteps(float coarseSteps) {
        this.coarseSteps = coarseSteps;
        coarseStepAngle = 2 * Math.PI / coarseSteps;
    }
}

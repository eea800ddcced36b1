/*
 * Draws a horizontal slider as a bar with a thumb and turns touch drags into a value between 0 and
 * 1. layout must run first: it sets the thumb size, grab tolerance and thumb position from the
 * bounds, and draw and onTouchEvent read that shared state. A drag only starts when the finger
 * goes down near the thumb. Each move or release maps the thumb centre back to a value and
 * notifies the ValueListener. setValue goes the other way, clamping the value and placing the
 * thumb.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Slider item.
 * The slider consists of the bar and a knob
 */
public class Slider
{
    /**
     * Value listener interface for gettings values
     */
    public interface ValueListener
    {
        /**
         * Called when value has changed. Event is sent when user is dragging
         * the silder.
         * @param index index of the slider
         * @param value new value
         */
        void onValueChanged(int index, double value);
        /**
         * Called when thumb position has been changed
         */
        void onPositionChanged();
    }
    

    /** Slider index */
    protected int index = 0; 
    
    /** Slider bounds */
    protected Rect bounds = new Rect();
    /**
     * Thumb geometry is recomputed by layout; the defaults of 1 only hold until bounds are set.
     */
    protected RectF thumbRect = new RectF();
    /**
     * One Paint is shared by the bar and thumb drawing; draw sets its style and colour before each
     * use and restores only the stroke width.
     */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int thumbWidth = 1;
    protected int thumbHeight =1;
    protected boolean touchStarted = false;
    protected boolean dragActive = false;
    /**
     * Distance from the thumb centre to the finger at touch down, kept so the thumb does not jump
     * under the finger.
     */
    protected int dragOffset = 0;
    /**
     * Thumb centre in view pixels, kept in step with value by layout, setValue and dragging.
     */
    protected float thumbX = 0.0f;
    /**
     * Kept within 0 to 1 by setValue and by the clamps in onTouchEvent.
     */
    protected double value = 0.0;
    /**
     * Half-width of the grab zone around the thumb; 2 pixels until layout sets it to an eighth of
     * the width.
     */
    protected float touchSlop = 2.0f;
    protected ValueListener listener = null;
    
    public Slider(int index)
    {
        this.index = index;
    }

    /**
     * Draw the slider
     * @param canvas canvas to use
     */
    public void draw(Canvas canvas)
    {
        try
        {
            // save and restoreToCount bracket the clip so it does not affect later drawing on the
            // canvas.
            int count = canvas.save();
            canvas.clipRect(bounds);
            int left = bounds.left;
            int middle = bounds.top + bounds.height()/2;
            int thumbHalfSize = thumbWidth/2;
            // thumbHalfSize / 5 is integer division: a 20-pixel thumb gives 10 / 5 = 2, and a
            // thumb under 10 pixels gives 0, which is raised to 1.
            float strokeBaseWidth = thumbHalfSize / 5;
            if (strokeBaseWidth < 1.0f)
            {
                strokeBaseWidth = 1.0f;
            }
            
            float oldWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(strokeBaseWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff949086);
            // The bar runs from half a thumb in from each edge, which is exactly the range of the
            // thumb centre.
            canvas.drawLine(left + thumbHalfSize, middle, bounds.right - thumbHalfSize, middle, paint);
            

            float thumbHalfHeight = thumbHeight/2;
            thumbRect.left = thumbX - thumbHalfSize;
            thumbRect.right = thumbX + thumbHalfSize;
            thumbRect.top = middle - thumbHalfHeight;
            thumbRect.bottom = middle + thumbHalfHeight;
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xfff3b848);
            // The corner radius is a third of the thumb half-width by integer division; the same
            // rect is filled and then outlined.
            canvas.drawRoundRect(thumbRect, thumbHalfSize/3, thumbHalfSize/3, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff210900);
            canvas.drawRoundRect(thumbRect, thumbHalfSize/3, thumbHalfSize/3, paint);
            
            paint.setStrokeWidth(oldWidth);
            canvas.restoreToCount(count);
        }
        catch (Throwable ex)
        {
            /* Ignore */
        }
    }

    public int getHeight()
    {
        return bounds.height();
    }
    
    public int getLeft()
    {
        return bounds.left;
    }
    
    public int getThumbCenterY()
    {
        // Returns a point a quarter thumb height below the middle of the bounds, not the thumb's
        // geometric centre.
        return (bounds.top+bounds.bottom)/2 + thumbHeight/4;
    }

    public int getThumbTop()
    {
        // Matches the top edge of the thumb rect drawn by draw.
        return (bounds.top+bounds.bottom)/2 - thumbHeight/2;
    }

    public double getValue()
    {
        return this.value;
    }
    
    public int getWidth()
    {
        return bounds.width();
    }

    /**
     * Handle touch event
     * @param event event to handle
     * @return true if the event was handled, otherwise false
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            final int action = event.getActionMasked();
            final int x = (int)event.getX();
            final int y = (int)event.getY();
            
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Every new gesture starts from a clean state, so a drag from an earlier
                    // gesture never carries over.
                    touchStarted = false;
                    dragActive = false;
                    dragOffset = 0;
                    if (bounds.contains(x, y))
                    {
                        // A down anywhere in the bounds claims the gesture (true is returned
                        // below), but only one within touchSlop of the thumb centre starts a drag;
                        // with width 240 the zone is 30 pixels each side.
                        if (x > thumbX - touchSlop && x < thumbX + touchSlop)
                        {
                            dragActive = true;
                            dragOffset = (int)(x - thumbX);
                        }
                        touchStarted = true;
                    }
                    break;
                }
                
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                {
                    if (false == touchStarted)
                    {
                        return false;
                    }
                    if (false == dragActive)
                    {
                        return false;
                    }
                    // Worked example with left 0 and width 240: thumbWidth is 20, and a finger at
                    // 65 with dragOffset 5 gives thumbX 60 and value (60 - 0 - 10) / 220 ≈ 0.227.
                    thumbX = x - dragOffset;
                    // The inverse of setValue: the thumb center runs over the width less a thumb.
                    value = (double)(thumbX - bounds.left - thumbWidth/2) / (double)(bounds.width() - thumbWidth);
                    // Past either end the value is clamped and setValue moves the thumb back to
                    // the end. setValue also fires onPositionChanged, so a clamped move reports
                    // the position twice.
                    if (value < 0.0)
                    {
                        value = 0.0;
                        setValue(0.0);
                        
                    }
                    if (value > 1.0)
                    {
                        value = 1.0;
                        setValue(1.0);
                    }
                    
                    if (null != listener)
                    {
                        listener.onValueChanged(index, value);
                    }
                    if (null != listener)
                    {
                        listener.onPositionChanged();
                    }
                    // A release ends the drag only after the final value has been reported.
                    if (MotionEvent.ACTION_UP == action)
                    {
                        touchStarted = false;
                        dragActive = false;
                    }
                    return true;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancel keeps the last value and thumb position but still tells the
                    // listener the position changed.
                    if (null != listener)
                    {
                        listener.onPositionChanged();
                    }
                    touchStarted = false;
                    dragActive = false;
                    return true;
                }
                default:
                {
                    break;
                }
            }
            // Down and any other action are consumed while a touch that began inside the bounds is
            // in progress.
            if (touchStarted)
            {
                return true;
            }
            
            return false;
        }
        catch (Throwable ex)
        {
            // Any error still reports the event as handled.
            return true;
        }
    }

    /**
     * Sets the bounds
     *
     * @param newBounds new bounds to set
     */
    public void layout(Rect newBounds)
    {
        bounds.set(newBounds);
        int height = bounds.height();
        int width = bounds.width();
        // Worked example: width 240 and height 40 give thumbWidth 20, thumbHeight 30 and touchSlop
        // 30. A bar narrower than 48 pixels keeps the 4-pixel minimum thumb.
        thumbWidth = width / 12;
        if (thumbWidth < 4) thumbWidth = 4;
        thumbHeight = thumbWidth * 3 / 2;
        if (thumbHeight > height)
        {
            thumbHeight = height;
        }
        
        // The current value is kept, so a resize puts the thumb at the same relative position;
        // value 0.5 with left 0 and width 240 gives thumbX 10 + 0.5 * 220 = 120.
        double value = this.value;
        thumbX = bounds.left + thumbWidth/2 + (float)(value * (bounds.width() - thumbWidth));
        touchSlop = width / 8;
        
    }
    
    /**
     * Set value listener
     * @param listener listener to set
     */
    public void setListener(ValueListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Sets the value
     *
     * @param value value to set
     */
    public void setValue(double value)
    {
        if (value < 0.0)
        {
            value = 0.0;
        }
        if (value > 1.0)
        {
            value = 1.0;
        }
        this.value = value;
        // When a listener is set, this fires onPositionChanged but never onValueChanged.
        thumbX = bounds.left + thumbWidth/2 + (float)(value * (bounds.width() - thumbWidth));
        if (null != listener)
        {
            listener.onPositionChanged();
        }
    }
}

/*
 * Extends Slider with tick marks at both ends and the middle of the bar, and snaps a release near
 * the middle to exactly 0.5. draw and onTouchEvent repeat the base class steps with these
 * additions. They use the same layout state: bounds, thumb size, thumbX, touchSlop and value.
 * setValue, layout and the listener come from Slider unchanged.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Slider item with tick marks
 */
public class TickSlider extends Slider
{
    /**
     * The index is passed back in every onValueChanged call.
     */
    public TickSlider(int index)
    {
        super(index);
    }

    /**
     * Draw the slider
     * @param canvas canvas to use
     */
    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            int count = canvas.save();
            // The clip and stroke setup match Slider.draw; the ticks below reuse the bar's grey
            // stroke.
            canvas.clipRect(bounds);
            int left = bounds.left;
            int middle = bounds.top + bounds.height()/2;
            int thumbHalfSize = thumbWidth/2;
            float strokeBaseWidth = thumbHalfSize / 5;
            if (strokeBaseWidth < 1.0f)
            {
                strokeBaseWidth = 1.0f;
            }
            
            float oldWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(strokeBaseWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff949086);
            canvas.drawLine(left + thumbHalfSize, middle, bounds.right - thumbHalfSize, middle, paint);
            
            // Ticks reach a fifth of the thumb height above and below the bar; a 30-pixel thumb
            // gives 6 pixels each way.
            int tickHalfHeight = thumbHeight/5;
            // This gives the centre of the bounds, which is where the thumb centre lands for value
            // 0.5: with left 0 and width 240 both are at 120.
            float xCenter = (left + bounds.right) / 2;
            canvas.drawLine(xCenter, middle-tickHalfHeight, 
                    xCenter, middle + tickHalfHeight, paint);
            // The end ticks sit at the ends of the bar, which are the thumb centre positions for
            // values 0 and 1.
            canvas.drawLine(left+thumbHalfSize, middle-tickHalfHeight, 
                    left+thumbHalfSize, middle + tickHalfHeight, paint);
            canvas.drawLine(bounds.right-thumbHalfSize, middle-tickHalfHeight, 
                    bounds.right - thumbHalfSize, middle + tickHalfHeight, paint);

            // Thumb drawing from here on matches Slider.draw, so the thumb is painted over the
            // ticks.
            float thumbHalfHeight = thumbHeight/2;
            thumbRect.left = thumbX - thumbHalfSize;
            thumbRect.right = thumbX + thumbHalfSize;
            thumbRect.top = middle - thumbHalfHeight;
            thumbRect.bottom = middle + thumbHalfHeight;
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xfff3b848);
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

    /**
     * Handle touch event
     * @param event event to handle
     * @return true if the event was handled, otherwise false
     */
    @Override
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
                    touchStarted = false;
                    dragActive = false;
                    dragOffset = 0;
                    // Touch down works as in Slider: only a press within touchSlop of the thumb
                    // starts a drag.
                    if (bounds.contains(x, y))
                    {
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
                    thumbX = x - dragOffset;
                    // The inverse of setValue: the thumb center runs over the width less a thumb.
                    value = (double)(thumbX - bounds.left - thumbWidth/2) / (double)(bounds.width() - thumbWidth);
                    // Clamping calls setValue, which already fires onPositionChanged before the
                    // listener calls below.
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
                    
                    /* Center */
                    if (MotionEvent.ACTION_UP == action)
                    {
                        // Snapping happens only on release, so during a move the value passes
                        // freely through the middle; with width 240 the 0.475 to 0.525 window is
                        // 5.5 pixels each side of 120.
                        if (value > 0.475 && value < 0.525)
                        {
                            value = 0.5;
                            // thumbX is set directly from 0.5 rather than through setValue, so
                            // onPositionChanged fires once below and onValueChanged reports the
                            // snapped value.
                            thumbX = bounds.left + thumbWidth/2 + (float)(value * (bounds.width() - thumbWidth));
                        }
                    }
                    
                    if (null != listener)
                    {
                        listener.onValueChanged(index, value);
                    }
                    if (null != listener)
                    {
                        listener.onPositionChanged();
                    }
                    // The drag state is cleared only after the snapped value has been sent.
                    if (MotionEvent.ACTION_UP == action)
                    {
                        touchStarted = false;
                        dragActive = false;
                    }
                    return true;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancel skips the snap and keeps the last dragged value.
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
            if (touchStarted)
            {
                return true;
            }
            
            return false;
        }
        catch (Throwable ex)
        {
            // Any error still reports the event as handled, as in Slider.
            return true;
        }
    }
}

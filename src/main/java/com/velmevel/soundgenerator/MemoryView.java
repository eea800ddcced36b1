/*
 * Shows a scrollable list of preset slots inside a padded area and sends touches to the list
 * controller; list and toggle callbacks only trigger a redraw. The slot area is recomputed on
 * every size change and passed to the controller, which does the drawing. The store given to
 * setMemory reaches the controller only when refresh is called with a non-null context, so
 * setMemory must come first.
 */
package com.velmevel.soundgenerator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class MemoryView extends View implements ScrollableList.ScrollListener, ToggleButton.ToggleListener
{
	protected Rect drawingRect = new Rect();
	protected Paint paint = new Paint();
	protected Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);	
	protected Rect bounds = new Rect();
	
	private boolean ready = false;
	private float density = 1.0f;
	protected int padding = 0;
	
	protected ScrollableList controller = new ScrollableList(this);
	protected PresetStore memory = null;
	
	public MemoryView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// Forces software rendering for this view's drawing.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initialize(context);
	}

	@Override
	public void onItemSelected(int index) 
	{
	}

	protected void drawContent(Canvas canvas)
	{		
	}
	
	protected void drawSlots(Canvas canvas)
	{
		controller.draw(canvas);
	}

	@Override
	public void onStateChanged()
	{
		postInvalidate();
	}
	
	protected void initialize(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		density = metrics.density;
		
		controller.initialize(context);
	}

	@Override
	public void onChanged()
	{
		postInvalidate();		
	}

	@Override
	public void onValueChanged(int slotIndex) 
	{
	}

	@Override
	public void onValueApplied(int slotIndex)
	{
	}
	
	public int getSelectedSlotIndex()
	{
		// Returns -1 in place of a slot index when no controller is present.
		if(controller == null)
		{
			return -1;
		}
		
		return controller.getSelectedSlotIndex();
	}

	/**
	 * Does nothing if the context is null.
	 */
	public void refresh(Context context)
	{
		if(controller != null && context != null)
		{
			controller.setMemory(context, memory);
		}
	}
	
	/**
	 * Padding is a fiftieth of the width; for a 500-pixel width, padding is 10, so the slots span
	 * 480 pixels with a 20-pixel top margin and a 10-pixel bottom margin. Returns false if
	 * anything throws, including controller.setBounds.
	 */
	protected boolean updateBounds()
	{
		try
		{
			getDrawingRect(drawingRect);
			int width = drawingRect.width();
			int height = drawingRect.height();
			padding = width / 50;
		
			bounds.left = drawingRect.left + padding;
			bounds.right = bounds.left + width - (padding * 2);
			// The top is twice the padding from zero, not from drawingRect.top.
			bounds.top = padding + padding;
			bounds.bottom = drawingRect.bottom - padding;
			
			controller.setBounds(bounds);
			
			return true;
		}
		catch(Throwable t)
		{			
			return false;			
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		try
		{
			getDrawingRect(drawingRect);
			drawContent(canvas);
			drawSlots(canvas);
		}
		catch(Throwable t)
		{			
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The controller's layout is set here, so it changes only when the view's size changes.
		updateBounds();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		try
		{
			controller.onTouchEvent(event);
		}
		catch(Throwable t)
		{			
		}
		
		// Always claims the touch, even if the controller throws, so later events in the gesture
		// keep coming here.
		return true;
	}

	public void setMemory(PresetStore memory)
	{
		this.memory = memory;
	}

	
}

/*
 * Fills its visible area with a solid grey and takes every touch without acting on it. setPlayer
 * keeps only a weak link to a Player, so this view does not keep the player alive.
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

public class PlayView extends View
{
	protected WeakReference<Player> playerRef = null;
	protected WeakReference<Player> playerRef2 = null;

	protected Rect drawingRect = new Rect();
	protected Paint paint = new Paint();
	protected Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);	
	protected Rect bounds = new Rect();
	

	public PlayView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initialize();
	}

	protected void drawBackground(Canvas canvas)
	{
		paint.setColor(0xFF5E5E5E);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		canvas.drawRect(drawingRect, paint);		
	}
	
	public void initialize()
	{
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Refreshes the rectangle before drawBackground fills it, so the fill matches the current
		// scroll and size.
		getDrawingRect(drawingRect);
		
		drawBackground(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setPlayer(Player player)
	{
		try
		{
			// Clears the old link first, so passing null leaves no player set.
			playerRef2 = null;

			if(player != null)
			{
				playerRef2 = new WeakReference<Player>(player);
			}
		}
		catch(Throwable t)
		{			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true takes every touch, so none reach the views behind this one.
		return true;
	}


	
}

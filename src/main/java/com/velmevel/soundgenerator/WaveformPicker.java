/*
 * Draws a row of three waveform icons (sine, square, saw) inside given bounds and turns taps into
 * a selection. setBounds sizes square cells, draw paints each cell with its wave and a status dot,
 * and onTouchEvent records the cell pressed on ACTION_DOWN. On ACTION_UP over the same cell it
 * selects that index and calls onSelected; onTouchChanged fires whenever the pressed highlight
 * changes so the host can redraw.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

public class WaveformPicker {

	public interface Listener {
		void onSelected(int waveform);	// 0 = sine, 1 = square, 2 = saw		
		void onTouchChanged();
	}

	private Rect bounds = new Rect();
	private Rect cellBounds = new Rect();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count = 3;
	private int cellSize = 1;
	private int padding = 1;
	private int selected = 0;
	private int pressedIndex = -1;
	private Path path = new Path();
	private boolean pressed = false;

	private Listener listener = null;

	public WaveformPicker() {
		super();
	}

	/**
	 * For cellSize 100, padding is 10, size 40, sizex 80 and sizey 20; the wave is centered 30
	 * below the cell top, and the dot of radius 10 sits at 50 across and 80 down.
	 */
	private void drawIcon(Canvas canvas, int left, int top, int index) {
		if (pressedIndex == index) {
			cellBounds.set(left, top, left + cellSize, top + cellSize);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(0xFF293575);
			canvas.drawRect(cellBounds, paint);
		}
		int size = cellSize / 2 - padding;
		int sizex = cellSize - 2 * padding; // width
		int sizey = size / 2; // height
		left += padding;
		top += sizey + padding; // make room for circle below
		path.reset();

		paint.setStyle(Style.STROKE);
		float strokeWidth = paint.getStrokeWidth();
		// Scales the pen with the icon, at least 1 pixel, and restores the previous width
		// afterwards so the dot fill is unaffected.
		float penWidth = size / 18.0f;
		if (penWidth < 1.0f) {
			penWidth = 1.0f;
		}
		paint.setStrokeWidth(penWidth);

		// draw the wave form
		if (index == selected) {
			paint.setColor(0xFFBC5D1C); // selected
		}
		else {
			paint.setColor(0xFF949086); // unselected
		}

		int fullx = sizex / 2;
		switch (index) {
		case 0: // sine
			path.moveTo(left, top);
			path.cubicTo(left + fullx, top - (size * 2), left + fullx, top + (size * 2), left + sizex, top);
			canvas.drawPath(path, paint);
			break;

		case 1: // square
			canvas.drawLine(left, top, left, top - sizey, paint);
			canvas.drawLine(left, top - sizey, left + fullx, top - sizey, paint);
			canvas.drawLine(left + fullx, top - sizey, left + fullx, top + sizey, paint);
			canvas.drawLine(left + fullx, top + sizey, left + sizex, top + sizey, paint);
			canvas.drawLine(left + sizex, top + sizey, left + sizex, top, paint);
			break;

		case 2: // saw
			canvas.drawLine(left, top + sizey, left + sizex, top - sizey, paint);
			canvas.drawLine(left + sizex, top - sizey, left + sizex, top + sizey, paint);
			break;

		default:
			break;
		}

		paint.setStrokeWidth(strokeWidth); // restore

		// now draw the status button at the bottom of the cell
		float radius = sizey / 2;
		float cx = cellSize / 2 + left - padding;
		float cy = cellSize + (top - sizey - padding) - padding - radius;
		paint.setStyle(Style.FILL_AND_STROKE);
		if (index == selected) {
			paint.setColor(0xFFB3172A); // selected
		}
		else {
			paint.setColor(0xFF3B3B43); // unselected
		}
		canvas.drawCircle(cx, cy, radius, paint);
	}

	public void draw(Canvas canvas) {
		try {
			int save = canvas.save();
			canvas.clipRect(bounds);	

			// Centers the row vertically when the bounds are taller than a cell.
			int icony = bounds.top + (bounds.height() - cellSize) / 2;
			int iconx = bounds.left;

			// draw each icon
			for (int i = 0; i < count; i++) {
				drawIcon(canvas, iconx, icony, i);
				iconx += cellSize;
			}			
			canvas.restoreToCount(save);

		}
		catch (Throwable t) {
		}
	}

	/**
	 * ACTION_CANCEL and a matching ACTION_UP return true; DOWN and MOVE return whether the press
	 * began inside the bounds; an exception also returns true.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		try {
			
			boolean result;
			
			int action = event.getActionMasked();
			int ex = (int) event.getX();
			int ey = (int) event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressedIndex = -1;
				pressed = false;
				if (bounds.contains(ex, ey)) {
					pressedIndex = indexAt(ex, ey);
					pressed = true;
					if (listener != null)
						listener.onTouchChanged();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_CANCEL:
				pressedIndex = -1;
				if (listener != null)
					listener.onTouchChanged();				
				return true;

			case MotionEvent.ACTION_UP:
				// A release without a press that started inside a cell is not consumed.
				if (pressedIndex < 0)
					return false;
				if (bounds.contains(ex, ey)) {
					int subIndex = indexAt(ex, ey);
					// Selects only when the finger lifts over the same cell it went down on.
					if (subIndex == pressedIndex) {
						selected = pressedIndex;

						int subSelected=0;
						
						switch(selected) {
						case 0: subSelected = 0; break;	// sine
						case 1: subSelected = 1;break;	// square
						case 2: subSelected = 2;break;	// saw
						}
						
						if (listener != null) {
							listener.onSelected(subSelected);
						}
					}
				}
				pressedIndex = -1;
				if (listener != null)
					listener.onTouchChanged();
				return true;

			}
			result = pressed;
			if (result) {	
				return true;
				}
			return false;
		
		}
		catch(Throwable t) {
		}
		return true;
	}

	/**
	 * Returns the first cell whose right edge, (i+1)·cellSize, is at or beyond x; with cellSize
	 * 100, x 150 gives 1, x 100 gives 0, and x beyond all cells gives -1.
	 */
	protected int indexAt(int x, int y) {		
		int pos = 0;
		for (int i = 0; i < count; i++) {
			if (x <= pos + cellSize) {
				return i;
			}
			pos += cellSize;
		}
		return -1;
	}

	/**
	 * Cells are square with side min(height, width / 3); bounds of 300 by 80 give cells of 80 with
	 * padding 8.
	 */
	public void setBounds(Rect bounds) {
		this.bounds.set(bounds);
		int height = this.bounds.height();
		int width = this.bounds.width();
		int sidecell = width / count;
		int bottomcell = height;
		if (bottomcell < sidecell) {
			cellSize = bottomcell;
		}
		else {
			cellSize = sidecell;
		}
		this.padding = cellSize / 10;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Changes only the highlight; no listener is called and the value is not range-checked.
	 */
	public void setSelected(int newSel) {
		selected = newSel;
	}
}

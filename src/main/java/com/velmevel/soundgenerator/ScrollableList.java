/*
 * Draws a scrollable list of preset names onto a host view's canvas and interprets the touch
 * events that view forwards to it. setMemory copies each preset name together with its store
 * index, sorts the entries by name and recomputes the scroll range. onTouchEvent separates taps
 * from drags, scrolls by finger movement and starts a fling when a drag ends. A Scroller is
 * advanced by a Timer whose ticks are posted to the main thread, so all scroll state changes
 * happen on one thread. Selections and every change that needs a redraw are reported through a
 * weakly held ScrollListener. initialize must run before setBounds, since it sets the row height,
 * and before any fling, since it creates the Scroller.
 */
package com.velmevel.soundgenerator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollableList {

    /**
     * Orders entries by label, ignoring case; an entry whose item or label is null is placed first
     * when it is the first argument.
     */
    protected class ItemComparator implements Comparator {

        public int compareNames(ListItem o1, ListItem o2) {
            if (null == o1 || null == o1.label) {
                return -1;
            }
            if (null == o2 || null == o2.label) {
                return 1;
            }
            return o1.label.compareToIgnoreCase(o2.label);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareNames((ListItem) o1, (ListItem) o2);
        }

    }

    protected class ListItem {
        /**
         * label is the text shown; index is the entry's position in PresetStore, which is kept
         * because sorting changes the order of the list.
         */
        protected String label = "";
        protected int index = 0;

        protected ListItem() {
            super();
        }
    }

    protected Rect bounds = new Rect();
    protected Rect itemBounds = new Rect();
    protected Rect textBounds = new Rect();

    protected int paddingX = 0;
    /**
     * Pixels of content scrolled above the top edge; scrollTo keeps it between 0 and maxScrollY.
     */
    protected int scrollY = 0;
    protected int minScrollY = 0;
    protected int maxScrollY = 0;
    protected int rowHeight = 0;
    protected int gap = 0;
    protected float strokeWidth = 1;
    protected Paint rowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected int touchDownX = 0;
    protected int touchDownY = 0;
    protected boolean pressed = false;
    protected boolean moved = false;
    protected VelocityTracker velocityTracker = null;
    /**
     * Held weakly, so this list does not keep its listener alive.
     */
    protected WeakReference<ScrollListener> listenerRef = null;
    protected boolean scrolling = false;
    /**
     * Pixel distance a finger must move vertically before a press becomes a scroll; initialize
     * replaces the default.
     */
    protected int touchSlop = 20;
    /**
     * Value of scrollY when the active pointer went down; drag offsets are added to it rather than
     * to the current position, so rounding does not build up.
     */
    protected int scrollStart = 0;
    protected float maxFlingVelocity = 10;
    /**
     * Vertical velocity for the next fling in pixels per second, with its sign already flipped to
     * match the scroll direction.
     */
    protected int flingVelocity = 0;
    protected int activePointerId = 0;
    protected Scroller scroller = null;
    protected boolean compact = false;
    /**
     * Non-null exactly while a fling timer is scheduled; ACTION_UP reads this to tell a tap that
     * only stops a fling from a tap that selects.
     */
    private Timer flingTimer = null;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * selectedIndex and hoverIndex are positions in the sorted items list, not store indexes, and
     * -1 means none.
     */
    private int selectedIndex = -1;
    private int hoverIndex = -1;
    protected float density = 1;

    private ItemComparator comparator = new ItemComparator();
    /**
     * Largest row height, set by initialize; a compact list grows its rows to this height in
     * setBounds.
     */
    private int maxRowHeight = 24;

    public interface ScrollListener {
        void onChanged();

        void onItemSelected(int index);
    }

    public ScrollableList(ScrollableList.ScrollListener scrollListener) {
        listenerRef = null;
        if (null != scrollListener) {
            listenerRef = new WeakReference<>(scrollListener);
        }
    }

    /**
     * Hover and selection are reset along with the items, because both are positions into this
     * list.
     */
    private void clearItems() {
        if (null == items) {
            return;
        }
        items.clear();
        hoverIndex = -1;
        selectedIndex = -1;
    }

    /**
     * Content height minus three quarters of the view height, so at the end of the scroll the last
     * row ends three quarters of the way down. Example: 10 rows of 35 px in a 200 px view give 350
     * - 150 = 200; a short list gives a negative value, which is clamped to 0.
     */
    private void updateMaxScroll() {
        maxScrollY = items.size() * rowHeight;
        maxScrollY -= (bounds.height() * 3 / 4);
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
    }

    private void handlePointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Only two pointers are tracked, so the one that remains is index 1 when index 0 is
            // lifted, and index 0 otherwise. The touch-down point and scrollStart are rebased onto
            // the remaining finger so the content does not jump, and the velocity history is
            // cleared so the lifted finger's motion does not feed the fling.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchDownX = (int) event.getX(newPointerIndex);
            touchDownY = (int) event.getY(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
            scrollStart = scrollY;
            if (null != velocityTracker) {
                velocityTracker.clear();
            }
        }
    }

    private void sortItems() {
        if (null == items) {
            return;
        }
        try {
            if (items.size() > 0) {
                // Any exception thrown by the sort is swallowed, and the entries keep whatever
                // order they had reached.
                Collections.sort(items, comparator);
            }
        } catch (Throwable t) {
        }
    }

    private void startFling() {
        // Stopping first ensures only one timer ever drives the scroller. The timer thread is a
        // daemon, and the first step runs at once with the following steps every 15 ms.
        stopFling();
        flingTimer = new Timer(true);
        FlingTask task = new FlingTask();
        flingTimer.schedule(task, 0, 15);
    }

    private void stopFling() {
        if (null == flingTimer) {
            return;
        }
        flingTimer.cancel();
        flingTimer.purge();
        flingTimer = null;
    }

    /**
     * Background and rows are clipped to the bounds, and the clip is restored before the border is
     * drawn, so the half of the stroke outside the rectangle is not cut off.
     */
    public void draw(Canvas canvas) {
        try {
            int count = canvas.save();
            canvas.clipRect(bounds);
            this.drawBackground(canvas);
            this.drawItems(canvas);
            canvas.restoreToCount(count);
            this.drawBorder(canvas);
        } catch (Throwable t) {
        }
    }

    /**
     * Uses the shared textPaint; drawItem sets its own text color afterwards, so the colors set
     * here do not reach the labels.
     */
    protected void drawBackground(Canvas canvas) {
        try {
            textPaint.setColor(0xFF3B3B43);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(bounds, textPaint);
            textPaint.setColor(0xFF210900);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds, textPaint);
        } catch (Throwable t) {
        }
    }

    /**
     * Example with 35 px rows, scrollY 50 and a 100 px view: row 0 ends at 35, which is above 50,
     * so it is skipped; rows 1 to 4 are drawn at tops -15, 20, 55 and 90; the loop then stops
     * because position 175 is past 150.
     */
    protected void drawItems(Canvas canvas) {
        // Draw only the rows inside the visible area
        int itemPos = 0;
        int onScreenTop = this.scrollY;
        int len = items.size();
        // Drawing stops at the first row that starts below the visible window.
        int viewHeight = bounds.height();
        for (int i = 0; i < len; i++) {
            if (itemPos + rowHeight >= onScreenTop) {
                this.drawItem(canvas, i, itemPos - onScreenTop);
            }
            itemPos += rowHeight;
            if (itemPos > onScreenTop + viewHeight) {
                break;
            }
        }
    }

    /**
     * The stroke width is saved and restored because textPaint is also used to draw the labels.
     */
    protected void drawBorder(Canvas canvas) {
        try {
            float sWidth = textPaint.getStrokeWidth();
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(0xFF210900);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds, textPaint);
            textPaint.setStrokeWidth(sWidth);
        } catch (Throwable t) {
        }
    }

    /**
     * The hover highlight takes priority over the stripe on odd rows; even rows get no fill, so
     * the background shows through.
     */
    protected void drawItem(Canvas canvas, int index, int top) {
        try {

            itemBounds.left = bounds.left;
            itemBounds.right = bounds.right;
            itemBounds.top = bounds.top + top;
            itemBounds.bottom = itemBounds.top + rowHeight;

            if (index == hoverIndex) {
                rowPaint.setColor(0xFFB3172A);
                rowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(itemBounds, rowPaint);
            }
            else if (0 != (index % 2)) {
                rowPaint.setColor(0xFF5E5E5E);
                rowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(itemBounds, rowPaint);
            }
            // Draw label
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The number shown is the 1-based position in sorted order, not the store index.
            String label = (index + 1) + "  " + items.get(index).label;
            int offsetX = rowHeight / 2;
            textPaint.setColor(0xFFDDDFDE);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // The baseline sits half the leftover height above the row bottom; with a 35 px row
            // and 11 px of text that is 35 - 12 = 23 px below the row top.
            canvas.drawText(label, itemBounds.left + offsetX, itemBounds.top + rowHeight - (rowHeight - textBounds.height()) / 2, textPaint);
        } catch (Throwable t) {
        }
    }

    /**
     * Converts the selected list position into the store index saved in ListItem, returning -1
     * when there is no selection or the position is out of range.
     */
    public int getSelectedSlotIndex() {
        if (selectedIndex < 0) {
            return -1;
        }
        if (selectedIndex >= items.size()) {
            return -1;
        }
        ListItem item = items.get(selectedIndex);
        if (null == item) {
            return -1;
        }
        return item.index;
    }

    /**
     * Returns true while a press that began inside the bounds is being tracked. The velocity
     * tracker is obtained on the first event and recycled at the end of each gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = false;
                pressed = false;
                moved = false;
                hoverIndex = -1;
                // A press starts only inside the bounds; for a gesture that starts outside,
                // pressed stays false and the later move and pointer events return false.
                if (bounds.contains(x, y)) {
                    pressed = true;
                    touchDownX = x;
                    touchDownY = y;
                    activePointerId = event.getPointerId(event.getActionIndex());
                    scrollStart = scrollY;
                    hoverItemAt(touchDownX, touchDownY);
                    if (null != listenerRef) {
                        ScrollListener listener = listenerRef.get();
                        listener.onChanged();
                    }
                }
                break;
            // Another finger is accepted only during a scroll; it becomes the active pointer, with
            // the same rebasing as in handlePointerUp.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!pressed) {
                    return false;
                }
                if (!scrolling) {
                    return false;
                }
                final int newPointerIndex = event.getActionIndex();
                touchDownX = (int) event.getX(newPointerIndex);
                touchDownY = (int) event.getY(newPointerIndex);
                activePointerId = event.getPointerId(newPointerIndex);
                scrollStart = scrollY;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (!pressed) {
                    return false;
                }
                if (!scrolling) {
                    return false;
                }
                handlePointerUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:

                if (!pressed) {
                    return false;
                }

                // Are we moving? Moves follow the active pointer, which need not be the first.
                final int activeY = (int) event.getY(event.findPointerIndex(activePointerId));
                // Once the active pointer moves more than touchSlop vertically from the touch-down
                // point, the gesture stays a scroll until UP or CANCEL, and the hover highlight is
                // dropped.
                int diff = activeY - touchDownY;
                diff = (diff < 0) ? -diff : diff;
                if (diff > touchSlop) {
                    scrolling = true;
                    hoverIndex = -1;
                    if (null != listenerRef) {
                        ScrollListener listener = listenerRef.get();
                        listener.onChanged();
                    }
                }

                if (scrolling) {
                    // Retrieve the current velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // The velocity is in pixels per second, capped at maxFlingVelocity, and
                    // negated because dragging the finger up must increase scrollY. The scroll
                    // target follows the same rule: with scrollStart 100, a touch-down at y 300
                    // and the finger now at 250, the list scrolls to 150.
                    flingVelocity = -(int) velocityTracker.getYVelocity(activePointerId);
                    // Scroll the page
                    this.scrollTo(scrollStart + touchDownY - activeY);
                } else {
                    // Sideways movement of at least one row height marks the gesture as moved,
                    // which stops a tap from selecting on release.
                    diff = (x - touchDownX);
                    diff = (diff < 0) ? -diff : diff;
                    if (diff >= rowHeight) {
                        moved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // Releasing a gesture that never pressed inside the bounds still clears any hover
                // highlight.
                if (!pressed) {
                    hoverIndex = -1;
                    if (null != listenerRef) {
                        ScrollListener listener = listenerRef.get();
                        listener.onChanged();
                    }
                    return false;
                }

                // A release without scrolling selects only if no fling was running and the finger
                // did not move sideways, so a tap during a fling just stops it. flingTimer is read
                // before stopScroll clears it.
                boolean selectItem = false;
                if (scrolling) {
                    // Scroll the screen
                    this.scrollTo(scrollStart + touchDownY - y);
                    this.fling();
                } else {
                    // Select the item under the coordinates
                    selectItem = flingTimer == null && !moved;
                    // Stop flinging
                    this.stopScroll();
                }

                // pressed stays true after release; the next ACTION_DOWN resets it.
                scrolling = false;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (selectItem) {
                    // The selection uses the touch-down point, not the release point.
                    this.selectItemAt(touchDownX, touchDownY);
                }

                moved = false;
                if (null != listenerRef) {
                    ScrollListener listener = listenerRef.get();
                    listener.onChanged();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // Cancelling clears the hover highlight and notifies the listener even when no
                // press was tracked.
                hoverIndex = -1;
                if (null != listenerRef) {
                    ScrollListener listener = listenerRef.get();
                    listener.onChanged();
                }
                if (!pressed) {
                    return false;
                }
                pressed = false;
                scrolling = false;
                moved = false;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }

        if (pressed) {
            return true;
        }
        return false;

    }

    /**
     * Maps the touch to content coordinates and selects the first row whose bottom is at or below
     * that point. Example with scrollY 40, bounds.top 100 and a tap at y 150: the content y is 90,
     * and with 35 px rows, row 2 is the first whose end (105) is at least 90, so row 2 is
     * selected.
     */
    protected void selectItemAt(int x, int y) {

        if (!bounds.contains(x, y)) {
            return;
        }

        y = y + scrollY - bounds.top;
        int itemPos = 0;
        int len = items.size();
        int viewHeight = bounds.height();
        for (int i = 0; i < len; i++) {
            if (itemPos + rowHeight >= y) {
                this.selectItem(i);
                break;
            }
            itemPos += rowHeight;
            if (itemPos > scrollY + viewHeight) {
                break;
            }
        }
    }

    /**
     * Uses the same mapping as selectItemAt but only sets the highlight, and always clears it
     * first, so a touch outside the bounds or below the last row leaves no hover.
     */
    protected void hoverItemAt(int x, int y) {

        hoverIndex = -1;

        if (!bounds.contains(x, y)) {
            return;
        }

        y = y + scrollY - bounds.top;
        int itemPos = 0;
        int len = items.size();
        int viewHeight = bounds.height();
        for (int i = 0; i < len; i++) {
            if (itemPos + rowHeight >= y) {
                hoverIndex = i;
                break;
            }
            itemPos += rowHeight;
            if (itemPos > scrollY + viewHeight) {
                break;
            }
        }
    }

    /**
     * Example at density 1: the row height is 35 px, because 16 dp becomes 35.5; it is then
     * clamped between 22 and 51 px, from 10 dp and 23 dp. touchSlop becomes 6 px.
     */
    public void initialize(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = (int) this.dpToPx(3);
        maxFlingVelocity = (int) this.dpToPx(1000);
        rowHeight = (int) this.dpToPx(16);
        int topLimit = (int) dpToPx(23);
        this.maxRowHeight = topLimit;
        if (rowHeight > topLimit) {
            rowHeight = topLimit;
        }
        int minRowHeight = (int) dpToPx(10);
        if (rowHeight < minRowHeight) {
            rowHeight = minRowHeight;
        }
        scroller = new Scroller(context);
        textPaint.setColor(0xFFDDDFDE);
    }

    /**
     * A null store leaves the current items in place. Null presets are skipped, but every other
     * entry keeps its original store index, so gaps in the store do not shift the indexes reported
     * later.
     */
    public void setMemory(Context context, PresetStore memory) {
        if (null == memory) {
            return;
        }
        try {
            this.clearItems();
            int len = memory.size();
            for (int i = 0; i < len; i++) {
                PresetStore.Preset preset = memory.get(i);
                if (null == preset) {
                    continue;
                }
                ListItem item = new ListItem();
                item.label = preset.name;
                item.index = i;
                if (null == items) {
                    items = new ArrayList<>();
                }
                items.add(item);
            }
            this.sortItems();
            this.updateMaxScroll();
            if (null != listenerRef) {
                ScrollListener listener = listenerRef.get();
                listener.onChanged();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * A step can still run after the timer is cancelled; once the scroller is finished, it only
     * calls stopScroll again.
     */
    protected void onFlingStep() {
        if (scroller.isFinished()) {
            this.stopScroll();
            return;
        }
        boolean cont = scroller.computeScrollOffset();
        this.scrollTo(scroller.getCurrY());
        if (!cont) {
            this.stopScroll();
        }
    }

    /**
     * Example: at density 2, 16 dp gives 16 × 160 / 72 × 2 ≈ 71.1 px.
     */
    protected float dpToPx(float dp) {
        float ret = (dp * 160) / 72;
        ret = ret * density;
        return ret;
    }

    /**
     * Out-of-range values are clamped, for example -30 becomes 0; the listener is called only when
     * the clamped position actually changes.
     */
    public void scrollTo(int y) {
        int old = scrollY;
        scrollY = y;
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > maxScrollY) {
            scrollY = maxScrollY;
        }
        if (old != scrollY) {
            if (null != listenerRef) {
                ScrollListener listener = listenerRef.get();
                listener.onChanged();
            }
        }
    }

    /**
     * With 35 px rows the text size is 35 × 14 / 30 = 16 in integer math, and the stroke width
     * becomes 0.875, which is raised to the 1 px minimum.
     */
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        int width = this.bounds.width();
        if (compact) {
            if (maxRowHeight > rowHeight) {
                rowHeight = maxRowHeight;
            }
        }
        textPaint.setTextSize(rowHeight * 14 / 30);
        if (compact) {
            gap = rowHeight / 18;
        } else {
            gap = rowHeight / 15;
        }
        strokeWidth = this.rowHeight / 40f;
        if (compact) {
            strokeWidth = strokeWidth / 2;
        }
        if (strokeWidth < 1) {
            strokeWidth = 1;
        }
        this.updateMaxScroll();
    }

    /**
     * The selection is stored only while the listener is still alive. The listener receives the
     * list position; getSelectedSlotIndex converts that position to a store index.
     */
    public void selectItem(int index) {
        try {
            ScrollListener listener = listenerRef.get();
            if (null != listener) {
                selectedIndex = index;
                listener.onChanged();
                listener.onItemSelected(selectedIndex);
            }
        } catch (Throwable t) {
        }
    }

    protected void fling() {
        // The fling is vertical only and bounded to 0..maxScrollY, so it cannot overshoot the
        // clamp in scrollTo.
        scroller.fling(0, scrollY, 0, flingVelocity, 0, 0, 0, maxScrollY);
        this.startFling();
    }

    /**
     * Cancels the step timer and halts the scroller, so the next onFlingStep finds it finished.
     */
    protected void stopScroll() {
        this.stopFling();
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    class FlingTask extends TimerTask {

        @Override
        public void run() {
            // The timer only keeps time: each step runs on the UI thread, where touches change the
            // same scroll state and the listener is called.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScrollableList.this.onFlingStep();
                }
            });
        }

    }

}

package com.velmevel.soundgenerator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the host does and runs what it posted, billing's answers included.
 */
final class AppStarter {
    private AppStarter() {
    }

    static ActivityController<SoundGenerator> start() {
        // setup() runs create, start, postCreate, resume and visible, as a host launch would.
        ActivityController<SoundGenerator> controller = Robolectric.buildActivity(SoundGenerator.class).setup();
        settle();
        return controller;
    }

    /** Waits for the billing thread, then runs the main looper until it has nothing left. */
    static void settle() {
        try {
            // Each billing thread gets at most five seconds, so a connection that never answers
            // cannot hang the test.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof SoundGenerator.InitBillingThread) {
                    thread.join(5000);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of going on with billing half settled.
            throw new AssertionError(e);
        }
        // A frame or two, for what the window posts to the next frame, such as the options menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch, because the view reads it
        // synchronously.
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Where the thumb of the slider stands at the value: its centre runs over the width less a thumb. */
    static float thumbAt(Slider slider, double value) {
        // Example: left 10, width 110, thumb 10, value 0.5 gives 10 + 5 + 0.5 * 100 = 65.
        return (float) (slider.bounds.left + slider.thumbWidth / 2 + value * (slider.bounds.width() - slider.thumbWidth));
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

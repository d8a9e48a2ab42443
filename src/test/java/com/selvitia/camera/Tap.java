package com.selvitia.camera;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Taps the middle of a button's word (the text laid over it) through the window, as a finger does.
 */
public class Tap {

    public static void onWord(View button) {
        View word = ((ViewGroup) button.getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f;
        float y = at[1] + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Await.idleFor(10);
    }
}

/*
 * One runnable reposts itself on a main-thread handler, so the ticks, startCount and stopCount all
 * go through the same message queue and the callback always runs on the main thread.
 */
package com.selvitia.camera.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds up on the main thread: startCount reports its start at once, then one more each
 * second until stopCount.
 */
public class CountTimerWrapper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CountCallback mCallback;
    private int mSecond;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.countTimer(mSecond);
            }
            mSecond++;
            // The count is reported before it is raised: startCount(5) reports 5 at once, then 6 a
            // second later, and so on.
            mHandler.postDelayed(this, 1000);
        }
    };

    public CountTimerWrapper(CountCallback callback) {
        mCallback = callback;
    }

    public void setCountCallback(CountCallback callback) {
        mCallback = callback;
    }

    public void startCount(int fromSecond) {
        // Removing any queued tick first keeps a repeated startCount from running two chains at
        // once, which would count twice a second.
        mHandler.removeCallbacks(mTick);
        mSecond = fromSecond;
        mHandler.post(mTick);
    }

    public void stopCount() {
        mHandler.removeCallbacks(mTick);
    }

    public void release() {
        stopCount();
        mCallback = null;
    }
}

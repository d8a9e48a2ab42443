/*
 * Keeps one static camera and connects it by chaining two attempts, AmbaCamera first and then
 * LYCamera. Each attempt is given a runnable to run when it fails: the first one starts the LY
 * attempt, and the second reports the error to the caller's listener. Each driver's outcome is
 * moved to the main thread before it is handled. sCamera is set there only when an attempt
 * succeeds, so getCamera returns null during connect and after a failure.
 */
package com.selvitia.camera.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.ly.LYCamera;

/**
 * Holds the one connected camera.
 */
public class SJCamManager {

    private static SJCamera sCamera;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static boolean hasCamera() {
        return sCamera != null;
    }

    public static SJCamera getCamera() {
        return sCamera;
    }

    /**
     * Releases the camera and forgets it.
     */
    public static void release() {
        if (sCamera != null) {
            sCamera.release();
            sCamera = null;
        }
    }

    /**
     * Releases the camera held so far, then tries an AmbaCamera and, when that fails, an
     * LYCamera; keeps the one that connects. The listener hears on the main thread.
     */
    public static void connect(Context context, final OnConnectionCameraListener listener) {
        release();
        // The attempts hold the application context rather than the context passed in.
        final Context appContext = context.getApplicationContext();
        tryConnect(appContext, new AmbaCamera(), new Runnable() {
            @Override
            public void run() {
                tryConnect(appContext, new LYCamera(), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onCannectionToCameraError();
                    }
                }, listener);
            }
        }, listener);
    }

    private static void tryConnect(Context context, final SJCamera camera, final Runnable onError,
                                   final OnConnectionCameraListener listener) {
        camera.connection(context, new OnConnectionCameraListener() {
            // done is only read and written inside runnables that onMain runs on the main thread.
            // The first outcome wins, so a later success or error from the same driver is ignored:
            // a success after an error cannot set sCamera, and the LY attempt cannot start twice.
            private boolean done;

            @Override
            public void onConnectionToCameraSuccess(final CameraInfoModel model) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (done) return;
                        done = true;
                        sCamera = camera;
                        if (listener != null) listener.onConnectionToCameraSuccess(model);
                    }
                });
            }

            @Override
            public void onCannectionToCameraError() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (done) return;
                        done = true;
                        // The failed driver is released before the next attempt or the error
                        // report runs.
                        camera.release();
                        onError.run();
                    }
                });
            }
        });
    }

    private static void onMain(Runnable r) {
        // Already on the main thread, the outcome runs at once, before the driver's call returns;
        // otherwise it is queued behind earlier main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}

/*
 * Builds every request from a base URL on LYCamera.HOST and sends it with one OkHttp client; each
 * XML reply is parsed into an LYCamResponse. The synchronous sendCmd and sendCmdWithStr block the
 * calling thread and return null when the request fails. The other send methods queue on a
 * single-thread executor and post the outcome to the main thread. After release, new work is
 * refused and any results already posted but not yet run are dropped.
 */
package com.selvitia.camera.ly;

import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The LY camera's HTTP commands: GET http://host/?custom=1&cmd=N with an optional par or str,
 * answered in XML. Every request runs on one worker thread, in the order given.
 */
public class LYCameraProtocol {

    /**
     * A camera that does not answer within these times makes get return null, which reaches async
     * listeners as onResponseError.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * With one thread, a slow request delays every later one, and replies come back in the order
     * the requests were sent.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResponseCallback mResponseCallback;

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = callback;
    }

    public void execute(Runnable runnable) {
        // After release the runnable is dropped, so its listener hears nothing at all.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(runnable);
        }
    }

    /**
     * A non-null result can still be a failed command, for example one with a negative Status;
     * null means the HTTP request itself failed.
     */
    public LYCamResponse sendCmd(int cmd) {
        return send(cmd, null, null);
    }

    public LYCamResponse sendCmdWithStr(int cmd, String str) {
        return send(cmd, null, str);
    }

    public void sendCmd(int cmd, SJCamResponseListener<SJCamResponse> listener) {
        sendAsync(cmd, null, null, listener);
    }

    public void sendCmdWithPar(int cmd, int par, SJCamResponseListener<SJCamResponse> listener) {
        sendAsync(cmd, String.valueOf(par), null, listener);
    }

    public void sendCmdWithPar(int cmd, String par, SJCamResponseListener<SJCamResponse> listener) {
        sendAsync(cmd, par, null, listener);
    }

    public void sendCmdWithStr(int cmd, String str, SJCamResponseListener<SJCamResponse> listener) {
        sendAsync(cmd, null, str, listener);
    }

    /**
     * Fetches the camera's HTML page of a media folder ("MOVIE" or "PHOTO").
     */
    public void getMediaList(final String folder, final SJCamResponseListener<String> listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // addPathSegments splits on the slashes, so "PHOTO" gives the path DCIM/PHOTO/
                // with its trailing slash.
                final String page = get(baseUrl().newBuilder()
                        .addPathSegments("DCIM/" + folder + "/").build());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request runs even without a listener; only the delivery is skipped.
                        if (listener == null) {
                            return;
                        }
                        if (page == null) {
                            listener.onResponseError();
                        } else {
                            listener.onResponseSuccess(page);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        // shutdownNow interrupts a running request and discards queued ones. Clearing the handler
        // drops results already posted; this handler belongs to this instance, so only its own
        // messages are removed.
        mExecutor.shutdownNow();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The listener, then the response callback, hear the reply on the main thread; a failed
     * request only reaches the listener's onResponseError.
     */
    private void sendAsync(final int cmd, final String par, final String str,
                           final SJCamResponseListener<SJCamResponse> listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because get blocks until the reply or a timeout.
                final LYCamResponse r = send(cmd, par, str);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r == null) {
                            if (listener != null) {
                                listener.onResponseError();
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onResponseSuccess(r);
                        }
                        // The callback is read when the result is delivered, not when the request
                        // was sent, so a callback set in between still hears the reply.
                        if (mResponseCallback != null) {
                            mResponseCallback.onResponseCallback(r);
                        }
                    }
                });
            }
        });
    }

    private LYCamResponse send(int cmd, String par, String str) {
        // For example, cmd 3012 with par 1 gives ?custom=1&cmd=3012&par=1. When both are given,
        // par comes before str, and HttpUrl encodes their values.
        HttpUrl.Builder url = baseUrl().newBuilder()
                .addQueryParameter("custom", "1")
                .addQueryParameter("cmd", String.valueOf(cmd));
        if (par != null) {
            url.addQueryParameter("par", par);
        }
        if (str != null) {
            url.addQueryParameter("str", str);
        }
        String xml = get(url.build());
        // An XML body always gives a response, even when it is a failure; only a failed transfer
        // gives null.
        return xml == null ? null : new LYCamResponse(xml);
    }

    private static HttpUrl baseUrl() {
        return HttpUrl.parse("http://" + LYCamera.HOST + "/");
    }

    /**
     * The body of a successful GET, or null when the request fails.
     */
    private String get(HttpUrl url) {
        try {
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status counts as a failure, just like a network error. The response is
                // closed in both cases.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Any failure gives null: a timeout, a refused connection, or the interruption caused
            // by release.
            return null;
        }
    }
}

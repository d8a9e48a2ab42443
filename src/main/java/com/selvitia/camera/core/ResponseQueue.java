package com.selvitia.camera.core;

import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pairs each reply with the request waiting for it: the oldest waiting request with the reply's
 * command (getCmd, the msg_id of an Amba reply) gets it. A reply that no request waits for (a
 * notice, or the reply to a request sent without a listener) goes to the OnResponseCallback.
 * Replies are handed to the main thread; any thread may call these methods.
 */
public class ResponseQueue<T extends SJCamResponse> {

    public interface OnResponseCallback<T> {
        void onResponseCallback(T response);
    }

    private static class Waiting<T> {
        final int cmd;
        final SJCamResponseListener<T> listener;

        Waiting(int cmd, SJCamResponseListener<T> listener) {
            this.cmd = cmd;
            this.listener = listener;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Waiting<T>> mWaiting = new ArrayList<>();
    private OnResponseCallback<T> mCallback;

    public void setResponseCallback(OnResponseCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * A request sent with command cmd waits for its reply. Without a listener nothing waits.
     */
    public synchronized void waitFor(int cmd, SJCamResponseListener<T> listener) {
        if (listener != null) {
            mWaiting.add(new Waiting<>(cmd, listener));
        }
    }

    public void onResponse(final T response) {
        final SJCamResponseListener<T> listener = take(response.getCmd());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponseSuccess(response);
                } else if (mCallback != null) {
                    mCallback.onResponseCallback(response);
                }
            }
        });
    }

    /**
     * No reply will come (the connection failed or was lost): every waiting request hears
     * onResponseError.
     */
    public void failAll() {
        final List<Waiting<T>> failed;
        synchronized (this) {
            failed = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Waiting<T> waiting : failed) {
                    waiting.listener.onResponseError();
                }
            }
        });
    }

    /**
     * Forgets the waiting requests without telling them.
     */
    public synchronized void clear() {
        mWaiting.clear();
    }

    private synchronized SJCamResponseListener<T> take(int cmd) {
        for (Iterator<Waiting<T>> it = mWaiting.iterator(); it.hasNext(); ) {
            Waiting<T> waiting = it.next();
            if (waiting.cmd == cmd) {
                it.remove();
                return waiting.listener;
            }
        }
        return null;
    }
}

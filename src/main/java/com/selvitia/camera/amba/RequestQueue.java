package com.selvitia.camera.amba;

import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands one after another. Each step's callback hears its reply and decides: nextTask()
 * runs the next step, doneTask(response) jumps to the last one, and neither stops the queue. A
 * step without a command runs its callback at once with the latest reply.
 */
public class RequestQueue {

    private final AmbProtocol mProtocol;
    private final List<AmbCommand> mCommands = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private int mIndex = -1;
    private SJCamResponse mLastResponse;

    public RequestQueue(AmbProtocol protocol) {
        this.mProtocol = protocol;
    }

    public RequestQueue addNext(AmbCommand command, Callback callback) {
        callback.mQueue = this;
        mCommands.add(command);
        mCallbacks.add(callback);
        return this;
    }

    public void excute() {
        runStep(0);
    }

    private void runStep(int index) {
        if (index < 0 || index >= mCommands.size()) {
            return;
        }
        mIndex = index;
        final Callback callback = mCallbacks.get(index);
        AmbCommand command = mCommands.get(index);
        if (command == null) {
            callback.onResponseSuccess(mLastResponse);
            return;
        }
        mProtocol.sendCommand(command, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                mLastResponse = response;
                callback.onResponseSuccess(response);
            }

            @Override
            public void onResponseError() {
                callback.onResponseError();
            }
        });
    }

    public abstract static class Callback {

        private RequestQueue mQueue;

        public abstract void onResponseSuccess(SJCamResponse response);

        public void onResponseError() {
        }

        public void nextTask() {
            mQueue.runStep(mQueue.mIndex + 1);
        }

        public void doneTask(SJCamResponse response) {
            mQueue.mLastResponse = response;
            mQueue.runStep(mQueue.mCommands.size() - 1);
        }
    }
}

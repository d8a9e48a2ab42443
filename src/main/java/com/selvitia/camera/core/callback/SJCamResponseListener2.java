package com.selvitia.camera.core.callback;

/**
 * A response listener with nothing to do on error, so callers override only the success.
 */
public abstract class SJCamResponseListener2<T> implements SJCamResponseListener<T> {

    @Override
    public void onResponseError() {
    }
}

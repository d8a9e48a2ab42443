package com.selvitia.camera.core.callback;

/**
 * Hears the outcome of one camera request: the reply, or that none came.
 */
public interface SJCamResponseListener<T> {

    void onResponseSuccess(T response);

    void onResponseError();
}

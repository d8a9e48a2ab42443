package com.selvitia.camera.core;

public interface CountCallback {

    /**
     * The count in seconds, on the main thread.
     */
    void countTimer(int second);
}

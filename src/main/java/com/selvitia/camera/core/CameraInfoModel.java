/*
 * Holds what a camera reported while connecting: firmware version, model, mode, record time and TV
 * mode. These are plain fields with one getter and setter each, and nothing is checked or derived
 * here.
 */
package com.selvitia.camera.core;

/**
 * What a camera reported while connecting.
 */
public class CameraInfoModel {

    private String firVersion;
    private String cameraModel;
    private int mode;
    private int recordeTime;
    /**
     * 1 or 2, as the LY driver maps the camera's TV system.
     */
    private int tvMode;

    public String getFirVersion() {
        return firVersion;
    }

    public void setFirVersion(String firVersion) {
        this.firVersion = firVersion;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRecordeTime() {
        return recordeTime;
    }

    public void setRecordeTime(int recordeTime) {
        this.recordeTime = recordeTime;
    }

    public int getTvMode() {
        return tvMode;
    }

    public void setTvMode(int tvMode) {
        // Stored as given; the 1-or-2 range is not checked here.
        this.tvMode = tvMode;
    }
}

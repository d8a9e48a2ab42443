package com.selvitia.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvitia.camera.R;

/**
 * The shutter button. Mode 1 is photo and 2 video; while started (a recording or a timelapse
 * capture runs) it shows the recording look. The image is a level-list: 1 photo, 2 video,
 * 3 recording.
 */
public class CamShutterWidget extends ImageView {

    private int mMode = 1;
    private boolean isStart;

    public CamShutterWidget(Context context) {
        this(context, null);
    }

    public CamShutterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ui_shutter);
        updateLook();
    }

    public void changeMode(int mode) {
        mMode = mode;
        updateLook();
    }

    public void status(boolean recording) {
        isStart = recording;
        updateLook();
    }

    public void start() {
        status(true);
    }

    public void stop() {
        status(false);
    }

    public boolean isStart() {
        return isStart;
    }

    private void updateLook() {
        setImageLevel(isStart ? 3 : mMode);
    }
}

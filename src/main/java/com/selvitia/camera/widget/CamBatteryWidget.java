package com.selvitia.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvitia.camera.R;

/**
 * The camera's battery level: -1 on the charger, otherwise the level the driver sends (Amba 0 full
 * to 4 low). The image is a level-list whose level is the battery level plus one.
 */
public class CamBatteryWidget extends ImageView {

    public CamBatteryWidget(Context context) {
        this(context, null);
    }

    public CamBatteryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ui_battery);
        setBatteryLevel(0);
    }

    public void setBatteryLevel(int level) {
        setImageLevel(level + 1);
    }
}

/*
 * Drives the launcher screen. A tap on the connect button shows progress, disables the button and
 * asks SJCamManager to connect with this activity as listener. The listener hides the progress,
 * then opens CamControlSJ8ProActivity or shows a Wi-Fi hint. Each album tab selection replaces the
 * album frame with a new AlbumSubFragment.
 */
package com.selvitia.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.model.AlbumItemModel;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.AlbumSubFragment;
import com.selvitia.camera.widget.SimpleTabLinearLayout;

/**
 * The launcher: connects the camera (Amba, else LY) and opens its control screen, and shows the
 * phone album, photos or videos, one at a time.
 */
public class XMainActivity extends AppCompatActivity implements View.OnClickListener, OnConnectionCameraListener, SimpleTabLinearLayout.TabSelectListener {

    private Button mBtnConnect;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBtnConnect = findViewById(R.id.btn_connect);
        mProgress = findViewById(R.id.pb_connect);
        mBtnConnect.setOnClickListener(this);

        SimpleTabLinearLayout albumTab = findViewById(R.id.ll_album_tab);
        albumTab.setTabSelectListener(this);
        // Only on a fresh start is the photo tab selected. After recreation the fragment manager
        // restores the fragment already shown.
        if (savedInstanceState == null) {
            albumTab.setSelectTab(R.id.tv_album_photo, true);
        }
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until the listener answers, so repeated taps do not start
        // another connect.
        showBusy(true);
        SJCamManager.connect(this, this);
    }

    private void showBusy(boolean busy) {
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mBtnConnect.setEnabled(!busy);
    }

    @Override
    public void onConnectionToCameraSuccess(CameraInfoModel model) {
        showBusy(false);
        startActivity(new Intent(this, CamControlSJ8ProActivity.class));
    }

    @Override
    public void onCannectionToCameraError() {
        showBusy(false);
        ToastUtils.show(this, R.string.check_wifi);
    }

    /**
     * The photo tab shows AlbumSubFragment type 1 and the video tab type 2.
     */
    @Override
    public void onTabSelect(View v) {
        // Any tab other than the video one gives the image type.
        int type = v.getId() == R.id.tv_album_video ? AlbumItemModel.TYPE_VIDEO : AlbumItemModel.TYPE_IMAGE;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_album, AlbumSubFragment.newFragment(type))
                .commit();
    }
}

/*
 * Runs a full-screen remote-control screen for the camera held by SJCamManager: a network video
 * preview, mode tabs, a shutter, resolution and battery displays, and a recording timer. onCreate
 * binds the views, starts the camera's event listener and syncs the widgets to the camera's
 * current mode, recording state and resolution. The activity registers itself as the camera
 * listener in onResume, so numbered events from onCameraEvent drive the shutter, the timer, the
 * timelapse overlay and the enabling of controls while the screen is in front. User actions go the
 * other way, through onClick, onTabSelect and the resolution dialog, into calls on mCamera. A
 * "close" broadcast or a lost connection ends the screen.
 */
package com.selvitia.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.medialib.medialist.MediaListActivity;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.CamBatteryWidget;
import com.selvitia.camera.widget.CamShutterWidget;
import com.selvitia.camera.widget.SimpleTabLinearLayout;

import java.util.List;

import org.videolan.integrate.MediaView;

/**
 * SJ8_pro ip camera
 */

public class CamControlSJ8ProActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, OnCameraListener, SimpleTabLinearLayout.TabSelectListener {

    Toolbar mToolbar;
    View mControlArea;

    MediaView mPlayer;

    ProgressBar mLoading;

    TextView mTvPreviewDisabledTip;

    ImageView mIvPreviewDisabledLogo;
    FrameLayout mPreviewDisabledModeView;

    LinearLayout mPreviewArea;

    TextView mTvResulotion;

    CamBatteryWidget mIvBattery;

    ImageView mIvShutdown;

    ImageView mIvResulotionMenu;

    CamShutterWidget mShutter;

    ImageView mIvMedialib;

    SimpleTabLinearLayout mCamModeTab;
    TextView mTvRecordtime;
    View mVRemoteCamSettingIco;

    private SJCamera mCamera;

    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float mDowX, mDowY;

    /**
     * Set by camera event 13 and cleared by the next startPlay call.
     */
    private boolean mFkSJ7Flag;
    /**
     * True only between onResume and onPause; startPlay checks it so that a refresh event while
     * paused does not restart the preview.
     */
    private boolean isVisiable = false;

    /**
     * Captured in onPrepareOptionsMenu, so it stays null until the options menu has been prepared;
     * allControlWidgetEnable checks for that.
     */
    private MenuItem mCamSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_control_sj8pro);
        ButterKnife.bind(this);

        // Without a camera the screen closes before any of the setup below runs. mCamera then
        // stays null, and onDestroy relies on that.
        if (!SJCamManager.hasCamera()) {
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCamera = SJCamManager.getCamera();
        // The camera listener itself is only registered in onResume. Events raised between this
        // call and onResume are handled by whatever listener the camera already holds.
        mCamera.startCameraEventlistener();

        initAll();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        // Registered only when a camera exists; the matching unregister in onDestroy is guarded by
        // the same condition through mCamera.
        registerReceiver(closeReceiver,intentFilter);
    }
    private void initAll() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(this);

        mCamModeTab.setTabSelectListener(this);
        // Syncing runs before playback starts, so the widgets show the camera's state while the
        // preview is still loading.
        syncCamera();

        // The loading spinner follows the stream: it is hidden once frames play and shown again
        // when playback stops. Errors and buffer-ready calls change nothing on screen.
        mPlayer.setIStateLisenter(new MediaView.IStateLisenter() {

            @Override
            public void onPlaying() {
                showLoading(false);
            }

            @Override
            public void onPlayStop() {
                showLoading(true);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onBufferReady() {

            }
        });
        mPlayer.playByNet(mCamera.getPreviewVideoUrl());
    }

    private void syncCamera() {
        mTvRecordtime.setVisibility(mCamera.isRecording() ? View.VISIBLE : View.GONE);
        selectCameraModel(mCamera.getCameraMode());
        mTvResulotion.setText(mCamera.getCurrentResolutionValue());
        // Maps camera mode to shutter mode. Camera modes 1 and 3 give shutter mode 2, and every
        // other mode gives 1. For example, mode 3 gives 2 and mode 0 gives 1. onCameraModeChange
        // uses the same mapping.
        int mode = (mCamera.getCameraMode() == 1 || mCamera.getCameraMode() == 3) ? 2 : 1;
        mShutter.changeMode(mode);
        mShutter.status(mCamera.isRecording());
        // The overlay is shown only for camera modes 3 or 4 while recording. For example, mode 4
        // while not recording calls showTimelapseTip(false).
        showTimelapseTip((mCamera.getCameraMode() == 4 || mCamera.getCameraMode() == 3) && mCamera.isRecording());
        if (mCamera.isRecording()) {
            // Posted to the shutter's message queue, so it runs after onCreate returns rather than
            // during it. It disables every control and then enables the shutter alone, so a
            // recording already in progress can only be stopped.
            mShutter.post(new Runnable() {
                @Override
                public void run() {
                    allControlWidgetEnable(false);
                    setViewEnable(mShutter, true);
                }
            });
            mTvRecordtime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of onTabSelect: camera mode 5 selects the capture-shoot tab, mode 0 selects the
     * capture tab, and any other value falls back to the record tab.
     */
    private void selectCameraModel(int mode) {
        int resId = R.id.iv_cam_mode_record;
        switch (mode) {
            case 5:
                resId = R.id.iv_cam_mode_capture_shoot;
                break;
            case 0:
                resId = R.id.iv_cam_mode_capture;
                break;
        }
        mCamModeTab.setSelectTab(resId, false);
    }

    private void showLoading(boolean isShow) {
        mLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void allControlWidgetEnable(boolean isEnable) {
        if (mCamSettings != null) {
            mCamSettings.setEnabled(isEnable);
        }
        setViewEnable(mCamModeTab, isEnable);
        setViewEnable(mIvResulotionMenu, isEnable);
        setViewEnable(mIvMedialib, isEnable);
        setViewEnable(mShutter, isEnable);
    }

    /**
     * Disabled views are also drawn at half opacity, so their state is visible as well as
     * enforced. A null view is skipped.
     */
    private void setViewEnable(View v, boolean isEnable) {
        if (v == null) {
            return;
        }
        v.setAlpha(isEnable ? 1.0f : 0.5f);
        v.setEnabled(isEnable);
    }

    private void showTimelapseTip(boolean isShow) {
        // Asking to hide an overlay that is already gone returns early and skips the logo and
        // camera queries.
        if (mPreviewDisabledModeView.getVisibility() == View.GONE && !isShow) {
            return;
        }
        // Mode 5 gets the capture timelapse logo and every other mode gets the record logo. The
        // logo is set before the chip check below, so it still updates when visibility is left
        // unchanged.
        int resId = mCamera.getCameraMode() == 5 ? R.mipmap.ic_capture_timelapse_logo : R.mipmap.ic_record_timelapse_logo;
        mIvPreviewDisabledLogo.setImageResource(resId);
        //模式5下芯片类型为2的相机不改变这个提示的显示状态
        if (mCamera.getCameraMode() == 5 && mCamera.getCameraChip() == 2) {
            return;
        }
        mPreviewDisabledModeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showResulotionMenu() {
        // A null list means no dialog is shown at all. An empty list would show a dialog with no
        // choices.
        List<SJCameraSettingItem.Items> data = mCamera.getResolution();
        if (data == null) {
            return;
        }
        String[] resolutionItems = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            resolutionItems[i] = data.get(i).value;
        }
        // Used as the pre-checked row, so it is taken to be an index into the same list the labels
        // were built from.
        int selectIndex = mCamera.getCurrentResolutionIndex();
        new AlertDialog.Builder(this).setSingleChoiceItems(resolutionItems, selectIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the chosen index, not the label. The label on screen changes only when the
                // camera later reports onCameraResolutionChange.
                mCamera.changeResolution(which, null);
                dialog.dismiss();
            }
        }).show();
    }

    private void onOpenCamSettingsClick() {
        startActivity(new Intent(this, CamSettingsActivity.class));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            //关机
            case R.id.iv_shutdown:
                new AlertDialog.Builder(this).setMessage(R.string.camcore_shutdown).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCamera.shutdown();
                        finish();
                    }
                }).show();
                break;
            //快捷设置分辨率
            case R.id.iv_resulotion_menu:
                showResulotionMenu();
                break;
            case R.id.iv_take:
                // Controls stay disabled until a camera event re-enables them: for example, 6 or 8
                // after a stop, 2 or 4, or 11 when storage runs out.
                allControlWidgetEnable(false);

                // The shutter widget's own started state decides the direction: an idle shutter
                // sends a start (true) and a started one sends a stop (false).
                boolean isNewStartRecord = !mShutter.isStart();
                mCamera.shutter(isNewStartRecord, null);
                break;
            case R.id.iv_medialib:
                startActivity(new Intent(this, MediaListActivity.class));
                break;
            case R.id.iv_close_remote_setting_ico:
                mVRemoteCamSettingIco.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams lp = mControlArea.getLayoutParams();
        // Control-area height comes from separate portrait and landscape dimension resources. The
        // preview padding and the timer margins below follow the same orientation split.
        lp.height = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? getResources().getDimensionPixelSize(R.dimen.control_area_portait_height) : getResources().getDimensionPixelSize(R.dimen.control_area_landscape_height);
        mControlArea.setLayoutParams(lp);
        //预览区间上下内边距
        int top = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? (getResources().getDimensionPixelSize(R.dimen.preview_area_top)) : 0;
        int bottom = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? getResources().getDimensionPixelSize(R.dimen.preview_area_bottom) : 0;
        // Only the top and bottom padding change; the left and right padding are read back and
        // kept as they are.
        mPreviewArea.setPadding(mPreviewArea.getPaddingLeft(), top, mPreviewArea.getPaddingRight(), bottom);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mTvRecordtime.getLayoutParams();
        //录像时长外边距处理
        lp2.topMargin = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? getResources().getDimensionPixelSize(R.dimen.recorde_time_top_margin) : getResources().getDimensionPixelSize(R.dimen.recorde_time_landscape_top_margin);
        lp2.rightMargin = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? getResources().getDimensionPixelSize(R.dimen.recorde_time_right_margin) : getResources().getDimensionPixelSize(R.dimen.recorde_time_landscape_right_margin);
        mTvRecordtime.setLayoutParams(lp2);
        //录像时长对齐方向处理
        lp2.addRule(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
        lp2.addRule(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        //回到竖屏切换大小时默认值为显示
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && mControlArea.getVisibility() == View.GONE) {
            mControlArea.setVisibility(View.VISIBLE);
        }
        mToolbar.setVisibility(mControlArea.getVisibility());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cam_settings:
                onOpenCamSettingsClick();
                break;
        }
        // Returning false reports that the click was not consumed here, even after the settings
        // screen has been opened.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cam_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again whenever the menu is prepared, so the reference is refreshed each time.
        mCamSettings = menu.findItem(R.id.menu_cam_settings);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCameraBatteryChange(int level) {
        mIvBattery.setBatteryLevel(level);
    }

    @Override
    public void onCameraResolutionChange() {
        refreshResulotionDefaultValue();
    }

    private void refreshResulotionDefaultValue() {
        String resulotion = mCamera.getCurrentResolutionValue();
        mTvResulotion.setText("" + resulotion);
    }

    @Override
    public void onCameraModeChange() {
        // Same camera-mode-to-shutter-mode mapping as in syncCamera: camera modes 1 and 3 give
        // shutter mode 2, and every other mode gives 1.
        int mode = mCamera.getCameraMode() == 1 ||mCamera.getCameraMode() == 3? 2 : 1;
        mShutter.changeMode(mode);
    }

    @Override
    public void onCameraLostConnection() {
        ToastUtils.show(this, R.string.check_wifi);
        finish();
    }

    @Override
    public void onCameraRecordTime(String time) {
        mTvRecordtime.setText(time);
    }

    @Override
    public void onCameraEvent(int event, Bundle args) {
        // Case numbers are camera event codes. Each case sets the shutter state, the timer, the
        // timelapse overlay and control enabling together, so the screen stays consistent with
        // what the camera reports.
        switch (event) {
            case 1:
            case 5:
                mTvRecordtime.setVisibility(View.VISIBLE);
                // fall through
            case 7:
                mShutter.start();
                allControlWidgetEnable(false);
                setViewEnable(mShutter, true);

                if (event != 1) {
                    showTimelapseTip(true);
                }
                break;
            case 6:
            case 8:
                showTimelapseTip(false);
                mTvRecordtime.setVisibility(View.GONE);
                mTvRecordtime.setText("00:00:00");
                clearData();
                mShutter.stop();
                allControlWidgetEnable(true);
                break;
            case 25:
                clearData();
                showTimelapseTip(false);
                // Events 24 and 25 toggle the shutter's selected state instead of calling start or
                // stop. They still switch the overlay and the control enabling.
                mShutter.setSelected(false);
                allControlWidgetEnable(true);
                break;
            case 24:
                showTimelapseTip(true);
                mShutter.setSelected(true);
                allControlWidgetEnable(false);
                break;
            // Stops the shutter and re-enables controls but leaves the timer text and visibility
            // alone, unlike event 2 below.
            case 4:
                clearData();
                mShutter.stop();
                allControlWidgetEnable(true);
                break;
            case 2:
                mTvRecordtime.setVisibility(View.GONE);
                mTvRecordtime.setText("00:00:00");
                clearData();
                mShutter.stop();
                allControlWidgetEnable(true);
                break;
            case 9:
                Console.log("刷新视频。。。");
                // Reloads the preview URL from the camera, which only takes effect while the
                // activity is visible.
                startPlay();
                break;
            case 10:
                selectCameraModel(mCamera.getCameraMode());
                break;
            case 11:
                ToastUtils.show(this, R.string.storage_runout);
                mShutter.stop();
                allControlWidgetEnable(true);
                mTvRecordtime.setVisibility(View.GONE);
                break;
            case 12:
                mVRemoteCamSettingIco.setVisibility(View.VISIBLE);
                allControlWidgetEnable(false);
                break;
            case 13:
                mVRemoteCamSettingIco.setVisibility(View.GONE);
                allControlWidgetEnable(true);
                // Marks that the remote-settings state has ended; startPlay consumes this flag on
                // its next call.
                mFkSJ7Flag = true;
                break;
            case 14:
                allControlWidgetEnable(false);
                break;
            case 15:
                allControlWidgetEnable(true);
                break;
            case 16:
                ToastUtils.show(this, R.string.camcore_tip_check_sdcard);
                allControlWidgetEnable(true);
                break;
            case 17:
                stopPlay();
                break;
            case 18:
                // Opens XMainActivity and finishes this screen, so going back does not return
                // here.
                startActivity(new Intent(this, XMainActivity.class));
                finish();
                break;

        }
    }

    /**
     * Tolerates a null camera; only an AmbaCamera keeps a media cache to clear, so other cameras
     * are left alone.
     */
    private void clearData() {
        if (!(mCamera instanceof AmbaCamera))
            return;
        ((AmbaCamera) mCamera).clearData();
    }

    /**
     * Plays the current preview URL only while visible, whether or not mFkSJ7Flag is set. When the
     * flag is set, this call also clears it.
     */
    private void startPlay() {
        if (mPlayer == null) {
            return;
        }
        if (mFkSJ7Flag) {

            mFkSJ7Flag = false;
            if (isVisiable) {
                mPlayer.playByNet(mCamera.getPreviewVideoUrl());
            }
        } else {
            if (isVisiable) {
                mPlayer.playByNet(mCamera.getPreviewVideoUrl());
            }
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera listener is set again on every resume, so camera events reach this screen
        // only after it comes to the front.
        if (mCamera != null) {
            mCamera.onResume();
            mCamera.setCameraListener(this);
        }
        isVisiable = true;
        // Called even when mCamera is null. That case does not reach here, because onCreate
        // finishes the activity before a resume.
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview playback stops before the camera is paused, and isVisiable is cleared last so
        // that later refresh events do not replay the preview.
        stopPlay();
        if (mCamera != null) {
            mCamera.onPause();
        }
        isVisiable = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared camera is released even when onCreate ended early.
        SJCamManager.release();
        // 没有相机时 onCreate 提前结束，广播接收器未注册
        if (mCamera != null) {
            unregisterReceiver(closeReceiver);
        }
        mCamera = null;
    }

    @Override
    public void onTabSelect(View v) {
        // A tab other than the two capture tabs means camera mode 1. Only mode 1 gives shutter
        // mode 2, so for example the capture tab sends mode 0 with shutter mode 1.
        int mode = 1;
        switch (v.getId()) {
            case R.id.iv_cam_mode_capture_shoot:
                mode = 5;
                break;
            case R.id.iv_cam_mode_capture:
                mode = 0;
                break;
        }
        int change = mode == 1 ? 2 : 1;
        mShutter.changeMode(change);
        mCamera.changeCameraMode(mode, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //未做多点触摸屏蔽处理，暂不确定会不会引起某些兼容问题
        int statusBarHeight = mToolbar.getTop() + mToolbar.getHeight();
        int controlBarHeight = mControlArea.getTop();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDowX = ev.getX();
                mDowY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only when the finger moved at most 5 px on each axis. For
                // example, down at (100, 200) and up at (103, 204) moves 3 and 4 px, so it is a
                // tap.
                if (Math.abs(mDowX - ev.getX()) <= 5 && Math.abs(mDowY - ev.getY()) <= 5) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() > statusBarHeight && ev.getY() < controlBarHeight) {
                            int visibility = mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                            mToolbar.setVisibility(visibility);
                            // The control area copies the toolbar's new visibility, so both bars
                            // hide and show together.
                            mControlArea.setVisibility(mToolbar.getVisibility());
                        }
                    }
                }
                break;
        }
        // Every event is still passed on, so the toggle does not block clicks on the views
        // underneath.
        return super.dispatchTouchEvent(ev);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "close" action was registered in onCreate. On it, the screen shows the
            // Wi-Fi check message and finishes, the same as a lost connection.
            if (intent.getAction().equals("close")) {
                ToastUtils.show(CamControlSJ8ProActivity.this, R.string.check_wifi);
                CamControlSJ8ProActivity.this.finish();
            }
        }
    };
}

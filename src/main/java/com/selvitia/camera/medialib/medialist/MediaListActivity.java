package com.selvitia.camera.medialib.medialist;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.selvitia.camera.R;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;

/**
 * The connected camera's media library. The camera is in album mode (2) while this screen lives,
 * and gets its mode back when it goes.
 */
public class MediaListActivity extends AppCompatActivity {

    private SJCamera mCamera;
    private MediaPresenter mPresenter;
    /**
     * Neither driver stores album mode 2 as the camera mode, so this is the mode to go back to.
     */
    private int mCameraMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.medialib_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!SJCamManager.hasCamera()) {
            finish();
            return;
        }
        mCamera = SJCamManager.getCamera();
        mCameraMode = mCamera.getCameraMode();
        mCamera.changeCameraMode(2, null);

        FragmentManager fm = getSupportFragmentManager();
        MediaListFragment fragment = (MediaListFragment) fm.findFragmentById(R.id.fl_media_list);
        if (fragment == null) {
            fragment = new MediaListFragment();
            fm.beginTransaction().add(R.id.fl_media_list, fragment).commit();
        }
        mPresenter = new MediaPresenter(mCamera, fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.release();
        }
        if (mCamera != null) {
            mCamera.changeCameraMode(mCameraMode, null);
        }
    }
}

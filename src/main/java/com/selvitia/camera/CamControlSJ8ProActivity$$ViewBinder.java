/*
 * Binds the views of the SJ8 Pro camera control screen to fields of CamControlSJ8ProActivity and
 * routes clicks on five of them to its onClick method. bind looks each view up by resource id in
 * the given source, casts it to the field's declared type and stores it on the target. unbind
 * nulls those same fields afterwards.
 */
package com.selvitia.camera;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generic over subclasses of the activity, so the same binder also serves any subclass.
 */
public class CamControlSJ8ProActivity$$ViewBinder<T extends CamControlSJ8ProActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field for that error, so a layout missing any of these ids cannot be bound at all.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.ss_video, "field 'mPlayer'");
    target.mPlayer = finder.castView(view, R.id.ss_video, "field 'mPlayer'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.pb_loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.tv_preview_disabled_resulotion, "field 'mTvPreviewDisabledTip'");
    target.mTvPreviewDisabledTip = finder.castView(view, R.id.tv_preview_disabled_resulotion, "field 'mTvPreviewDisabledTip'");
    view = finder.findRequiredView(source, R.id.iv_preview_disabled_logo, "field 'mIvPreviewDisabledLogo'");
    target.mIvPreviewDisabledLogo = finder.castView(view, R.id.iv_preview_disabled_logo, "field 'mIvPreviewDisabledLogo'");
    view = finder.findRequiredView(source, R.id.fl_preview_disabled_timelapse, "field 'mPreviewDisabledModeView'");
    target.mPreviewDisabledModeView = finder.castView(view, R.id.fl_preview_disabled_timelapse, "field 'mPreviewDisabledModeView'");
    view = finder.findRequiredView(source, R.id.ll_preview_area, "field 'mPreviewArea'");
    target.mPreviewArea = finder.castView(view, R.id.ll_preview_area, "field 'mPreviewArea'");
    view = finder.findRequiredView(source, R.id.tv_size, "field 'mTvResulotion'");
    target.mTvResulotion = finder.castView(view, R.id.tv_size, "field 'mTvResulotion'");
    view = finder.findRequiredView(source, R.id.iv_battery, "field 'mIvBattery'");
    target.mIvBattery = finder.castView(view, R.id.iv_battery, "field 'mIvBattery'");
    // This description names both the field and the click method, because this one view fills a
    // field and gets a listener.
    view = finder.findRequiredView(source, R.id.iv_shutdown, "field 'mIvShutdown' and method 'onClick'");
    target.mIvShutdown = finder.castView(view, R.id.iv_shutdown, "field 'mIvShutdown'");
    // DebouncingOnClickListener ignores a click that follows the previous one too closely, so a
    // quick double tap reaches target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_resulotion_menu, "field 'mIvResulotionMenu' and method 'onClick'");
    target.mIvResulotionMenu = finder.castView(view, R.id.iv_resulotion_menu, "field 'mIvResulotionMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_take, "field 'mShutter' and method 'onClick'");
    target.mShutter = finder.castView(view, R.id.iv_take, "field 'mShutter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_medialib, "field 'mIvMedialib' and method 'onClick'");
    target.mIvMedialib = finder.castView(view, R.id.iv_medialib, "field 'mIvMedialib'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.jftab, "field 'mCamModeTab'");
    target.mCamModeTab = finder.castView(view, R.id.jftab, "field 'mCamModeTab'");
    view = finder.findRequiredView(source, R.id.tv_recordtime, "field 'mTvRecordtime'");
    target.mTvRecordtime = finder.castView(view, R.id.tv_recordtime, "field 'mTvRecordtime'");
    // mControlArea and mVRemoteCamSettingIco are typed as plain View, so the looked-up view is
    // stored directly with no castView step.
    view = finder.findRequiredView(source, R.id.rl_control, "field 'mControlArea'");
    target.mControlArea = view;
    view = finder.findRequiredView(source, R.id.iv_remote_cam_setting, "field 'mVRemoteCamSettingIco'");
    target.mVRemoteCamSettingIco = view;
    // The close icon only gets a click listener and is never stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_close_remote_setting_ico, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mPlayer = null;
    target.mLoading = null;
    target.mTvPreviewDisabledTip = null;
    target.mIvPreviewDisabledLogo = null;
    target.mPreviewDisabledModeView = null;
    target.mPreviewArea = null;
    target.mTvResulotion = null;
    target.mIvBattery = null;
    target.mIvShutdown = null;
    target.mIvResulotionMenu = null;
    target.mShutter = null;
    target.mIvMedialib = null;
    target.mCamModeTab = null;
    target.mTvRecordtime = null;
    target.mControlArea = null;
    target.mVRemoteCamSettingIco = null;
  }
}

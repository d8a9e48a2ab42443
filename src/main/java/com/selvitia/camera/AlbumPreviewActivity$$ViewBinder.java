/*
 * Fills an AlbumPreviewActivity's toolbar, pager and delete-icon fields from views looked up in
 * source, and sends delete-icon taps to onViewClicked. unbind sets the same three fields back to
 * null, so the activity stops holding those views once it is unbound.
 */
package com.selvitia.camera;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AlbumPreviewActivity$$ViewBinder<T extends AlbumPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.vpager, "field 'mVpager'");
    target.mVpager = finder.castView(view, R.id.vpager, "field 'mVpager'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = finder.castView(view, R.id.iv_delete, "field 'mIvDelete'");
    // The debouncing listener drops rapid repeated taps, so one quick double tap opens one delete
    // dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mVpager = null;
    target.mIvDelete = null;
  }
}

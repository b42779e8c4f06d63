/*
 * Connects a VideoActivity to its layout: it sets the MosaicView, submit button and cancel button
 * fields, and routes debounced button clicks to onSubmitClick and onCancelClick. The constructor
 * keeps both button views in its own fields, so unbind can still remove their listeners after
 * nulling the activity's fields. After unbind the target is null, and a second call throws.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvivio.cn.app.lib.thirdparty.MosaicView;

public class VideoActivity_ViewBinding<T extends VideoActivity> implements Unbinder {
  protected T target;

  private View bSubmitView;

  private View bCancelView;

  @UiThread
  public VideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", MosaicView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.b_submit, "field 'b_submit' and method 'onSubmitClick'");
    target.b_submit = Utils.castView(view, R.id.b_submit, "field 'b_submit'", Button.class);
    // Kept separately from target.b_submit, because unbind nulls that field before detaching this
    // listener.
    bSubmitView = view;
    // Debouncing drops rapid repeat taps, so setResult and finish are not triggered twice by one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_cancel, "field 'b_cancel' and method 'onCancelClick'");
    target.b_cancel = Utils.castView(view, R.id.b_cancel, "field 'b_cancel'", Button.class);
    bCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against running unbind twice, since the first call leaves both button references and
    // the target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_image = null;
    target.b_submit = null;
    target.b_cancel = null;

    // Detaching the listeners drops their references to the activity through the captured target.
    bSubmitView.setOnClickListener(null);
    bSubmitView = null;
    bCancelView.setOnClickListener(null);
    bCancelView = null;

    this.target = null;
  }
}

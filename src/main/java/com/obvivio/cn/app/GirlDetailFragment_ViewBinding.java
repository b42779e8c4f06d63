/*
 * Connects GirlDetailFragment's thirteen view fields to a view tree and routes clicks on seven of
 * them to the fragment's methods. For each clickable view, the constructor looks it up once,
 * stores it both on the fragment and in a private field here, and attaches a listener that calls a
 * no-argument method such as openEditQrcode or onOnlineClick. unbind nulls the fragment's fields,
 * detaches every listener and drops target, after which a second unbind throws. The source view
 * must hold all thirteen ids, or the constructor throws at the first one that is missing.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GirlDetailFragment_ViewBinding<T extends GirlDetailFragment> implements Unbinder {
  protected T target;

  /**
   * One private field per clickable view, kept so unbind can detach its listener.
   */
  private View view2131165304;

  private View view2131165314;

  private View view2131165313;

  private View view2131165437;

  private View view2131165442;

  private View view2131165429;

  private View view2131165439;

  @UiThread
  public GirlDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are fetched and cast in one call. The clickable ones below use
    // findRequiredView and castView separately, so the same View can also receive the listener.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'iv_qrcode' and method 'openEditQrcode'");
    target.iv_qrcode = Utils.castView(view, R.id.iv_qrcode, "field 'iv_qrcode'", ImageView.class);
    view2131165304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no parameter, so the clicked view is not passed along.
        target.openEditQrcode();
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_gid = Utils.findRequiredViewAsType(source, R.id.tv_gid, "field 'tv_gid'", TextView.class);
    target.tv_modify_at = Utils.findRequiredViewAsType(source, R.id.tv_modify_at, "field 'tv_modify_at'", TextView.class);
    target.tv_payment_to = Utils.findRequiredViewAsType(source, R.id.tv_payment_to, "field 'tv_payment_to'", TextView.class);
    // ll_online and ll_offline each get their own handler, onOnlineClick and onOfflineClick.
    view = Utils.findRequiredView(source, R.id.ll_online, "field 'll_online' and method 'onOnlineClick'");
    target.ll_online = Utils.castView(view, R.id.ll_online, "field 'll_online'", LinearLayout.class);
    view2131165314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_offline, "field 'll_offline' and method 'onOfflineClick'");
    target.ll_offline = Utils.castView(view, R.id.ll_offline, "field 'll_offline'", LinearLayout.class);
    view2131165313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfflineClick();
      }
    });
    // rv_gallery is only bound here; nothing in this class sets its adapter or layout manager.
    target.rv_gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_photo, "field 'tv_photo' and method 'openEditPhoto'");
    target.tv_photo = Utils.castView(view, R.id.tv_photo, "field 'tv_photo'", TextView.class);
    view2131165437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEditPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video, "field 'tv_video' and method 'openEditVideo'");
    target.tv_video = Utils.castView(view, R.id.tv_video, "field 'tv_video'", TextView.class);
    view2131165442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEditVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tv_info' and method 'openEditInfo'");
    target.tv_info = Utils.castView(view, R.id.tv_info, "field 'tv_info'", TextView.class);
    view2131165429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEditInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_site, "field 'tv_site' and method 'openSiteDetail'");
    target.tv_site = Utils.castView(view, R.id.tv_site, "field 'tv_site'", TextView.class);
    view2131165439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSiteDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_image = null;
    target.iv_qrcode = null;
    target.tv_name = null;
    target.tv_gid = null;
    target.tv_modify_at = null;
    target.tv_payment_to = null;
    target.ll_online = null;
    target.ll_offline = null;
    target.rv_gallery = null;
    target.tv_photo = null;
    target.tv_video = null;
    target.tv_info = null;
    target.tv_site = null;

    // Listeners are removed before the references are dropped, since each anonymous listener holds
    // the final target and would keep the fragment reachable from its view.
    view2131165304.setOnClickListener(null);
    view2131165304 = null;
    view2131165314.setOnClickListener(null);
    view2131165314 = null;
    view2131165313.setOnClickListener(null);
    view2131165313 = null;
    view2131165437.setOnClickListener(null);
    view2131165437 = null;
    view2131165442.setOnClickListener(null);
    view2131165442 = null;
    view2131165429.setOnClickListener(null);
    view2131165429 = null;
    view2131165439.setOnClickListener(null);
    view2131165439 = null;

    this.target = null;
  }
}

/*
 * Binds a SiteDetailFragment's view fields to views found by id under a source view, and gives
 * eight of those views debounced click listeners that call the fragment's edit, status and list
 * handlers. The constructor has to run on the UI thread once the layout is inflated. Each required
 * lookup fails with an exception if its id is missing or the view is of another type. unbind
 * reverses the work: it nulls the fragment's fields, detaches the listeners and drops the target,
 * and a second call throws. The clickable views are also kept in this object's own fields, so
 * unbind can still reach them after it has cleared the fragment's fields.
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

public class SiteDetailFragment_ViewBinding<T extends SiteDetailFragment> implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    protected T target;
    /**
     * These eight fields hold the views that got click listeners. unbind removes the listeners
     * through them, not through the target's fields, which it has already nulled by then.
     */
    private View ivBannerView;
    private View ivQrcodeView;
    private View llOnlineView;
    private View llOfflineView;
    private View tvPhotoView;
    private View tvVideoView;
    private View tvInfoView;
    private View tvGirlsView;

    @UiThread
    public SiteDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Views without a handler are found and cast in one call.
        target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
        View view;
        // Clickable views are first found as a plain View, so the same reference can be cast into
        // the target field and also kept for unbind. The description names both the field and the
        // method, so a failed lookup reports which binding needed it.
        view = Utils.findRequiredView(source, R.id.iv_banner, "field 'iv_banner' and method 'openEditBanner'");
        target.iv_banner = Utils.castView(view, R.id.iv_banner, "field 'iv_banner'", ImageView.class);
        ivBannerView = view;
        // The debouncing listener drops a click that arrives before the previous debounced click's
        // re-enable has run on the main thread, so a quick double tap calls openEditBanner only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEditBanner();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'iv_qrcode' and method 'openEditQrcode'");
        target.iv_qrcode = Utils.castView(view, R.id.iv_qrcode, "field 'iv_qrcode'", ImageView.class);
        ivQrcodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEditQrcode();
            }
        });
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_gid = Utils.findRequiredViewAsType(source, R.id.tv_gid, "field 'tv_gid'", TextView.class);
        target.tv_card = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tv_card'", TextView.class);
        // The two status rows are LinearLayouts, not TextViews, and the whole row is the click
        // target.
        view = Utils.findRequiredView(source, R.id.ll_online, "field 'll_online' and method 'onSiteOnlineClick'");
        target.ll_online = Utils.castView(view, R.id.ll_online, "field 'll_online'", LinearLayout.class);
        llOnlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSiteOnlineClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_offline, "field 'll_offline' and method 'onSiteOfflineClick'");
        target.ll_offline = Utils.castView(view, R.id.ll_offline, "field 'll_offline'", LinearLayout.class);
        llOfflineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSiteOfflineClick();
            }
        });
        target.rv_gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_photo, "field 'tv_photo' and method 'openEditPhoto'");
        target.tv_photo = Utils.castView(view, R.id.tv_photo, "field 'tv_photo'", TextView.class);
        tvPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEditPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_video, "field 'tv_video' and method 'openEditVideo'");
        target.tv_video = Utils.castView(view, R.id.tv_video, "field 'tv_video'", TextView.class);
        tvVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEditVideo();
            }
        });
        target.tv_online_count = Utils.findRequiredViewAsType(source, R.id.tv_online_count, "field 'tv_online_count'", TextView.class);
        target.tv_payment_from = Utils.findRequiredViewAsType(source, R.id.tv_payment_from, "field 'tv_payment_from'", TextView.class);
        target.tv_payment_to = Utils.findRequiredViewAsType(source, R.id.tv_payment_to, "field 'tv_payment_to'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_info, "field 'tv_info' and method 'openEditInfo'");
        target.tv_info = Utils.castView(view, R.id.tv_info, "field 'tv_info'", TextView.class);
        tvInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openEditInfo();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_girls, "field 'tv_girls' and method 'openGirlList'");
        target.tv_girls = Utils.castView(view, R.id.tv_girls, "field 'tv_girls'", TextView.class);
        tvGirlsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openGirlList();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is read into a local before the check so the null test and the clearing below
        // use the same reference.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulling the fragment's fields lets the views be collected while the fragment object
        // lives on.
        target.iv_image = null;
        target.iv_banner = null;
        target.iv_qrcode = null;
        target.tv_name = null;
        target.tv_gid = null;
        target.tv_card = null;
        target.ll_online = null;
        target.ll_offline = null;
        target.rv_gallery = null;
        target.tv_photo = null;
        target.tv_video = null;
        target.tv_online_count = null;
        target.tv_payment_from = null;
        target.tv_payment_to = null;
        target.tv_info = null;
        target.tv_girls = null;

        // Each anonymous listener holds the target, so it is detached before the reference is
        // dropped; otherwise the view would keep the fragment reachable.
        ivBannerView.setOnClickListener(null);
        ivBannerView = null;
        ivQrcodeView.setOnClickListener(null);
        ivQrcodeView = null;
        llOnlineView.setOnClickListener(null);
        llOnlineView = null;
        llOfflineView.setOnClickListener(null);
        llOfflineView = null;
        tvPhotoView.setOnClickListener(null);
        tvPhotoView = null;
        tvVideoView.setOnClickListener(null);
        tvVideoView = null;
        tvInfoView.setOnClickListener(null);
        tvInfoView = null;
        tvGirlsView.setOnClickListener(null);
        tvGirlsView = null;

        // This comes last, so any later unbind call hits the IllegalStateException above.
        this.target = null;
    }
}

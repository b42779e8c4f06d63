/*
 * Connects a SiteListFragment to its inflated layout: it fills the fragment's empty-text label,
 * site grid and floating button fields, and forwards grid item clicks, grid long clicks and button
 * clicks to the fragment's handler methods. The constructor keeps the grid and button views so
 * that unbind can detach their listeners after the fragment fields are nulled. unbind clears the
 * fields and listeners and drops the target, so it can run only once per binding.
 */
package com.obvivio.cn.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SiteListFragment_ViewBinding<T extends SiteListFragment> implements Unbinder {
  protected T target;

  private View gvSiteView;

  private View fabView;

  @UiThread
  public SiteListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.gv_site, "field 'gv_site', method 'onSiteGridItemClick', and method 'onSiteGridItemLongClick'");
    target.gv_site = Utils.castView(view, R.id.gv_site, "field 'gv_site'", GridView.class);
    // Kept here because unbind nulls target.gv_site before it detaches the item listeners, so it
    // needs its own reference to the grid.
    gvSiteView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onSiteGridItemClick(p0, p1, p2, p3);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // The handler's boolean is returned as it is, so the fragment decides whether the long
        // press is consumed or whether a normal item click may follow.
        return target.onSiteGridItemLongClick(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener filters repeated clicks that arrive in quick succession, so
    // onFabClick is not fired twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of dereferencing
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_empty = null;
    target.gv_site = null;
    target.fab = null;

    ((AdapterView<?>) gvSiteView).setOnItemClickListener(null);
    ((AdapterView<?>) gvSiteView).setOnItemLongClickListener(null);
    gvSiteView = null;
    fabView.setOnClickListener(null);
    fabView = null;

    this.target = null;
  }
}

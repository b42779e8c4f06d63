/*
 * Wires the list screen's views to its fields and handlers. The constructor stores the empty-text
 * view, the grid and the button on the target, and routes grid item clicks to onGirlGridItemClick
 * and button clicks to onFabClick. It keeps the grid and the button so that unbind() can detach
 * those listeners. unbind() nulls the fields, removes both listeners and then clears the target,
 * so a second call throws.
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

public class GirlListFragment_ViewBinding<T extends GirlListFragment> implements Unbinder {
  protected T target;

  private View gvGirlView;

  private View fabView;

  @UiThread
  public GirlListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    View view;
    // The grid is looked up untyped first, so the same view can be cast to GridView for the field
    // and to AdapterView for the item listener.
    view = Utils.findRequiredView(source, R.id.gv_girl, "field 'gv_girl' and method 'onGirlGridItemClick'");
    target.gv_girl = Utils.castView(view, R.id.gv_girl, "field 'gv_girl'", GridView.class);
    gvGirlView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onGirlGridItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself after
    // the first one, which keeps a double tap from opening the create screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFabClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_empty = null;
    target.gv_girl = null;
    target.fab = null;

    ((AdapterView<?>) gvGirlView).setOnItemClickListener(null);
    gvGirlView = null;
    fabView.setOnClickListener(null);
    fabView = null;

    this.target = null;
  }
}

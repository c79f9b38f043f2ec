/*
 * Connects EnrolActivity's view fields to views found by id in a view tree, and clears them on
 * unbind.
 */
package com.module.open_module;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.module.open_module.view.EnrolHeadView;
import com.zc.bhys.R;

public class EnrolActivity_ViewBinding implements Unbinder {
  private EnrolActivity target;

  public EnrolActivity_ViewBinding(EnrolActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EnrolActivity_ViewBinding(EnrolActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has the wrong
    // type.
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refresh_view_id, "field 'refreshView'", SwipeRefreshLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.header_view_id, "field 'headView'", EnrolHeadView.class);
    target.mustServerView = Utils.findRequiredViewAsType(source, R.id.rv_enrol_information, "field 'mustServerView'", RecyclerView.class);
    target.userServerView = Utils.findRequiredViewAsType(source, R.id.rv_self_service, "field 'userServerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EnrolActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshView = null;
    target.headView = null;
    target.mustServerView = null;
    target.userServerView = null;
  }
}

/*
 * Holds typed references to the four id-bearing views of fragment_order_detail below its
 * FrameLayout root. bind finds content, refresh, scroll and top_bar in that order. It throws a
 * NullPointerException naming the first that is missing. inflate creates the layout and delegates
 * to bind.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.TopBarView;

/**
 * Views of fragment_order_detail: a scrolling column that the screen fills from code, under a top bar.
 */
public final class FragmentOrderDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * refresh is a SwipeRefreshLayout; this binding only holds it and sets no listener.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TopBarView topBar;

  private FragmentOrderDetailBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content,
      @NonNull SwipeRefreshLayout refresh, @NonNull NestedScrollView scroll,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.content = content;
    this.refresh = refresh;
    this.scroll = scroll;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here. The view is added to parent by hand, so bind still receives the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_order_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderDetailBinding bind(@NonNull View rootView) {
    // After a break this holds the id whose lookup returned null.
    int id;
    missingId: {
      id = R.id.content;
      // Searches below rootView; the root itself is not a candidate.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root.
      return new FragmentOrderDetailBinding((FrameLayout) rootView, content, refresh, scroll,
          topBar);
    }
    // Names the id by its full resource name, such as package:id/refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the ten id-bearing views of fragment_orders, including the app's
 * EmptyStateView, PillTabsView and TopBarView. inflate builds the layout and passes its root to
 * bind. bind looks each id up in alphabetical order and constructs the binding only if every one
 * is found. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.EmptyStateView;
import com.lorraren.app.design.PillTabsView;
import com.lorraren.app.design.TopBarView;

/**
 * Views of fragment_orders: the order list with its search field, status filters and empty state under a top bar.
 */
public final class FragmentOrdersBinding implements ViewBinding {
  /**
   * Returned by getRoot. It must be a FrameLayout because bind casts to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final EmptyStateView empty;

  /**
   * filters is a PillTabsView; the binding holds it and attaches no listener.
   */
  @NonNull
  public final PillTabsView filters;

  @NonNull
  public final TextView largeTitle;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final EditText query;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout search;

  @NonNull
  public final TopBarView topBar;

  /**
   * Private: only bind creates instances, once every view is found.
   */
  private FragmentOrdersBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content,
      @NonNull EmptyStateView empty, @NonNull PillTabsView filters, @NonNull TextView largeTitle,
      @NonNull LinearLayout list, @NonNull EditText query, @NonNull SwipeRefreshLayout refresh,
      @NonNull NestedScrollView scroll, @NonNull LinearLayout search, @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.filters = filters;
    this.largeTitle = largeTitle;
    this.list = list;
    this.query = query;
    this.refresh = refresh;
    this.scroll = scroll;
    this.search = search;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The view is added to parent below, so bind receives the layout
    // root.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it names the view that was not found.
    int id;
    // Any null lookup breaks here and skips the constructor.
    missingId: {
      id = R.id.content;
      // Looks among descendants of rootView, not at rootView itself.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      EmptyStateView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filters;
      PillTabsView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      // Lookup order follows the ids alphabetically, so large_title is checked before list.
      id = R.id.large_title;
      TextView largeTitle = ViewBindings.findChildViewById(rootView, id);
      if (largeTitle == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.query;
      EditText query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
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

      id = R.id.search;
      LinearLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is of another type.
      return new FragmentOrdersBinding((FrameLayout) rootView, content, empty, filters, largeTitle,
          list, query, refresh, scroll, search, topBar);
    }
    // A missing query view, for example, is reported with its full name, package:id/query.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

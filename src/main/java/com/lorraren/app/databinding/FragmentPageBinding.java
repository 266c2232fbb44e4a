/*
 * Binds the fragment_page scaffold, exposing the top bar, the SwipeRefreshLayout, the
 * NestedScrollView, the LinearLayout column and the bottom FrameLayout as typed fields. inflate
 * creates the tree from R.layout.fragment_page and hands it to bind. bind checks the five ids in
 * alphabetical order and either returns a complete binding or throws, naming the first id that has
 * no view.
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

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.lorraren.app.R;
import com.lorraren.app.design.TopBarView;

/**
 * Typed references to the views of fragment_page, the scaffold shared by the page screens: top
 * bar, refreshable scroll column and bottom action bar. Every field is required.
 */
public final class FragmentPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottom;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TopBarView topBar;

  private FragmentPageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottom,
      @NonNull LinearLayout content, @NonNull SwipeRefreshLayout refresh,
      @NonNull NestedScrollView scroll, @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.bottom = bottom;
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
  @CanIgnoreReturnValue
  public static FragmentPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Marked CanIgnoreReturnValue so Error Prone does not flag calls that discard the binding, such
   * as inflating with attachToParent true and never touching the fields.
   */
  @NonNull
  @CanIgnoreReturnValue
  public static FragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach stays false lets the root's layout_ attributes resolve against
    // parent without adding the root yet.
    View root = inflater.inflate(R.layout.fragment_page, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces nested ifs. Any null lookup breaks out to the shared error path
    // below, with id still holding the id that failed.
    missingId: {
      id = R.id.bottom;
      FrameLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.refresh;
      // refresh and scroll are bound as separate fields. The lookups check only that each id
      // exists under the root, not how the two views are nested.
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

      // The cast to FrameLayout comes after all lookups, so a missing child is reported before a
      // wrong root type would be.
      return new FragmentPageBinding((FrameLayout) rootView, bottom, content, refresh, scroll,
          topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the category screen layout to typed fields, resolving nine views by the same path as the
 * other screen bindings. inflate loads the layout without attaching it, optionally adds it to the
 * parent, then calls bind to resolve each view by id. The first view not found stops binding with
 * a NullPointerException that names its resource. The list is an included layout wrapped in
 * ViewProductListBinding, so this screen and the catalog screen hold that list through the same
 * binding type.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.lorraren.app.R;
import com.lorraren.app.design.TopBarView;
import com.lorraren.app.features.catalog.FloatingCartBarView;

public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingCartBarView cartBar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView icon;

  /**
   * Nested binding built from the included list view found under id list.
   */
  @NonNull
  public final ViewProductListBinding list;

  @NonNull
  public final TextView name;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TopBarView topBar;

  private FragmentCategoryBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingCartBarView cartBar, @NonNull LinearLayout content, @NonNull TextView count,
      @NonNull ImageView icon, @NonNull ViewProductListBinding list, @NonNull TextView name,
      @NonNull SwipeRefreshLayout refresh, @NonNull NestedScrollView scroll,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.cartBar = cartBar;
    this.content = content;
    this.count = count;
    this.icon = icon;
    this.list = list;
    this.name = name;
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
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @CanIgnoreReturnValue
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root, so a given
    // parent only shapes layout params until addView runs.
    View root = inflater.inflate(R.layout.fragment_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the single exit for failures: every null lookup breaks to the error
    // code with id already set to the missing view's id.
    missingId: {
      id = R.id.cart_bar;
      FloatingCartBarView cartBar = ViewBindings.findChildViewById(rootView, id);
      if (cartBar == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.list;
      View list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      // Runs only after the null check, so bind on the included layout never receives null.
      ViewProductListBinding listBinding = ViewProductListBinding.bind(list);

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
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

      // The root must be a FrameLayout for this cast; the fields then keep the found views as they
      // are.
      return new FragmentCategoryBinding((FrameLayout) rootView, cartBar, content, count, icon,
          listBinding, name, refresh, scroll, topBar);
    }
    // For example, if no icon view exists, id still holds R.id.icon here and the message ends with
    // that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

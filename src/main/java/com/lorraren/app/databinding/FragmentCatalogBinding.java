/*
 * Binds the catalog screen layout to typed fields by an inflate-then-bind path: either inflate
 * overload loads the layout and passes its root to bind. bind looks up eleven views under the root
 * in a fixed order and throws on the first one missing, naming it by its resource name. The list
 * entry is an included product-list layout, so it is stored as a ViewProductListBinding built from
 * the found view instead of as a raw view. The resulting holder exposes each widget as a non-null
 * final field, including the refresh container, the pill RecyclerView and the floating cart bar.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.lorraren.app.R;
import com.lorraren.app.design.TopBarView;
import com.lorraren.app.features.catalog.FloatingCartBarView;

public final class FragmentCatalogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingCartBarView cartBar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView largeTitle;

  /**
   * Nested binding for the included product list; widgets inside it are reached through this
   * object's fields and are not looked up here.
   */
  @NonNull
  public final ViewProductListBinding list;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView openCategory;

  @NonNull
  public final RecyclerView pills;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout search;

  @NonNull
  public final TopBarView topBar;

  private FragmentCatalogBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingCartBarView cartBar, @NonNull LinearLayout content,
      @NonNull TextView largeTitle, @NonNull ViewProductListBinding list,
      @NonNull TextView listTitle, @NonNull TextView openCategory, @NonNull RecyclerView pills,
      @NonNull SwipeRefreshLayout refresh, @NonNull NestedScrollView scroll,
      @NonNull LinearLayout search, @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.cartBar = cartBar;
    this.content = content;
    this.largeTitle = largeTitle;
    this.list = list;
    this.listTitle = listTitle;
    this.openCategory = openCategory;
    this.pills = pills;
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
  @CanIgnoreReturnValue
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  @CanIgnoreReturnValue
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root even when a parent is given.
    // Attaching is done separately, so bind always sees that root.
    View root = inflater.inflate(R.layout.fragment_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup. A null result breaks out of the block with id naming
    // the view that was not found, so the first missing view ends the checks and later views are
    // never searched.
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

      id = R.id.large_title;
      TextView largeTitle = ViewBindings.findChildViewById(rootView, id);
      if (largeTitle == null) {
        break missingId;
      }

      id = R.id.list;
      View list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      // Runs only after the null check above, so the list binding is always built from a found
      // view.
      ViewProductListBinding listBinding = ViewProductListBinding.bind(list);

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.open_category;
      TextView openCategory = ViewBindings.findChildViewById(rootView, id);
      if (openCategory == null) {
        break missingId;
      }

      id = R.id.pills;
      RecyclerView pills = ViewBindings.findChildViewById(rootView, id);
      if (pills == null) {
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

      // Reached only when all eleven lookups succeeded; rootView must be a FrameLayout or the cast
      // throws.
      return new FragmentCatalogBinding((FrameLayout) rootView, cartBar, content, largeTitle,
          listBinding, listTitle, openCategory, pills, refresh, scroll, search, topBar);
    }
    // Turns the remembered id into its resource name for the error, so the thrown
    // NullPointerException says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Callers get an instance either from inflate, which inflates R.layout.fragment_main and forwards
 * to bind, or from bind on an already inflated view. bind looks up the six ids in the order
 * tab_account, tab_bar, tab_cart, tab_catalog, tab_home, tab_orders. It stops at the first one
 * absent, so only that id is named in the thrown NullPointerException.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.TabBarView;

/**
 * Binding for fragment_main: a tab bar plus one FrameLayout container per tab. All six views are
 * required, so a layout missing any tab container fails bind.
 */
public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout tabAccount;

  @NonNull
  public final TabBarView tabBar;

  @NonNull
  public final FrameLayout tabCart;

  @NonNull
  public final FrameLayout tabCatalog;

  @NonNull
  public final FrameLayout tabHome;

  @NonNull
  public final FrameLayout tabOrders;

  /**
   * Private so that the only route to an instance is bind, which ensures every argument is
   * non-null.
   */
  private FragmentMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout tabAccount,
      @NonNull TabBarView tabBar, @NonNull FrameLayout tabCart, @NonNull FrameLayout tabCatalog,
      @NonNull FrameLayout tabHome, @NonNull FrameLayout tabOrders) {
    this.rootView = rootView;
    this.tabAccount = tabAccount;
    this.tabBar = tabBar;
    this.tabCart = tabCart;
    this.tabCatalog = tabCatalog;
    this.tabHome = tabHome;
    this.tabOrders = tabOrders;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent; the inflater itself is never asked to
    // attach, so the root is added at most once.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tab_account;
      FrameLayout tabAccount = ViewBindings.findChildViewById(rootView, id);
      if (tabAccount == null) {
        break missingId;
      }

      id = R.id.tab_bar;
      TabBarView tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tab_cart;
      FrameLayout tabCart = ViewBindings.findChildViewById(rootView, id);
      if (tabCart == null) {
        break missingId;
      }

      id = R.id.tab_catalog;
      FrameLayout tabCatalog = ViewBindings.findChildViewById(rootView, id);
      if (tabCatalog == null) {
        break missingId;
      }

      id = R.id.tab_home;
      FrameLayout tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tab_orders;
      FrameLayout tabOrders = ViewBindings.findChildViewById(rootView, id);
      if (tabOrders == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; a root of another type passes all six lookups and
      // then fails here with ClassCastException.
      return new FragmentMainBinding((FrameLayout) rootView, tabAccount, tabBar, tabCart,
          tabCatalog, tabHome, tabOrders);
    }
    // Example: if tab_cart is missing, tab_account and tab_bar resolve, id is left as
    // R.id.tab_cart, and tab_catalog onward is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

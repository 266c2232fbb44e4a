/*
 * Binds the cart screen layout to typed view fields so callers reach each widget without doing
 * their own lookups. Either inflate overload loads the layout and hands its root to bind. bind
 * looks up fifteen views under that root by id and stops at the first one that is absent. A
 * successful bind returns a holder whose public final fields are never null, because the
 * constructor is only reached after every null check has passed.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.lorraren.app.R;
import com.lorraren.app.design.EmptyStateView;
import com.lorraren.app.design.TopBarView;

public final class FragmentCartBinding implements ViewBinding {
  /**
   * The layout's outermost FrameLayout, returned by getRoot; it is the same view that was passed
   * to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottom;

  @NonNull
  public final MaterialButton checkout;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView count;

  @NonNull
  public final EmptyStateView empty;

  @NonNull
  public final LinearLayout filled;

  @NonNull
  public final RecyclerView items;

  /**
   * Holds a nested binding rather than a plain view, because the banner is an included layout
   * whose own children are reached through this object's fields.
   */
  @NonNull
  public final ViewKycBannerBinding kycBanner;

  @NonNull
  public final TextView largeTitle;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView subtotal;

  @NonNull
  public final LinearLayout summary;

  @NonNull
  public final TextView summaryTitle;

  @NonNull
  public final TopBarView topBar;

  @NonNull
  public final TextView total;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so every argument is
   * non-null.
   */
  private FragmentCartBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottom,
      @NonNull MaterialButton checkout, @NonNull LinearLayout content, @NonNull TextView count,
      @NonNull EmptyStateView empty, @NonNull LinearLayout filled, @NonNull RecyclerView items,
      @NonNull ViewKycBannerBinding kycBanner, @NonNull TextView largeTitle,
      @NonNull NestedScrollView scroll, @NonNull TextView subtotal, @NonNull LinearLayout summary,
      @NonNull TextView summaryTitle, @NonNull TopBarView topBar, @NonNull TextView total) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.checkout = checkout;
    this.content = content;
    this.count = count;
    this.empty = empty;
    this.filled = filled;
    this.items = items;
    this.kycBanner = kycBanner;
    this.largeTitle = largeTitle;
    this.scroll = scroll;
    this.subtotal = subtotal;
    this.summary = summary;
    this.summaryTitle = summaryTitle;
    this.topBar = topBar;
    this.total = total;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  @CanIgnoreReturnValue
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  @CanIgnoreReturnValue
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // while leaving attachment to the explicit addView below. As a result, bind always receives
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCartBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. When a check breaks out of the block, id still holds the
    // id of the first missing view, which the code after the block reports.
    int id;
    missingId: {
      id = R.id.bottom;
      FrameLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.checkout;
      MaterialButton checkout = ViewBindings.findChildViewById(rootView, id);
      if (checkout == null) {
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

      id = R.id.empty;
      EmptyStateView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filled;
      LinearLayout filled = ViewBindings.findChildViewById(rootView, id);
      if (filled == null) {
        break missingId;
      }

      id = R.id.items;
      RecyclerView items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.kyc_banner;
      View kycBanner = ViewBindings.findChildViewById(rootView, id);
      if (kycBanner == null) {
        break missingId;
      }
      // Wraps the found banner view in its own binding type, which is what the kycBanner field
      // holds.
      ViewKycBannerBinding kycBannerBinding = ViewKycBannerBinding.bind(kycBanner);

      id = R.id.large_title;
      TextView largeTitle = ViewBindings.findChildViewById(rootView, id);
      if (largeTitle == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.subtotal;
      TextView subtotal = ViewBindings.findChildViewById(rootView, id);
      if (subtotal == null) {
        break missingId;
      }

      id = R.id.summary;
      LinearLayout summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.summary_title;
      TextView summaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (summaryTitle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentCartBinding((FrameLayout) rootView, bottom, checkout, content, count,
          empty, filled, items, kycBannerBinding, largeTitle, scroll, subtotal, summary, summaryTitle,
          topBar, total);
    }
    // Reached only via break. getResourceName turns the numeric id into its full resource name, so
    // a missing total view gives a message ending in the form package:id/total.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

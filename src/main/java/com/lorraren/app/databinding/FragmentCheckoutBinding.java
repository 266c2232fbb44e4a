/*
 * Holds typed references to every id-bearing view of fragment_checkout, seventeen of them plus the
 * FrameLayout root. The inflate overloads build the layout and pass the root to bind. bind looks
 * each id up in alphabetical order and builds the binding only when none is missing. Otherwise it
 * throws a NullPointerException naming the id that failed.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.EmptyStateView;
import com.lorraren.app.design.TopBarView;

/**
 * Typed references to the views of fragment_checkout that have ids.
 */
public final class FragmentCheckoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout to fill it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottom;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final EmptyStateView locked;

  @NonNull
  public final LinearLayout payment;

  @NonNull
  public final ImageView paymentIcon;

  @NonNull
  public final EditText phone;

  @NonNull
  public final MaterialButton place;

  @NonNull
  public final LinearLayout recap;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout shops;

  @NonNull
  public final LinearLayout slots;

  /**
   * step1 to step4 are four separate TextViews, each with its own id and each required.
   */
  @NonNull
  public final TextView step1;

  @NonNull
  public final TextView step2;

  @NonNull
  public final TextView step3;

  @NonNull
  public final TextView step4;

  @NonNull
  public final TopBarView topBar;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentCheckoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottom,
      @NonNull LinearLayout content, @NonNull LinearLayout form, @NonNull EmptyStateView locked,
      @NonNull LinearLayout payment, @NonNull ImageView paymentIcon, @NonNull EditText phone,
      @NonNull MaterialButton place, @NonNull LinearLayout recap, @NonNull NestedScrollView scroll,
      @NonNull LinearLayout shops, @NonNull LinearLayout slots, @NonNull TextView step1,
      @NonNull TextView step2, @NonNull TextView step3, @NonNull TextView step4,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.content = content;
    this.form = form;
    this.locked = locked;
    this.payment = payment;
    this.paymentIcon = paymentIcon;
    this.phone = phone;
    this.place = place;
    this.recap = recap;
    this.scroll = scroll;
    this.shops = shops;
    this.slots = slots;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.step4 = step4;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attach; the root then has no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The view is added below instead, so bind
    // always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckoutBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the id that was not found.
    int id;
    // Breaking out of this labelled block skips the constructor and goes straight to the error.
    missingId: {
      id = R.id.bottom;
      // Looks among the root's descendants; a match on the root view itself is not returned.
      FrameLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.locked;
      EmptyStateView locked = ViewBindings.findChildViewById(rootView, id);
      if (locked == null) {
        break missingId;
      }

      id = R.id.payment;
      LinearLayout payment = ViewBindings.findChildViewById(rootView, id);
      if (payment == null) {
        break missingId;
      }

      id = R.id.payment_icon;
      ImageView paymentIcon = ViewBindings.findChildViewById(rootView, id);
      if (paymentIcon == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.place;
      MaterialButton place = ViewBindings.findChildViewById(rootView, id);
      if (place == null) {
        break missingId;
      }

      id = R.id.recap;
      LinearLayout recap = ViewBindings.findChildViewById(rootView, id);
      if (recap == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.shops;
      LinearLayout shops = ViewBindings.findChildViewById(rootView, id);
      if (shops == null) {
        break missingId;
      }

      id = R.id.slots;
      LinearLayout slots = ViewBindings.findChildViewById(rootView, id);
      if (slots == null) {
        break missingId;
      }

      // The four step views are looked up in numeric order, step1 first, as the ids sort.
      id = R.id.step1;
      TextView step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      TextView step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      TextView step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step4;
      TextView step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast assumes fragment_checkout's top element is a FrameLayout; any other type throws
      // ClassCastException.
      return new FragmentCheckoutBinding((FrameLayout) rootView, bottom, content, form, locked,
          payment, paymentIcon, phone, place, recap, scroll, shops, slots, step1, step2, step3,
          step4, topBar);
    }
    // getResourceName yields package:id/entry, so a missing payment_icon would be reported by that
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

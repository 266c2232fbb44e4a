/*
 * Binds one cart row from item_cart, giving typed access to the delete background, the row
 * container, and the image, name, variants, unit price, total and quantity stepper beneath a
 * FrameLayout root. Both inflate overloads end in bind, which resolves the eight ids in order and
 * throws on the first one that is missing. The fields are final, so a binding stays tied to one
 * inflated row for its whole life.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.QuantityStepperView;

/**
 * Typed references to the views of item_cart: the swipeable row over its delete layer.
 */
public final class ItemCartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from R.id.delete_bg. Each snake case id maps to a camel case field, as unit_price maps
   * to unitPrice.
   */
  @NonNull
  public final FrameLayout deleteBg;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final QuantityStepperView stepper;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView unitPrice;

  @NonNull
  public final TextView variants;

  /**
   * The constructor is private so that instances come only from bind, which has already checked
   * every argument for null.
   */
  private ItemCartBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout deleteBg,
      @NonNull ImageView image, @NonNull TextView name, @NonNull LinearLayout row,
      @NonNull QuantityStepperView stepper, @NonNull TextView total, @NonNull TextView unitPrice,
      @NonNull TextView variants) {
    this.rootView = rootView;
    this.deleteBg = deleteBg;
    this.image = image;
    this.name = name;
    this.row = row;
    this.stepper = stepper;
    this.total = total;
    this.unitPrice = unitPrice;
    this.variants = variants;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row's layout_ size attributes have nothing to resolve against. Inside a
    // list, pass the parent through the three-argument overload instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false, then calling addView below if asked, means the returned View is
    // the row root either way.
    View root = inflater.inflate(R.layout.item_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCartBinding bind(@NonNull View rootView) {
    int id;
    // Example: if a layout lacks stepper, the first four lookups succeed, then id becomes
    // R.id.stepper and the lookup returns null. total, unit_price and variants are then never
    // searched.
    missingId: {
      id = R.id.delete_bg;
      FrameLayout deleteBg = ViewBindings.findChildViewById(rootView, id);
      if (deleteBg == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = R.id.stepper;
      QuantityStepperView stepper = ViewBindings.findChildViewById(rootView, id);
      if (stepper == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.unit_price;
      TextView unitPrice = ViewBindings.findChildViewById(rootView, id);
      if (unitPrice == null) {
        break missingId;
      }

      id = R.id.variants;
      TextView variants = ViewBindings.findChildViewById(rootView, id);
      if (variants == null) {
        break missingId;
      }

      // Reached only with all eight views present. The root cast assumes that item_cart's root is
      // a FrameLayout.
      return new ItemCartBinding((FrameLayout) rootView, deleteBg, image, name, row, stepper, total,
          unitPrice, variants);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

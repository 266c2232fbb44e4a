/*
 * Gives typed access to the ten id-bearing child views of an item_product card under a
 * LinearLayout root: the add, minus and qty controls, their cartControl container, the tile, image
 * and badge, and the price, name and subtitle text. inflate builds the card from
 * R.layout.item_product and delegates to bind. bind looks the ids up in alphabetical order and
 * returns a binding only when all ten exist. Otherwise it throws with the resource name of the
 * first one missing.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.features.catalog.AspectFrame;

/**
 * Typed references to the views of item_product, one product card: the tile with image, badge and
 * cart control, then price, name and stock hint.
 */
public final class ItemProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * add and minus are ImageViews. bind checks only that views with these ids exist, not how they
   * are wired for clicks.
   */
  @NonNull
  public final ImageView add;

  @NonNull
  public final TextView badge;

  @NonNull
  public final LinearLayout cartControl;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView minus;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView qty;

  @NonNull
  public final TextView subtitle;

  /**
   * The view under R.id.tile must be an AspectFrame, because the assignment in bind casts the
   * lookup result to that type.
   */
  @NonNull
  public final AspectFrame tile;

  /**
   * Takes eleven arguments: the root plus the ten children, each already checked for null by bind.
   */
  private ItemProductBinding(@NonNull LinearLayout rootView, @NonNull ImageView add,
      @NonNull TextView badge, @NonNull LinearLayout cartControl, @NonNull ImageView image,
      @NonNull ImageView minus, @NonNull TextView name, @NonNull TextView price,
      @NonNull TextView qty, @NonNull TextView subtitle, @NonNull AspectFrame tile) {
    this.rootView = rootView;
    this.add = add;
    this.badge = badge;
    this.cartControl = cartControl;
    this.image = image;
    this.minus = minus;
    this.name = name;
    this.price = price;
    this.qty = qty;
    this.subtitle = subtitle;
    this.tile = tile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. Attaching is left to the flag, so the value returned
    // is always the card root.
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductBinding bind(@NonNull View rootView) {
    int id;
    // Ten sequential lookups, where the first null jumps to the shared error path. Example: a card
    // missing both price and qty stops at price, because price is looked up before qty, so the
    // message names price.
    missingId: {
      id = R.id.add;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.cart_control;
      LinearLayout cartControl = ViewBindings.findChildViewById(rootView, id);
      if (cartControl == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.minus;
      ImageView minus = ViewBindings.findChildViewById(rootView, id);
      if (minus == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tile;
      AspectFrame tile = ViewBindings.findChildViewById(rootView, id);
      if (tile == null) {
        break missingId;
      }

      // All ten lookups passed. The root must be a LinearLayout for this cast to succeed.
      return new ItemProductBinding((LinearLayout) rootView, add, badge, cartControl, image, minus,
          name, price, qty, subtitle, tile);
    }
    // Converts the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

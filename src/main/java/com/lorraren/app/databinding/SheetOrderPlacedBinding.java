/*
 * Binds the order confirmation sheet from sheet_order_placed: the check image, the halo and ring
 * views, the message text and the track button under a LinearLayout root. inflate creates the tree
 * and calls bind. bind finds the five ids in order and throws with the resource name of the first
 * one missing.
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

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;

/**
 * Typed references to the views of sheet_order_placed, the order confirmation sheet.
 */
public final class SheetOrderPlacedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView check;

  /**
   * halo and ring are plain Views, so a view of any class satisfies these lookups. Only their
   * presence is checked.
   */
  @NonNull
  public final View halo;

  @NonNull
  public final TextView message;

  @NonNull
  public final View ring;

  @NonNull
  public final MaterialButton track;

  private SheetOrderPlacedBinding(@NonNull LinearLayout rootView, @NonNull ImageView check,
      @NonNull View halo, @NonNull TextView message, @NonNull View ring,
      @NonNull MaterialButton track) {
    this.rootView = rootView;
    this.check = check;
    this.halo = halo;
    this.message = message;
    this.ring = ring;
    this.track = track;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetOrderPlacedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetOrderPlacedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the value handed to bind is the sheet's own root.
    View root = inflater.inflate(R.layout.sheet_order_placed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetOrderPlacedBinding bind(@NonNull View rootView) {
    int id;
    // Example: if only ring is missing, check, halo and message resolve, then id is set to
    // R.id.ring and the lookup returns null. The track lookup is skipped.
    missingId: {
      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.halo;
      View halo = ViewBindings.findChildViewById(rootView, id);
      if (halo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ring;
      View ring = ViewBindings.findChildViewById(rootView, id);
      if (ring == null) {
        break missingId;
      }

      id = R.id.track;
      MaterialButton track = ViewBindings.findChildViewById(rootView, id);
      if (track == null) {
        break missingId;
      }

      // Reached with all five views found. The root must be a LinearLayout for this cast to
      // succeed.
      return new SheetOrderPlacedBinding((LinearLayout) rootView, check, halo, message, ring,
          track);
    }
    // Turns the numeric id into its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

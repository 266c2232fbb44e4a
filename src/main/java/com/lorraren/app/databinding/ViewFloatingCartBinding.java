package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;

/**
 * Typed references to the views of view_floating_cart. The layout is a <merge>, so the parent it is
 * inflated into is the root.
 */
public final class ViewFloatingCartBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView total;

  private ViewFloatingCartBinding(@NonNull View rootView, @NonNull LinearLayout bar,
      @NonNull TextView count, @NonNull TextView total) {
    this.rootView = rootView;
    this.bar = bar;
    this.count = count;
    this.total = total;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFloatingCartBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A <merge> layout has no root of its own: its views go straight into parent, which then
    // serves as the root of the binding.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_floating_cart, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFloatingCartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bar;
      LinearLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      return new ViewFloatingCartBinding(rootView, bar, count, total);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

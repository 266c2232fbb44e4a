/*
 * Binds one order row from item_order, holding the date, icon, number, step progress, status pill
 * and total under a LinearLayout root. The inflate overloads only create the tree and optionally
 * attach it. bind does the lookups in alphabetical id order and builds the binding when all six
 * resolve. A row that lacks any of them cannot be bound at all, because bind throws rather than
 * returning a partial binding.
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
import com.lorraren.app.design.StatusPillView;
import com.lorraren.app.design.StepProgressView;

/**
 * Views of item_order, one row of the order list.
 */
public final class ItemOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView number;

  /**
   * progress and status use custom view types. bind assigns the found views to these types, so a
   * view of another class under either id fails with ClassCastException.
   */
  @NonNull
  public final StepProgressView progress;

  @NonNull
  public final StatusPillView status;

  @NonNull
  public final TextView total;

  private ItemOrderBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull ImageView icon, @NonNull TextView number, @NonNull StepProgressView progress,
      @NonNull StatusPillView status, @NonNull TextView total) {
    this.rootView = rootView;
    this.date = date;
    this.icon = icon;
    this.number = number;
    this.progress = progress;
    this.status = status;
    this.total = total;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut for inflating with no parent and no attach. The three-argument overload does the
    // work.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_order, parent, false);
    // Because addView is called on parent, a true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    int id;
    // Example: a layout missing both number and total exits after date and icon succeed, with id
    // set to R.id.number. total is never reported.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.progress;
      StepProgressView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.status;
      StatusPillView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The cast comes last, after the lookups, and requires the root to be a LinearLayout.
      return new ItemOrderBinding((LinearLayout) rootView, date, icon, number, progress, status,
          total);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources,
    // and that exception would replace the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the map picker layout: an osmdroid MapView and eleven other views
 * under a FrameLayout root. inflate inflates R.layout.fragment_map_picker and forwards to bind.
 * bind resolves twelve ids in the order written and passes them to the private constructor. Any
 * absent id ends the lookups and throws NullPointerException with that id's resource name, so no
 * field of a returned binding is null.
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

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.GlassIconButton;

import org.osmdroid.views.MapView;

public final class FragmentMapPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addrIcon;

  @NonNull
  public final TextView area;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final GlassIconButton close;

  @NonNull
  public final MaterialButton confirm;

  @NonNull
  public final GlassIconButton locate;

  /**
   * Typed as osmdroid's MapView, so callers get the map API directly without casting.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final LinearLayout pin;

  @NonNull
  public final ImageView pinIcon;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast; bind
   * requires the view to exist but not any particular subclass.
   */
  @NonNull
  public final View pinShadow;

  @NonNull
  public final TextView street;

  @NonNull
  public final FrameLayout top;

  private FragmentMapPickerBinding(@NonNull FrameLayout rootView, @NonNull ImageView addrIcon,
      @NonNull TextView area, @NonNull LinearLayout card, @NonNull GlassIconButton close,
      @NonNull MaterialButton confirm, @NonNull GlassIconButton locate, @NonNull MapView map,
      @NonNull LinearLayout pin, @NonNull ImageView pinIcon, @NonNull View pinShadow,
      @NonNull TextView street, @NonNull FrameLayout top) {
    this.rootView = rootView;
    this.addrIcon = addrIcon;
    this.area = area;
    this.card = card;
    this.close = close;
    this.confirm = confirm;
    this.locate = locate;
    this.map = map;
    this.pin = pin;
    this.pinIcon = pinIcon;
    this.pinShadow = pinShadow;
    this.street = street;
    this.top = top;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout params only; attaching, when requested, goes through addView, so
    // parent must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_map_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must contain all twelve ids and must itself be a FrameLayout; both conditions are
   * checked only here, when the binding is made.
   */
  @NonNull
  public static FragmentMapPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.addr_icon;
      ImageView addrIcon = ViewBindings.findChildViewById(rootView, id);
      if (addrIcon == null) {
        break missingId;
      }

      id = R.id.area;
      TextView area = ViewBindings.findChildViewById(rootView, id);
      if (area == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.close;
      GlassIconButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.confirm;
      MaterialButton confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.locate;
      GlassIconButton locate = ViewBindings.findChildViewById(rootView, id);
      if (locate == null) {
        break missingId;
      }

      id = R.id.map;
      // findChildViewById returns the view as whatever type the caller declares, so if the map id
      // sits on a view that is not a MapView, this assignment fails with ClassCastException rather
      // than taking the null break.
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.pin;
      LinearLayout pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pin_icon;
      ImageView pinIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinIcon == null) {
        break missingId;
      }

      id = R.id.pin_shadow;
      View pinShadow = ViewBindings.findChildViewById(rootView, id);
      if (pinShadow == null) {
        break missingId;
      }

      id = R.id.street;
      TextView street = ViewBindings.findChildViewById(rootView, id);
      if (street == null) {
        break missingId;
      }

      id = R.id.top;
      FrameLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the arguments follow the constructor's order,
      // which matches the field order.
      return new FragmentMapPickerBinding((FrameLayout) rootView, addrIcon, area, card, close,
          confirm, locate, map, pin, pinIcon, pinShadow, street, top);
    }
    // Example: with pin_icon absent, the first eight lookups succeed, id stays R.id.pin_icon, and
    // pin_shadow, street and top are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the fragment_register layout, so screen code can reach
 * them without repeated lookups. An instance comes either from one of the inflate methods, which
 * build the view tree and then call bind, or from calling bind directly on a tree that already
 * exists. bind looks up each required view in a fixed order and wraps the two included shop-type
 * blocks in their own bindings. If a view cannot be found, it throws an exception naming the first
 * missing ID. Once built, every field is final and points into the same tree, whose top
 * LinearLayout getRoot returns.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.GlassIconButton;
import com.lorraren.app.design.TextFieldView;
import com.lorraren.app.features.auth.PhoneFieldView;

public final class FragmentRegisterBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the method the ViewBinding interface declares;
   * it is the same object as the public root field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextFieldView address;

  @NonNull
  public final GlassIconButton back;

  @NonNull
  public final TextFieldView city;

  @NonNull
  public final TextFieldView email;

  @NonNull
  public final TextFieldView firstName;

  @NonNull
  public final FrameLayout footer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextFieldView lastName;

  @NonNull
  public final LinearLayout mapCard;

  @NonNull
  public final ImageView mapIcon;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final MaterialButton next;

  @NonNull
  public final TextFieldView password;

  @NonNull
  public final TextFieldView passwordConfirm;

  @NonNull
  public final PhoneFieldView phone;

  /**
   * The only field typed as a plain View, so bind accepts any kind of view under this ID.
   */
  @NonNull
  public final View progressFill;

  @NonNull
  public final FrameLayout progressTrack;

  @NonNull
  public final TextFieldView quarter;

  /**
   * Not found by its own lookup: bind fills it by casting rootView, so it is identical to what
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextFieldView shopName;

  /**
   * step0 to step3 are four separate LinearLayouts, each found by its own ID; this class keeps no
   * state about which of them is shown.
   */
  @NonNull
  public final LinearLayout step0;

  @NonNull
  public final LinearLayout step1;

  @NonNull
  public final LinearLayout step2;

  @NonNull
  public final LinearLayout step3;

  @NonNull
  public final TextView stepLabel;

  @NonNull
  public final FrameLayout steps;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * typeRetailer and typeSemi are both ViewShopTypeBinding instances, but each is built from a
   * different included view, so each wraps its own subtree.
   */
  @NonNull
  public final ViewShopTypeBinding typeRetailer;

  @NonNull
  public final ViewShopTypeBinding typeSemi;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor just stores the references.
   */
  private FragmentRegisterBinding(@NonNull LinearLayout rootView, @NonNull TextFieldView address,
      @NonNull GlassIconButton back, @NonNull TextFieldView city, @NonNull TextFieldView email,
      @NonNull TextFieldView firstName, @NonNull FrameLayout footer, @NonNull LinearLayout header,
      @NonNull TextFieldView lastName, @NonNull LinearLayout mapCard, @NonNull ImageView mapIcon,
      @NonNull TextView mapSubtitle, @NonNull TextView mapTitle, @NonNull MaterialButton next,
      @NonNull TextFieldView password, @NonNull TextFieldView passwordConfirm,
      @NonNull PhoneFieldView phone, @NonNull View progressFill,
      @NonNull FrameLayout progressTrack, @NonNull TextFieldView quarter,
      @NonNull LinearLayout root, @NonNull NestedScrollView scroll,
      @NonNull TextFieldView shopName, @NonNull LinearLayout step0, @NonNull LinearLayout step1,
      @NonNull LinearLayout step2, @NonNull LinearLayout step3, @NonNull TextView stepLabel,
      @NonNull FrameLayout steps, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull ViewShopTypeBinding typeRetailer, @NonNull ViewShopTypeBinding typeSemi) {
    this.rootView = rootView;
    this.address = address;
    this.back = back;
    this.city = city;
    this.email = email;
    this.firstName = firstName;
    this.footer = footer;
    this.header = header;
    this.lastName = lastName;
    this.mapCard = mapCard;
    this.mapIcon = mapIcon;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
    this.next = next;
    this.password = password;
    this.passwordConfirm = passwordConfirm;
    this.phone = phone;
    this.progressFill = progressFill;
    this.progressTrack = progressTrack;
    this.quarter = quarter;
    this.root = root;
    this.scroll = scroll;
    this.shopName = shopName;
    this.step0 = step0;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.stepLabel = stepLabel;
    this.steps = steps;
    this.subtitle = subtitle;
    this.title = title;
    this.typeRetailer = typeRetailer;
    this.typeSemi = typeSemi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the tree is built detached and gets no layout params from a
   * container, so the caller must add getRoot somewhere itself.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_register and binds it. When attachToParent is true, parent must be non-null,
   * because addView is called on it directly.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent here only supplies layout params for
    // the root. The explicit addView below does any attaching, and bind runs on the same root in
    // both cases.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required view under rootView and builds the binding, or throws
   * NullPointerException if any one is absent. rootView must be a LinearLayout, because it is cast
   * to one for both the private root and the root field; any other type gives ClassCastException.
   */
  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // Set just before each lookup so that, when the block is left early, it still holds the ID
    // that failed.
    int id;
    // Each failed check breaks out of this labeled block and skips to the error path after it, so
    // reaching the return means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order and stop at the first missing view. If both address and
      // city were absent, only address would be reported, and city would never be looked up.
      id = R.id.address;
      TextFieldView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.back;
      GlassIconButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.city;
      TextFieldView city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.email;
      TextFieldView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.first_name;
      TextFieldView firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.footer;
      FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextFieldView lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.map_card;
      LinearLayout mapCard = ViewBindings.findChildViewById(rootView, id);
      if (mapCard == null) {
        break missingId;
      }

      id = R.id.map_icon;
      ImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      id = R.id.map_subtitle;
      TextView mapSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapSubtitle == null) {
        break missingId;
      }

      id = R.id.map_title;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      id = R.id.next;
      MaterialButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.password;
      TextFieldView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_confirm;
      TextFieldView passwordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirm == null) {
        break missingId;
      }

      id = R.id.phone;
      PhoneFieldView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.progress_fill;
      View progressFill = ViewBindings.findChildViewById(rootView, id);
      if (progressFill == null) {
        break missingId;
      }

      id = R.id.progress_track;
      FrameLayout progressTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressTrack == null) {
        break missingId;
      }

      id = R.id.quarter;
      TextFieldView quarter = ViewBindings.findChildViewById(rootView, id);
      if (quarter == null) {
        break missingId;
      }

      // Needs no lookup or null check, since it is rootView itself cast to LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.shop_name;
      TextFieldView shopName = ViewBindings.findChildViewById(rootView, id);
      if (shopName == null) {
        break missingId;
      }

      id = R.id.step0;
      LinearLayout step0 = ViewBindings.findChildViewById(rootView, id);
      if (step0 == null) {
        break missingId;
      }

      id = R.id.step1;
      LinearLayout step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      LinearLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      LinearLayout step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step_label;
      TextView stepLabel = ViewBindings.findChildViewById(rootView, id);
      if (stepLabel == null) {
        break missingId;
      }

      id = R.id.steps;
      FrameLayout steps = ViewBindings.findChildViewById(rootView, id);
      if (steps == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // An included layout is found as a plain View and then handed to the nested binding's own
      // bind, which resolves the views inside it.
      id = R.id.type_retailer;
      View typeRetailer = ViewBindings.findChildViewById(rootView, id);
      if (typeRetailer == null) {
        break missingId;
      }
      ViewShopTypeBinding typeRetailerBinding = ViewShopTypeBinding.bind(typeRetailer);

      id = R.id.type_semi;
      View typeSemi = ViewBindings.findChildViewById(rootView, id);
      if (typeSemi == null) {
        break missingId;
      }
      ViewShopTypeBinding typeSemiBinding = ViewShopTypeBinding.bind(typeSemi);

      // Arguments follow the constructor's parameter order. The same root view arrives twice, once
      // as the private rootView and once as the public root.
      return new FragmentRegisterBinding((LinearLayout) rootView, address, back, city, email,
          firstName, footer, header, lastName, mapCard, mapIcon, mapSubtitle, mapTitle, next,
          password, passwordConfirm, phone, progressFill, progressTrack, quarter, root, scroll,
          shopName, step0, step1, step2, step3, stepLabel, steps, subtitle, title, typeRetailerBinding,
          typeSemiBinding);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so a missing step2 gives a message ending in id/step2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the nine required child views of the fragment_otp layout, under a
 * FrameLayout root. Both inflate overloads end in bind, which looks each view up by id in a fixed
 * order and builds the binding only when every lookup succeeds. The first id that finds nothing is
 * reported by resource name in a NullPointerException. The fields are final and set once in the
 * private constructor, so a binding stays tied to the one view tree it was bound to.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.EmptyIllustrationView;
import com.lorraren.app.design.OtpFieldView;
import com.lorraren.app.design.TopBarView;

/**
 * Binding for fragment_otp: the scrolling content under a floating top bar.
 */
public final class FragmentOtpBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to FrameLayout, so a layout whose root has another
   * type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyIllustrationView art;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView message;

  @NonNull
  public final OtpFieldView otp;

  @NonNull
  public final TextView resend;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView skip;

  @NonNull
  public final TopBarView topBar;

  @NonNull
  public final MaterialButton verify;

  private FragmentOtpBinding(@NonNull FrameLayout rootView, @NonNull EmptyIllustrationView art,
      @NonNull LinearLayout content, @NonNull TextView message, @NonNull OtpFieldView otp,
      @NonNull TextView resend, @NonNull NestedScrollView scroll, @NonNull TextView skip,
      @NonNull TopBarView topBar, @NonNull MaterialButton verify) {
    this.rootView = rootView;
    this.art = art;
    this.content = content;
    this.message = message;
    this.otp = otp;
    this.resend = resend;
    this.scroll = scroll;
    this.skip = skip;
    this.topBar = topBar;
    this.verify = verify;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no container to resolve against and the
   * view is not attached, so the caller must add it somewhere before it is shown.
   */
  @NonNull
  public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching stays
    // manual because inflating with attach set to true returns the parent rather than the layout
    // root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_otp, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtpBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so after a break, id names the view that was
    // missing, and no later lookups run. Example: if art is present but content is absent, the
    // block exits with id equal to R.id.content, and message, otp and the rest are never searched.
    missingId: {
      id = R.id.art;
      // findChildViewById searches the descendants of rootView but not rootView itself. It returns
      // null when nothing matches or when rootView is not a ViewGroup.
      EmptyIllustrationView art = ViewBindings.findChildViewById(rootView, id);
      if (art == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.otp;
      OtpFieldView otp = ViewBindings.findChildViewById(rootView, id);
      if (otp == null) {
        break missingId;
      }

      id = R.id.resend;
      TextView resend = ViewBindings.findChildViewById(rootView, id);
      if (resend == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.verify;
      MaterialButton verify = ViewBindings.findChildViewById(rootView, id);
      if (verify == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null, which is what lets every field be
      // marked NonNull.
      return new FragmentOtpBinding((FrameLayout) rootView, art, content, message, otp, resend,
          scroll, skip, topBar, verify);
    }
    // getResourceName gives the qualified package:type/entry form, so the exception text names the
    // id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the six id-bearing views of fragment_onboarding, whose root is a
 * LinearLayout. inflate builds the layout and hands its root to bind. bind looks the ids up in
 * alphabetical order and throws a NullPointerException naming the first one that is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;

/**
 * Binding for fragment_onboarding: a header with the skip link, the pager, and a footer with the dots and the next button.
 */
public final class FragmentOnboardingBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout. bind casts the given root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dots;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final MaterialButton next;

  /**
   * pager is a ViewPager2; nothing in this binding sets its adapter.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TextView skip;

  private FragmentOnboardingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dots,
      @NonNull LinearLayout footer, @NonNull FrameLayout header, @NonNull MaterialButton next,
      @NonNull ViewPager2 pager, @NonNull TextView skip) {
    this.rootView = rootView;
    this.dots = dots;
    this.footer = footer;
    this.header = header;
    this.next = next;
    this.pager = pager;
    this.skip = skip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added to parent afterwards when asked, so bind gets the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // Last id tried; after a break it is the id of the missing view.
    int id;
    // Leaving this block by break skips the constructor and reaches the exception.
    missingId: {
      id = R.id.dots;
      LinearLayout dots = ViewBindings.findChildViewById(rootView, id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.next;
      MaterialButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException.
      return new FragmentOnboardingBinding((LinearLayout) rootView, dots, footer, header, next,
          pager, skip);
    }
    // A missing pager, for example, gives "Missing required view with ID: " followed by
    // package:id/pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

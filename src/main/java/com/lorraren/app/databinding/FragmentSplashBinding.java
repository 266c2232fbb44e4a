/*
 * Holds typed references to the three views of the fragment_splash layout under its FrameLayout
 * root. inflate builds the tree and calls bind, and bind looks up glow, logo and name in that
 * order. If one is not found, bind throws with the resource name of the first missing one.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.GlowView;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GlowView glow;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  /**
   * Private; bind passes it views that have already been checked for null.
   */
  private FragmentSplashBinding(@NonNull FrameLayout rootView, @NonNull GlowView glow,
      @NonNull ImageView logo, @NonNull TextView name) {
    this.rootView = rootView;
    this.glow = glow;
    this.logo = logo;
    this.name = name;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so the inflater uses parent only for layout params.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried. If logo is missing, the block is left there and name is never
    // looked up, so the message names logo.
    int id;
    missingId: {
      id = R.id.glow;
      GlowView glow = ViewBindings.findChildViewById(rootView, id);
      if (glow == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; otherwise this cast throws ClassCastException.
      return new FragmentSplashBinding((FrameLayout) rootView, glow, logo, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the fragment_pending layout, exposing its illustration, the explore button and the steps
 * container under a LinearLayout root. inflate builds the tree and delegates to bind, which
 * requires all three ids to resolve beneath the root before it constructs the binding.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.EmptyIllustrationView;

/**
 * Binding for fragment_pending, whose root is a LinearLayout.
 */
public final class FragmentPendingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyIllustrationView art;

  @NonNull
  public final MaterialButton explore;

  @NonNull
  public final LinearLayout steps;

  private FragmentPendingBinding(@NonNull LinearLayout rootView, @NonNull EmptyIllustrationView art,
      @NonNull MaterialButton explore, @NonNull LinearLayout steps) {
    this.rootView = rootView;
    this.art = art;
    this.explore = explore;
    this.steps = steps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own LinearLayout root, which the cast in
    // bind relies on.
    View root = inflater.inflate(R.layout.fragment_pending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPendingBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order decides which error is raised. With art and steps both absent, id is R.id.art
    // when the block exits, so the message names art.
    missingId: {
      id = R.id.art;
      EmptyIllustrationView art = ViewBindings.findChildViewById(rootView, id);
      if (art == null) {
        break missingId;
      }

      id = R.id.explore;
      MaterialButton explore = ViewBindings.findChildViewById(rootView, id);
      if (explore == null) {
        break missingId;
      }

      id = R.id.steps;
      LinearLayout steps = ViewBindings.findChildViewById(rootView, id);
      if (steps == null) {
        break missingId;
      }

      // All three lookups succeeded. A root that is not a LinearLayout fails this cast with
      // ClassCastException instead of the missing-view exception.
      return new FragmentPendingBinding((LinearLayout) rootView, art, explore, steps);
    }
    // Turns the numeric id back into its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one onboarding page from item_onboarding_page: an art view, a title and a message under a
 * LinearLayout root. inflate creates the page and delegates to bind. bind resolves art, message
 * and title in that order and throws a NullPointerException carrying the resource name of the
 * first id that has no view.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.features.auth.OnboardingArtView;

/**
 * Binding for item_onboarding_page, one page of the onboarding pager.
 */
public final class ItemOnboardingPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as OnboardingArtView. If the view with id art is of another class, bind fails with
   * ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final OnboardingArtView art;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private ItemOnboardingPageBinding(@NonNull LinearLayout rootView, @NonNull OnboardingArtView art,
      @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.art = art;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind receives the page root and not parent.
    View root = inflater.inflate(R.layout.item_onboarding_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingPageBinding bind(@NonNull View rootView) {
    int id;
    // Each of the three lookups can end the block. id is written before each one, so the thrown
    // message always matches the lookup that failed.
    missingId: {
      id = R.id.art;
      OnboardingArtView art = ViewBindings.findChildViewById(rootView, id);
      if (art == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the three child checks pass.
      return new ItemOnboardingPageBinding((LinearLayout) rootView, art, message, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

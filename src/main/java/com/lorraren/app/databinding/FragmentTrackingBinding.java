/*
 * Holds typed references to the views of the fragment_tracking layout, including an osmdroid
 * MapView and an included driver card wrapped in a ViewDriverCardBinding. inflate builds the tree
 * under a FrameLayout root and calls bind, which can also be used on an existing tree. bind
 * resolves each required view in a fixed order and throws NullPointerException naming the first ID
 * that is absent.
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

import com.lorraren.app.R;
import com.lorraren.app.design.GlassIconButton;

import org.osmdroid.views.MapView;

public final class FragmentTrackingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GlassIconButton back;

  @NonNull
  public final LinearLayout bottom;

  /**
   * Binding of the included driver layout rather than a view; its own fields expose the views
   * inside that card.
   */
  @NonNull
  public final ViewDriverCardBinding driver;

  @NonNull
  public final LinearLayout eta;

  @NonNull
  public final TextView etaSubtitle;

  @NonNull
  public final TextView etaTitle;

  @NonNull
  public final LinearLayout live;

  /**
   * Typed as the osmdroid MapView, so callers can use its map API without casting; this class only
   * stores the reference.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final GlassIconButton recenter;

  @NonNull
  public final TextView status;

  @NonNull
  public final FrameLayout top;

  @NonNull
  public final TextView updated;

  /**
   * Private; only bind constructs instances, after checking each argument for null.
   */
  private FragmentTrackingBinding(@NonNull FrameLayout rootView, @NonNull GlassIconButton back,
      @NonNull LinearLayout bottom, @NonNull ViewDriverCardBinding driver,
      @NonNull LinearLayout eta, @NonNull TextView etaSubtitle, @NonNull TextView etaTitle,
      @NonNull LinearLayout live, @NonNull MapView map, @NonNull GlassIconButton recenter,
      @NonNull TextView status, @NonNull FrameLayout top, @NonNull TextView updated) {
    this.rootView = rootView;
    this.back = back;
    this.bottom = bottom;
    this.driver = driver;
    this.eta = eta;
    this.etaSubtitle = etaSubtitle;
    this.etaTitle = etaTitle;
    this.live = live;
    this.map = map;
    this.recenter = recenter;
    this.status = status;
    this.top = top;
    this.updated = updated;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation with no parent; the caller must add getRoot to a container.
   */
  @NonNull
  public static FragmentTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach. When attachToParent is true, the addView below does
    // it, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, because it is cast to one when the binding is created at the
   * end.
   */
  @NonNull
  public static FragmentTrackingBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it names the view that was not found.
    int id;
    missingId: {
      id = R.id.back;
      GlassIconButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      // The included driver card is found as a plain View and passed to
      // ViewDriverCardBinding.bind. The lookups after it run only once that call has returned.
      id = R.id.driver;
      View driver = ViewBindings.findChildViewById(rootView, id);
      if (driver == null) {
        break missingId;
      }
      ViewDriverCardBinding driverBinding = ViewDriverCardBinding.bind(driver);

      id = R.id.eta;
      LinearLayout eta = ViewBindings.findChildViewById(rootView, id);
      if (eta == null) {
        break missingId;
      }

      id = R.id.eta_subtitle;
      TextView etaSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (etaSubtitle == null) {
        break missingId;
      }

      id = R.id.eta_title;
      TextView etaTitle = ViewBindings.findChildViewById(rootView, id);
      if (etaTitle == null) {
        break missingId;
      }

      id = R.id.live;
      LinearLayout live = ViewBindings.findChildViewById(rootView, id);
      if (live == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.recenter;
      GlassIconButton recenter = ViewBindings.findChildViewById(rootView, id);
      if (recenter == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.top;
      FrameLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.updated;
      TextView updated = ViewBindings.findChildViewById(rootView, id);
      if (updated == null) {
        break missingId;
      }

      return new FragmentTrackingBinding((FrameLayout) rootView, back, bottom, driverBinding, eta,
          etaSubtitle, etaTitle, live, map, recenter, status, top, updated);
    }
    // Only reached through a break; a missing map view, for example, produces a message ending in
    // id/map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Ties the product screen layout to typed view references so callers reach each child view through
 * a field instead of repeated lookups. The two inflate overloads build the view tree from the
 * fragment_product layout and hand its root to bind. bind looks up each required child by ID under
 * that root and passes them all, with the root cast to FrameLayout, to the private constructor. If
 * any child is absent, bind stops at the first missing one and throws, so a binding exists only
 * when all thirty-seven children were found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.GlassIconButton;
import com.lorraren.app.design.SectionHeaderView;

/**
 * The constructor is private, so instances come only from inflate or bind, which check every view
 * before one is created.
 */
public final class FragmentProductBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its FrameLayout type depends on the cast in bind, so the layout's
   * top-level view must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field from here on holds the descendant of rootView with the matching ID. The
   * NonNull contract holds because bind refuses to build the binding when any lookup returns null.
   */
  @NonNull
  public final LinearLayout about;

  @NonNull
  public final LinearLayout aboutPanel;

  @NonNull
  public final MaterialButton add;

  @NonNull
  public final GlassIconButton back;

  @NonNull
  public final GlassIconButton bag;

  @NonNull
  public final TextView brand;

  @NonNull
  public final LinearLayout buyBar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView flag;

  @NonNull
  public final ViewPager2 gallery;

  @NonNull
  public final FrameLayout galleryFrame;

  @NonNull
  public final ImageView minus;

  @NonNull
  public final TextView more;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView original;

  @NonNull
  public final LinearLayout perks;

  @NonNull
  public final ImageView plus;

  @NonNull
  public final LinearLayout presets;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final LinearLayout properties;

  @NonNull
  public final TextView qty;

  @NonNull
  public final TextView qtyLabel;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final GlassIconButton share;

  @NonNull
  public final RecyclerView similar;

  @NonNull
  public final SectionHeaderView similarHeader;

  @NonNull
  public final LinearLayout similarSection;

  @NonNull
  public final LinearLayout stepper;

  @NonNull
  public final TextView stock;

  @NonNull
  public final LinearLayout tags;

  @NonNull
  public final RecyclerView thumbs;

  @NonNull
  public final FrameLayout top;

  @NonNull
  public final TextView topTitle;

  @NonNull
  public final LinearLayout variants;

  /**
   * Only stores references and does no null checks of its own; it relies on bind having verified
   * every argument first.
   */
  private FragmentProductBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout about,
      @NonNull LinearLayout aboutPanel, @NonNull MaterialButton add, @NonNull GlassIconButton back,
      @NonNull GlassIconButton bag, @NonNull TextView brand, @NonNull LinearLayout buyBar,
      @NonNull LinearLayout content, @NonNull TextView counter, @NonNull TextView description,
      @NonNull TextView flag, @NonNull ViewPager2 gallery, @NonNull FrameLayout galleryFrame,
      @NonNull ImageView minus, @NonNull TextView more, @NonNull TextView name,
      @NonNull TextView original, @NonNull LinearLayout perks, @NonNull ImageView plus,
      @NonNull LinearLayout presets, @NonNull TextView price, @NonNull TextView priceUnit,
      @NonNull LinearLayout properties, @NonNull TextView qty, @NonNull TextView qtyLabel,
      @NonNull NestedScrollView scroll, @NonNull GlassIconButton share,
      @NonNull RecyclerView similar, @NonNull SectionHeaderView similarHeader,
      @NonNull LinearLayout similarSection, @NonNull LinearLayout stepper, @NonNull TextView stock,
      @NonNull LinearLayout tags, @NonNull RecyclerView thumbs, @NonNull FrameLayout top,
      @NonNull TextView topTitle, @NonNull LinearLayout variants) {
    this.rootView = rootView;
    this.about = about;
    this.aboutPanel = aboutPanel;
    this.add = add;
    this.back = back;
    this.bag = bag;
    this.brand = brand;
    this.buyBar = buyBar;
    this.content = content;
    this.counter = counter;
    this.description = description;
    this.flag = flag;
    this.gallery = gallery;
    this.galleryFrame = galleryFrame;
    this.minus = minus;
    this.more = more;
    this.name = name;
    this.original = original;
    this.perks = perks;
    this.plus = plus;
    this.presets = presets;
    this.price = price;
    this.priceUnit = priceUnit;
    this.properties = properties;
    this.qty = qty;
    this.qtyLabel = qtyLabel;
    this.scroll = scroll;
    this.share = share;
    this.similar = similar;
    this.similarHeader = similarHeader;
    this.similarSection = similarSection;
    this.stepper = stepper;
    this.stock = stock;
    this.tags = tags;
    this.thumbs = thumbs;
    this.top = top;
    this.topTitle = topTitle;
    this.variants = variants;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to FrameLayout, so callers get the root as
   * a FrameLayout without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root has no parent and no layout params taken from a
   * container. The caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. With attach set
    // to true it would return the parent instead of the layout root, and bind would then search
    // and cast the wrong view. A non-null parent still lets the inflater generate layout params
    // for the root.
    View root = inflater.inflate(R.layout.fragment_product, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. The root is appended after any existing children of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing view throws while the root is already
    // inside parent.
    return bind(root);
  }

  /**
   * rootView must contain every ID listed below, and it must itself be a FrameLayout. The lookups
   * run in a fixed order, and the first one that returns null skips all the rest.
   */
  @NonNull
  public static FragmentProductBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this labeled block skips the return and lands on the throw, with id still
    // holding the ID whose lookup failed. For example, if about and about_panel are found but add
    // is not, id equals R.id.add at the break, so the message names add.
    missingId: {
      // The ID is stored in id before each lookup rather than passed as a constant, so the failing
      // value is still available after the break.
      id = R.id.about;
      // findChildViewById infers its return type from this local variable. A view that exists
      // under this ID but has a different class fails with ClassCastException instead of the
      // missing-view exception.
      LinearLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.about_panel;
      LinearLayout aboutPanel = ViewBindings.findChildViewById(rootView, id);
      if (aboutPanel == null) {
        break missingId;
      }

      id = R.id.add;
      MaterialButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.back;
      GlassIconButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bag;
      GlassIconButton bag = ViewBindings.findChildViewById(rootView, id);
      if (bag == null) {
        break missingId;
      }

      id = R.id.brand;
      TextView brand = ViewBindings.findChildViewById(rootView, id);
      if (brand == null) {
        break missingId;
      }

      id = R.id.buy_bar;
      LinearLayout buyBar = ViewBindings.findChildViewById(rootView, id);
      if (buyBar == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.flag;
      TextView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.gallery;
      ViewPager2 gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.gallery_frame;
      FrameLayout galleryFrame = ViewBindings.findChildViewById(rootView, id);
      if (galleryFrame == null) {
        break missingId;
      }

      id = R.id.minus;
      ImageView minus = ViewBindings.findChildViewById(rootView, id);
      if (minus == null) {
        break missingId;
      }

      id = R.id.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.original;
      TextView original = ViewBindings.findChildViewById(rootView, id);
      if (original == null) {
        break missingId;
      }

      id = R.id.perks;
      LinearLayout perks = ViewBindings.findChildViewById(rootView, id);
      if (perks == null) {
        break missingId;
      }

      id = R.id.plus;
      ImageView plus = ViewBindings.findChildViewById(rootView, id);
      if (plus == null) {
        break missingId;
      }

      id = R.id.presets;
      LinearLayout presets = ViewBindings.findChildViewById(rootView, id);
      if (presets == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_unit;
      TextView priceUnit = ViewBindings.findChildViewById(rootView, id);
      if (priceUnit == null) {
        break missingId;
      }

      id = R.id.properties;
      LinearLayout properties = ViewBindings.findChildViewById(rootView, id);
      if (properties == null) {
        break missingId;
      }

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.qty_label;
      TextView qtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (qtyLabel == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.share;
      GlassIconButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.similar;
      RecyclerView similar = ViewBindings.findChildViewById(rootView, id);
      if (similar == null) {
        break missingId;
      }

      id = R.id.similar_header;
      SectionHeaderView similarHeader = ViewBindings.findChildViewById(rootView, id);
      if (similarHeader == null) {
        break missingId;
      }

      id = R.id.similar_section;
      LinearLayout similarSection = ViewBindings.findChildViewById(rootView, id);
      if (similarSection == null) {
        break missingId;
      }

      id = R.id.stepper;
      LinearLayout stepper = ViewBindings.findChildViewById(rootView, id);
      if (stepper == null) {
        break missingId;
      }

      id = R.id.stock;
      TextView stock = ViewBindings.findChildViewById(rootView, id);
      if (stock == null) {
        break missingId;
      }

      id = R.id.tags;
      LinearLayout tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.thumbs;
      RecyclerView thumbs = ViewBindings.findChildViewById(rootView, id);
      if (thumbs == null) {
        break missingId;
      }

      id = R.id.top;
      FrameLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      // This is the last lookup, so falling through it means all thirty-seven children were found.
      id = R.id.variants;
      LinearLayout variants = ViewBindings.findChildViewById(rootView, id);
      if (variants == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout. Any other root type throws ClassCastException
      // here, after every child lookup has already succeeded.
      return new FragmentProductBinding((FrameLayout) rootView, about, aboutPanel, add, back, bag,
          brand, buyBar, content, counter, description, flag, gallery, galleryFrame, minus, more,
          name, original, perks, plus, presets, price, priceUnit, properties, qty, qtyLabel, scroll,
          share, similar, similarHeader, similarSection, stepper, stock, tags, thumbs, top,
          topTitle, variants);
    }
    // getResourceName yields the full "package:type/entry" form, for example
    // "com.lorraren.app:id/about" when the about view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The throw keeps callers of inflate and bind from ever receiving a partly filled binding. A
    // layout missing an ID fails right away, while the screen is built, instead of later when the
    // null field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

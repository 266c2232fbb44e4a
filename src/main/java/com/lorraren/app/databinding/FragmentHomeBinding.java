/*
 * Holds typed references to the views of the home layout, so callers reach them through fields
 * instead of repeated id lookups. Callers get an instance in one of two ways: from inflate, which
 * inflates R.layout.fragment_home and passes the result to bind, or from bind called directly on
 * an already inflated view. bind resolves all 32 ids under the root and hands them to the private
 * constructor. It stops at the first absent id and throws NullPointerException naming it, so a
 * returned binding never holds a null field. The kyc_banner view is wrapped in its own
 * ViewKycBannerBinding rather than stored raw.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.EmptyStateView;
import com.lorraren.app.design.GlassIconButton;
import com.lorraren.app.design.SectionHeaderView;
import com.lorraren.app.design.StepProgressView;
import com.lorraren.app.features.catalog.FloatingCartBarView;
import com.lorraren.app.features.profile.AvatarView;

/**
 * Every field is final and is set only through the private constructor, which only bind calls, so
 * an instance exists only after all 32 lookups have succeeded.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The same view that bind was given, cast to FrameLayout; it is kept private and exposed only
   * through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout activeOrder;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final GlassIconButton bell;

  @NonNull
  public final FloatingCartBarView cartBar;

  @NonNull
  public final RecyclerView categories;

  @NonNull
  public final SectionHeaderView categoriesHeader;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RecyclerView deals;

  @NonNull
  public final ImageView dealsBolt;

  @NonNull
  public final SectionHeaderView dealsHeader;

  @NonNull
  public final LinearLayout dealsSection;

  @NonNull
  public final EmptyStateView error;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final TextView headline;

  /**
   * Unlike the other fields, this is a nested binding for the kyc_banner subtree, so that
   * subtree's children are reached as fields of kycBanner rather than through this class.
   */
  @NonNull
  public final ViewKycBannerBinding kycBanner;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final RecyclerView newArrivals;

  @NonNull
  public final SectionHeaderView newHeader;

  @NonNull
  public final LinearLayout newSection;

  @NonNull
  public final ImageView orderIcon;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final StepProgressView orderProgress;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final RecyclerView popular;

  @NonNull
  public final SectionHeaderView popularHeader;

  @NonNull
  public final LinearLayout popularSection;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout search;

  @NonNull
  public final LinearLayout shopButton;

  @NonNull
  public final TextView shopLabel;

  @NonNull
  public final RecyclerView skeletonGrid;

  /**
   * Only stores references, because all checking has already happened in bind; bind passes the
   * arguments in the same order as the fields.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout activeOrder,
      @NonNull AvatarView avatar, @NonNull GlassIconButton bell,
      @NonNull FloatingCartBarView cartBar, @NonNull RecyclerView categories,
      @NonNull SectionHeaderView categoriesHeader, @NonNull LinearLayout content,
      @NonNull RecyclerView deals, @NonNull ImageView dealsBolt,
      @NonNull SectionHeaderView dealsHeader, @NonNull LinearLayout dealsSection,
      @NonNull EmptyStateView error, @NonNull TextView greeting, @NonNull TextView headline,
      @NonNull ViewKycBannerBinding kycBanner, @NonNull LinearLayout loading,
      @NonNull RecyclerView newArrivals, @NonNull SectionHeaderView newHeader,
      @NonNull LinearLayout newSection, @NonNull ImageView orderIcon,
      @NonNull TextView orderNumber, @NonNull StepProgressView orderProgress,
      @NonNull TextView orderStatus, @NonNull RecyclerView popular,
      @NonNull SectionHeaderView popularHeader, @NonNull LinearLayout popularSection,
      @NonNull SwipeRefreshLayout refresh, @NonNull NestedScrollView scroll,
      @NonNull LinearLayout search, @NonNull LinearLayout shopButton, @NonNull TextView shopLabel,
      @NonNull RecyclerView skeletonGrid) {
    this.rootView = rootView;
    this.activeOrder = activeOrder;
    this.avatar = avatar;
    this.bell = bell;
    this.cartBar = cartBar;
    this.categories = categories;
    this.categoriesHeader = categoriesHeader;
    this.content = content;
    this.deals = deals;
    this.dealsBolt = dealsBolt;
    this.dealsHeader = dealsHeader;
    this.dealsSection = dealsSection;
    this.error = error;
    this.greeting = greeting;
    this.headline = headline;
    this.kycBanner = kycBanner;
    this.loading = loading;
    this.newArrivals = newArrivals;
    this.newHeader = newHeader;
    this.newSection = newSection;
    this.orderIcon = orderIcon;
    this.orderNumber = orderNumber;
    this.orderProgress = orderProgress;
    this.orderStatus = orderStatus;
    this.popular = popular;
    this.popularHeader = popularHeader;
    this.popularSection = popularSection;
    this.refresh = refresh;
    this.scroll = scroll;
    this.search = search;
    this.shopButton = shopButton;
    this.shopLabel = shopLabel;
    this.skeletonGrid = skeletonGrid;
  }

  /**
   * Returns the top-level view to hand to the fragment or container; every child field was found
   * by searching beneath this view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent, so the root gets no layout params from a container
   * and stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to that container, while false
    // keeps it from attaching here, so attaching happens only in the branch below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must not be null, because addView is then called on it
    // directly; when false, parent only shapes the layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a layout that lacks a required id throws only after the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view inflated from fragment_home, not only on results of inflate; rootView must
   * be a FrameLayout or the cast at the end fails.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set just before each lookup, so when a lookup returns null and breaks out of this
    // block, id still names that view. Example: if new_header is absent, the seventeen lookups
    // before it succeed and id is R.id.new_header at the break. The later lookups never run, so a
    // second absent view such as popular goes unreported while new_header is missing.
    missingId: {
      id = R.id.active_order;
      LinearLayout activeOrder = ViewBindings.findChildViewById(rootView, id);
      if (activeOrder == null) {
        break missingId;
      }

      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.bell;
      GlassIconButton bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.cart_bar;
      FloatingCartBarView cartBar = ViewBindings.findChildViewById(rootView, id);
      if (cartBar == null) {
        break missingId;
      }

      id = R.id.categories;
      RecyclerView categories = ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.categories_header;
      SectionHeaderView categoriesHeader = ViewBindings.findChildViewById(rootView, id);
      if (categoriesHeader == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.deals;
      RecyclerView deals = ViewBindings.findChildViewById(rootView, id);
      if (deals == null) {
        break missingId;
      }

      id = R.id.deals_bolt;
      ImageView dealsBolt = ViewBindings.findChildViewById(rootView, id);
      if (dealsBolt == null) {
        break missingId;
      }

      id = R.id.deals_header;
      SectionHeaderView dealsHeader = ViewBindings.findChildViewById(rootView, id);
      if (dealsHeader == null) {
        break missingId;
      }

      id = R.id.deals_section;
      LinearLayout dealsSection = ViewBindings.findChildViewById(rootView, id);
      if (dealsSection == null) {
        break missingId;
      }

      id = R.id.error;
      EmptyStateView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      // Looked up as a plain View because it is used only as the root of the nested binding built
      // next.
      id = R.id.kyc_banner;
      View kycBanner = ViewBindings.findChildViewById(rootView, id);
      if (kycBanner == null) {
        break missingId;
      }
      // Sits between the kyc_banner and loading lookups, so it runs before any of the later ids
      // are looked up.
      ViewKycBannerBinding binding_kycBanner = ViewKycBannerBinding.bind(kycBanner);

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.new_arrivals;
      RecyclerView newArrivals = ViewBindings.findChildViewById(rootView, id);
      if (newArrivals == null) {
        break missingId;
      }

      id = R.id.new_header;
      SectionHeaderView newHeader = ViewBindings.findChildViewById(rootView, id);
      if (newHeader == null) {
        break missingId;
      }

      id = R.id.new_section;
      LinearLayout newSection = ViewBindings.findChildViewById(rootView, id);
      if (newSection == null) {
        break missingId;
      }

      id = R.id.order_icon;
      ImageView orderIcon = ViewBindings.findChildViewById(rootView, id);
      if (orderIcon == null) {
        break missingId;
      }

      id = R.id.order_number;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.order_progress;
      StepProgressView orderProgress = ViewBindings.findChildViewById(rootView, id);
      if (orderProgress == null) {
        break missingId;
      }

      id = R.id.order_status;
      TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderStatus == null) {
        break missingId;
      }

      id = R.id.popular;
      RecyclerView popular = ViewBindings.findChildViewById(rootView, id);
      if (popular == null) {
        break missingId;
      }

      id = R.id.popular_header;
      SectionHeaderView popularHeader = ViewBindings.findChildViewById(rootView, id);
      if (popularHeader == null) {
        break missingId;
      }

      id = R.id.popular_section;
      LinearLayout popularSection = ViewBindings.findChildViewById(rootView, id);
      if (popularSection == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.search;
      LinearLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.shop_button;
      LinearLayout shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.shop_label;
      TextView shopLabel = ViewBindings.findChildViewById(rootView, id);
      if (shopLabel == null) {
        break missingId;
      }

      id = R.id.skeleton_grid;
      RecyclerView skeletonGrid = ViewBindings.findChildViewById(rootView, id);
      if (skeletonGrid == null) {
        break missingId;
      }

      // Reached only when all 32 lookups returned views; the cast throws ClassCastException if
      // rootView is some other view type, which no check above catches.
      return new FragmentHomeBinding((FrameLayout) rootView, activeOrder, avatar, bell, cartBar,
          categories, categoriesHeader, content, deals, dealsBolt, dealsHeader, dealsSection, error,
          greeting, headline, binding_kycBanner, loading, newArrivals, newHeader, newSection,
          orderIcon, orderNumber, orderProgress, orderStatus, popular, popularHeader, popularSection,
          refresh, scroll, search, shopButton, shopLabel, skeletonGrid);
    }
    // Reached only after a break. getResourceName turns the numeric id into its package:type/entry
    // name, so the message reads like "com.lorraren.app:id/bell" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the rule that bind never returns a binding with a null field, and
    // callers see the resource name instead of a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

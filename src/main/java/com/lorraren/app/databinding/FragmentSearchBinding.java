/*
 * Holds typed references to the views of the fragment_search layout, whose top view is a
 * FrameLayout. The inflate methods build that tree and pass it to bind, and bind can also be
 * called on an existing tree. bind finds each required view in a fixed order and wraps the
 * included product list in a ViewProductListBinding. If any lookup fails, it throws with the
 * resource name of the first missing ID.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorraren.app.R;
import com.lorraren.app.design.EmptyStateView;
import com.lorraren.app.design.FlowLayout;
import com.lorraren.app.design.TopBarView;
import com.lorraren.app.features.catalog.FloatingCartBarView;

public final class FragmentSearchBinding implements ViewBinding {
  /**
   * The FrameLayout that bind was given; getRoot returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingCartBarView cartBar;

  @NonNull
  public final TextView clear;

  @NonNull
  public final ImageView clearInput;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout field;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final EditText input;

  /**
   * Not a view but the binding of an included layout, so the list's inner views are reached
   * through this object.
   */
  @NonNull
  public final ViewProductListBinding list;

  @NonNull
  public final EmptyStateView prompt;

  @NonNull
  public final FlowLayout recentChips;

  @NonNull
  public final LinearLayout recents;

  @NonNull
  public final LinearLayout recentsHeader;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TopBarView topBar;

  /**
   * Private; only bind calls it, after every reference has been checked for null.
   */
  private FragmentSearchBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingCartBarView cartBar, @NonNull TextView clear,
      @NonNull ImageView clearInput, @NonNull LinearLayout content, @NonNull LinearLayout field,
      @NonNull LinearLayout header, @NonNull EditText input,
      @NonNull ViewProductListBinding list, @NonNull EmptyStateView prompt,
      @NonNull FlowLayout recentChips, @NonNull LinearLayout recents,
      @NonNull LinearLayout recentsHeader, @NonNull NestedScrollView scroll,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.cartBar = cartBar;
    this.clear = clear;
    this.clearInput = clearInput;
    this.content = content;
    this.field = field;
    this.header = header;
    this.input = input;
    this.list = list;
    this.prompt = prompt;
    this.recentChips = recentChips;
    this.recents = recents;
    this.recentsHeader = recentsHeader;
    this.scroll = scroll;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree detached, with no parent to supply layout params; the caller adds getRoot
   * wherever it is needed.
   */
  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since otherwise addView is called on it.
   */
  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree. A given parent only shapes the root's layout params,
    // and the addView below does any attaching before bind runs.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, or the cast in the return throws ClassCastException, and it
   * does so only after all lookups have passed.
   */
  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the error path knows which ID was missing.
    int id;
    // A break from any check jumps past the return to the exception after this block; later views
    // are not looked up.
    missingId: {
      id = R.id.cart_bar;
      FloatingCartBarView cartBar = ViewBindings.findChildViewById(rootView, id);
      if (cartBar == null) {
        break missingId;
      }

      id = R.id.clear;
      TextView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.clear_input;
      ImageView clearInput = ViewBindings.findChildViewById(rootView, id);
      if (clearInput == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.field;
      LinearLayout field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The included list comes back as a plain View and is passed to ViewProductListBinding.bind,
      // which resolves the views inside it.
      id = R.id.list;
      View list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      ViewProductListBinding listBinding = ViewProductListBinding.bind(list);

      id = R.id.prompt;
      EmptyStateView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      id = R.id.recent_chips;
      FlowLayout recentChips = ViewBindings.findChildViewById(rootView, id);
      if (recentChips == null) {
        break missingId;
      }

      id = R.id.recents;
      LinearLayout recents = ViewBindings.findChildViewById(rootView, id);
      if (recents == null) {
        break missingId;
      }

      id = R.id.recents_header;
      LinearLayout recentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentsHeader == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new FragmentSearchBinding((FrameLayout) rootView, cartBar, clear, clearInput, content,
          field, header, input, listBinding, prompt, recentChips, recents, recentsHeader, scroll,
          topBar);
    }
    // Only reached on a break. For example, a missing recent_chips view yields a message ending in
    // id/recent_chips.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

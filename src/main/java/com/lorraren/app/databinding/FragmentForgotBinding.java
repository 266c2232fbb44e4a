/*
 * Holds typed references to the eight id-bearing views of fragment_forgot. Among them are app
 * views for the illustration, the email field and the top bar. inflate creates the layout and
 * passes its root to bind. bind finds each view by id or throws a NullPointerException naming the
 * first id it could not find.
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
import com.lorraren.app.design.TextFieldView;
import com.lorraren.app.design.TopBarView;

/**
 * Binding for fragment_forgot: the scrolling content under a floating top bar.
 */
public final class FragmentForgotBinding implements ViewBinding {
  /**
   * The FrameLayout that getRoot returns. bind casts the view it receives to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyIllustrationView art;

  @NonNull
  public final LinearLayout content;

  /**
   * email is a TextFieldView, not a plain EditText.
   */
  @NonNull
  public final TextFieldView email;

  @NonNull
  public final TextView message;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final MaterialButton submit;

  @NonNull
  public final TextView title;

  @NonNull
  public final TopBarView topBar;

  private FragmentForgotBinding(@NonNull FrameLayout rootView, @NonNull EmptyIllustrationView art,
      @NonNull LinearLayout content, @NonNull TextFieldView email, @NonNull TextView message,
      @NonNull NestedScrollView scroll, @NonNull MaterialButton submit, @NonNull TextView title,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.art = art;
    this.content = content;
    this.email = email;
    this.message = message;
    this.scroll = scroll;
    this.submit = submit;
    this.title = title;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. Adding to parent here keeps the value handed to bind the
    // inflated root.
    View root = inflater.inflate(R.layout.fragment_forgot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, which names the missing view after a break.
    int id;
    // A null lookup breaks out of this block, skipping the constructor.
    missingId: {
      id = R.id.art;
      EmptyIllustrationView art = ViewBindings.findChildViewById(rootView, id);
      if (art == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.email;
      TextFieldView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.submit;
      MaterialButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Ids are tried in alphabetical order, so with both title and top_bar missing the error
      // names title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentForgotBinding((FrameLayout) rootView, art, content, email, message, scroll,
          submit, title, topBar);
    }
    // The full resource name, package:id/entry, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the login layout, whose root is a NestedScrollView, to typed fields. inflate inflates
 * R.layout.fragment_login and forwards to bind. bind looks up eight ids in order and throws
 * NullPointerException naming the first one that is absent. The scroll field is never looked up;
 * it is taken from the root itself.
 */
package com.lorraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.PillTabsView;
import com.lorraren.app.design.TextFieldView;
import com.lorraren.app.features.auth.PhoneFieldView;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextFieldView email;

  @NonNull
  public final TextView forgot;

  @NonNull
  public final PillTabsView mode;

  @NonNull
  public final TextFieldView password;

  @NonNull
  public final PhoneFieldView phone;

  @NonNull
  public final TextView register;

  /**
   * Refers to the same object as rootView, so scroll and getRoot() are interchangeable; unlike the
   * other fields it is never searched for.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final MaterialButton submit;

  private FragmentLoginBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout content,
      @NonNull TextFieldView email, @NonNull TextView forgot, @NonNull PillTabsView mode,
      @NonNull TextFieldView password, @NonNull PhoneFieldView phone, @NonNull TextView register,
      @NonNull NestedScrollView scroll, @NonNull MaterialButton submit) {
    this.rootView = rootView;
    this.content = content;
    this.email = email;
    this.forgot = forgot;
    this.mode = mode;
    this.password = password;
    this.phone = phone;
    this.register = register;
    this.scroll = scroll;
    this.submit = submit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and attaching is done by hand when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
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

      id = R.id.forgot;
      TextView forgot = ViewBindings.findChildViewById(rootView, id);
      if (forgot == null) {
        break missingId;
      }

      id = R.id.mode;
      PillTabsView mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.password;
      TextFieldView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone;
      PhoneFieldView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.register;
      TextView register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      // No null check is needed because rootView itself is used. The cast throws
      // ClassCastException if the layout root is not a NestedScrollView, and it runs between the
      // register and submit lookups, so that failure is reported before a missing submit would be.
      NestedScrollView scroll = (NestedScrollView) rootView;

      id = R.id.submit;
      MaterialButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      return new FragmentLoginBinding((NestedScrollView) rootView, content, email, forgot, mode,
          password, phone, register, scroll, submit);
    }
    // id holds the last value assigned before the break, which is the first of the eight lookups
    // that found nothing; for example, a missing forgot view yields a message naming forgot even
    // if register is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

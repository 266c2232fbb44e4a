/*
 * Holds typed references to the id-bearing views of fragment_chat, found once so screen code reads
 * them as fields. inflate builds the layout and passes its root to bind. bind looks each view up
 * by id in alphabetical order of the ids. It either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorraren.app.R;
import com.lorraren.app.design.TopBarView;

/**
 * Binding for fragment_chat: top bar and title box, the message list, and the composer with its
 * closed-ticket panel. Every listed view is required.
 */
public final class FragmentChatBinding implements ViewBinding {
  /**
   * Only exposed through getRoot. bind casts the root it gets to FrameLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView attach;

  @NonNull
  public final LinearLayout closed;

  @NonNull
  public final LinearLayout composer;

  @NonNull
  public final LinearLayout composerWrap;

  @NonNull
  public final FrameLayout field;

  @NonNull
  public final EditText input;

  @NonNull
  public final RecyclerView messages;

  @NonNull
  public final TextView presence;

  @NonNull
  public final MaterialButton reopen;

  @NonNull
  public final ImageView send;

  @NonNull
  public final TextView subject;

  @NonNull
  public final LinearLayout titleBox;

  @NonNull
  public final TopBarView topBar;

  private FragmentChatBinding(@NonNull FrameLayout rootView, @NonNull ImageView attach,
      @NonNull LinearLayout closed, @NonNull LinearLayout composer,
      @NonNull LinearLayout composerWrap, @NonNull FrameLayout field, @NonNull EditText input,
      @NonNull RecyclerView messages, @NonNull TextView presence, @NonNull MaterialButton reopen,
      @NonNull ImageView send, @NonNull TextView subject, @NonNull LinearLayout titleBox,
      @NonNull TopBarView topBar) {
    this.rootView = rootView;
    this.attach = attach;
    this.closed = closed;
    this.composer = composer;
    this.composerWrap = composerWrap;
    this.field = field;
    this.input = input;
    this.messages = messages;
    this.presence = presence;
    this.reopen = reopen;
    this.send = send;
    this.subject = subject;
    this.titleBox = titleBox;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false and added by hand afterwards, so bind receives the layout
    // root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so after a break it names the view that was missing.
    int id;
    // Any null lookup breaks out of this labelled block; the constructor runs only when all
    // thirteen views are found.
    missingId: {
      id = R.id.attach;
      // Searches the root's descendants by id; the root view itself is not checked.
      ImageView attach = ViewBindings.findChildViewById(rootView, id);
      if (attach == null) {
        break missingId;
      }

      id = R.id.closed;
      LinearLayout closed = ViewBindings.findChildViewById(rootView, id);
      if (closed == null) {
        break missingId;
      }

      id = R.id.composer;
      LinearLayout composer = ViewBindings.findChildViewById(rootView, id);
      if (composer == null) {
        break missingId;
      }

      id = R.id.composer_wrap;
      LinearLayout composerWrap = ViewBindings.findChildViewById(rootView, id);
      if (composerWrap == null) {
        break missingId;
      }

      id = R.id.field;
      FrameLayout field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.messages;
      RecyclerView messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.presence;
      TextView presence = ViewBindings.findChildViewById(rootView, id);
      if (presence == null) {
        break missingId;
      }

      id = R.id.reopen;
      MaterialButton reopen = ViewBindings.findChildViewById(rootView, id);
      if (reopen == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the ids, so if send and top_bar were both absent the
      // message would name send.
      id = R.id.send;
      ImageView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.title_box;
      LinearLayout titleBox = ViewBindings.findChildViewById(rootView, id);
      if (titleBox == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException.
      return new FragmentChatBinding((FrameLayout) rootView, attach, closed, composer, composerWrap,
          field, input, messages, presence, reopen, send, subject, titleBox, topBar);
    }
    // Turns the last tried id into its full name, package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

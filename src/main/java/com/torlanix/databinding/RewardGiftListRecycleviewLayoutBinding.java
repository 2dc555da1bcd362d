/*
 * Gives typed access to the gift list's FrameLayout root and its one required child, the
 * RecyclerView. inflate() creates the tree unattached and passes it to bind(). bind() looks the
 * list up by id and either returns a filled binding or throws.
 */
package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanix.R;

/** Binding of reward_gift_list_recycleview_layout.xml (the gift list). */
public final class RewardGiftListRecycleviewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private RewardGiftListRecycleviewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardGiftListRecycleviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the parent only shapes layout params; attaching afterwards needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.reward_gift_list_recycleview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Fails when the list is absent, so no caller sees a binding with a null field. */
  @NonNull
  public static RewardGiftListRecycleviewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the labeled block has one exit: a null list breaks to the error below,
    // with id still set to the list's id.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, else this cast throws ClassCastException.
      return new RewardGiftListRecycleviewLayoutBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

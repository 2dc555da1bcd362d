package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torlanix.R;

/**
 * The delivery and payment view: a close button, a loading view and the Compose content.
 * Written by hand in the shape of a generated view binding for layout/product_deliverypayment_dialog.xml: bind() finds
 * every view by id and fails on the first one missing.
 */
public final class ProductDeliverypaymentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final ProgressBar loadingView;

  private ProductDeliverypaymentDialogBinding(@NonNull LinearLayout rootView, @NonNull ComposeView composeView, @NonNull Button dismissButton, @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.dismissButton = dismissButton;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDeliverypaymentDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.product_deliverypayment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDeliverypaymentDialogBinding bind(@NonNull View rootView) {
    // The id searched last names the missing view when a lookup fails.
    int id;
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.dismiss_button;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      return new ProductDeliverypaymentDialogBinding((LinearLayout) rootView, composeView, dismissButton, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torlanix.R;

/**
 * The store gallery (inflated from the intro section's stub): pictures are added to its root.
 * Written by hand in the shape of a generated view binding for layout/o2o_shop_detail_section_pic.xml: bind() finds
 * every view by id and fails on the first one missing.
 */
public final class O2oShopDetailSectionPicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private O2oShopDetailSectionPicBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static O2oShopDetailSectionPicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.o2o_shop_detail_section_pic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The root has no required children; it must be a LinearLayout. */
  @NonNull
  public static O2oShopDetailSectionPicBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new O2oShopDetailSectionPicBinding((LinearLayout) rootView);
  }
}

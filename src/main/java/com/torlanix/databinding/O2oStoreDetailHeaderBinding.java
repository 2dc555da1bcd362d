/*
 * Gives typed access to the store header's root LinearLayout and its five required children: the
 * tag row, the mobile and tel texts, the picture and the title. The header can be inflated on its
 * own, but the store detail binding also builds it by calling bind() on its included header view.
 * That keeps these lookups scoped to the header. Fields are final and are set only by the private
 * constructor, after every lookup has succeeded.
 */
package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torlanix.R;

/**
 * The store detail's header: picture, name, tags and phone numbers.
 * Written by hand in the shape of a generated view binding for layout/o2o_store_detail_header.xml: bind() finds
 * every view by id and fails on the first one missing.
 */
public final class O2oStoreDetailHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout o2oStoreDetailHeaderLabelLayout;

  @NonNull
  public final TextView o2oStoreDetailHeaderMobile;

  @NonNull
  public final ImageView o2oStoreDetailHeaderPic;

  @NonNull
  public final TextView o2oStoreDetailHeaderTel;

  @NonNull
  public final TextView o2oStoreDetailHeaderTitle;

  private O2oStoreDetailHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout o2oStoreDetailHeaderLabelLayout, @NonNull TextView o2oStoreDetailHeaderMobile, @NonNull ImageView o2oStoreDetailHeaderPic, @NonNull TextView o2oStoreDetailHeaderTel, @NonNull TextView o2oStoreDetailHeaderTitle) {
    this.rootView = rootView;
    this.o2oStoreDetailHeaderLabelLayout = o2oStoreDetailHeaderLabelLayout;
    this.o2oStoreDetailHeaderMobile = o2oStoreDetailHeaderMobile;
    this.o2oStoreDetailHeaderPic = o2oStoreDetailHeaderPic;
    this.o2oStoreDetailHeaderTel = o2oStoreDetailHeaderTel;
    this.o2oStoreDetailHeaderTitle = o2oStoreDetailHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static O2oStoreDetailHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the parent only shapes layout params;
    // attaching below requires a non-null parent.
    View root = inflater.inflate(R.layout.o2o_store_detail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static O2oStoreDetailHeaderBinding bind(@NonNull View rootView) {
    // The id searched last names the missing view when a lookup fails.
    int id;
    // The order of lookups is tag row, mobile, picture, tel, title; a null result breaks out at
    // once, so the later views are not searched.
    missingId: {
      id = R.id.o2o_store_detail_header_label_layout;
      // The lookup's result is typed by this assignment, so a view of another class under this id
      // fails right here with ClassCastException.
      LinearLayout o2oStoreDetailHeaderLabelLayout = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderLabelLayout == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_header_mobile;
      TextView o2oStoreDetailHeaderMobile = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderMobile == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_header_pic;
      ImageView o2oStoreDetailHeaderPic = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderPic == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_header_tel;
      TextView o2oStoreDetailHeaderTel = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderTel == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_header_title;
      TextView o2oStoreDetailHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderTitle == null) {
        break missingId;
      }

      // This is reached only when all five views were found; the root cast requires a
      // LinearLayout.
      return new O2oStoreDetailHeaderBinding((LinearLayout) rootView, o2oStoreDetailHeaderLabelLayout, o2oStoreDetailHeaderMobile, o2oStoreDetailHeaderPic, o2oStoreDetailHeaderTel, o2oStoreDetailHeaderTitle);
    }
    // Turns the numeric id into its resource name, one ending in :id/o2o_store_detail_header_tel
    // for example, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

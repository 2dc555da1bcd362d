/*
 * Gives typed access to one store detail section: its title, a time layout with normal, operation
 * and weekend time texts, a web view, a blur image, and a stub that the introduction section uses
 * for the store gallery. The same layout backs three sections of the store detail screen. Each is
 * bound through bind() on its own container, so identical ids in the three copies never clash.
 * bind() checks all eight children and builds the binding only when none is missing; the first
 * absent one ends the search, and its id goes into the exception.
 */
package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torlanix.R;

/**
 * One section of the store detail (opening hours, introduction or notes): a title, time rows, a gallery stub, a web view and its blur cover.
 * Written by hand in the shape of a generated view binding for layout/o2o_store_detail_section.xml: bind() finds
 * every view by id and fails on the first one missing.
 */
public final class O2oStoreDetailSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView idTvO2oShopNormalTime;

  @NonNull
  public final TextView idTvO2oShopOperationTime;

  @NonNull
  public final TextView idTvO2oShopWeekendTime;

  @NonNull
  public final ImageView o2oStoreDetailSectionBlurIv;

  @NonNull
  public final ViewStub o2oStoreDetailSectionGalleryStub;

  @NonNull
  public final LinearLayout o2oStoreDetailSectionTimeLayout;

  @NonNull
  public final TextView o2oStoreDetailSectionTitle;

  @NonNull
  public final WebView o2oStoreDetailSectionWv;

  /**
   * The constructor is private, so instances come only from bind(), which passes in views it has
   * already checked are non-null.
   */
  private O2oStoreDetailSectionBinding(@NonNull LinearLayout rootView, @NonNull TextView idTvO2oShopNormalTime, @NonNull TextView idTvO2oShopOperationTime, @NonNull TextView idTvO2oShopWeekendTime, @NonNull ImageView o2oStoreDetailSectionBlurIv, @NonNull ViewStub o2oStoreDetailSectionGalleryStub, @NonNull LinearLayout o2oStoreDetailSectionTimeLayout, @NonNull TextView o2oStoreDetailSectionTitle, @NonNull WebView o2oStoreDetailSectionWv) {
    this.rootView = rootView;
    this.idTvO2oShopNormalTime = idTvO2oShopNormalTime;
    this.idTvO2oShopOperationTime = idTvO2oShopOperationTime;
    this.idTvO2oShopWeekendTime = idTvO2oShopWeekendTime;
    this.o2oStoreDetailSectionBlurIv = o2oStoreDetailSectionBlurIv;
    this.o2oStoreDetailSectionGalleryStub = o2oStoreDetailSectionGalleryStub;
    this.o2oStoreDetailSectionTimeLayout = o2oStoreDetailSectionTimeLayout;
    this.o2oStoreDetailSectionTitle = o2oStoreDetailSectionTitle;
    this.o2oStoreDetailSectionWv = o2oStoreDetailSectionWv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static O2oStoreDetailSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with a given parent used only for layout params;
    // attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.o2o_store_detail_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static O2oStoreDetailSectionBinding bind(@NonNull View rootView) {
    // The id searched last names the missing view when a lookup fails.
    int id;
    // Lookups run through the three time texts, then blur image, gallery stub, time layout, title
    // and web view; the first null skips straight to the error after the block.
    missingId: {
      id = R.id.id_tv_o2o_shop_normal_time;
      TextView idTvO2oShopNormalTime = ViewBindings.findChildViewById(rootView, id);
      if (idTvO2oShopNormalTime == null) {
        break missingId;
      }

      id = R.id.id_tv_o2o_shop_operation_time;
      TextView idTvO2oShopOperationTime = ViewBindings.findChildViewById(rootView, id);
      if (idTvO2oShopOperationTime == null) {
        break missingId;
      }

      id = R.id.id_tv_o2o_shop_weekend_time;
      TextView idTvO2oShopWeekendTime = ViewBindings.findChildViewById(rootView, id);
      if (idTvO2oShopWeekendTime == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_section_blur_iv;
      ImageView o2oStoreDetailSectionBlurIv = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailSectionBlurIv == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_section_gallery_stub;
      // The field holds the ViewStub object itself; this binding has no field for the view the
      // stub later inflates.
      ViewStub o2oStoreDetailSectionGalleryStub = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailSectionGalleryStub == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_section_time_layout;
      LinearLayout o2oStoreDetailSectionTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailSectionTimeLayout == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_section_title;
      TextView o2oStoreDetailSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailSectionTitle == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_section_wv;
      // The result is typed as WebView, so a view of another class under this id fails at this
      // assignment with ClassCastException rather than at first use.
      WebView o2oStoreDetailSectionWv = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailSectionWv == null) {
        break missingId;
      }

      // All eight views were found; the root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new O2oStoreDetailSectionBinding((LinearLayout) rootView, idTvO2oShopNormalTime, idTvO2oShopOperationTime, idTvO2oShopWeekendTime, o2oStoreDetailSectionBlurIv, o2oStoreDetailSectionGalleryStub, o2oStoreDetailSectionTimeLayout, o2oStoreDetailSectionTitle, o2oStoreDetailSectionWv);
    }
    // getResourceName gives the full name, one ending in :id/o2o_store_detail_section_wv for
    // example, so the message shows which of the eight views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the store detail screen: the scroll root, the address text, and nested
 * bindings for the header and for the hours, introduction and notes sections. bind() finds each
 * included view under the root, then hands that view to the nested binding's own bind(). So the
 * sub-views of each part are resolved inside that part only. The three sections share one binding
 * type and layout, which is why each is bound from its own container rather than from the root.
 * The constructor is private, so instances come only through inflate() or bind().
 */
package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torlanix.R;

/**
 * The store detail screen: header, address and its three sections.
 * Written by hand in the shape of a generated view binding for layout/o2o_store_detail.xml: bind() finds
 * every view by id and fails on the first one missing.
 */
public final class O2oStoreDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView o2oStoreDetailAddr;

  @NonNull
  public final O2oStoreDetailSectionBinding o2oStoreDetailBizhoursSection;

  @NonNull
  public final O2oStoreDetailHeaderBinding o2oStoreDetailHeader;

  @NonNull
  public final O2oStoreDetailSectionBinding o2oStoreDetailIntroSection;

  @NonNull
  public final O2oStoreDetailSectionBinding o2oStoreDetailNoteSection;

  private O2oStoreDetailBinding(@NonNull ScrollView rootView, @NonNull TextView o2oStoreDetailAddr, @NonNull O2oStoreDetailSectionBinding o2oStoreDetailBizhoursSection, @NonNull O2oStoreDetailHeaderBinding o2oStoreDetailHeader, @NonNull O2oStoreDetailSectionBinding o2oStoreDetailIntroSection, @NonNull O2oStoreDetailSectionBinding o2oStoreDetailNoteSection) {
    this.rootView = rootView;
    this.o2oStoreDetailAddr = o2oStoreDetailAddr;
    this.o2oStoreDetailBizhoursSection = o2oStoreDetailBizhoursSection;
    this.o2oStoreDetailHeader = o2oStoreDetailHeader;
    this.o2oStoreDetailIntroSection = o2oStoreDetailIntroSection;
    this.o2oStoreDetailNoteSection = o2oStoreDetailNoteSection;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static O2oStoreDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; adding to it happens in the next step and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.o2o_store_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static O2oStoreDetailBinding bind(@NonNull View rootView) {
    // The id searched last names the missing view when a lookup fails.
    int id;
    // Lookups run in this order: address, hours section, header, introduction section, notes
    // section; the first one that returns null ends the block.
    missingId: {
      id = R.id.o2o_store_detail_addr;
      TextView o2oStoreDetailAddr = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailAddr == null) {
        break missingId;
      }

      id = R.id.o2o_store_detail_bizhours_section;
      View o2oStoreDetailBizhoursSectionView = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailBizhoursSectionView == null) {
        break missingId;
      }
      // Binding the hours section here means a view missing inside it throws from the nested bind,
      // with that inner id in the message, before the header is even looked up.
      O2oStoreDetailSectionBinding o2oStoreDetailBizhoursSection = O2oStoreDetailSectionBinding.bind(o2oStoreDetailBizhoursSectionView);

      id = R.id.o2o_store_detail_header;
      View o2oStoreDetailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailHeaderView == null) {
        break missingId;
      }
      // The header view goes to its own binding, which requires it to be a LinearLayout holding
      // the tag row, mobile, picture, tel and title views.
      O2oStoreDetailHeaderBinding o2oStoreDetailHeader = O2oStoreDetailHeaderBinding.bind(o2oStoreDetailHeaderView);

      id = R.id.o2o_store_detail_intro_section;
      View o2oStoreDetailIntroSectionView = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailIntroSectionView == null) {
        break missingId;
      }
      // This section uses the same layout as the hours section, so its children carry the same
      // ids; binding from this container keeps the lookups to the introduction's own views.
      O2oStoreDetailSectionBinding o2oStoreDetailIntroSection = O2oStoreDetailSectionBinding.bind(o2oStoreDetailIntroSectionView);

      id = R.id.o2o_store_detail_note_section;
      View o2oStoreDetailNoteSectionView = ViewBindings.findChildViewById(rootView, id);
      if (o2oStoreDetailNoteSectionView == null) {
        break missingId;
      }
      // As with the other two sections, the notes section is bound from its own container so that
      // its inner lookups cannot land on another section's identical ids.
      O2oStoreDetailSectionBinding o2oStoreDetailNoteSection = O2oStoreDetailSectionBinding.bind(o2oStoreDetailNoteSectionView);

      // The root must be a ScrollView, or this cast throws ClassCastException; all five parts are
      // known by this point, so the binding is never partly filled.
      return new O2oStoreDetailBinding((ScrollView) rootView, o2oStoreDetailAddr, o2oStoreDetailBizhoursSection, o2oStoreDetailHeader, o2oStoreDetailIntroSection, o2oStoreDetailNoteSection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the in-store gift barcode page: a scroll root and nine required children.
 * These are the back button, the notice and activity name texts, the activity image, the member
 * code and phone texts, and the barcode text, layout and image. inflate() creates the tree and
 * passes it to bind(), which resolves the nine children by id in a fixed order. Fields are final
 * and are set only by the private constructor, so every reference a caller reads is non-null.
 */
package com.torlanix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanix.R;

/**
 * Binding of rewardpoint_location_wizard_pair.xml (the in-store gift barcode page). bind() never
 * returns a partly filled binding.
 */
public final class RewardpointLocationWizardPairBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button backToRewardButton;

  @NonNull
  public final TextView noticeText;

  @NonNull
  public final TextView activityNameText;

  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final TextView memberCodeText;

  @NonNull
  public final TextView memberPhoneText;

  @NonNull
  public final TextView barcodeText;

  @NonNull
  public final LinearLayout barcodeLayout;

  @NonNull
  public final ImageView barcodeImage;

  /**
   * The constructor is private, so the only path to an instance is bind(), after all nine views
   * are known.
   */
  private RewardpointLocationWizardPairBinding(@NonNull ScrollView rootView, @NonNull Button backToRewardButton, @NonNull TextView noticeText, @NonNull TextView activityNameText, @NonNull ImageView activityImage, @NonNull TextView memberCodeText, @NonNull TextView memberPhoneText, @NonNull TextView barcodeText, @NonNull LinearLayout barcodeLayout, @NonNull ImageView barcodeImage) {
    this.rootView = rootView;
    this.backToRewardButton = backToRewardButton;
    this.noticeText = noticeText;
    this.activityNameText = activityNameText;
    this.activityImage = activityImage;
    this.memberCodeText = memberCodeText;
    this.memberPhoneText = memberPhoneText;
    this.barcodeText = barcodeText;
    this.barcodeLayout = barcodeLayout;
    this.barcodeImage = barcodeImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardpointLocationWizardPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, and a given parent only supplies layout params; attaching
    // below needs a non-null parent.
    View root = inflater.inflate(R.layout.rewardpoint_location_wizard_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child by ID and fails on the first one absent. */
  @NonNull
  public static RewardpointLocationWizardPairBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order follows the fields, back button first and barcode image last; a null result
    // breaks out with id holding that view's id, which the code after the block turns into the
    // error message.
    missingId: {
      id = R.id.back_to_reward_button;
      Button backToRewardButton = ViewBindings.findChildViewById(rootView, id);
      if (backToRewardButton == null) {
        break missingId;
      }

      id = R.id.notice_text;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = R.id.activity_name_text;
      TextView activityNameText = ViewBindings.findChildViewById(rootView, id);
      if (activityNameText == null) {
        break missingId;
      }

      id = R.id.activity_image;
      ImageView activityImage = ViewBindings.findChildViewById(rootView, id);
      if (activityImage == null) {
        break missingId;
      }

      id = R.id.member_code_text;
      TextView memberCodeText = ViewBindings.findChildViewById(rootView, id);
      if (memberCodeText == null) {
        break missingId;
      }

      id = R.id.member_phone_text;
      TextView memberPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (memberPhoneText == null) {
        break missingId;
      }

      id = R.id.barcode_text;
      TextView barcodeText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeText == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      // The barcode text, its layout and its image are three separate required views; a layout
      // that drops any one of them makes bind() throw.
      LinearLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.barcode_image;
      ImageView barcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (barcodeImage == null) {
        break missingId;
      }

      // This is reached only when all nine lookups succeeded; the root must be a ScrollView, else
      // the cast throws ClassCastException.
      return new RewardpointLocationWizardPairBinding((ScrollView) rootView, backToRewardButton, noticeText, activityNameText, activityImage, memberCodeText, memberPhoneText, barcodeText, barcodeLayout, barcodeImage);
    }
    // getResourceName yields a name ending in :id/barcode_image, for example, so the
    // NullPointerException message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

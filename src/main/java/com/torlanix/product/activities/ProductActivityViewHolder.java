/*
 * Binds one applicable-activity row: the title passes through PriceFormatHelper.formatPriceText
 * before display, the tag text is set as given, and for gift activities the gift stock and image
 * choose between a sold-out label, a loaded thumbnail or neither. Each of the three helper methods
 * sets both gift views, so a recycled holder does not keep visibility left over from the item it
 * showed before.
 */
package com.torlanix.product.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.utils.ImageLoader;
import com.torlanix.base.utils.price.PriceFormatHelper;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel;
import com.torlanix.product.ui.ProductSmallTagView;

public class ProductActivityViewHolder extends MultiViewHolder<ProductApplicableActivityDetailModel> {

    /**
     * Looked up once in the constructor and reused on every bind2 call.
     */
    public TextView eventNameView;
    public TextView giftSoldOutView;
    public ImageView giftThumbnailView;
    public ProductSmallTagView tagView;

    public ProductActivityViewHolder(View viewHolder) {
        super(viewHolder);
        tagView = viewHolder.findViewById(R.id.tv_product_activity_viewholder_event_tag);
        eventNameView = viewHolder.findViewById(R.id.tv_product_activity_viewholder_event_name);
        giftThumbnailView = viewHolder.findViewById(R.id.iv_product_activity_viewholder_gift_thumbnail);
        giftSoldOutView = viewHolder.findViewById(R.id.tv_product_activity_viewholder_gift_soldout);
    }

    @Override
    public void bind2(ProductApplicableActivityDetailModel data, int position) {
        eventNameView.setText(PriceFormatHelper.formatPriceText(data.getTitle()));
        tagView.setText(data.getTagText());

        // Non-gift activities hide both gift views, clearing whatever a previous gift row showed.
        if (data.getActivityType() == ProductApplicableActivityDetailModel.ActivityType.Gift) {
            boolean isGiftImageAvailable = data.hasGiftImage();
            // A gift quantity of zero shows the sold-out label even when an image exists. A gift
            // without an image and with stock hides both gift views.
            if (data.getGiftStock() == 0) {
                showGiftSoldOutLabel();
            } else if (isGiftImageAvailable) {
                showGiftImage(data.getGiftImageUrl());
            } else {
                hideGiftViews();
            }
        } else {
            hideGiftViews();
        }
    }

    public final void hideGiftViews() {
        giftSoldOutView.setVisibility(View.GONE);
        giftThumbnailView.setVisibility(View.GONE);
    }

    /**
     * Hides the sold-out label first, since a recycled holder may still be showing it.
     */
    public final void showGiftImage(String url) {
        giftSoldOutView.setVisibility(View.GONE);
        giftThumbnailView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(itemView.getContext()).displayImage(url, giftThumbnailView);
    }

    /**
     * The thumbnail is made INVISIBLE rather than GONE, so it keeps its layout space while the
     * sold-out label shows.
     */
    public final void showGiftSoldOutLabel() {
        giftSoldOutView.setVisibility(View.VISIBLE);
        giftThumbnailView.setVisibility(View.INVISIBLE);
    }
}

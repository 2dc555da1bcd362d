/*
 * Binds one row of an applicable-activity list. The title is passed through PriceFormatHelper and
 * the tag text is copied as is. For Gift activities only, a gift area shows a sold-out label, the
 * gift image, or nothing. The three private helpers each set both gift views' visibility, so a
 * recycled holder never keeps the gift state of an earlier row.
 */
package com.torlanix.product.firstscreen.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.utils.ImageLoader;
import com.torlanix.base.utils.price.PriceFormatHelper;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel;
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel;
import com.torlanix.product.ui.ProductSmallTagView;

public class ProductApplicableActivityDetailViewHolder extends MultiViewHolder<ProductApplicableActivityDetailViewModel> {

    public ProductSmallTagView tagView;
    public TextView titleTextView;
    public ImageView giftImageView;
    public TextView soldOutTextView;

    public ProductApplicableActivityDetailViewHolder(View itemView) {
        super(itemView);
        tagView = (ProductSmallTagView) itemView.findViewById(R.id.viewholder_product_applicable_activity_tag_textview);
        titleTextView = (TextView) itemView.findViewById(R.id.viewholder_product_applicable_activity_title_textview);
        giftImageView = (ImageView) itemView.findViewById(R.id.viewholder_product_applicable_activity_gift_imageview);
        soldOutTextView = (TextView) itemView.findViewById(R.id.viewholder_product_applicable_activity_gift_soldout_text);
    }

    @Override
    public void bind2(ProductApplicableActivityDetailViewModel model, int position) {
        final ProductApplicableActivityDetailModel data = model.getDetailModel();
        titleTextView.setText(PriceFormatHelper.formatPriceText(data.getTitle()));
        tagView.setText(data.getTagText());
        if (data.getActivityType() == ProductApplicableActivityDetailModel.ActivityType.Gift) {
            boolean isGiftImageExist = data.hasGiftImage();
            // Stock zero is checked first, so a gift with stock 0 shows sold out even when an
            // image URL exists; the image is shown only for stock other than 0.
            if (data.getGiftStock() == 0) {
                showSoldOut();
            } else if (isGiftImageExist) {
                showGiftImage(data.getGiftImageUrl());
            } else {
                hideGift();
            }
        } else {
            hideGift();
        }
        // Set on every bind, so the row is white whatever background a recycled view had before.
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white));
    }

    private void hideGift() {
        soldOutTextView.setVisibility(View.GONE);
        giftImageView.setVisibility(View.GONE);
    }

    private void showGiftImage(String url) {
        soldOutTextView.setVisibility(View.GONE);
        giftImageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(itemView.getContext())
                .displayImage(url, giftImageView);
    }

    /**
     * INVISIBLE rather than GONE keeps the image's slot in the layout while the sold-out text
     * shows, unlike hideGift, which removes both views from layout.
     */
    private void showSoldOut() {
        soldOutTextView.setVisibility(View.VISIBLE);
        giftImageView.setVisibility(View.INVISIBLE);
    }
}

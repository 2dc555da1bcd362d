/*
 * Binds a delivery row: the delivery data goes to ProductDeliveryLayout when present, and the
 * free-shipping line is shown with price-formatted text or hidden.
 */
package com.torlanix.product.firstscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.utils.price.PriceFormatHelper;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.ProductDeliveryLayout;
import com.torlanix.product.firstscreen.model.ProductDeliveryModel;

public class ProductDeliveryViewHolder extends MultiViewHolder<ProductDeliveryModel> {

    public ProductDeliveryLayout deliveryLayout;
    public TextView freeShippingTextView;

    public ProductDeliveryViewHolder(View itemView) {
        super(itemView);
        this.deliveryLayout = (ProductDeliveryLayout) itemView.findViewById(R.id.viewholder_product_delivery_deliverylayout);
        this.freeShippingTextView = (TextView) itemView.findViewById(R.id.viewholder_product_delivery_free_shipping_text_textview);
    }

    @Override
    public void bind2(ProductDeliveryModel model, int position) {

        // With null delivery data bindData is skipped, so the layout keeps whatever an earlier
        // bind of this holder put there.
        if (model.getDeliveryData() != null) {
            this.deliveryLayout.bindData(model.getDeliveryData());
        }

        // The free-shipping line is made visible here only when text is present, and hidden
        // otherwise.
        if (model.getFreeShippingText() != null) {
            this.freeShippingTextView.setVisibility(View.VISIBLE);
            this.freeShippingTextView.setText(PriceFormatHelper.formatPriceText(
                    model.getFreeShippingText()));
        } else {
            this.freeShippingTextView.setVisibility(View.GONE);
        }
    }
}

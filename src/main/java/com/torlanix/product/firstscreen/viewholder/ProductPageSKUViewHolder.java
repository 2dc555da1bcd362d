/*
 * Binds the SKU option bar: a fixed label from a string resource in black, enabled or disabled by
 * the model.
 */
package com.torlanix.product.firstscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.firstscreen.model.ProductSKUModel;

public class ProductPageSKUViewHolder extends MultiViewHolder<ProductSKUModel> {

    public TextView titleTextView;

    public ProductPageSKUViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView
                .findViewById(R.id.viewholder_product_options_bar_title_textview);
    }

    @Override
    public void bind2(ProductSKUModel model, int position) {
        // Context.getColorStateList(int) exists only from API 23.
        titleTextView.setTextColor(itemView.getContext()
                .getColorStateList(R.color.black));
        titleTextView.setText(itemView.getContext()
                .getString(R.string.product_select_sku));
        // Only the enabled state depends on the model; text and colour are the same on every bind.
        titleTextView.setEnabled(model.isEnabled());
    }
}

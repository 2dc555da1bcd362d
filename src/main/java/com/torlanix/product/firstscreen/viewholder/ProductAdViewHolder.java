/*
 * Shows an ad row whose whole item view is a single TextView, and fills it with the model's text
 * on each bind.
 */
package com.torlanix.product.firstscreen.viewholder;

import android.view.View;
import android.widget.TextView;

import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.firstscreen.model.ProductAdModel;

public class ProductAdViewHolder extends MultiViewHolder<ProductAdModel>{

    public TextView textView;

    public ProductAdViewHolder(View itemView) {
        super(itemView);
        // The cast requires the inflated item view itself to be a TextView, since no child lookup
        // is done.
        this.textView = (TextView) itemView;
    }

    @Override
    public void bind2(ProductAdModel model, int position) {
        this.textView.setText(model.getText());
    }
}

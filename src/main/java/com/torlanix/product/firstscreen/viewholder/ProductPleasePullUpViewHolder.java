/*
 * Shows or hides the pull-up hint layout according to the model's visibility flag.
 */
package com.torlanix.product.firstscreen.viewholder;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torlanix.R;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.product.firstscreen.model.ProductPleasePullUpModel;

public class ProductPleasePullUpViewHolder extends MultiViewHolder<ProductPleasePullUpModel> {

    public ConstraintLayout layout;

    public ProductPleasePullUpViewHolder(View itemView) {
        super(itemView);
        layout = (ConstraintLayout) itemView.findViewById(R.id.viewholder_product_please_pull_up_layout);
    }

    @Override
    public void bind2(ProductPleasePullUpModel model, int position) {
        if (model.isVisible()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the hidden layout still takes up its space.
            layout.setVisibility(View.INVISIBLE);
        }
    }
}

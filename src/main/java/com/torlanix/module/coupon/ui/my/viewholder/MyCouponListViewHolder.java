package com.torlanix.module.coupon.ui.my.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The base of the "my coupons" list's row holders. */
public class MyCouponListViewHolder extends RecyclerView.ViewHolder {

    public MyCouponListViewHolder(View itemView) {
        super(itemView);
    }
}

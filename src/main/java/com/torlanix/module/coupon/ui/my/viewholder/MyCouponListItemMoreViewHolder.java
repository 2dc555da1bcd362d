/*
 * Holds a coupon-list row with a "more" button. The button gets the CMS button colour when the row
 * is built, and the owner can attach or replace its click handler later.
 */
package com.torlanix.module.coupon.ui.my.viewholder;

import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.module.coupon.R;

public class MyCouponListItemMoreViewHolder extends MyCouponListViewHolder {

    public MyCouponListItemMoreViewHolder(View itemView) {
        super(itemView);
        Button button = itemView.findViewById(R.id.my_coupon_more_button);
        CmsColor.getInstance().applyButtonColor(button);
    }

    /**
     * The button is looked up again on every call instead of being kept in a field, and passing
     * null clears any earlier listener.
     */
    public void setOnMoreClickListener(@Nullable View.OnClickListener listener) {
        itemView.findViewById(R.id.my_coupon_more_button)
                .setOnClickListener(listener);
    }

}

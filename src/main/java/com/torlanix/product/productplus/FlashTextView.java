/*
 * Shows a sale page's status row in one of two modes chosen from SalePageData flags. In status
 * mode the icon, secondary view and status text are shown, and the text is either a clickable
 * trade-order list link in orange or a sold-quantity count in grey. With neither flag set only the
 * default view is visible. setupMode handles visibility, colour and click, and setupText picks the
 * matching text with the same priority.
 */
package com.torlanix.product.productplus;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.core.global.config.TorlaNixWSConfig;
import com.torlanix.data.model.salepage.SalePageData;
import com.torlanix.utils.ActivityNavUtils;

/**
 * 閃購商品
 */
public class FlashTextView extends LinearLayout {

    public View defaultView;
    public ImageView iconView;
    public TextView statusTextView;
    public View secondaryView;

    private void setupMode(final SalePageData data) {
        // When both flags are true the trade-order list wins: orange text and a click listener,
        // with no sold count.
        if (data.IsShowTradesOrderList || data.IsShowSoldQty) {
            statusTextView.setVisibility(VISIBLE);
            if (data.IsShowTradesOrderList) {
                statusTextView.setTextColor(Color.parseColor("#ff9933"));
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is built when the click happens, from the configured server base
                        // URL followed by the path in the data's TradesOrderListUri.
                        String url = TorlaNixWSConfig.getServerBaseUrl() + data.TradesOrderListUri.Path;
                        ActivityNavUtils.openWebPage(v.getContext(), url);
                    }
                });
            } else {
                statusTextView.setTextColor(Color.parseColor("#b2b2b2"));
            }
            defaultView.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
            secondaryView.setVisibility(VISIBLE);
        } else {
            defaultView.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
            secondaryView.setVisibility(GONE);
        }
    }

    private void setupText(SalePageData data) {
        if (data.IsShowTradesOrderList) {
            setLeftText(this.getContext().getString(R.string.product_flash_buy_list));
        } else if (data.IsShowSoldQty) {
            // SoldQty is passed to the format resource as a string, so a count of 12 becomes the
            // argument "12"; with neither flag set the text is left unchanged.
            setLeftText(this.getContext().getString(R.string.product_already_sold, String.valueOf(data.SoldQty)));
        }
    }

    public void setLeftText(String text) {
        statusTextView.setText(text);
    }

    protected FlashTextView() {
        super(null);
    }

}

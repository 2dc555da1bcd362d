/*
 * Shows a sale page's current promotions as a flipping banner. initView creates a
 * BannerViewFlipper linked to the ViewPager of an inflated layout and adds it as this view's
 * child; the layout itself is not added. setPromotions refills the flipper with one inflated card
 * per promotion whose start-to-end window includes the current time. Each card shows the rules
 * joined with "/" and the period, and opens the matching promotion page when tapped. Flipping
 * starts only if more than one card was added.
 */
package com.torlanix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.torlanix.TorlaNixApp;
import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter;
import com.torlanix.base.utils.datetimeformatter.TimeUtils;
import com.torlanix.base.utils.price.PriceFormatHelper;
import com.torlanix.core.ui.UnitConverter;
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion;
import com.torlanix.utils.ActivityNavUtils;

import java.util.List;

public class SalePagePromoteBanner extends RelativeLayout {

    public BannerViewFlipper bannerViewFlipper;

    public SalePagePromoteBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.salepage_promote_banner, null);

        this.bannerViewFlipper = new BannerViewFlipper(getContext());
        bannerViewFlipper.setParentViewPager((ViewPager) v.findViewById(R.id.salepage_promote_banner_pager));

        FrameLayout.LayoutParams bannerViewFlipperParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bannerViewFlipper.setLayoutParams(bannerViewFlipperParams);

        bannerViewFlipper.setIndicatorPaddingBottom(10.0f);

        addView(bannerViewFlipper);
    }

    public void setPromotions(List<ShopCategoryPromotion> promotionList, @Nullable final Integer shopCategoryId) {

        // A null or empty list returns before removeAllViews, so cards from an earlier call stay
        // visible.
        if (promotionList == null || promotionList.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.bannerViewFlipper.removeAllViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin of 8 dp is converted to pixels with the app's display metrics.
        layoutParams.setMargins(
                0, //left
                0, //top
                0, //right
                UnitConverter.INSTANCE.dpToPx(8.0f, TorlaNixApp.getAppResources().getDisplayMetrics())); // bottom

        for (final ShopCategoryPromotion promotion : promotionList) {
            // Out-of-range promotions are dropped here, so the number of cards can be smaller than
            // the list size.
            if (!TimeUtils.isInTimeRange(promotion.getStartDateTime().toLong(), promotion.getEndDateTime().toLong())) {
                // Skip the promotion
                new StringBuilder().append("Skip promotion: ").append(promotion.getPromotionId()).append(", ").append(promotion.getName());
                continue;
            }

            final View v = inflater.inflate(R.layout.salepage_promote_banner_content, null);
            // Checks the full list size rather than the number of cards kept. For example, two
            // promotions with one expired still give the single card a bottom margin, but no
            // flipping starts.
            if(promotionList.size() > 1){
                v.setLayoutParams(layoutParams);
            }

            TextView promotionRulesTextView = v.findViewById(R.id.salepage_promote_rules);
            TextView promotionTimeTextView = v.findViewById(R.id.salepage_promote_times);
            StringBuilder promotionNamesStringBuilder = new StringBuilder("");

            // Each rule is price-formatted, and "/" goes between rules but not after the last one,
            // so rules A, B and C become "A/B/C".
            for (int nameIndex = 0; nameIndex < promotion.getRules().size(); nameIndex++) {
                promotionNamesStringBuilder.append(PriceFormatHelper.formatPriceText(promotion.getRules().get(nameIndex)));
                if (nameIndex < promotion.getRules().size() - 1) {
                    promotionNamesStringBuilder.append("/");
                }
            }

            //檔期促銷標示
            promotionRulesTextView.setText(
                    PriceFormatHelper.formatPriceText(getContext().getString(
                            R.string.sale_page_section_item,
                            promotionNamesStringBuilder.toString()
                    )));

            promotionTimeTextView.setText(DateTimeFormatter.createPeriodFormatter(promotion.getStartDateTime().toLong(), promotion.getEndDateTime().toLong()).format().toString());

            // Open promotion page.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.valueOf turns a null shopCategoryId into the text "null" in the
                    // tracked event.
                    AnalyticsManager.Companion.getInstance().trackContentSelect(
                            getContext().getString(com.torlanix.module.base.R.string.fa_category_gift),
                            String.valueOf(promotion.getPromotionId()),
                            promotion.getName(),
                            getContext().getString(com.torlanix.module.base.R.string.fa_sale_page_category),
                            String.valueOf(shopCategoryId),
                            null);

                    // Engine-based promotions and regular promotions open different pages for the
                    // same promotion id.
                    if (promotion.isPromotionEngine()) {
                        ActivityNavUtils.openPromotionEnginePage(getContext(), promotion.getPromotionId(), false);
                    } else {
                        ActivityNavUtils.openPromotionDetailPage(getContext(), promotion.getPromotionId(), false);
                    }
                }
            });
            bannerViewFlipper.addView(v);
        }

        // A single card is shown statically, because there is nothing to flip to.
        if(bannerViewFlipper.getChildCount() > 1){
            bannerViewFlipper.startFlipping();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Defers to the default RelativeLayout interception, so touches reach the banner cards.
        return super.onInterceptTouchEvent(ev);
    }

}

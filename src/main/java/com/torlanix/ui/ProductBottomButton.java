/*
 * Builds the bottom action bar of a product sale page: one full-width status button, an
 * add-to-cart button, a buy-now button and a shopping-cart shortcut with a count badge. Callers
 * pass sale page data through setSalePageData and then pick a BottomButtonMode through setMode.
 * setMode either shows the two cart buttons or reuses the single status button, giving it a text,
 * style and click handler for that mode. Both cart buttons report start and completion to
 * listeners that show and dismiss one shared non-cancellable ProgressDialog and then send
 * analytics built from the stored salePage. The status-button click handlers are wired only if
 * setOnButtonClickListener ran before setMode.
 */
package com.torlanix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwner;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.helper.ShoppingCartCountHelper;
import com.torlanix.base.router.ShoppingCartNavigator;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.views.qbadge.Badge;
import com.torlanix.base.views.qbadge.QBadgeView;
import com.torlanix.core.common.points.DisplayPointsPayPairsUtilsKt;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.global.config.id.IdManager;
import com.torlanix.core.model.point.DisplayPointsPayPairs;
import com.torlanix.data.model.apiresponse.ReturnCode;
import com.torlanix.data.model.salepage.SalePageRegularOrder;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.product.data.SalePageListingAdditionalInfo;
import com.torlanix.theme.AppCompatTintUtil;

import java.util.List;

public class ProductBottomButton extends LinearLayout {

    public Button allStatusButton;
    public AddShoppingCartButton addCartButton;
    public AddShoppingCartButton buyNowButton;

    public ProgressDialog progressDialog;

    public boolean isShare = false;
    public boolean isHiddenSalePage = false;

    public OnButtonClick buttonClickListener;
    public SalePageWrapper salePage;

    /**
     * Given to the add-cart button in initView. On completion, whatever the returnCode, it closes
     * the dialog and tracks with isClickBuyAction false, so sendAddToCartEvent sends the
     * product-view event rather than the Facebook event.
     */
    public AddShoppingCartButton.OnAddShoppingCart addCartListener = new AddShoppingCartButton.OnAddShoppingCart() {
        @Override
        public void onAddShoppingCartComplete(ReturnCode returnCode) {
            dismissProgressDialog();

            trackAddToCartAction(ProductBottomButton.this, false);
        }

        @Override
        public void onAddShoppingCartStart() {
            showProgressDialog();
        }
    };

    /**
     * Same flow for the buy-now button, but it passes true, so the Facebook event is sent after
     * the purchase-item event.
     */
    public AddShoppingCartButton.OnAddShoppingCart buyNowListener = new AddShoppingCartButton.OnAddShoppingCart() {
        @Override
        public void onAddShoppingCartComplete(ReturnCode returnCode) {
            dismissProgressDialog();

            trackAddToCartAction(ProductBottomButton.this, true);
        }

        @Override
        public void onAddShoppingCartStart() {
            showProgressDialog();
        }
    };

    public ProductBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation happens here, so every child button and the badge exist as soon as the view is
        // constructed.
        initView();
    }

    /**
     * The isShowing check means a repeated start callback does not show the dialog again.
     * setCancelable(false) stops the user from dismissing it before the completion callback closes
     * it.
     */
    public void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(R.string.add_cart_data_processing);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the add-cart button is re-enabled here; the enabled state of buy-now is left as it was.
     */
    public final void showCartButtons() {
        addCartButton.setVisibility(VISIBLE);
        buyNowButton.setVisibility(VISIBLE);
        allStatusButton.setVisibility(GONE);

        addCartButton.setEnabled(true);
    }

    public final void showAllStatusButton() {
        addCartButton.setVisibility(GONE);
        buyNowButton.setVisibility(GONE);
        // The padding is cleared so the single button fills the bar the two cart buttons used.
        allStatusButton.setPadding(0, 0, 0, 0);
        allStatusButton.setVisibility(VISIBLE);
    }

    public SalePageWrapper getSalePage() {
        return this.salePage;
    }

    @SuppressWarnings("deprecation")
    public final void initView() {

        // Created before the children are wired, because the cart-button listeners can call show
        // and dismiss on it.
        progressDialog = new ProgressDialog(getContext());

        // Attaching to this (true) returns this view itself, so the findViewById calls below
        // search the inflated children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.product_info_bottom_button, this, true);

        allStatusButton = v.findViewById(R.id.product_salepage_allstatus_btn);
        CmsColor.getInstance().applyPrimaryButtonStyle(allStatusButton);

        addCartButton = v.findViewById(R.id.product_salepage_add_shoppingcart_btn);
        addCartButton.setMode(new ProductMode());
        addCartButton.setonAddShoppingCartListener(addCartListener);
        CmsColor.getInstance().applySecondaryButtonStyle(addCartButton);

        buyNowButton = v.findViewById(R.id.product_salepage_buynow_btn);
        buyNowButton.setMode(new BuyNowShoppingCartMode());
        buyNowButton.setonAddShoppingCartListener(buyNowListener);
        CmsColor.getInstance().applyPrimaryButtonStyle(buyNowButton);

        // Must run after inflation because it looks up shopping_cart_layout among the inflated
        // children.
        initShoppingCartBadge();
    }

    public final void setNotStartMode() {
        showAllStatusButton();
        allStatusButton.setText(R.string.btn_label_selling_notify_me);
        allStatusButton.setEnabled(true);
        CmsColor.getInstance().applyPrimaryButtonStyle(allStatusButton);

        // With no OnButtonClick set, it returns before attaching a handler, so any click listener
        // already on allStatusButton from an earlier mode stays attached.
        if (buttonClickListener == null) {
            return;
        }

        allStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getButtonClickListener(ProductBottomButton.this).onNotifyMeClick(v);
            }
        });
    }

    /**
     * Shows a disabled status button with the disabled background and grey text. The caller's text
     * says which kind of unavailability applies; setMode uses this for every sold-out variant and
     * for the cannot-buy cases.
     */
    public final void setSoldOutMode(String text) {
        showAllStatusButton();

        ViewCompat.setBackground(allStatusButton, AppCompatTintUtil.getDisabledButtonBackground());

        allStatusButton.setText(text);

        allStatusButton.setEnabled(false);
        allStatusButton.setTextColor(Color.parseColor("#999999"));
    }

    public final void setAddToCartMode() {
        showCartButtons();
        addCartButton.setEnabled(true);
    }

    /**
     * Shown when nothing is selected yet: disabled, with the basket-specific colour and background
     * instead of the CMS button style.
     */
    public final void setNotChooseMode() {
        showAllStatusButton();
        allStatusButton.setText(R.string.promotion_empty_basket);
        allStatusButton.setEnabled(false);
        allStatusButton.setTextColor(getContext().getColor(R.color.basket_can_not_buy));
        allStatusButton.setBackground(getContext().getDrawable(R.drawable.bg_basket_can_not_buy));
    }

    public final void setBackInStockAlertMode() {
        showAllStatusButton();
        allStatusButton.setText(getContext().getString(R.string.btn_back_in_stock_alert));
        allStatusButton.setEnabled(true);
        CmsColor.getInstance().applyPrimaryButtonStyle(allStatusButton);

        if (buttonClickListener == null) {
            return;
        }

        allStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackInStockAlertClick(v);
            }
        });
    }

    /**
     * Forwards straight to buttonClickListener; it is reached only through the handler that
     * setBackInStockAlertMode attaches after its null check.
     */
    public final void onBackInStockAlertClick(View v) {
        buttonClickListener.onBackInStockClick(v);
    }

    public final void setCancelBackInStockAlertMode() {
        showAllStatusButton();
        allStatusButton.setText(getContext().getString(R.string.btn_cancel_back_in_stock_alert));
        allStatusButton.setEnabled(true);
        // The secondary style marks cancelling as the lesser action, compared with the
        // primary-styled alert mode.
        CmsColor.getInstance().applySecondaryButtonStyle(allStatusButton);

        if (buttonClickListener == null) {
            return;
        }

        allStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBackInStockAlertClick(v);
            }
        });
    }

    public final void onCancelBackInStockAlertClick(View v) {
        buttonClickListener.onCancelBackInStockClick(v);
    }

    /**
     * Sets the listener only on the two cart buttons. It does not change buttonClickListener,
     * which is set separately through setOnButtonClickListener.
     */
    public void setButtonClickListener(final AddToCartButtonClickListener buttonClickListener) {
        addCartButton.setAddShoppingCartListener(buttonClickListener);
        buyNowButton.setAddShoppingCartListener(buttonClickListener);
    }

    public void setIsHiddenSalePage(boolean isHiddenSalePage) {
        this.isHiddenSalePage = isHiddenSalePage;
    }

    public final void setShare2BuyMode() {
        showAllStatusButton();
        // The text is cleared first, so a hidden sale page shows only the hidden-share background
        // with no label and no click handler.
        allStatusButton.setText("");
        allStatusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        allStatusButton.setEnabled(true);
        if (isHiddenSalePage) {
            ViewCompat.setBackground(allStatusButton, AppCompatTintUtil.getHiddenShareButtonBackground());
            allStatusButton.setOnClickListener(null);
        } else {
            ViewCompat.setBackground(allStatusButton, AppCompatTintUtil.getShareButtonBackground());
            allStatusButton.setContentDescription(getResources().getString(R.string.qe_btn_label_fb_share));
            allStatusButton.setText(R.string.qe_btn_label_fb_share);
            allStatusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked on each click, because it can be replaced after this
                    // handler is attached.
                    if (getButtonClickListener(ProductBottomButton.this) != null) {
                        getButtonClickListener(ProductBottomButton.this).onShareClick(v);
                    }
                }
            });
        }
    }

    /**
     * Binds a badge to the cart layout. The cart count is observed only when the context is a
     * LifecycleOwner, so in any other context the badge never gets a number. The observation
     * follows that owner's lifecycle.
     */
    public final void initShoppingCartBadge() {
        ConstraintLayout shoppingCart = findViewById(R.id.shopping_cart_layout);
        shoppingCart.setOnClickListener(this::onShoppingCartClick);

        Badge badgeView = new QBadgeView(getContext())
                .bindTarget(shoppingCart)
                .setBadgeTextSize(11f, true)
                .setGravityOffset(0, 6, true)
                .setShowShadow(false);

        if (getContext() == null || !(getContext() instanceof LifecycleOwner)) {
            return;
        }

        ShoppingCartCountHelper.INSTANCE.getShoppingCartCount().observe((LifecycleOwner) getContext(), badgeView::setBadgeNumber);
    }

    public final void onShoppingCartClick(View view) {
        trackCheckShoppingCart(getContext().getString(com.torlanix.module.base.R.string.fa_sale_page_check_shopping_cart));
        new ShoppingCartNavigator(this.getContext()).open();
    }

    /**
     * Returns without sending anything if there is no context or salePage, for example before
     * setSalePageData has run. One generated event id is shared by the purchase-item event and the
     * follow-up Facebook or product-view event. Quantity is fixed at 1, the SKU comes from the
     * first entry of the SKU list, and the image URL is an empty string when there are no main
     * images.
     */
    public final void sendAddToCartEvent(Boolean isClickBuyAction) {
        Context context = getContext();
        if (context == null || salePage == null) {
            return;
        }

        String transactionId = IdManager.generateEventId();
        AnalyticsManager.Companion.getInstance().clearEmarsysSession();
        AnalyticsManager.Companion.getInstance().trackPurchaseItem(1L, String.valueOf(salePage.getSalePageId()), salePage.getTitle(), salePage.getPrice().doubleValue(), String.valueOf(salePage.getSKUPropertySetList().get(0).SaleProductSKUId), "",
                getContext().getString(com.torlanix.module.base.R.string.fa_sale_page), salePage.getShopCategoryText(), salePage.getMainImageList().isEmpty() ? "" : salePage.getMainImageList().get(0).PicUrl, String.valueOf(salePage.getShopCategoryId()), transactionId, null, null, null, null);

        if (isClickBuyAction) {
            AnalyticsManager.Companion.getInstance().trackFacebookEvent(context, salePage.getPrice().doubleValue(), salePage.getShopCategoryId(), salePage.getSalePageId(), salePage.getTitle(), 1, transactionId);
        }
        else {
            AnalyticsManager.Companion.getInstance().trackProductView(context, salePage.getPrice().doubleValue(), salePage.getShopCategoryId(), salePage.getSalePageId(), salePage.getTitle(), 1, transactionId);
        }
    }

    /**
     * Static bridge used by the anonymous cart listeners to reach this instance's tracking.
     */
    public static void trackAddToCartAction(ProductBottomButton btn, Boolean isClickBuyAction) {
        btn.sendAddToCartEvent(isClickBuyAction);
    }

    /**
     * The btn argument is the content label. The content type and screen name come from fixed
     * strings.
     */
    public final void trackCheckShoppingCart(String btn) {
        AnalyticsManager.Companion.getInstance().trackContentSelect(
                getContext().getString(com.torlanix.module.base.R.string.fa_sale_page_check_shopping_cart_type),
                null,
                btn,
                getContext().getString(com.torlanix.module.base.R.string.fa_sale_page),
                null, null);
    }

    public interface AddToCartButtonClickListener {
        void onAddToCart(Boolean isClickBuyAction);
    }

    public interface OnButtonClick {
        void onNotifyMeClick(View btnNotifyMe);

        void onBackInStockClick(View btnBackInStock);

        void onCancelBackInStockClick(View btnCancel);

        void onShareClick(View btnShare);
    }

    /**
     * Close has no branch in setMode, so passing it leaves the current buttons unchanged.
     */
    public enum BottomButtonMode {
        Share2Buy,
        Normal,
        Not_Start,
        Sold_Out,
        Close,
        Not_Choose,
        Back_In_Stock_Alert,
        Cancel_Back_In_Stock_Alert,
        Sold_Out_No_Restock,
        Sold_Out_Restock,
        UnableToBuy,
    }

    /**
     * A pair counts as needing points when its point amount is non-zero.
     */
    public static boolean hasPairsPoints(DisplayPointsPayPairs displayPointsPayPairs) {
        return displayPointsPayPairs.getPairsPoints() != 0;
    }

    /**
     * Share2Buy shows the cart buttons only when isShare was set, and the share button otherwise,
     * so setIsShare must be called first. The other modes map directly to one of the set*Mode
     * methods.
     */
    public void setMode(ProductBottomButton.BottomButtonMode mode) {
        if(mode == BottomButtonMode.Share2Buy){
            if (this.isShare) {
                setAddToCartMode();
            }else{
                setShare2BuyMode();
            }
        }else if(mode == BottomButtonMode.Normal){
            // Normal becomes cannot-buy only if points pay is enabled, there is at least one pair,
            // every pair needs points and getPurchasablePairs returns nothing. For example, two
            // pairs with non-zero points and none purchasable give cannot-buy. If either pair has
            // 0 points, allMatch fails and the cart buttons are shown.
            if (salePage != null && NyConfigV2.INSTANCE.getConfig().isEnableSkuPointsPay()
                    && !salePage.getDisplayPointsPayPairs().isEmpty()
                    && salePage.getDisplayPointsPayPairs().stream().allMatch(ProductBottomButton::hasPairsPoints)
                    && DisplayPointsPayPairsUtilsKt.getPurchasablePairs(salePage.getDisplayPointsPayPairs()).isEmpty()) {
                setSoldOutMode(getContext().getString(R.string.cannot_buy));
            }
            else {
                setAddToCartMode();
            }
        } else if(mode == BottomButtonMode.Not_Start){
            setNotStartMode();
        } else if(mode == BottomButtonMode.Sold_Out){
            setSoldOutMode(getContext().getString(com.torlanix.module.base.R.string.salepage_sold_out_out_of_stock));
        } else if(mode == BottomButtonMode.Not_Choose){
            setNotChooseMode();
        } else if(mode == BottomButtonMode.Back_In_Stock_Alert) {
            setBackInStockAlertMode();
        } else if (mode == BottomButtonMode.Cancel_Back_In_Stock_Alert) {
            setCancelBackInStockAlertMode();
        } else if(mode == BottomButtonMode.Sold_Out_No_Restock){
            setSoldOutMode(getContext().getString(com.torlanix.module.base.R.string.salepage_sold_out_no_restock));
        } else if(mode == BottomButtonMode.Sold_Out_Restock){
            setSoldOutMode(getContext().getString(com.torlanix.module.base.R.string.salepage_sold_out_restock));
        } else if(mode == BottomButtonMode.UnableToBuy) {
            setSoldOutMode(getContext().getString(R.string.btn_label_unable_to_purchase));
        }
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public void setOnButtonClickListener(OnButtonClick onButtonClickListener) {
        this.buttonClickListener = onButtonClickListener;
    }

    /**
     * Static accessor used by the click handlers above; it returns null when no OnButtonClick was
     * set.
     */
    public static OnButtonClick getButtonClickListener(ProductBottomButton button) {
        return button.buttonClickListener;
    }

    /**
     * Both cart buttons get the same data with promotion pricing turned on. salePage is stored
     * here for the points check in setMode and for analytics, so call this before setMode(Normal).
     */
    public void setSalePageData(SalePageWrapper salePage, @Nullable SalePageRegularOrder regularOrder, @NonNull List<String> memberCollectionIds, @NonNull SalePageListingAdditionalInfo salePageListingAdditionalInfo) {
        this.addCartButton.setSalePageWrapper(salePage);
        this.addCartButton.setSalePageRegularOrder(regularOrder);
        this.addCartButton.setMemberCollectionIds(memberCollectionIds);
        this.addCartButton.setEnablePromotionPrice(true);
        this.addCartButton.setAdditionalInfo(salePageListingAdditionalInfo);

        this.buyNowButton.setSalePageWrapper(salePage);
        this.buyNowButton.setSalePageRegularOrder(regularOrder);
        this.buyNowButton.setMemberCollectionIds(memberCollectionIds);
        this.buyNowButton.setEnablePromotionPrice(true);
        this.buyNowButton.setAdditionalInfo(salePageListingAdditionalInfo);

        this.salePage = salePage;
    }
}

/*
 * Hosts a product page's bottom action area. The constructor inflates a layout holding two
 * ViewStubs, and inflateStub turns one of them into either a ProductBottomButton or a
 * ShoppingCartAddShoppingCartBtn, storing it in the matching field. Listeners and page data go to
 * whichever field is non-null, while the hidden and shared flags and the mode reach only the
 * ProductBottomButton, so every call made before inflateStub does nothing. updateButtonMode first
 * folds bundle item states into the sale page status through resolveSalePageStatus, then maps the
 * result, the sold-out action and the back-in-stock flag to a visibility or a button mode.
 */
package com.torlanix.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlanix.R;
import com.torlanix.core.model.salepagev2info.SoldOutActionType;
import com.torlanix.data.enumator.SalePageStatus;
import com.torlanix.data.model.salepage.SalePageRegularOrder;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.product.addshoppingcart.ShoppingCartAddShoppingCartBtn;
import com.torlanix.product.data.BundleInfoData;
import com.torlanix.product.data.SalePageListingAdditionalInfo;
import com.torlanix.ui.ProductBottomButton;

import java.util.List;

public class ProductPageBottomButton extends FrameLayout {

    /**
     * Set by inflateStub(false) and null in cart-button mode; every method here checks it before
     * use.
     */
    @Nullable
    public ProductBottomButton productBottomButton;

    /**
     * Set by inflateStub(true) and null otherwise; only setButtonListeners and bindData forward to
     * it.
     */
    @Nullable
    public ShoppingCartAddShoppingCartBtn shoppingCartButton;

    /**
     * The layout is inflated right away, so both stubs exist before inflateStub is called.
     */
    public ProductPageBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * attachToRoot is true, so the layout's views become children of this FrameLayout, which is
     * what lets inflateStub find the stub ids through this view's findViewById.
     */
    public final void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_product_bottom_button, this, true);
    }

    /**
     * False inflates the plain bottom-button stub and true the add-to-cart stub; the inflated view
     * is then looked up by its own id, not the stub's.
     */
    public void inflateStub(boolean isAddShoppingCartButton) {
        if (!isAddShoppingCartButton) {
            ((ViewStub) findViewById(R.id.layout_product_bottom_button_stub_bottom_button))
                    .inflate();
            productBottomButton = findViewById(R.id.layout_product_bottom_button_stub_bottom_button_bottomButton);
        } else {
            ((ViewStub) findViewById(R.id.layout_product_bottom_button_stub_add_shopping_cart_button))
                    .inflate();
            shoppingCartButton = findViewById(
                    R.id.layout_product_bottom_button_stub_bottom_button_add_shoppingcart_button);
        }
    }

    /**
     * Both listeners may be passed, but each is applied only if its button was inflated, so the
     * one for the other mode is ignored.
     */
    public void setButtonListeners(ProductBottomButton.OnButtonClick clickEvent,
            ShoppingCartAddShoppingCartBtn.IOnAddShoppingCartListener shoppingCartAddListener) {
        if (productBottomButton != null) {
            productBottomButton.setOnButtonClickListener(clickEvent);
        }
        if (shoppingCartButton != null) {
            shoppingCartButton.setOnAddShoppingCartListener(shoppingCartAddListener);
        }
    }

    /**
     * Both buttons get the same page data, but only the cart button receives statusChangeListener.
     */
    public void bindData(SalePageWrapper salepage, @Nullable SalePageRegularOrder selectRegularOrder,
            @NonNull List<String> selectedSkuDefinitions, @NonNull SalePageListingAdditionalInfo additionalInfo,
            @Nullable ShoppingCartAddShoppingCartBtn.IOnStatusChangeListener statusChangeListener) {
        if (productBottomButton != null) {
            productBottomButton.setSalePageData(salepage, selectRegularOrder, selectedSkuDefinitions, additionalInfo);
        }
        if (shoppingCartButton != null) {
            shoppingCartButton.setSalePageData(salepage,
                    selectRegularOrder, selectedSkuDefinitions, additionalInfo, statusChangeListener);
        }
    }

    /**
     * Returns at once in cart-button mode. A status matched by no branch leaves the current mode
     * as it is, and only IsClosed and UnListing change visibility.
     */
    public void updateButtonMode(SalePageStatus salePageStatus, String soldOutActionDef,
            boolean isBackInStockAlertOn, @Nullable List<BundleInfoData> bundleInfoData) {
        if (productBottomButton == null) {
            return;
        }

        // Bundle states are applied first, so a Normal page whose bundle holds a sold-out item
        // takes the sold-out branch below.
        salePageStatus = resolveSalePageStatus(salePageStatus, bundleInfoData);

        if (salePageStatus == SalePageStatus.IsClosed || salePageStatus == SalePageStatus.UnListing) {
            productBottomButton.setVisibility(GONE);
        } else if (salePageStatus == SalePageStatus.NoStart) {
            productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Not_Start);
        } else if (salePageStatus == SalePageStatus.SoldOut) {
            // The action string is compared case-insensitively against each known type, and an
            // unmatched value falls back to the generic Sold_Out mode.
            if (soldOutActionDef.equalsIgnoreCase(SoldOutActionType.BACK_IN_STOCK_ALERT.getValue())) {
                if (isBackInStockAlertOn) {
                    productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Cancel_Back_In_Stock_Alert);
                } else {
                    productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Back_In_Stock_Alert);
                }
            } else if (soldOutActionDef.equalsIgnoreCase(SoldOutActionType.NO_RESTOCK.getValue())) {
                productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out_No_Restock);
            } else if (soldOutActionDef.equalsIgnoreCase(SoldOutActionType.RESTOCK.getValue())) {
                productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out_Restock);
            } else {
                productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out);
            }
        } else if (salePageStatus == SalePageStatus.UnableToBuy) {
            productBottomButton.setMode(ProductBottomButton.BottomButtonMode.UnableToBuy);
        } else if (salePageStatus == SalePageStatus.Normal) {
            // When the button holds no sale page, share-to-buy cannot apply and the Normal mode is
            // used.
            if ((productBottomButton.getSalePage() != null) && productBottomButton.getSalePage().isShareToBuy()) {
                productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Share2Buy);
            } else {
                productBottomButton.setMode(ProductBottomButton.BottomButtonMode.Normal);
            }
        }
    }

    // Bundle item states can override the sale page status shown on the button.
    public final SalePageStatus resolveSalePageStatus(SalePageStatus salePageStatus, @Nullable List<BundleInfoData> bundleInfoData) {
        // An unavailable bundle item beats every status, even NoStart: NoStart with one
        // unavailable item returns UnableToBuy.
        if (bundleInfoData != null) {
            for (BundleInfoData bundleInfo : bundleInfoData) {
                if (bundleInfo.isUnavailable()) {
                    return SalePageStatus.UnableToBuy;
                }
            }
        }

        // From here on, a page that has not started keeps its status whatever the other bundle
        // flags say.
        if (salePageStatus == SalePageStatus.NoStart) {
            return salePageStatus;
        }

        // An unable-to-buy item overrides any remaining status, e.g. SoldOut with one such item
        // becomes UnableToBuy.
        if (bundleInfoData != null) {
            for (BundleInfoData bundleInfo : bundleInfoData) {
                if (bundleInfo.isUnableToBuy()) {
                    return SalePageStatus.UnableToBuy;
                }
            }
        }

        // Sold-out items only downgrade a Normal page: Normal with items [ok, sold out] returns
        // SoldOut, while IsClosed with the same items stays IsClosed.
        if ((bundleInfoData != null) && (salePageStatus == SalePageStatus.Normal)) {
            for (BundleInfoData bundleInfo : bundleInfoData) {
                if (bundleInfo.isSoldOut()) {
                    return SalePageStatus.SoldOut;
                }
            }
        }

        if ((salePageStatus == SalePageStatus.Normal) && hasBundleIssue(bundleInfoData)) {
            return SalePageStatus.UnableToBuy;
        }

        // With null or empty bundle data every check above falls through, so the input status
        // comes back unchanged.
        return salePageStatus;
    }


    /**
     * Returns true for an empty list; any item that is sold out, unavailable or unable to buy
     * makes it false. The list must not be null.
     */
    public final boolean hasNoBundleIssues(@NonNull List<BundleInfoData> bundleInfoData) {
        for (BundleInfoData data : bundleInfoData) {
            if (data.isSoldOut() || data.isUnavailable() || data.isUnableToBuy()) {
                return false;
            }
        }

        return true;
    }

    /**
     * False for null or empty input, so callers need no null check; otherwise the inverse of
     * hasNoBundleIssues.
     */
    public final boolean hasBundleIssue(@Nullable List<BundleInfoData> bundleInfoData) {
        return bundleInfoData != null &&
                !bundleInfoData.isEmpty() &&
                !hasNoBundleIssues(bundleInfoData);
    }

    /**
     * Reaches only the plain bottom button, so it has no effect in cart-button mode or before
     * inflateStub.
     */
    public void setIsHiddenSalePage(boolean isHiddenSalePage) {
        if (productBottomButton != null) {
            productBottomButton.setIsHiddenSalePage(isHiddenSalePage);
        }
    }

    /**
     * Like setIsHiddenSalePage, it reaches only the plain bottom button.
     */
    public void setIsShared(boolean isShared) {
        if (productBottomButton != null) {
            productBottomButton.setIsShare(isShared);
        }
    }
}

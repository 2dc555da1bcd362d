/*
 * Shows the member's loyalty point total, the earliest-expiring points with their expiry date, and
 * a list of coupons that can be bought with points. onCreate injects dependencies, inflates the
 * layout, sets up the toolbar and list, and then attaches this View to the presenter. onResume
 * asks the presenter to load data every time the screen comes back. A coupon's exchange action is
 * routed by its online, offline and location flags to one of three places: a location screen, a
 * channel-choice dialog, or a confirm dialog that calls presenter.exchangeCoupon. A successful
 * exchange opens a dialog whose actions lead to my coupons, the cart, coupon detail or a reload.
 * The injected objects share one disposable helper, which is cleared in onStop.
 */
package com.torlanix.module.coupon.ui.point;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlanix.NyBottomNavigationViewUtils;
import com.torlanix.activity.NyBaseDrawerActivity;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.retrofit.CompositeDisposableHelper;
import com.torlanix.base.router.ShoppingCartNavigator;
import com.torlanix.base.router.args.coupon.CouponMainNavigator;
import com.torlanix.base.router.args.coupon.CouponMainTabEnum;
import com.torlanix.base.utils.BigDecimalUtils;
import com.torlanix.base.utils.LoyaltyPointFormatter;
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.views.dialog.DialogUtils;
import com.torlanix.core.global.config.TorlaNixWSConfig;
import com.torlanix.core.model.date.TorlanixDate;
import com.torlanix.data.model.ecoupon.v2.CouponType;
import com.torlanix.memberzone.v2.loyaltypoint.LoyaltyPointExpireTime;
import com.torlanix.module.coupon.R;
import com.torlanix.module.coupon.dagger.ComponentProvider;
import com.torlanix.module.coupon.model.Coupon;
import com.torlanix.module.coupon.service.CouponManager;
import com.torlanix.module.coupon.service.GetCouponPointListException;
import com.torlanix.module.coupon.ui.list.wrapper.CouponListItem;
import com.torlanix.module.coupon.ui.utils.CouponDialogUtils;
import com.torlanix.module.coupon.ui.utils.ExchangeCouponSuccessDialog;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.wallet.WalletLauncherStore;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class CouponPointExchangeListActivity
        extends NyBaseDrawerActivity
        implements CouponPointExchangeListContract.View {

    /**
     * Null until injectDependencies runs, so every method that uses it depends on onCreate having
     * injected first.
     */
    @Inject
    public CouponPointExchangeListPresenter presenter;
    @Inject
    public CouponPointExchangeListAdapter adapter;
    @Inject
    public WalletLauncherStore walletLauncherStore;

    /**
     * Handed to the component builder, so the injected objects share this one helper; onStop
     * clears it, and the next onResume starts a fresh load.
     */
    public CompositeDisposableHelper disposableHelper = new CompositeDisposableHelper();

    public TextView earliestExpirationPoint;
    public RecyclerView couponRecyclerView;
    public ProgressBar progressBar;
    public ConstraintLayout totalPointBackground;
    public TextView earliestExpireDate;
    public TextView totalPoint;
    public LinearLayout emptyView;

    /**
     * Used by the success dialog's normal-coupon behaviour to open the collected coupon tab.
     */
    public static void navigateToCollectedCoupons(CouponPointExchangeListActivity activity) {
        activity.navigateToCouponList();
    }

    /**
     * Used by the success dialog's gift behaviour to open the collected tab filtered to gift
     * coupons.
     */
    public static void navigateToGiftCoupons(CouponPointExchangeListActivity activity) {
        activity.navigateToGiftCouponList();
    }

    /**
     * Must run after setContentView, because the views are looked up from the inflated layout, and
     * after injection, because the adapter is attached here.
     */
    private void initViews() {
        totalPointBackground = findViewById(R.id.total_member_loyalty_point_background);
        earliestExpirationPoint = findViewById(R.id.earliest_expiration_point);
        couponRecyclerView = findViewById(R.id.coupon_point_exchange_recyclerview);
        progressBar = findViewById(R.id.coupon_point_exchange_progressbar);
        earliestExpireDate = findViewById(R.id.earliest_expire_date);
        totalPoint = findViewById(R.id.total_member_loyalty_point);
        emptyView = findViewById(R.id.coupon_point_exchange_empty);

        couponRecyclerView.addItemDecoration(new CouponPointExchangeListDecoration());
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponRecyclerView.setAdapter(adapter);

        // Every exchange action tapped on a ticket in the list arrives at onCouponClicked through
        // this callback.
        adapter.setExchangeCallback(coupon ->
                CouponPointExchangeListActivity.this.onCouponClicked(coupon)
        );
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.activity_main_toolbar));
        setActionBarTitle(getString(R.string.coupon_point_exchange_list_title));
    }

    /**
     * Only the EMPTY error type changes the screen, by showing the empty state; every other type
     * is ignored here.
     */
    @Override
    public void showPointListError(GetCouponPointListException exception) {
        switch (exception.type) {
            case EMPTY:
                showEmptyState();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadErrorDialog() {
        // The reload button re-runs presenter.loadData through onReloadClick, and the back button
        // closes the activity through onBackClick.
        DialogUtils.showConfirmDialog(
                this,
                getString(com.torlanix.R.string.member_loyalty_point_dialog_error),
                true,
                getString(com.torlanix.R.string.member_loyalty_point_dialog_reload_btn),
                this::onReloadClick,
                getString(com.torlanix.R.string.member_loyalty_point_dialog_back_btn),
                this::onBackClick
        );
    }

    public final void injectDependencies() {
        ComponentProvider.Companion
                .createComponentBuilder()
                .context(this)
                .compositeDisposableHelper(disposableHelper)
                .build()
                .inject(this);
    }

    public final void onReloadClick(DialogInterface dialog, int which) {
        // Guarded because the presenter field stays null until injection has filled it.
        if (presenter != null) {
            presenter.loadData();
        }
    }

    public final void onBackClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The exchange path is chosen from three flags. An offline-only coupon with the location flag
     * goes straight to the location screen. A coupon that is online, offline and has the location
     * flag gets the channel dialog. Any other combination, for example online-only, or offline
     * without the location flag, goes to the confirm dialog with channel All.
     */
    public final void onCouponClicked(Coupon coupon) {
        if (!coupon.isOnline() && coupon.isOffline() && coupon.isExchangeLocation()) {
            // The location URL is built from the coupon id, and the whole coupon travels to the
            // next screen as Gson JSON.
            final String url = TorlaNixWSConfig.getEcouponExchangeLocationUrl(String.valueOf(coupon.getCouponId()));
            final String json = new Gson().toJson(coupon);
            NyRouteDestinations.toCouponExchangeLocation(json, url).navigate(this);

        } else if (coupon.isOnline() && coupon.isOffline() && coupon.isExchangeLocation()) {
            showChannelDialog(coupon);

        } else {
            showExchangeConfirm(coupon, CouponManager.CouponExchangeChannel.All);
        }
    }

    /**
     * Receives the channel dialog's answer: online leads to the confirm dialog with channel
     * Online, and offline takes the same location route as an offline-only coupon.
     */
    public final void onExchangeChannelChosen(Coupon coupon, boolean onlineExchange) {
        if (onlineExchange) {
            showExchangeConfirm(coupon, CouponManager.CouponExchangeChannel.Online);
        } else {
            final String url = TorlaNixWSConfig.getEcouponExchangeLocationUrl(String.valueOf(coupon.getCouponId()));
            final String json = new Gson().toJson(coupon);
            NyRouteDestinations.toCouponExchangeLocation(json, url).navigate(this);
        }
    }

    /**
     * Shows the empty layout in place of the list and tints its button; the click listener is set
     * again on each call, replacing the one before.
     */
    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        couponRecyclerView.setVisibility(View.GONE);
        Button emptyButton = findViewById(R.id.coupon_point_exchange_empty_button);
        CmsColor.getInstance().applyButtonColor(emptyButton);
        emptyButton.setOnClickListener(this::onEmptyButtonClick);
    }

    /**
     * The dialog and which arguments are unused and only let this method stand in as the confirm
     * button's click handler.
     */
    public final void exchangeCoupon(
            @NonNull Coupon coupon,
            @NonNull CouponManager.CouponExchangeChannel exchangeChannel,
            DialogInterface dialog,
            int which) {
        presenter.exchangeCoupon(coupon, exchangeChannel);
    }

    public final void onEmptyButtonClick(View v) {
        navigateToCouponList();
    }

    @Override
    public void showCouponList(@NonNull List<CouponListItem> itemList) {
        emptyView.setVisibility(View.GONE);
        couponRecyclerView.setVisibility(View.VISIBLE);
        adapter.clearItems();
        adapter.setItems(itemList);
    }

    @Override
    public void showErrorMessage(String msg) {
        DialogUtils.showMessageDialog(
                this,
                msg,
                this::onErrorRetry
        );
    }

    /**
     * The message dialog's button reloads everything through the presenter, the same as the reload
     * button of the load-error dialog.
     */
    public final void onErrorRetry(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    /**
     * Opens the collected coupon tab; the empty-state button and navigateToCollectedCoupons both
     * lead here.
     */
    public final void navigateToCouponList() {
        new CouponMainNavigator(this)
                .routeToTab(CouponMainTabEnum.CollectedCouponList)
                .navigate(this);
    }

    /**
     * Opens the same collected tab but filtered to the Gift coupon type.
     */
    public final void navigateToGiftCouponList() {
        new CouponMainNavigator(this)
                .routeToTabWithCouponType(CouponMainTabEnum.CollectedCouponList, CouponType.Gift)
                .navigate(this);
    }

    @Override
    public void showTotalPoint(BigDecimal point) {
        totalPoint.setText(LoyaltyPointFormatter.format(point));
        totalPointBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showExpireDate(@Nullable TorlanixDate expiryDate) {
        if (expiryDate == null) {
            earliestExpireDate.setText(getString(com.torlanix.R.string.member_loyalty_point_no_expire_point));
        } else if (LoyaltyPointExpireTime.isNoExpiry(expiryDate)) {
            earliestExpireDate.setText(getString(com.torlanix.R.string.member_loyalty_point_permanent_validity));
        } else {
            String expirePointDate = DateTimeFormatter.from(expiryDate.getTimeLong()).toString();
            earliestExpireDate.setText(getString(
                    com.torlanix.R.string.member_loyalty_point_expire_date, expirePointDate));
        }
    }

    @Override
    public void showEarliestExpirePoint(@Nullable BigDecimal point) {
        if (point != null && !BigDecimalUtils.isEqual(point, BigDecimal.ZERO)) {
            earliestExpirationPoint.setText(LoyaltyPointFormatter.format(point));
            earliestExpirationPoint.setTextColor(CmsColor.getInstance().getThemeColor());
        } else {
            earliestExpirationPoint.setText("-");
            earliestExpirationPoint.setTextColor(Color.parseColor("#323232"));
        }
    }

    @Override
    public void showExchangeSuccess(Coupon coupon, String couponSn) {
        ExchangeCouponSuccessDialog.GiftCouponBehavior giftCouponBehavior =
                new ExchangeCouponSuccessDialog.GiftCouponBehavior() {
                    @Override
                    @NotNull
                    public String getMessage() {
                        return couponSn;
                    }

                    @Override
                    public void onMyCouponClick() {
                        navigateToGiftCoupons(CouponPointExchangeListActivity.this);
                    }

                    @Override
                    public void onShoppingCartClick() {
                        new ShoppingCartNavigator(CouponPointExchangeListActivity.this, coupon.getMemberCouponId()).open();
                    }

                    @Override
                    public void onCouponDetailClick() {
                        NyRouteDestinations.toGiftCouponDetail(coupon.getCouponId(), coupon.getMemberCouponId(), "arg_from_my_gift_coupon").navigate(CouponPointExchangeListActivity.this);
                    }
                };

        ExchangeCouponSuccessDialog.NormalCouponBehavior normalCouponBehavior =
                new ExchangeCouponSuccessDialog.NormalCouponBehavior() {
                    @Override
                    public void onMyCouponClick() {
                        navigateToCollectedCoupons(CouponPointExchangeListActivity.this);
                    }

                    @Override
                    public void onContinueClick() {
                        presenter.loadData();
                    }
                };

        ExchangeCouponSuccessDialog dialog = new ExchangeCouponSuccessDialog(
                this,
                coupon,
                normalCouponBehavior,
                giftCouponBehavior
        );

        dialog.show();
    }

    /**
     * The channel dialog reports a boolean, true for online, which is forwarded together with the
     * coupon to onExchangeChannelChosen.
     */
    public void showChannelDialog(@NonNull Coupon coupon) {
        CouponDialogUtils couponDialogUtils = new CouponDialogUtils();
        couponDialogUtils.createExchangeChannelDialog(this, onlineExchange ->
                CouponPointExchangeListActivity.this.onExchangeChannelChosen(coupon, onlineExchange))
                .show();
    }

    public void showExchangeConfirm(
            @NonNull Coupon coupon,
            @NonNull CouponManager.CouponExchangeChannel channel
    ) {
        // The point cost is cast to int before it is shown, so any fractional part is dropped from
        // the displayed number.
        final String exchangePoint = String.valueOf((int) coupon.getPointCost());
        // With no total loaded yet, no dialog is shown and the tap has no effect.
        if (presenter.getTotalPoint() != null) {
            String dialogMsg = LoyaltyPointFormatter.format(presenter.getTotalPoint());
            // Both branches build the same "total and cost" message; a refundable coupon also gets
            // the refundable hint on a new line.
            if (coupon.isRefundable()) {
                dialogMsg = getString(
                        R.string.coupon_point_exchange_list_point_to_exchange,
                        dialogMsg,
                        exchangePoint
                );
                dialogMsg += "\n" + getString(R.string.coupon_point_exchange_refundable_hint);
            } else {
                dialogMsg = getString(
                        R.string.coupon_point_exchange_list_point_to_exchange,
                        dialogMsg,
                        exchangePoint
                );
            }
            // OK calls exchangeCoupon with the chosen channel, and Cancel passes no listener.
            DialogUtils.showConfirmDialog(
                    this,
                    dialogMsg,
                    true,
                    getString(R.string.coupon_point_exchange_list_ok),
                    (dialog, which) -> this.exchangeCoupon(coupon, channel, dialog, which),
                    getString(R.string.coupon_point_exchange_list_cancel),
                    null
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
        setContentView(R.layout.coupon_point_exchange_list);
        NyBottomNavigationViewUtils.INSTANCE.setupBottomNavigation(this, walletLauncherStore.getLauncher());
        initToolbar();
        initViews();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.Companion.getInstance()
                .trackPageLoad(
                        getString(com.torlanix.module.base.R.string.fa_loyaltyPoint_to_ECoupon_list),
                        null,
                        null
                );
        presenter.loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        disposableHelper.clear();
    }

}

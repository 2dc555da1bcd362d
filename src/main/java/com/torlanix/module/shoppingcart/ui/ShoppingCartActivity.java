package com.torlanix.module.shoppingcart.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.backpressed.EnhancedBackPressedCallback;
import com.torlanix.base.modulecontract.ModuleProvider;
import com.torlanix.base.modulecontract.shoppingcart.OnFetchCheckIsPhantomMemberListener;
import com.torlanix.base.modulecontract.shoppingcart.OnFetchCheckRegistrationSettingListener;
import com.torlanix.base.modulecontract.shoppingcart.OnFetchShoppingCartListener;
import com.torlanix.base.modulecontract.shoppingcart.OnSendToCartCompleteListener;
import com.torlanix.base.repo.sharedprefs.ShoppingCartPrefs;
import com.torlanix.base.router.args.MemberZoneSettingEntryUtils;
import com.torlanix.base.router.args.RegisterMustFillPageInfo;
import com.torlanix.base.router.args.ShoppingCartActivityArgs;
import com.torlanix.base.utils.ActivityExtKt;
import com.torlanix.base.utils.BackPressedHandler;
import com.torlanix.base.utils.ContextUtils;
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil;
import com.torlanix.base.utils.navigator.FragmentNavigator;
import com.torlanix.base.utils.navigator.SchemeRouter;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.IconDrawableKt;
import com.torlanix.base.views.dialog.AlertDialogFragment;
import com.torlanix.core.login.LoginStatusHelper;
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4;
import com.torlanix.data.model.memberzone.RegistrationSettingMember;
import com.torlanix.memberzone.v2.MemberUtils;
import com.torlanix.module.shoppingcart.ShoppingCartErrorCodeUtil;
import com.torlanix.module.shoppingcart.payment.PaymentService;
import com.torlanix.module.shoppingcart.payment.ThirdPartySDKPayment;
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutPaySettingDetail;
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutShippingSettingDetail;
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageFragment;
import com.torlanix.module.shoppingcart.ui.payready.TaiwanPayReadyFragment;
import com.torlanix.module.shoppingcart.ui.preview.ShoppingCartPreviewFragment;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.sidebar.helper.MemberHelper;
import com.torlanix.utils.ActivityNavUtils;

import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Activity that hosts the complete shopping cart page.
 *
 * <p>This Activity manages the shopping cart flow including:</p>
 * <ul>
 *   <li>Cart data loading and refreshing</li>
 *   <li>Checkout settings (payment, shipping)</li>
 *   <li>Sale page check display</li>
 *   <li>Cart preview display</li>
 *   <li>Phantom member handling</li>
 *   <li>SendToCart intent processing</li>
 * </ul>
 *
 * <p>Fragments are placed into the content frame through {@link FragmentNavigator}.</p>
 *
 * @see AbsShoppingCartDataActivity
 * @see ShoppingCartFlowListener
 * @see ShoppingCartPreviewFragment
 * @see ShoppingCartCheckSalePageFragment
 */
public class ShoppingCartActivity extends AbsShoppingCartDataActivity implements ShoppingCartFlowListener {

    // ========== UI Components ==========

    /** The progress indicator shown while the cart is loading. */
    public ProgressBar progressBar;

    // ========== Data State ==========

    /** Whether cart data has been loaded from the server for the current refresh cycle. */
    public boolean cartLoaded = false;

    /** Whether checkout payment/shipping settings have been loaded. */
    public boolean checkoutSettingsLoaded = false;

    /** Whether the next completed load should pop back to the existing sale-page check. */
    public boolean salePageCheckPending = false;

    /** Cleared on resume while the preview is enabled. */
    public boolean pendingResume = false;

    /** Whether the activity is waiting for a login result to reload the cart. */
    public boolean pendingLogin = false;

    /** Checkout payment setting detail for the current cart state. */
    public CheckoutPaySettingDetail paySetting;

    /** Checkout shipping setting detail for the current cart state. */
    public CheckoutShippingSettingDetail shippingSetting;

    /** Whether the preview fragment should be displayed instead of the sale-page check. */
    public boolean previewEnabled = false;

    /**
     * Bundle read from the "sendToCartCode" extra; passed on to the member zone
     * setting entry when registration has to be completed.
     */
    public Bundle sendToCartBundle;

    // ============================================================
    //  Lifecycle
    // ============================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached right after super.onCreate, before the layout is set.
        new OldCartMonitor().reportOldCartEntry(this);

        setContentView(com.torlanix.module.shoppingcart.R.layout.shoppingcart_main_activity);

        // Back presses, including the toolbar arrow, go through handleBackPressed so the fragment
        // shown in the content frame can handle them first.
        ActivityExtKt.addBackPressedCallback(this, this::handleBackPressed);

        progressBar = findViewById(com.torlanix.module.shoppingcart.R.id.shoppingcart_progressbar);

        setupToolbar();

        MemberHelper memberHelper = new MemberHelper(this);
        // Empty profile values are sent as null rather than "", so only non-empty email, phone and
        // name reach the tracker.
        AnalyticsManager.Companion.getInstance().trackFacebookUserData(
                this,
                memberHelper.getEmail().isEmpty() ? null : memberHelper.getEmail(),
                memberHelper.getPhone().isEmpty() ? null : memberHelper.getPhone(),
                memberHelper.getName().isEmpty() ? null : memberHelper.getName()
        );

        // Order matters: initPreviewState sets previewEnabled, which showPreview reads via
        // handleSendToCartIntent. It also stores the send-to-cart code in prefs before any load
        // starts.
        initPreviewState();
        // Returns at once for logged-out users. Otherwise the fetch runs while the intent below is
        // already processed, so the registration dialog can appear over the cart.
        checkRegistrationSetting();
        handleSendToCartIntent(getIntent());
    }

    /**
     * Returns null because the callback expects Kotlin Unit. Falls back to the default back
     * behaviour only when the current fragment does not implement BackPressedHandler or returns
     * false.
     */
    private Unit handleBackPressed(EnhancedBackPressedCallback callback) {
        // find the fragment by container id

        Fragment fragment = getSupportFragmentManager().findFragmentById(com.torlanix.module.shoppingcart.R.id.shoppingcart_content_frame);

        // check the fragment is implements BackPressedHandler
        if (fragment instanceof BackPressedHandler) {
            BackPressedHandler backPressedHandler = (BackPressedHandler) fragment;
            // call the handle method, if the method return true, means the fragment handle the back pressed event
            if (backPressedHandler.handleBackPressed()) {
                return null;
            }
        }

        callback.performDefaultBackPressed();
        return null;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(com.torlanix.module.shoppingcart.R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitle(getString(com.torlanix.R.string.actionbar_title_cart));
        toolbar.setNavigationIcon(IconDrawableKt.createIconDrawable(this, com.torlanix.module.base.R.string.ico_chevron_left, CmsColor.getInstance().getActionBarTextColor()));
        // Routed through the dispatcher rather than finish(), so the same back callback chain runs
        // as for the system back button.
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * Verifies whether the current user is a phantom member.
     * <p>A phantom member is logged out and sent to the login page.
     * If a system error occurs, shows an alert dialog.</p>
     */
    public final void checkPhantomMember() {
        // Three outcomes: an error shows a blocking dialog whose OK goes home; a logout result
        // logs the user out and opens login; otherwise nothing happens.
        fetchCheckIsPhantomMember(new OnFetchCheckIsPhantomMemberListener() {
            @Override
            public void onCheckFinished(String fcmTopic, boolean isLogout, boolean isError) {
                if (isError) {
                    AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(ShoppingCartActivity.this);
                    builder.setMessage(com.torlanix.R.string.alert_system_busy);
                    builder.setPositiveButton(com.torlanix.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SchemeRouter.routeToHome(ShoppingCartActivity.this);
                        }
                    });
                    // Not cancelable, so the only way out is the route to home.
                    builder.setCancelable(false);
                    builder.show();
                } else if (isLogout) {
                    AnalyticsManager.Companion.getInstance().trackCrashlyticsEventWithLabel(
                            getString(com.torlanix.module.base.R.string.ga_category_ui_action),
                            getString(com.torlanix.module.base.R.string.ga_action_member),
                            getString(com.torlanix.module.base.R.string.ga_label_logout));
                    // Logout happens before any navigation. The main screen is opened before the
                    // login page, so login is the last destination started.
                    ModuleProvider.getInstance().getLoginModule().logout();
                    ActivityNavUtils.navigateToMain(ShoppingCartActivity.this);
                    NyRouteDestinations.toLoginMainActivity().navigate(ShoppingCartActivity.this);
                }
            }
        });
    }

    /**
     * Handles activity resume: verifies member status and optionally reloads
     * the cart if it was waiting for login.
     */
    public final void handleResumeState() {
        // Runs on every resume, including the first one after onCreate, whatever the preview
        // state.
        checkPhantomMember();

        // Without the preview, resume does nothing beyond the phantom check unless a login is pending.
        if (!previewEnabled && !pendingLogin) {
            return;
        }

        // pendingLogin is set by refreshCart when it sent the user to login. It is cleared once
        // the user is logged in; returning while still logged out does not reload or reopen
        // login. pendingResume is only reset when no login is pending.
        if (pendingLogin) {
            if (LoginStatusHelper.isLoggedIn()) {
                pendingLogin = false;
                refreshCart();
            }
        } else if (pendingResume) {
            pendingResume = false;
        }
    }

    /**
     * Processes a send-to-cart intent, storing any "sendToCartCode" extra and
     * either sending items to the cart or showing the preview.
     */
    public final void handleSendToCartIntent(Intent intent) {
        String strCode = null;

        // An extra holds only one type, so at most one of the bundle and string reads below is
        // non-null for this key.
        if (intent != null) {
            sendToCartBundle = intent.getBundleExtra("sendToCartCode");
            strCode = intent.getStringExtra("sendToCartCode");
        }

        // A null or empty code is treated as no code and goes to the preview path.
        if (strCode != null && !strCode.isEmpty()) {
            sendItemsToCart(strCode);
        } else {
            showPreview();
        }
    }

    /**
     * Checks the registration setting.
     * <p>If required, shows a registration dialog before cart operations.</p>
     */
    public final void checkRegistrationSetting() {
        if (!LoginStatusHelper.isLoggedIn()) {
            return;
        }

        fetchCheckRegistrationSetting(new OnFetchCheckRegistrationSettingListener() {
            @Override
            public void onFailure() {
                // Not cancelable: reload repeats the whole check, and cancel closes the cart.
                AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(ShoppingCartActivity.this);
                builder.setMessage(com.torlanix.R.string.setting_network_disable_msg);
                builder.setPositiveButton(com.torlanix.module.base.R.string.action_reload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkRegistrationSetting();
                    }
                });
                builder.setNegativeButton(com.torlanix.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

            @Override
            public void onSuccess(@NotNull RegistrationSettingMember registrationSettingMember) {
                // The dialog appears only when registration setting is on, a must-fill profile or
                // custom field is missing, and the cart popup is enabled. Otherwise success does
                // nothing.
                if (MemberUtils.isRegistrationSettingEnabled(registrationSettingMember)) {
                    if ((MemberUtils.isMustFillProfileMissing(registrationSettingMember) || MemberUtils.isMustFillCustomFieldMissing(registrationSettingMember)) && MemberUtils.isShoppingCartPopupEnabled(registrationSettingMember)) {
                        // isInfoSecurityEnable is a nullable Boolean; null counts as false and
                        // picks the registration_setting texts.
                        boolean isInfoSecurityEnable = Boolean.TRUE.equals(registrationSettingMember.isInfoSecurityEnable());
                        int titleRes = isInfoSecurityEnable ?
                                com.torlanix.R.string.memberzone_setting_registration_shopping_cart_popup_title :
                                com.torlanix.R.string.registration_setting_shopping_cart_dialog_title;
                        int msgRes = isInfoSecurityEnable ?
                                com.torlanix.R.string.memberzone_setting_registration_shopping_cart_popup_msg :
                                com.torlanix.R.string.registration_setting_shopping_cart_dialog_subtitle;

                        AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(ShoppingCartActivity.this);
                        builder.setTitle(titleRes);
                        builder.setMessage(msgRes);
                        builder.setPositiveButton(com.torlanix.R.string.registration_setting_shopping_cart_dialog_confirm_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The send-to-cart bundle, when present, is handed to the member
                                // zone entry. The cart finishes after navigating either way, so it
                                // is not shown behind the form.
                                if (sendToCartBundle != null) {
                                    MemberZoneSettingEntryUtils.memberZoneSettingEntry(NyRouteDestinations.INSTANCE, sendToCartBundle, new RegisterMustFillPageInfo(true, registrationSettingMember)).navigate(ShoppingCartActivity.this);
                                } else {
                                    MemberZoneSettingEntryUtils.memberZoneSettingEntry(NyRouteDestinations.INSTANCE, null, new RegisterMustFillPageInfo(true, registrationSettingMember)).navigate(ShoppingCartActivity.this);
                                }
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
        });
    }

    @Override
    public void refreshCart() {
        // Starts both loads together; showCheckSalePage waits for both flags. When logged out,
        // pendingLogin lets handleResumeState reload after the user returns from login.
        if (LoginStatusHelper.isLoggedIn()) {
            progressBar.setVisibility(View.VISIBLE);
            loadCartData();
            loadCheckoutSettings();
            pendingLogin = false;
        } else {
            pendingLogin = true;
            NyRouteDestinations.toLoginMainActivity().navigate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded explicitly to every attached TaiwanPayReadyFragment; no other
        // fragment is called by this loop.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaiwanPayReadyFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends the items of a send-to-cart code to the cart, then shows the preview.
     *
     * @param sendToCartCode the send-to-cart code from the intent
     */
    public final void sendItemsToCart(String sendToCartCode) {
        // Both outcomes end in showPreview, so a failed send-to-cart still continues to the cart
        // after the alert.
        progressBar.setVisibility(View.VISIBLE);
        sendToCart(new OnSendToCartCompleteListener() {
            @Override
            public void onFailure(String errMessage) {
                AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(ShoppingCartActivity.this);
                builder.setMessageText(errMessage);
                builder.setTitleText(getString(com.torlanix.module.shoppingcart.R.string.send_to_cart_fail));
                // A null listener means OK only dismisses the dialog; the preview or refresh has
                // already started beneath it.
                builder.setPositiveButton(com.torlanix.R.string.ok, null);
                builder.show();

                showPreview();
            }

            @Override
            public void onSuccess() {
                ContextUtils.showToast(getBaseContext(), getString(com.torlanix.R.string.add_cart_success));
                showPreview();
            }
        }, sendToCartCode);
    }

    /**
     * Loads checkout payment and shipping settings for the current cart state.
     */
    public final void loadCheckoutSettings() {
        // Reset before fetching so a true value from a previous cycle cannot let the sale-page
        // check show with only the cart loaded.
        checkoutSettingsLoaded = false;
        fetchCheckoutSettings(this::onCheckoutSettingsLoaded);
    }

    /**
     * Loads shopping cart data from the server.
     */
    public final void loadCartData() {
        // Same reset as for checkout settings; the fetched cart object itself is not used here.
        cartLoaded = false;
        fetchShoppingCart(
                new OnFetchShoppingCartListener() {
                    @Override
                    public void onFetched(ShoppingCartV4 shoppingCartV4) {
                        ShoppingCartActivity.this.cartLoaded = true;
                        ShoppingCartActivity.this.showCheckSalePage();
                    }
                },
                this::handleCartError);
    }

    /**
     * Returns the payment setting for the current cart.
     */
    public CheckoutPaySettingDetail getPaySetting() {
        return this.paySetting;
    }

    /**
     * Returns the shipping setting for the current cart.
     */
    public CheckoutShippingSettingDetail getShippingSetting() {
        return this.shippingSetting;
    }

    /**
     * Shows the cart preview fragment; if preview is disabled, just refreshes the cart.
     */
    public final void showPreview() {
        // The back stack entry and tag use the preview class name, which backToPreview pops to.
        if (previewEnabled) {
            FragmentNavigator.create()
                    .setFragment(ShoppingCartPreviewFragment.Companion.newInstance())
                    .setBackStackName(ShoppingCartPreviewFragment.class.getSimpleName())
                    .setTag(ShoppingCartPreviewFragment.class.getSimpleName())
                    .setContainerId(com.torlanix.module.shoppingcart.R.id.shoppingcart_content_frame)
                    .navigate(this);
        } else {
            // Without the preview, the cart is loaded directly; when logged out, this sends the
            // user to login.
            refreshCart();
        }
    }

    /**
     * When both cart and settings are loaded, shows the sale-page check
     * fragment, keeping the preview in the back stack when it is enabled.
     */
    public final void showCheckSalePage() {
        // Called by both the cart and settings callbacks; whichever finishes second shows the
        // page. Example: settings first sets only checkoutSettingsLoaded, then the cart result
        // passes this check.
        if (this.cartLoaded && this.checkoutSettingsLoaded) {
            progressBar.setVisibility(View.GONE);
            // Set by reloadCheckSalePage: pop back to the existing sale-page check instead of
            // adding another instance. Cleared first so later loads add normally.
            if (salePageCheckPending) {
                salePageCheckPending = false;
                FragmentNavigator.create()
                        .popBackStack()
                        .setBackStackName(ShoppingCartCheckSalePageFragment.class.getSimpleName())
                        .navigate(this);
            } else {
                FragmentNavigator navigator = FragmentNavigator.create()
                        .setFragment(ShoppingCartCheckSalePageFragment.Companion.newInstance(false))
                        .setTag(ShoppingCartCheckSalePageFragment.class.getSimpleName())
                        .setContainerId(com.torlanix.module.shoppingcart.R.id.shoppingcart_content_frame);

                // With the preview enabled, the transaction is kept on the back stack under the
                // preview's name, so back returns to the preview. Without it, nothing is added to
                // the back stack.
                if (previewEnabled) {
                    navigator.setBackStackName(ShoppingCartPreviewFragment.class.getSimpleName());
                    navigator.addToBackStack();
                }
                navigator.navigate(this);
            }
        }
    }

    /**
     * Called when checkout settings have been loaded from the server.
     */
    public final void onCheckoutSettingsLoaded(CheckoutPaySettingDetail paySetting, CheckoutShippingSettingDetail shippingSetting) {
        // Settings are stored before showCheckSalePage so the shown fragment can read them through
        // getPaySetting and getShippingSetting.
        this.checkoutSettingsLoaded = true;
        this.paySetting = paySetting;
        this.shippingSetting = shippingSetting;
        showCheckSalePage();
    }

    /**
     * Shows and logs cart data loading errors.
     */
    public final void handleCartError(
            ErrorDisplayCodeUtil.Host host,
            String errorMessage,
            Throwable throwable) {
        // The same mapped message is shown to the user and logged with the throwable.
        String errorStr = ShoppingCartErrorCodeUtil.getErrorMessage(host, errorMessage);
        progressBar.setVisibility(View.GONE);
        showErrorMessage(errorStr);
        logError(throwable, errorStr);
    }

    /**
     * Initializes the preview state from extras.
     */
    public final void initPreviewState() {
        // The code from the launch args is always written to prefs, including null. That
        // overwrites any earlier value; onDestroy and backToPreview clear it again.
        ShoppingCartActivityArgs args = ShoppingCartActivityArgs.fromBundle(getIntent().getExtras());
        String sendToCartCode = args.getSendToCartCode();
        ShoppingCartPrefs.Companion.getInstance(this).setSendToCartCode(sendToCartCode);
        // The preview is used only when prefs enable it and the activity was opened without a
        // send-to-cart code.
        previewEnabled = ShoppingCartPrefs.Companion.getInstance(this).isPreviewEnabled() &&
                (sendToCartCode == null);
    }

    @Override
    public void backToPreview() {
        // Cleared before popping back, so prefs no longer hold a code once the user is on the
        // preview again.
        ShoppingCartPrefs.Companion.getInstance(this).setSendToCartCode(null);
        FragmentNavigator.create()
                .popBackStack()
                .setBackStackName(ShoppingCartPreviewFragment.class.getSimpleName())
                .setTag(ShoppingCartPreviewFragment.class.getSimpleName())
                .navigate(this);
    }

    @Override
    public void reloadCheckSalePage(String errMsg) {
        // The flag must be set before both loads so that their completion pops back to the
        // existing sale-page check rather than adding a new one.
        salePageCheckPending = true;
        loadCartData();
        loadCheckoutSettings();
    }

    @Override
    public void showCheckSalePageWithNoSpace(String errMsg) {
        // Return to the sale page check, flagging the no-space state
        Bundle args = new Bundle();
        // The boolean is handed to the sale-page check through the bundle when its entry is popped
        // back to.
        args.putBoolean("com.torlanix.shoppingcartv4.nospace", true);
        FragmentNavigator.create()
                .popBackStack()
                .setBackStackName(ShoppingCartCheckSalePageFragment.class.getSimpleName())
                .setTag(ShoppingCartCheckSalePageFragment.class.getSimpleName())
                .setBundle(args)
                .navigate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResumeState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored code so it does not carry over to the next time the cart is opened.
        ShoppingCartPrefs.Companion.getInstance(this).setSendToCartCode(null);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this request code is forwarded to the current third-party payment. requireNonNull
        // throws NullPointerException when no payment is set.
        if (requestCode == 101) {
            ThirdPartySDKPayment payment = PaymentService.Companion.getPayment();
            Objects.requireNonNull(payment);
            payment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

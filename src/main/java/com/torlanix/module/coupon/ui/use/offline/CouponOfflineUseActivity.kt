/*
 * Shows a coupon for in-store use and raises screen brightness to full while the screen is in
 * front. The route arguments feed both the Dagger component that injects the view-model factory
 * and the layout binding. The view model is built lazily from that factory, so it must not be
 * touched before injection in onCreate. Every start reloads the coupon, and the view model's live
 * data then drives the layout, barcodes, loading indicator and error dialogs. Both the on-screen
 * back button and system back lead to navigateAfterUse, which either routes to the collected
 * coupon list or finishes.
 */
package com.torlanix.module.coupon.ui.use.offline

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.helper.BrightnessHelper
import com.torlanix.base.router.RouterUtils
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.base.utils.addEnhancedBackPressedCallback
import com.torlanix.base.utils.bindView
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.dagger.ComponentProvider
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CouponVerifyException
import com.torlanix.module.coupon.ui.use.offline.view.CouponOfflineUseLayout
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponBarcodesDataWrapper
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponVerifiedDetailDataWrapper
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toCouponMainActivityV2
import javax.inject.Inject

class CouponOfflineUseActivity : NyBaseDrawerActivity(), BrightnessManager {

    @Inject
    lateinit var viewModelFactory: CouponOfflineUseVMFactory

    /**
     * Resolved through bindView, so it is only usable after setContentView has run in onCreate.
     */
    private val couponOfflineUseView by bindView<CouponOfflineUseLayout>(R.id.coupon_offline_use_view)

    private val brightnessHelper: BrightnessHelper by lazy {
        BrightnessHelper(this)
    }

    private val args: CouponOfflineUseActivityArgs by routeArgs()
    /**
     * Read from the route arguments on each access, so the redeemed flag, coupon type and custom
     * type id stay fixed for the life of the screen.
     */
    private val activityInfo: CouponOfflineUseActivityInfo
        get() = args.activityInfo
    private val displayData: CouponOfflineUseDisplayData
        get() = args.displayData
    private val layout: CouponOfflineUseLayout
        get() = couponOfflineUseView

    /**
     * The first access reads the lateinit viewModelFactory, so it throws if it happens before
     * inject(this); observeViewModel is the first caller and runs after injection.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(CouponOfflineUseViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_offline_use_layout)
        // This callback uses only route arguments, so it is safe to register before injection.
        addEnhancedBackPressedCallback {
            navigateAfterUse()
        }

        // Passes the same activityInfo and displayData the layout is bound with, so the injected
        // factory builds its view model from these arguments.
        ComponentProvider.getComponent()
            .couponOfflineUseComponentBuilder()
            .activityInfo(activityInfo)
            .displayData(displayData)
            .build()
            .inject(this)

        val backButton = findViewById<Button>(R.id.coupon_offline_use_back_button)
        CmsColor.getInstance().applyButtonStyle(backButton)
        // Shows a toast only when the coupon is already redeemed, then dispatches a system back
        // press so the button ends on the same path as hardware back.
        backButton.setOnClickListener {
            if (activityInfo.isRedeemed) {
                ContextUtils.showToast(
                    it.context,
                    getString(R.string.redeem_completed),
                )
            }
            onBackPressedDispatcher.onBackPressed()
        }

        observeViewModel()
        setupToolbar()
    }

    /**
     * Pairs with onResume: brightness is set to 1f while in front and back to -1f when paused.
     */
    override fun onPause() {
        super.onPause()
        restoreBrightness()
    }

    override fun onResume() {
        super.onResume()
        boostBrightness()
    }

    /**
     * Runs on every start, not only on creation, so coming back from another app fetches the
     * coupon again.
     */
    override fun onStart() {
        super.onStart()
        viewModel.loadCoupon()
    }

    override fun restoreBrightness() {
        brightnessHelper.setBrightness(-1f)
    }

    override fun boostBrightness() {
        brightnessHelper.setBrightness(1f)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        initActionBar()
        setActionBarTitleGravity(Gravity.CENTER)
    }

    private fun observeViewModel() {
        // Observers are tied to this activity's lifecycle and stop when it is destroyed.
        viewModel.displayData.observe(this, ::handleDisplayData)
        viewModel.verifiedDetail.observe(this, ::handleVerifiedDetail)
        viewModel.barcodes.observe(this, ::handleBarcodes)
        viewModel.verifyError.observe(this, ::handleVerifyError)
        viewModel.progressStatus.observe(this, ::handleProgressStatus)
    }

    /**
     * A null value is ignored. Otherwise the spinner is hidden and the redeemed state comes from
     * the route arguments, not from the view model.
     */
    private fun handleDisplayData(displayData: CouponOfflineUseDisplayData?) {
        if (displayData != null) {
            hideLoading()
            layout.bindData(displayData, activityInfo.isRedeemed)
        }
    }

    private fun handleVerifiedDetail(verifiedDetail: CouponVerifiedDetailDataWrapper?) {
        if (verifiedDetail != null) {
            layout.setCouponVerifiedInfo(verifiedDetail)
        }
    }

    private fun handleBarcodes(barcodes: CouponBarcodesDataWrapper?) {
        layout.setupBarcode(barcodes!!)
    }

    /**
     * Each error code maps to one dialog. Only GET_DATA_ERROR offers a retry; every other dialog
     * closes the screen when OK is pressed.
     */
    private fun handleVerifyError(error: CouponVerifyException?) {
        if (error != null) {
            hideLoading()
            when (error.errorCode) {
                CouponVerifyException.ErrorCode.OVER_USE_DATE -> {
                    showErrorDialog(
                        baseContext.getString(R.string.coupon_offline_error_over_use_date_msg)
                    )
                }

                CouponVerifyException.ErrorCode.GET_DATA_ERROR -> {
                    showDataErrorDialog()
                }

                CouponVerifyException.ErrorCode.SYSTEM_ERROR -> {
                    showErrorDialog(
                        baseContext.getString(R.string.coupon_offline_error_system_error_msg)
                    )
                }

                CouponVerifyException.ErrorCode.COUPON_TYPE_UNKNOWN -> {
                    showErrorDialog(
                        baseContext.getString(com.torlanix.R.string.coupon_unknown_type_dialog_msg)
                    )
                }

                // The message is appended in parentheses, so a message of "E42" shows as the
                // system error text followed by "(E42)".
                CouponVerifyException.ErrorCode.UNKNOWN_WITH_DISPLAY_CODE -> {
                    showErrorDialog(
                        baseContext.getString(R.string.coupon_offline_error_system_error_msg) +
                            "(" + error.message + ")",
                    )
                }

                // The exception message is shown as-is, with no local text added.
                CouponVerifyException.ErrorCode.ERROR_WITH_SERVER_MESSAGE -> {
                    showErrorDialog(error.message)
                }

                CouponVerifyException.ErrorCode.UNKNOWN -> {
                    showErrorDialog(
                        baseContext.getString(R.string.coupon_offline_error_system_error_msg)
                    )
                }
            }
        }
    }

    /**
     * Any status other than Loading, including null, hides the loading indicator.
     */
    private fun handleProgressStatus(status: ProgressStatus?) {
        when (status) {
            ProgressStatus.Loading -> {
                showLoading()
            }

            ProgressStatus.FinishLoading -> {
                hideLoading()
            }

            else -> {
                hideLoading()
            }
        }
    }

    /**
     * The dialog is built on the activity, not on baseContext, and its OK button finishes the
     * screen.
     */
    private fun showErrorDialog(errorMessage: String) {
        AlertDialog.Builder(this)
            .setMessage(errorMessage)
            .setPositiveButton(com.torlanix.R.string.ok) { dialog, _ ->
                onErrorDialogOk()
            }.show()
    }

    /**
     * Retry calls loadCoupon again and keeps the screen open, while cancel finishes it.
     */
    private fun showDataErrorDialog() {
        hideLoading()
        AlertDialog.Builder(this)
            .setMessage(R.string.coupon_offline_error_data_error_msg)
            .setNegativeButton(com.torlanix.R.string.cancel) { dialog, _ ->
                onDataErrorCancel()
            }
            .setPositiveButton(R.string.coupon_common_error_retry) { _, _ ->
                viewModel.loadCoupon()
            }.show()
    }

    private fun onErrorDialogOk() {
        finish()
    }

    private fun onDataErrorCancel() {
        finish()
    }

    // After a redeem, going back opens the collected coupon list for the coupon's type
    private fun navigateAfterUse() {
        // When the coupon is not redeemed, the screen simply finishes.
        if (activityInfo.isRedeemed) {
            val couponMainNavigator = CouponMainNavigator(this)
            // Discount, Gift and Store routes come from CouponMainNavigator. ECouponCustom builds
            // a CouponMainActivityV2 route that also carries customCouponTypeId, so that list can
            // filter to that custom type. Any other type yields null.
            val route = when (activityInfo.couponType) {
                CouponType.Discount -> couponMainNavigator.buildRoute(
                    tabEnum = CouponMainTabEnum.CollectedCouponList,
                    couponType = CouponType.Discount,
                )

                CouponType.Gift -> couponMainNavigator.buildRoute(
                    tabEnum = CouponMainTabEnum.CollectedCouponList,
                    couponType = CouponType.Gift,
                )

                CouponType.Store -> couponMainNavigator.buildRoute(
                    tabEnum = CouponMainTabEnum.CollectedCouponList,
                    couponType = CouponType.Store
                )

                CouponType.ECouponCustom -> NyRouteDestinations.toCouponMainActivityV2(
                    CouponMainActivityV2Arg(
                        CouponMainTabEnum.CollectedCouponList,
                        CouponType.ECouponCustom,
                        activityInfo.customCouponTypeId,
                    )
                )

                else -> null
            }
            if (route != null) {
                // Opens the collected-coupon list with the default router options and does not
                // call finish here.
                RouterUtils.applyDefaultOptions(route).navigate(this@CouponOfflineUseActivity)
            } else {
                // When the coupon type has no route, the screen just closes.
                finish()
            }
        } else {
            finish()
        }
    }
}

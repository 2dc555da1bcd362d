/*
 * Drives the in-store use screen. loadCoupon either reads the member's coupon list back, for a
 * coupon launched as redeemed, or calls redeem. It then publishes the display data, the barcode
 * and, when present, the redeem detail through LiveData on the main thread; on failure it maps the
 * error to a CouponVerifyException instead. Progress goes to Loading before the request and to
 * FinishLoading on either outcome. The factory builds the model from the launch info and from the
 * display data that is shown before loading.
 */
package com.torlanix.module.coupon.ui.use.offline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.service.CouponVerifyException
import com.torlanix.module.coupon.service.CouponVerifyException.ErrorCode
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponBarcodesDataWrapper
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponVerifiedDetailDataWrapper
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

/**
 * Redeems the member's coupon in store and gives the screen its code. A coupon launched as
 * already redeemed is only read back (the server redeems a coupon once); a redeemed result is
 * kept, so coming back to the screen shows it again without a second redeem.
 */
class CouponOfflineUseViewModel(
    private val activityInfo: CouponOfflineUseActivityInfo,
    private val launchData: CouponOfflineUseDisplayData,
) : ViewModel() {
    /**
     * These are written with value rather than postValue, so they must only be touched on the main
     * thread; observeOn in loadCoupon ensures this for the async results.
     */
    private val _displayData = MutableLiveData<CouponOfflineUseDisplayData?>()
    private val _verifiedDetail = MutableLiveData<CouponVerifiedDetailDataWrapper?>()
    private val _barcodes = MutableLiveData<CouponBarcodesDataWrapper?>()
    private val _verifyError = MutableLiveData<CouponVerifyException?>()
    private val _progressStatus = MutableLiveData<ProgressStatus?>()
    val displayData: LiveData<CouponOfflineUseDisplayData?> = _displayData
    val verifiedDetail: LiveData<CouponVerifiedDetailDataWrapper?> = _verifiedDetail
    val barcodes: LiveData<CouponBarcodesDataWrapper?> = _barcodes
    val verifyError: LiveData<CouponVerifyException?> = _verifyError
    val progressStatus: LiveData<ProgressStatus?> = _progressStatus

    private val disposables = CompositeDisposable()
    /**
     * Set only on success and left null after an error, so a retry goes back to the server.
     */
    private var used: Coupon? = null

    fun loadCoupon() {
        // A cached coupon skips Loading entirely and is republished through show, which still sets
        // FinishLoading.
        used?.let { return show(it) }
        // This is set synchronously, so loadCoupon has to be called from the main thread.
        _progressStatus.value = ProgressStatus.Loading
        val shopId = NyConfigV2.getShopId()
        val load = if (activityInfo.isRedeemed) {
            // Matches on memberCouponId; no match fails with code API0002 and a message, which
            // onError turns into ERROR_WITH_SERVER_MESSAGE.
            CouponManager.getMemberCoupons(shopId).map { list ->
                list.firstOrNull { it.memberCouponId == activityInfo.memberCouponId }
                    ?: throw CouponManager.CouponApiException("API0002", "no such coupon")
            }
        } else {
            CouponManager.redeem(shopId, activityInfo.memberCouponId)
        }
        // The subscription is added to disposables so that onCleared drops it; a result arriving
        // after that is not delivered.
        disposables.add(
            load.observeOn(AndroidSchedulers.mainThread()).subscribe({ used = it; show(it) }, { onError(it) }),
        )
    }

    private fun show(coupon: Coupon) {
        _progressStatus.value = ProgressStatus.FinishLoading
        _displayData.value = launchData
        // The verification type crosses over by enum name: POSScan gives POSScan and any other
        // name gives App. A null code becomes an empty string, which the layout shows without a
        // barcode image.
        _barcodes.value = CouponBarcodesDataWrapper(coupon.code.orEmpty(), LegacyCouponVerificationType.from(activityInfo.verificationType.name))
        // A timestamp of 0 or less counts as no redeem record, so verifiedDetail keeps its earlier
        // value.
        if (coupon.timestamp > 0) _verifiedDetail.value = CouponVerifiedDetailDataWrapper(coupon.timestamp, coupon.storeName)
    }

    private fun onError(e: Throwable) {
        _progressStatus.value = ProgressStatus.FinishLoading
        // The cases are checked in order. API0007 maps to OVER_USE_DATE before the message check,
        // so that code never shows the server's text. Other API errors use their message if they
        // have one, and otherwise their code. An IOException is a data-fetch failure, and anything
        // else is SYSTEM_ERROR.
        _verifyError.value = when {
            e is CouponManager.CouponApiException && e.code == "API0007" -> CouponVerifyException(ErrorCode.OVER_USE_DATE)
            e is CouponManager.CouponApiException && e.message != null -> CouponVerifyException(ErrorCode.ERROR_WITH_SERVER_MESSAGE, e.message!!)
            e is CouponManager.CouponApiException -> CouponVerifyException(ErrorCode.UNKNOWN_WITH_DISPLAY_CODE, e.code.orEmpty())
            e is IOException -> CouponVerifyException(ErrorCode.GET_DATA_ERROR)
            else -> CouponVerifyException(ErrorCode.SYSTEM_ERROR)
        }
    }

    override fun onCleared() = disposables.clear()
}

/** Makes the offline-use view model for one coupon. */
class CouponOfflineUseVMFactory(
    private val activityInfo: CouponOfflineUseActivityInfo,
    private val displayData: CouponOfflineUseDisplayData,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever class is requested, this always returns a
     * CouponOfflineUseViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CouponOfflineUseViewModel(activityInfo, displayData) as T
}

package com.torlanix.ecoupon.helper

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The start-up promotion check. The first-download present comes first (once per install, when
 * the shop shows it); otherwise coupons and e-coupons not announced before are counted, when the
 * app was opened from the welcome page. Every outcome, errors included, reaches onResult once.
 */
class PromotionChecker(
    private val prefs: PromotionSharePreferenceHelper,
    private val repo: PromotionCheckerRepo = PromotionCheckerRepo(),
    private val onResult: (PromotionCheckResult) -> Unit,
) {
    constructor(prefs: PromotionSharePreferenceHelper, onResult: (PromotionCheckResult) -> Unit) :
        this(prefs, PromotionCheckerRepo(), onResult)

    private var running: Disposable? = null

    fun check() {
        if (running?.isDisposed == false) return
        val result: Flowable<PromotionCheckResult> = if (prefs.isAppFirstDownloadDisplay() && !prefs.isFirstDownloadPresentShown) {
            repo.getFirstDownloadPresent().take(1).map<PromotionCheckResult> {
                prefs.isFirstDownloadPresentShown = true
                PromotionCheckResult.FirstDownloadPresent
            }
        } else if (prefs.isShowPromotion) {
            newPromotions()
        } else {
            Flowable.just<PromotionCheckResult>(PromotionCheckResult.NoResult)
        }
        running = result
            .defaultIfEmpty(PromotionCheckResult.NoResult)
            .onErrorReturnItem(PromotionCheckResult.NoResult)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onResult(it) }
    }

    /** Drops a check still running; its result is not delivered. */
    fun dispose() {
        running?.dispose()
    }

    private fun newPromotions(): Flowable<PromotionCheckResult> =
        Flowable.zip(repo.getCouponCheckList(), repo.getECouponDetailList()) { coupons, eCoupons ->
            val ids = coupons.map { "c${it.id}" } + eCoupons.map { "e${it.Id}" }
            val seen = prefs.seenPromotionIds
            val newIds = ids.filterNot { it in seen }
            prefs.seenPromotionIds = seen + newIds
            if (newIds.isEmpty()) PromotionCheckResult.NoResult else PromotionCheckResult.NewPromotions(newIds.size)
        }
}

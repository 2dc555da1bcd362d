/*
 * Keeps four pieces of state: the pending queue, the type now showing, the set of finished checks,
 * and the stored content of each popup. Callers store content with a setter, mark their check
 * done, queue the type with addAction, and then call checkNextAction. That method posts at most
 * one SingleLiveEvent and records it as current. Nothing here moves on when a popup closes: the
 * screen must call onActionFinished, and must call resetStatus on each resume so the per-resume
 * checks have to report again.
 */
package com.torlanix.mainactivity

import androidx.lifecycle.LiveData
import com.torlanix.ads.popupad.PopupAdWrapper
import com.torlanix.base.mvvm.SingleLiveEvent
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.utils.WidgetAction

/**
 * The main page's start-up popups, one at a time. Each check reports when it is done and queues
 * its action if it has something to show; an action is shown once no other is showing and every
 * check ranked before it (in [MainPageActionType] order) is done, so the order never depends on
 * which request answers first. [onActionFinished] lets the next one through.
 */
class MainActivityActionController {

    /** Ranked: the first type has the highest priority. */
    enum class MainPageActionType {
        /**
         * Rank is set by ordinal. pending sorts by ordinal, and checkNextAction needs every type
         * up to and including a candidate to be checked, so reordering these constants changes
         * which popup waits for which.
         */
        AppDisable, ForceLogin, BarcodeDialog, Coupon, Ad, Announcement, ForceLogout,
        NotificationPermission, ScreenshotDetect, EmployeeReferralCode, MemberTier,
    }

    /**
     * One payload per popup: the objects carry nothing, and the data classes carry what their
     * dialog shows.
     */
    sealed class Event {
        object ShowAppDisablePopup : Event()
        object ShowForceLogin : Event()
        data class ShowAnnouncement(val announcementType: Int, val message: String) : Event()
        data class ShowForceLogout(val message: String) : Event()
        data class ShowAd(val adWrapper: PopupAdWrapper) : Event()
        object NotificationPermission : Event()
        object ScreenshotDetectionPermissionDialog : Event()
        data class ShowEmployeeReferralCodeBindingPopup(val info: RefereeInsertWrapper) : Event()
        data class WidgetActionDialog(val widgetAction: WidgetAction) : Event()
        data class ShowMemberTierEvent(
            val memberTierEvent: MemberTierEvent,
            val backgroundImageUrl: String?,
            val iconImageUrl: String?,
        ) : Event()
    }

    /**
     * Enums sort by ordinal, so firstOrNull is the highest-ranked queued type. Because this is a
     * set, queuing a type twice keeps a single entry.
     */
    private val pending = sortedSetOf<MainPageActionType>()
    /**
     * The type whose popup is showing, or null when none is; while it is set, checkNextAction
     * returns at once.
     */
    private var current: MainPageActionType? = null

    /** Done checks. Those checked on every resume are cleared by [resetStatus]; the rest once. */
    private val checked = mutableSetOf<MainPageActionType>()
    /**
     * These six checks run again on each resume. BarcodeDialog, Announcement, ForceLogout,
     * EmployeeReferralCode and MemberTier stay checked once they are done.
     */
    private val resumeChecks = setOf(
        MainPageActionType.AppDisable, MainPageActionType.ForceLogin, MainPageActionType.Coupon,
        MainPageActionType.Ad, MainPageActionType.NotificationPermission, MainPageActionType.ScreenshotDetect,
    )

    /**
     * Popup content, stored by the setters below and read only when its type's turn comes. A null
     * value makes checkNextAction skip that type.
     */
    private var promotionCheckResult: PromotionCheckResult? = null
    private var popupAdWrapper: PopupAdWrapper? = null
    private var announcement: Event.ShowAnnouncement? = null
    /**
     * Unlike the other contents this is never null, so ForceLogout is never skipped for missing
     * content.
     */
    private var forceLogoutMessage: String = ""
    private var refereeInsertWrapper: RefereeInsertWrapper? = null
    private var widgetAction: WidgetAction? = null
    private var tierEvent: Event.ShowMemberTierEvent? = null

    /**
     * Each popup gets its own SingleLiveEvent, exposed to observers only as read-only LiveData.
     */
    private val _showAppDisablePopupEvent = SingleLiveEvent<Event.ShowAppDisablePopup>()
    val showAppDisablePopupEvent: LiveData<Event.ShowAppDisablePopup> = _showAppDisablePopupEvent
    private val _showForceLoginEvent = SingleLiveEvent<Event.ShowForceLogin>()
    val showForceLoginEvent: LiveData<Event.ShowForceLogin> = _showForceLoginEvent
    private val _promotionCheckResultEvent = SingleLiveEvent<PromotionCheckResult>()
    val promotionCheckResultEvent: LiveData<PromotionCheckResult> = _promotionCheckResultEvent
    private val _showAdEvent = SingleLiveEvent<Event.ShowAd>()
    val showAdEvent: LiveData<Event.ShowAd> = _showAdEvent
    private val _showAnnouncementEvent = SingleLiveEvent<Event.ShowAnnouncement>()
    val showAnnouncementEvent: LiveData<Event.ShowAnnouncement> = _showAnnouncementEvent
    private val _showForceLogoutEvent = SingleLiveEvent<Event.ShowForceLogout>()
    val showForceLogoutEvent: LiveData<Event.ShowForceLogout> = _showForceLogoutEvent
    private val _notificationPermissionEvent = SingleLiveEvent<Event.NotificationPermission>()
    val notificationPermissionEvent: LiveData<Event.NotificationPermission> = _notificationPermissionEvent
    private val _screenshotDetectionPermissionDialogEvent = SingleLiveEvent<Event.ScreenshotDetectionPermissionDialog>()
    val screenshotDetectionPermissionDialogEvent: LiveData<Event.ScreenshotDetectionPermissionDialog> =
        _screenshotDetectionPermissionDialogEvent
    private val _showEmployeeReferralCodeBindingPopupEvent = SingleLiveEvent<Event.ShowEmployeeReferralCodeBindingPopup>()
    val showEmployeeReferralCodeBindingPopupEvent: LiveData<Event.ShowEmployeeReferralCodeBindingPopup> =
        _showEmployeeReferralCodeBindingPopupEvent
    private val _widgetActionDialogEvent = SingleLiveEvent<Event.WidgetActionDialog>()
    val widgetActionDialogEvent: LiveData<Event.WidgetActionDialog> = _widgetActionDialogEvent
    private val _memberTierEvent = SingleLiveEvent<Event.ShowMemberTierEvent>()
    val memberTierEvent: LiveData<Event.ShowMemberTierEvent> = _memberTierEvent

    /**
     * Skips the type now showing so it is not queued and shown a second time. It never shows
     * anything itself, so callers follow it with checkNextAction.
     */
    fun addAction(type: MainPageActionType) {
        if (type != current) pending.add(type)
    }

    /**
     * Marking true twice keeps one entry. Marking false reopens the check, so this type and every
     * type ranked below it wait for it again.
     */
    private fun setChecked(type: MainPageActionType, isChecked: Boolean) {
        if (isChecked) checked.add(type) else checked.remove(type)
    }

    fun setShopStatusChecked(isChecked: Boolean) = setChecked(MainPageActionType.AppDisable, isChecked)
    fun setForceLoginChecked(isChecked: Boolean) = setChecked(MainPageActionType.ForceLogin, isChecked)
    /**
     * The widget action's check is filed under BarcodeDialog, the rank at which the widget action
     * dialog shows.
     */
    fun setWidgetActionChecked(isChecked: Boolean) = setChecked(MainPageActionType.BarcodeDialog, isChecked)
    fun setAdChecked(isChecked: Boolean) = setChecked(MainPageActionType.Ad, isChecked)
    /** The force-logout list comes in the same answer as the announcements, so both checks end together. */
    fun setAnnouncementChecked(isChecked: Boolean) {
        setChecked(MainPageActionType.Announcement, isChecked)
        setChecked(MainPageActionType.ForceLogout, isChecked)
    }
    fun setNotificationPermissionChecked(isChecked: Boolean) = setChecked(MainPageActionType.NotificationPermission, isChecked)
    fun setScreenshotDetectChecked(isChecked: Boolean) = setChecked(MainPageActionType.ScreenshotDetect, isChecked)
    fun setEmployeeReferralChecked(isChecked: Boolean) = setChecked(MainPageActionType.EmployeeReferralCode, isChecked)
    fun setMemberTierChecked(isChecked: Boolean) = setChecked(MainPageActionType.MemberTier, isChecked)

    /** Unchecking reopens the promotion check; after a cancelled force-login dialog that ends its turn. */
    fun setPromotionChecked(isChecked: Boolean) {
        // Clearing current frees the slot ForceLogin held; without this, checkNextAction would
        // stay blocked behind ForceLogin. It does not call checkNextAction itself.
        if (!isChecked && current == MainPageActionType.ForceLogin) current = null
        setChecked(MainPageActionType.Coupon, isChecked)
    }

    /**
     * These setters only store content; they neither queue nor show, so call them before addAction
     * and checkNextAction.
     */
    fun setPromotionCheckResult(result: PromotionCheckResult) { promotionCheckResult = result }
    fun setPopupAdWrapper(adWrapper: PopupAdWrapper) { popupAdWrapper = adWrapper }
    fun setRefereeInsertWrapper(wrapper: RefereeInsertWrapper) { refereeInsertWrapper = wrapper }
    fun setWidgetAction(action: WidgetAction) { widgetAction = action }

    /** Set by the announcement helper before it queues [MainPageActionType.Announcement]. */
    fun setAnnouncement(announcementType: Int, message: String) { announcement = Event.ShowAnnouncement(announcementType, message) }

    /** Set by the force-logout helper before it queues [MainPageActionType.ForceLogout]. */
    fun setForceLogoutMessage(message: String) { forceLogoutMessage = message }

    fun setMemberTierEvent(event: Event.ShowMemberTierEvent) { tierEvent = event }

    /** A new resume: the per-resume checks run again and nothing counts as showing. */
    fun resetStatus() {
        // Only the resume checks are removed and pending is kept, so queued actions survive and
        // wait for their checks again. Clearing current drops whatever was showing without going
        // through onActionFinished.
        checked.removeAll(resumeChecks)
        current = null
    }

    /**
     * The screen calls this when a popup closes. checkNextAction also calls it when an action had
     * no content, so the queue moves on to the next type.
     */
    fun onActionFinished() {
        current = null
        checkNextAction()
    }

    /** Shows the highest-ranked queued action when its turn has come. */
    fun checkNextAction() {
        if (current != null) return
        // With an empty queue there is nothing to show.
        val next = pending.firstOrNull() ?: return
        // Example: for next = Ad (ordinal 4), AppDisable, ForceLogin, BarcodeDialog, Coupon and Ad
        // must all be checked. If Coupon is not, Ad waits even though its own check is done.
        if (MainPageActionType.values().take(next.ordinal + 1).any { it !in checked }) return
        // The action leaves the queue only once its turn has come, so a waiting action keeps its
        // place.
        pending.remove(next)
        current = next
        // An action queued without its content (none set) is skipped.
        val shown = when (next) {
            MainPageActionType.AppDisable -> post(_showAppDisablePopupEvent, Event.ShowAppDisablePopup)
            MainPageActionType.ForceLogin -> post(_showForceLoginEvent, Event.ShowForceLogin)
            MainPageActionType.BarcodeDialog -> post(_widgetActionDialogEvent, widgetAction?.let { Event.WidgetActionDialog(it) })
            // The promotion result is posted as it is, without an Event wrapper.
            MainPageActionType.Coupon -> post(_promotionCheckResultEvent, promotionCheckResult)
            MainPageActionType.Ad -> post(_showAdEvent, popupAdWrapper?.let { Event.ShowAd(it) })
            MainPageActionType.Announcement -> post(_showAnnouncementEvent, announcement)
            MainPageActionType.ForceLogout -> post(_showForceLogoutEvent, Event.ShowForceLogout(forceLogoutMessage))
            MainPageActionType.NotificationPermission -> post(_notificationPermissionEvent, Event.NotificationPermission)
            MainPageActionType.ScreenshotDetect ->
                post(_screenshotDetectionPermissionDialogEvent, Event.ScreenshotDetectionPermissionDialog)
            MainPageActionType.EmployeeReferralCode ->
                post(_showEmployeeReferralCodeBindingPopupEvent, refereeInsertWrapper?.let { Event.ShowEmployeeReferralCodeBindingPopup(it) })
            MainPageActionType.MemberTier -> post(_memberTierEvent, tierEvent)
        }
        // A skipped action leads through onActionFinished to the next queued one. Each pass
        // removes one type, so the recursion depth is at most the eleven types.
        if (!shown) onActionFinished()
    }

    /**
     * For a null value this leaves the event untouched and returns false, which tells
     * checkNextAction to skip. Otherwise it sets the event's value and returns true.
     */
    private fun <T> post(event: SingleLiveEvent<T>, value: T?): Boolean {
        if (value == null) return false
        event.value = value
        return true
    }
}

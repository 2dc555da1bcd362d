/*
 * Lays out three reused check boxes in a vertical group. Init adds no children, so nothing shows
 * until setMode adds the rows. The isClose flag is kept so that optionsStatus knows whether push
 * was on screen. A hidden push box still holds its checked state, and OptionsStatus combines the
 * boxes into the opt-in answers.
 */
package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout

/** The notification opt-ins a new member picks (e-mail, SMS, push), one check box each. */
class OptionsCheckGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class Mode { Notify }

    private val email = CheckBox(context).apply { text = "E-mail" }
    private val sms = CheckBox(context).apply { text = "SMS" }
    private val push = CheckBox(context).apply { text = "Push" }
    private var isClose = false

    init {
        orientation = VERTICAL
    }

    /** Shows the notify options; [isClose] (the opt-in split) leaves push for the app's own prompt. */
    fun setMode(mode: Mode, isClose: Boolean) {
        this.isClose = isClose
        // Clearing first lets setMode run again without adding a box a second time. Adding a view
        // that already has a parent throws.
        removeAllViews()
        addView(email)
        addView(sms)
        if (!isClose) addView(push)
    }

    /**
     * This also checks or unchecks push when it is hidden; pushShown later makes isOptInNotify
     * ignore it.
     */
    fun setDefaultChecked(checked: Boolean) = listOf(email, sms, push).forEach { it.isChecked = checked }

    /** A divider line above the options. */
    fun setShowTopDivider(show: Boolean) {
        // Nothing is drawn unless a divider drawable has been set on this layout.
        showDividers = if (show) SHOW_DIVIDER_BEGINNING else SHOW_DIVIDER_NONE
    }

    val optionsStatus: OptionsStatus get() = OptionsStatus(email.isChecked, sms.isChecked, push.isChecked).apply { pushShown = !isClose }

    class OptionsStatus(private val emailChecked: Boolean, private val smsChecked: Boolean, private val pushChecked: Boolean) {
        fun isEmailNotifyChecked() = emailChecked
        fun isSmsNotifyChecked() = smsChecked
        fun isPushNotifyChecked() = pushChecked
        internal var pushShown = true
        /**
         * Example: email and SMS checked, push unchecked. This is false while push is shown, and
         * true when isClose hid it.
         */
        val isOptInNotify: Boolean get() = emailChecked && smsChecked && (pushChecked || !pushShown)
        val isOptInEmail: Boolean get() = emailChecked
        val isOptInSms: Boolean get() = smsChecked
        val isOptInPhone: Boolean get() = pushChecked
    }
}

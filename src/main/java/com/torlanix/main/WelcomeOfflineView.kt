/*
 * Inflates its own layout into itself and looks up the error-code text, the progress bar and the
 * reconnect button once. After that, the owner wires the click callbacks and switches between the
 * idle and reconnecting states. showReconnecting and dismiss set the same three properties to
 * opposite values, so each undoes the other.
 */
package com.torlanix.main

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.torlanix.R
import com.torlanix.core.model.exception.DisplayCodeException

/** The launch's offline screen: a reconnect button, the member barcode button and an error code if any. */
class WelcomeOfflineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val errorCodeText: TextView
    private val progress: ProgressBar
    private val reconnectButton: Button

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Because this view is passed as root, the layout's children attach directly to this
        // LinearLayout, so the lookups below find them.
        View.inflate(context, R.layout.welcome_offline_view, this)
        // requireViewById throws if an id is missing from the layout, so a mismatch fails at
        // construction rather than later.
        errorCodeText = ViewCompat.requireViewById(this, R.id.offline_error_code)
        progress = ViewCompat.requireViewById(this, R.id.offline_progress)
        reconnectButton = ViewCompat.requireViewById(this, R.id.offline_reconnect)
    }

    fun setOnClickReconnectListener(listener: () -> Unit) {
        // Replaces any earlier listener; only the last one set runs.
        reconnectButton.setOnClickListener { listener() }
    }

    fun setOnClickMemberBarCodeListener(listener: () -> Unit) {
        // The member barcode button is looked up on each call instead of being kept in a field.
        ViewCompat.requireViewById<Button>(this, R.id.offline_member_barcode).setOnClickListener { listener() }
    }

    fun showErrorCode(exception: DisplayCodeException) {
        // Formats the exception's code into the string resource. Nothing in this class hides the
        // text again once shown.
        errorCodeText.text = context.getString(R.string.offline_error_code, exception.code)
        errorCodeText.visibility = VISIBLE
    }

    /** A reconnect is running: the progress shows and the reconnect button waits. */
    fun showReconnecting() {
        progress.visibility = VISIBLE
        reconnectButton.isEnabled = false
        reconnectButton.setText(R.string.offline_reconnecting)
    }

    /** Ends the reconnecting state. */
    fun dismiss() {
        progress.visibility = GONE
        reconnectButton.isEnabled = true
        reconnectButton.setText(R.string.offline_reconnect)
    }
}

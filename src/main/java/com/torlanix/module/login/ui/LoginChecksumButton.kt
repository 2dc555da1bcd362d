package com.torlanix.module.login.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.torlanix.module.login.modes.view.LoginChecksumVerifyMode

/** The SMS-code step's confirm button; its look follows the login flow's mode. */
class LoginChecksumButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    fun setLoginChecksumMode(mode: LoginChecksumVerifyMode) = mode.apply(this)
}

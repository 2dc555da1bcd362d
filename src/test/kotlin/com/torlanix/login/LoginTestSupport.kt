package com.torlanix.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.server
import com.torlanix.stubs.server.loginRoutes
import org.robolectric.Robolectric

/** The login stand-in, and the shop's main config as the launch saves it (OTP login switched on in the stand-in's seed). */
fun startLoginServer() {
    server.loginRoutes()
    NyConfigV2.saveMainConfig(server.store.getAsJsonObject("shops").getAsJsonObject("1")
        .getAsJsonObject("config").getAsJsonObject("main").toString())
}

/** The login screen its Intent opens, with the phone entered: returns it at the password step. */
fun openPasswordStepFor(phone: String): LoginMainActivity {
    val intent = Intent(ApplicationProvider.getApplicationContext(), LoginMainActivity::class.java)
    val login = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
    login.findViewById<EditText>(R.id.login_main_phone).setText(phone)
    login.findViewById<View>(R.id.login_main_next).performClick()
    check(idleUntil { login.findViewById<View>(R.id.id_btn_input_passwd) != null })
    return login
}

/** Waits for the SMS-code step and the code the server sent ("<phone>|<type>"), and returns that code. */
fun LoginMainActivity.sentSmsCode(key: String): String {
    var code: String? = null
    check(idleUntil {
        code = server.store.getAsJsonObject("otps")?.get(key)?.asString
        findViewById<View>(R.id.id_et_checksum) != null && code != null
    })
    return code!!
}

fun LoginMainActivity.enterCode(code: String) {
    findViewById<CustomInputTextLayout>(R.id.id_et_checksum).text = code
    findViewById<View>(R.id.id_btn_next).performClick()
}

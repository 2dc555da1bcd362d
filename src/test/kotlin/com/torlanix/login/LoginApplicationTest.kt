/*
 * Checks the login module the app obtains at start: the provider's login application must be
 * LoginApplicationImp. After a logIn, logging out through the provider's login module must end the
 * session. Its login manager, asked to open the login page from a plain activity, must start
 * LoginMainActivity.
 */
package com.torlanix.login

import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.logIn
import com.torlanix.module.login.LoginApplicationImp
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start loads the login module through ServiceLoader; its manager logs out and opens the login page. */
@RunWith(RobolectricTestRunner::class)
class LoginApplicationTest {
    @Test
    fun loginModuleLoadedAtStartLogsOutAndOpensLogin() {
        server
        val login = ModuleProvider.getLoginApplication()
        assertTrue(login is LoginApplicationImp)
        logIn()
        assertTrue(LoginStatusHelper.isLoggedIn())
        ModuleProvider.getInstance().getLoginModule().logout()
        assertFalse(LoginStatusHelper.isLoggedIn())
        // A bare Activity is enough, since only the next intent it starts is checked.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The is-check above already failed the test if this were null.
        login!!.getLoginManager2().openLoginPage(activity)
        assertEquals("com.torlanix.module.login.LoginMainActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }
}

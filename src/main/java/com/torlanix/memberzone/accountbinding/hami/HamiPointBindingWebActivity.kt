/*
 * Hosts a web page in a Compose WebView, under a top bar whose title follows the page's title, and
 * finishes the activity when the page asks. When the WebView is created, it sets default cookies
 * and hooks the back handler into the system back dispatcher. It then registers
 * JavaScript-interface event receivers and a URL overrider, and loads the start URL. The page
 * drives three things through events: closing the screen, changing the header icon and back
 * behaviour, and reporting a successful binding. A successful binding finishes with RESULT_OK for
 * the caller.
 */
package com.torlanix.memberzone.accountbinding.hami

import android.app.Activity
import android.os.Bundle
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.google.gson.Gson
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.compose.NyStyleTopAppBar
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.core.receiver.JsiEvent
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod
import com.torlanix.core.web.jsievent.setapp.HeaderBackAction
import com.torlanix.core.web.jsievent.setapp.HeaderIcon
import com.torlanix.core.web.jsievent.setapp.SetHeaderBackActionEvent
import com.torlanix.core.web.jsievent.trigger.CloseWebViewEvent
import com.torlanix.core.web.jsievent.trigger.HamiPointBindingSuccessEvent
import com.torlanix.theme.setThemedContent
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.NyServiceControWebView
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.jsireceiver.track.PageViewedReceiver
import com.torlanix.web.nywebview.urloverrider.GeneralRoutingUrlOverrider

class HamiPointBindingWebActivity : NyBaseActionBarActivity() {

    private val webController = NyWebController()
    /**
     * Compose state read by the top bar, so a page event that changes it redraws the icon; Back is
     * the initial value and also the fallback when an event carries no icon.
     */
    private val headerIcon = mutableStateOf(HeaderIcon.Back)
    /**
     * Created at construction with the activity's dispatcher, but its callback is only added to
     * that dispatcher once the WebView exists.
     */
    private val webViewBackHandler = WebViewBackHandler(
        webController = webController,
        dispatcher = onBackPressedDispatcher,
    )

    private val webViewCookieProcessor: WebViewCookieProcessor by lazy {
        WebViewCookieProcessor()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setThemedContent(this) {
            Scaffold(topBar = {
                NyStyleTopAppBar(
                    title = webController.webViewTitle.observeAsState().value ?: "",
                    icon = headerIcon.value,
                    onBackListener = {
                        if (headerIcon.value != HeaderIcon.Nothing) {
                            onBackPressedDispatcher.onBackPressed()
                        }
                    },
                    onCloseListener = { finish() },
                )
            }) { contentPadding ->
                NyServiceControWebView(
                    webController = webController,
                    modifier = Modifier.padding(contentPadding),
                    onCreate = {
                        initWebViewController()
                    },
                )
            }
        }
    }

    private fun setDefaultCookies() {
        webViewCookieProcessor.setDefaultCookies()
    }

    /**
     * Runs from the WebView's onCreate hook. Cookies, receivers and the overrider are all set
     * before loadHamiPointBindingUrl, so the first page load already carries the cookies and its
     * events are handled.
     */
    private fun initWebViewController() {
        setDefaultCookies()
        // The dispatcher consults the most recently added enabled callback first, so this handler
        // sees back presses before the activity's default behaviour.
        onBackPressedDispatcher.addCallback(webViewBackHandler.backPressedCallback)
        webViewBackHandler.setGoBackAction(webController::goBack)

        webController.addJsiEventReceivers(
            listOf(
                PageViewedReceiver(),
            ),
        )

        // Event name and method come from the event class's JsiEvent annotation
        val closeWebViewJsiEvent = CloseWebViewEvent::class.java.annotations.firstOrNull { it is JsiEvent } as? JsiEvent
        webController.addJsiEventReceiver(
            object : JsiEventReceiver<CloseWebViewEvent> {
                // If the event class lacks the JsiEvent annotation, both eventName and method end
                // up null.
                override val eventName: String? = closeWebViewJsiEvent?.eventName
                override val method: JsiMethod? = closeWebViewJsiEvent?.method

                // Any exception from Gson, such as malformed JSON, is swallowed and yields null
                // rather than propagating into the web controller.
                override fun parse(json: String): CloseWebViewEvent? {
                    return try {
                        Gson().fromJson(json, CloseWebViewEvent::class.java)
                    } catch (e: Throwable) {
                        null
                    }
                }

                override fun onReceive(
                    scope: NyWebControllerScope,
                    data: CloseWebViewEvent?,
                    requestCode: String?,
                ): String? {
                    // Closes without reading the payload; the result stays at the activity
                    // default, which is RESULT_CANCELED unless set elsewhere.
                    finish()
                    return null
                }
            },
        )

        val setHeaderBackActionJsiEvent =
            SetHeaderBackActionEvent::class.java.annotations.firstOrNull { it is JsiEvent } as? JsiEvent
        webController.addJsiEventReceiver(
            object : JsiEventReceiver<SetHeaderBackActionEvent> {
                override val eventName: String? = setHeaderBackActionJsiEvent?.eventName
                override val method: JsiMethod? = setHeaderBackActionJsiEvent?.method

                override fun parse(json: String): SetHeaderBackActionEvent? {
                    return try {
                        Gson().fromJson(json, SetHeaderBackActionEvent::class.java)
                    } catch (e: Throwable) {
                        null
                    }
                }

                override fun onReceive(
                    scope: NyWebControllerScope,
                    data: SetHeaderBackActionEvent?,
                    requestCode: String?,
                ): String? {
                    // Missing fields fall back to defaults: an event with neither icon nor action
                    // gives the Back icon and the JsiBack action, and a null event resets both the
                    // same way.
                    headerIcon.value = data?.icon ?: HeaderIcon.Back
                    webViewBackHandler.setBackAction(data?.action ?: HeaderBackAction.JsiBack)
                    return null
                }
            },
        )

        val bindingSuccessJsiEvent =
            HamiPointBindingSuccessEvent::class.java.annotations.firstOrNull { it is JsiEvent } as? JsiEvent
        webController.addJsiEventReceiver(
            object : JsiEventReceiver<HamiPointBindingSuccessEvent> {
                override val eventName: String? = bindingSuccessJsiEvent?.eventName
                override val method: JsiMethod? = bindingSuccessJsiEvent?.method

                override fun parse(json: String): HamiPointBindingSuccessEvent? {
                    return try {
                        Gson().fromJson(json, HamiPointBindingSuccessEvent::class.java)
                    } catch (e: Throwable) {
                        null
                    }
                }

                override fun onReceive(
                    scope: NyWebControllerScope,
                    data: HamiPointBindingSuccessEvent?,
                    requestCode: String?,
                ): String? {
                    // The result is set before finish so that a caller that launched this screen
                    // for a result receives RESULT_OK; the close event and the close button skip
                    // this.
                    setResult(Activity.RESULT_OK)
                    finish()
                    return null
                }
            },
        )
        // Receives the activity so that routed URLs can act with this activity as context.
        webController.addUrlOverrider(GeneralRoutingUrlOverrider(this))
        // Called last so that all receivers and overriders are in place before the first request.
        loadHamiPointBindingUrl()
    }

    private fun loadHamiPointBindingUrl() {
        val hamiPointBindingWebUrl = getHamiPointBindingWebUrl()
        webController.loadUrl(hamiPointBindingWebUrl)
    }

    /**
     * The URL comes entirely from the service configuration; nothing is added to it here.
     */
    private fun getHamiPointBindingWebUrl(): String {
        return TorlaNixWSConfig.getHamiPointIndexUrl()
    }
}

/*
 * Connects to the Play Install Referrer service and, once setup reports OK, reads and URL-decodes
 * the referrer inside a main-dispatcher coroutine. The decoded text picks the source of a CPDL
 * string: the "(not set)" referrer tries the clipboard and then the deferrer API, organic Google
 * Play installs stop there, and any other referrer goes through parseCpdlParam. A string that is
 * found is handed to CpdlManager.processCpdl, whose callback records success or error. A
 * diagnostic text grows at each step and is saved to TorlaNixSharedPrefs at several points.
 * Nothing runs until startConnection is called, and the connection is ended in processReferrer's
 * finally block.
 */
package com.torlanix.cpdl

import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.torlanix.base.api.CpdlDeferrerApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import java.net.URLDecoder
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CpdlInstallReferrerReceiver(private val context: Context) :
    InstallReferrerStateListener {

    /**
     * Built once per receiver; it is opened by startConnection and ended only after
     * processReferrer has run.
     */
    private var referrerClient: InstallReferrerClient =
        InstallReferrerClient.newBuilder(context).build()

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope; the work below
     * therefore starts on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun startConnection() {
        referrerClient.startConnection(this)
    }

    /**
     * Only an OK response leads to processing; any other code is only logged, and endConnection is
     * not called on that path.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                processReferrer()
            }
            else -> {
                "Install Referrer 錯誤: $responseCode".let {
                    Log.e("CpdlInstallReferrer", it)
                }
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }

    private fun processReferrer() {
        // Strings are immutable, so every append reassigns this variable; callees receive the
        // current text as a copy.
        var referrerMessage = ""
        scope.launch {
            try {
                val response = referrerClient.installReferrer
                // Decoding turns, for example, "utm_source%3Dgoogle-play%26utm_medium%3Dorganic"
                // into "utm_source=google-play&utm_medium=organic", which the plain comparisons
                // below rely on.
                val referrerUrl = URLDecoder.decode(response.installReferrer, Charsets.UTF_8.name())

                val cpdlConsecutiveStringDecode = CpdlManager(this@CpdlInstallReferrerReceiver.context)

                referrerMessage += "$referrerUrl\n"

                // Case-insensitive match on an unset source and medium; only this branch falls
                // back to the clipboard and the API.
                if (referrerUrl.equals("utm_source=(not set)&utm_medium=(not set)", true)) {
                    referrerMessage += "使用企業帳號安裝\n"
                    val cpdlDecodeString = readCpdlDecodeString(cpdlConsecutiveStringDecode, referrerMessage)
                    referrerMessage += "cpdlDecodeString: $cpdlDecodeString\n"
                    // A null result skips processing, but the finally block still saves the text
                    // and ends the connection.
                    cpdlDecodeString?.let { decodeWithCallback(cpdlConsecutiveStringDecode, it, referrerMessage) }
                    return@launch
                }

                if (referrerUrl.equals("utm_source=google-play&utm_medium=organic", true)) {
                    referrerMessage += "直接使用 Google Play 安裝\n"
                    return@launch
                }

                referrerMessage += "referrerUrl: $referrerUrl\n"
                // A null result from parseCpdlParam ends the coroutine without calling
                // processCpdl.
                val decodeString = parseCpdlParam(referrerUrl)

                decodeString?.let { decodeWithCallback(cpdlConsecutiveStringDecode, it, referrerMessage) }
            } catch (e: Exception) {
                Log.e("CpdlInstallReferrer", "處理 Referrer URL 時發生錯誤: ${e.message}")
                referrerMessage += "處理 Referrer URL 時發生錯誤: ${e.message}"
            } finally {
                // Runs on every path, including both early returns and caught exceptions; the
                // saved text lacks the CPDL result lines, which only the callback's copy receives.
                TorlaNixSharedPrefs(context).saveReferrerMessage(referrerMessage)

                referrerClient.endConnection()
            }
        }
    }

    private fun decodeWithCallback(
        cpdlConsecutiveStringDecode: CpdlManager,
        cpdlDecodeString: String,
        referrerMessage: String
    ) {
        // The callback appends to this local copy and saves it, so which save lands last depends
        // on when processCpdl invokes the callback.
        var referrerMessage1 = referrerMessage
        cpdlConsecutiveStringDecode.processCpdl(cpdlDecodeString) { result ->
            when (result) {
                is CpdlResult.Success -> {
                    referrerMessage1 += "CPDL 處理成功:\n ${result.getData()}\n"
                }

                is CpdlResult.Error -> {
                    Log.e("CpdlInstallReferrer", "CPDL 處理失敗: ${result.getMessage()}")
                    referrerMessage1 += "CPDL 處理失敗: ${result.getMessage()}\n"
                }
            }
            TorlaNixSharedPrefs(context).saveReferrerMessage(referrerMessage1)
        }
    }

    private suspend fun readCpdlDecodeString(
        cpdlConsecutiveStringDecode: CpdlManager,
        referrerMessage: String
    ): String? {
        var referrerMessage1 = referrerMessage
        var cpdlDecodeString: String? = null

        try {
            // The safe cast yields null instead of throwing when the service is not a
            // ClipboardManager.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = clipboard?.primaryClip
            // Only the first clip item is read.
            if (clip != null && clip.itemCount > 0) {
                val item = clip.getItemAt(0)
                val text = item.text
                val clipboardContent = text?.toString()
                referrerMessage1 += "剪貼簿內容: $clipboardContent\n"
                // Null or empty clipboard text leaves the result null, so the API fallback runs.
                if (!clipboardContent.isNullOrEmpty()) {
                    cpdlDecodeString = clipboardContent
                    referrerMessage1 += "從剪貼簿取得 cpdlDecodeString: $clipboardContent\n"
                }
            } else {
                referrerMessage1 += "剪貼簿無內容或無法取得\n"
            }
        } catch (e: Exception) {
            "讀取剪貼簿時發生錯誤: ${e.message}".let {
                Log.e("CpdlInstallReferrer", it)
            }
            referrerMessage1 += "讀取剪貼簿時發生錯誤: ${e.message}\n"
        }

        // Fall back to the deferrer API when the clipboard gave nothing
        if (cpdlDecodeString.isNullOrEmpty()) {
            try {
                // For example, a RELEASE value of "14" gives "Android_14".
                val osVersion = "Android_${Build.VERSION.RELEASE}"
                val pixel = cpdlConsecutiveStringDecode.getPixel()
                val size = cpdlConsecutiveStringDecode.getSize()
                referrerMessage1 += "osVersion: $osVersion\n"
                referrerMessage1 += "pixel: $pixel\n"
                referrerMessage1 += "size: $size\n"

                // Environment is "qa" when isQaEnvironment is true, otherwise "prod"; a thrown
                // error leaves the result as it was and is only logged.
                val cpdlResults = CpdlDeferrerApiClient.getDeferrerResult(
                    NyConfigV2.getBrandId(),
                    NyConfigV2.getSubBrandId().toString(),
                    if (NyConfigV2.isQaEnvironment()) "qa" else "prod",
                    osVersion,
                    pixel,
                    size
                )
                cpdlDecodeString = cpdlResults.data

                if (!cpdlDecodeString.isNullOrEmpty()) {
                    referrerMessage1 += "從 API 取得 cpdlDecodeString: $cpdlDecodeString\n"
                }
            } catch (e: Exception) {
                Log.e("CpdlInstallReferrer", "從 API 取得時發生錯誤: ${e.message}")
                referrerMessage1 += "從 API 取得時發生錯誤: ${e.message}\n"
            }
        }
        // The clipboard and API lines exist only in this copy; the caller's own text does not gain
        // them, since only the string result is returned.
        TorlaNixSharedPrefs(context).saveReferrerMessage(referrerMessage1)

        // Null when neither source produced a value; an empty API value is returned as it is.
        return cpdlDecodeString
    }

    companion object
}

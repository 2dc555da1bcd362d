/*
 * Runs the welcome-page startup sequence in WelcomePageViewModel: one coroutine, fetchJob,
 * launches groups of repository and use-case tasks in a fixed order and awaits each group before
 * the next, except the ad-manager task, which is never awaited, and the three config groups
 * launched together. Most groups are hint-only: their failures are logged, and the first one is
 * queued in hints and later posted as a Hint. The app status check ends the run early, with no
 * event posted. A failure in the pre-init, welcome-page data or register group goes through the
 * break helpers, which cancel fetchJob and post a Break. A run that reaches the end posts an
 * ActivityFinishEvent carrying whether the design cloud pre-init reported data.
 */
package com.torlanix.welcomepage

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quasatra.app.morpheus.QuasaTraApp
import com.google.gson.JsonParser
import com.torlanix.AppStatusChecker
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.mvvm.SingleLiveEvent
import com.torlanix.base.utils.AsyncCollector
import com.torlanix.base.utils.currencyrate.UpdateCurrencyRateManager
import com.torlanix.base.utils.errorcode.runWithErrorCode
import com.torlanix.core.design.cloud.domain.preinit.DCPreInitUseCase
import com.torlanix.core.model.exception.DisplayCodeException
import com.torlanix.cpdl.CpdlDecoder
import com.torlanix.cpdl.isBlockedCpdlUrl
import com.torlanix.customui.CustomUIUseCase
import com.torlanix.data.model.productcard.TemplateField
import com.torlanix.data.model.productcard.TemplateResponse
import com.torlanix.welcomepage.data.ActivityFinishEvent
import com.torlanix.welcomepage.data.AppProfile
import com.torlanix.welcomepage.exception.WelcomePageErrorCodeFactory
import com.torlanix.welcomepage.exception.WelcomePageErrorEvent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Screens observe activityFinishLiveData and errorEventLiveData, while the deep link and page
 * texts are read from the public properties after the finish event, since launchLinkTask fills
 * them near the end of the run.
 */
class WelcomePageViewModel(
    private val repo: WelcomePageRepoV2,
    private val customUIUseCase: CustomUIUseCase,
    private val currencyRateManager: UpdateCurrencyRateManager
) : ViewModel() {

    private val errorCodeFactory = WelcomePageErrorCodeFactory()
    private val activityFinishEvent = SingleLiveEvent<ActivityFinishEvent>()
    /**
     * Hints gather between postFirstHint calls; only the first one is posted, and the rest are
     * dropped when the list is cleared.
     */
    private val hints = mutableListOf<WelcomePageErrorEvent.Hint>()
    /**
     * One event stream carries both Hint (the flow goes on) and Break (the flow was cancelled)
     * events.
     */
    private val errorEvent =
        SingleLiveEvent<WelcomePageErrorEvent>()

    /**
     * Kept so a second fetchData call can be ignored while a run is active, and so the break
     * helpers can cancel the run from inside it.
     */
    private var fetchJob: Job? = null

    // ===== CPDL 相關資料 =====

    /**
     * 處理後的深層連結 Uri
     */
    var deepLinkUri: Uri? = null
        private set

    var pageTitle: String? = null
        private set

    var pageSubtitle: String? = null
        private set

    var pageImageUrl: String? = null
        private set

    val activityFinishLiveData: LiveData<ActivityFinishEvent> = activityFinishEvent
    val errorEventLiveData: LiveData<WelcomePageErrorEvent> = errorEvent

    /**
     * The scope passed to every launch helper is the launched coroutine itself, so the tasks are
     * its children or use its context, and cancelling fetchJob stops any step that has not yet
     * finished.
     */
    fun fetchData(
        appStatusChecker: AppStatusChecker,
        censorHelper: CensorHelper,
        intent: Intent?,
        quasaTraApp: QuasaTraApp?
    ) {
        // Only an active job blocks a new run; after a run completes or is cancelled, calling
        // again starts the whole sequence from the beginning.
        if (fetchJob?.isActive == true) return

        fetchJob = viewModelScope.launch {
            val scope = this
            // This list is never awaited, so the ad-manager fetch runs alongside every later step,
            // and its failure never becomes a hint.
            launchGoogleAdManagerTask(scope)
            reportFailuresAsHint(launchAwsS3Tasks(scope))

            // A false check returns without posting any event, so the screen receives neither a
            // finish event nor a hint.
            if (!appStatusChecker.check(scope)) return@launch

            reportFailuresAsHint(launchCensorTasks(scope, censorHelper))

            // Only an exception breaks the flow here. A false result from hasPreInitData only
            // leaves the design cloud uninitialised (isAppReady false).
            val isAppReady = quasaTraApp != null &&
                awaitBreakOnFailure(launchDCPreInitInformationTask(scope, quasaTraApp, DCPreInitUseCase())).getOrDefault(false)

            reportFailuresAsHint(launchLanguageTask(scope))
            reportFailuresAsHint(launchJooiiCmsRecommendationSetting(scope))

            // updateAppSetting runs directly rather than as a collected task, so it uses the
            // language and earlier settings saved above.
            updateAppSetting()
            // Posts any hint gathered so far before the slower config steps run; the second call
            // below posts only hints that were added after this one.
            postFirstHint()

            reportFailuresAsHint(launchNewCouponCenterConfig(scope))
            reportFailuresAsHint(launchRemoteConfigTask(scope))
            reportFailuresAsHint(launchCustomUIConfig(scope))
            reportFailuresAsHint(launchCheckLoginTask(scope))
            awaitAllBreakOnFailure(launchWelcomePageDataTasks(scope))

            // All three groups start before any is awaited, so these tasks run at the same time,
            // unlike the other groups, which finish before the next one launches.
            val launchTasks = launchSearchConfigTask(scope) +
                launchCustomFieldTemplateTask(scope) +
                launchStoreStockConfig(scope)
            reportFailuresAsHint(launchTasks)

            awaitAllBreakOnFailure(launchRegisterTask(scope))

            reportFailuresAsHint(launchSyncMemberDisplaySettings(scope))
            if (intent != null) {
                reportFailuresAsHint(launchLinkTask(scope, intent))
            }
            reportFailuresAsHint(launchUpdateCurrencyRate(scope))
            reportFailuresAsHint(launchProductRecommendationConfig(scope))

            postFirstHint()
            // Reached only when no break cancelled the job; isAppReady is false when quasaTraApp
            // was null or pre-init failed or reported no data.
            activityFinishEvent.postValue(ActivityFinishEvent(isAppReady))
        }
    }

    /**
     * For example, results [success, failure(A), failure(B)] give [A, B]; an all-success list
     * gives an empty list.
     */
    private fun <T> collectFailures(results: Collection<Result<T>>): List<Throwable> =
        results.mapNotNull { it.exceptionOrNull() }

    // Failed tasks do not stop the flow; the first failure is kept as a hint for the user.
    private suspend fun reportFailuresAsHint(deferreds: Collection<Deferred<Result<Unit>>>) {
        // awaitAll waits for every deferred; each failure is logged, but only the first one in
        // list order becomes the hint for this group.
        val failures = collectFailures(deferreds.awaitAll())
        if (failures.isNotEmpty()) {
            failures.forEach { Log.e("WelcomePage", it.message, it) }
            hints.add(WelcomePageErrorEvent.Hint(failures.first()))
        }
    }

    private fun postFirstHint() {
        if (hints.isNotEmpty()) {
            errorEvent.postValue(hints.first())
            hints.clear()
        }
    }

    fun resetRepo() {
        repo.reset()
    }

    // A failure cancels the whole fetch and is reported as a breaking error.
    private suspend fun <T> awaitBreakOnFailure(deferred: Deferred<T>): Result<T> =
        try {
            Result.success(deferred.await())
        } catch (e: Throwable) {
            fetchJob?.cancel()
            errorEvent.postValue(WelcomePageErrorEvent.Break(e))
            Result.failure(e)
        }

    /**
     * awaitAll throws as soon as any deferred completes with an exception; unlike
     * awaitBreakOnFailure, nothing is returned, and cancelling fetchJob keeps the later steps from
     * running.
     */
    private suspend fun <T> awaitAllBreakOnFailure(deferred: Collection<Deferred<T>>) {
        try {
            deferred.awaitAll()
        } catch (e: Throwable) {
            fetchJob?.cancel()
            errorEvent.postValue(WelcomePageErrorEvent.Break(e))
        }
    }

    @Throws(DisplayCodeException::class)
    private suspend fun updateAppSetting() {
        // Order matters: the profile is persisted before its settings and then its locale settings
        // are applied, and a DisplayCodeException from any step propagates to the caller.
        val appProfile: AppProfile = repo.getCurrentAppProfile()
        repo.saveAppProfile(appProfile)
        repo.applyProfileSettings(appProfile)
        repo.applyLocaleSettings(appProfile.settings())
    }

    private fun appendTrackingParams(urlString: String, trackingJson: String): String {
        return try {
            val trackingObj = JsonParser.parseString(trackingJson).asJsonObject
            val builder = Uri.parse(urlString).buildUpon()

            for ((key, element) in trackingObj.entrySet()) {
                val valueStr = when {
                    // JSON null becomes an empty value, while arrays and objects go in as their
                    // JSON text.
                    element.isJsonNull -> ""
                    element.isJsonPrimitive -> {
                        val primitive = element.asJsonPrimitive
                        when {
                            primitive.isString -> primitive.asString
                            primitive.isBoolean -> primitive.asBoolean.toString()
                            primitive.isNumber -> primitive.asNumber.toString()
                            else -> primitive.toString()
                        }
                    }
                    else -> element.toString()
                }
                builder.appendQueryParameter(key, valueStr)
            }

            builder.build().toString()
        } catch (e: Exception) {
            Log.e("WelcomePage", "組合 URL 和追蹤信息時發生錯誤: ${e.message}", e)
            urlString
        }
    }

    /**
     * Accepts only URLs whose first path segment is "applink", as in
     * ".../applink/<encoded>?n1t=<encoded>". With n1t present, both parts are decoded and joined
     * by appendTrackingParams; without it, only the target is decoded. Any other shape, a decode
     * that is null or empty, or a URL that isBlockedCpdlUrl matches gives null.
     */
    private fun resolveCpdlUrl(rawUrl: String): String? {
        return try {
            val uri = Uri.parse(rawUrl)
            val segments = uri.pathSegments
            if (segments.size >= 2 && segments[0] == "applink") {
                val encodedTargetLink = segments[1]
                val n1t = uri.getQueryParameter("n1t")
                when {
                    encodedTargetLink.isNotEmpty() && !n1t.isNullOrEmpty() -> {
                        val decoder = CpdlDecoder()
                        val targetUrl = decoder.decode(encodedTargetLink)
                        val trackingJson = decoder.decode(n1t)
                        if (targetUrl.isNullOrEmpty() || trackingJson.isNullOrEmpty()) null
                        else appendTrackingParams(targetUrl, trackingJson)
                    }
                    encodedTargetLink.isNotEmpty() && n1t.isNullOrEmpty() ->
                        CpdlDecoder().decode(encodedTargetLink)
                    else -> null
                }?.takeIf { !isBlockedCpdlUrl(it) }
            } else null
        } catch (e: Exception) {
            Log.e("WelcomePageViewModel", "處理 CPDL URL 時發生錯誤: ${e.message}", e)
            null
        }
    }

    /**
     * Each fetched config is saved only when the fetch returns non-null; a null result saves
     * nothing and does not count as a failure.
     */
    private fun launchAwsS3Tasks(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchAwsConfig()?.also(repo::saveAwsConfig) }
                add { repo.fetchAwsS3Config()?.also(repo::saveAwsS3Config) }
            }
        }

    private fun launchCensorTasks(scope: CoroutineScope, censorHelper: CensorHelper): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { censorHelper.checkIsDemoBuild() }
            }
        }

    private fun launchDCPreInitInformationTask(
        scope: CoroutineScope,
        quasaTraApp: QuasaTraApp,
        dcPreInitUseCase: DCPreInitUseCase
    ): Deferred<Boolean> = scope.async {
        dcPreInitUseCase.getConfigAsJson()
        dcPreInitUseCase.hasPreInitData()
    }

    private fun launchGoogleAdManagerTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchGoogleAdManagerSetting() }
            }
        }

    private fun launchJooiiCmsRecommendationSetting(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchJooiiCmsRecommendationSetting() }
            }
        }

    private fun launchLanguageTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                // runWithErrorCode is given the language error code from errorCodeFactory, unlike
                // the tasks added with plain add.
                runWithErrorCode(errorCodeFactory.languageErrorCode()) {
                    repo.fetchLanguageSettings()
                }
            }
        }

    private fun launchLinkTask(scope: CoroutineScope, intent: Intent): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                // The page texts and the deep link are filled by two separate tasks in the same
                // group, so they run concurrently.
                add {
                    pageTitle = customUIUseCase.getPageTitle()
                    pageSubtitle = customUIUseCase.getPageSubtitle()
                    pageImageUrl = customUIUseCase.getPageImageUrl()
                }
                add {
                    // A missing intent URI is passed as "", which has no "applink" segment and
                    // resolves to null; intent.data is replaced only by a resolved CPDL URL, so
                    // deepLinkUri otherwise keeps the intent's own data, possibly null.
                    resolveCpdlUrl(intent.data?.toString() ?: "")?.let { cpdlUrl ->
                        intent.data = Uri.parse(cpdlUrl)
                    }
                    deepLinkUri = intent.data
                }
            }
        }

    private fun launchNewCouponCenterConfig(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchNewCouponCenterConfig() }
            }
        }

    private fun launchProductRecommendationConfig(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchProductRecommendationSetting() }
            }
        }

    private fun launchRegisterTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            // Register, like the welcome-page data group, passes a SupervisorJob plus true to
            // collectedAsync and is awaited with awaitAllBreakOnFailure, so its failure ends the
            // fetch instead of becoming a hint.
            scope.collectedAsync(Dispatchers.IO + SupervisorJob(), true) {
                runWithErrorCode(errorCodeFactory.registerErrorCode()) {
                    repo.register()
                }
            }
        }

    private fun launchRemoteConfigTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchAndSaveRemoteConfig() }
            }
        }

    private fun launchSearchConfigTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchSearchConfig() }
            }
        }

    private fun launchStoreStockConfig(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.fetchStoreStockConfig() }
            }
        }

    private fun launchSyncMemberDisplaySettings(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { repo.syncMemberDisplaySettings() }
            }
        }

    private fun launchUpdateCurrencyRate(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { currencyRateManager.update() }
            }
        }

    private fun launchWelcomePageDataTasks(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO + SupervisorJob(), true) {
                // The four steps run in order within one task, so an exception in one skips the
                // steps after it.
                add {
                    repo.fetchAndSaveMainConfig()
                    repo.fetchAndSaveLibrary()
                    repo.fetchAndSaveWelcomePageAlert()
                    repo.fetchAndSaveStyle()
                }
            }
        }

    private fun launchCustomUIConfig(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                add { customUIUseCase.update() }
            }
        }

    private fun launchCustomFieldTemplateTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                // The response is reduced by extractTemplate before the repository saves it.
                add { repo.fetchAndSaveCustomFieldTemplateV2 { response -> response.extractTemplate() } }
            }
        }

    private suspend fun launchCheckLoginTask(scope: CoroutineScope): List<Deferred<Result<Unit>>> =
        with(AsyncCollector) {
            scope.collectedAsync(Dispatchers.IO) {
                // runWithErrorCode is given the check-login error code from errorCodeFactory.
                runWithErrorCode(errorCodeFactory.checkLoginErrorCode()) {
                    repo.checkLogin()
                }
            }
        }

    // The same steps for FetchDataLaunchExTask, the alternative launch order.
    internal fun getRepo() = repo
    internal fun getActivityFinishEvent() = activityFinishEvent
    internal fun getErrorEvent() = errorEvent
    internal suspend fun delegateUpdateAppSetting() = updateAppSetting()
    internal suspend fun delegateReportFailuresAsHint(tasks: Collection<Deferred<Result<Unit>>>) = reportFailuresAsHint(tasks)
    /**
     * Despite its name, delegateDiffConfigs awaits with awaitAllBreakOnFailure, so a failure
     * cancels this ViewModel's fetchJob, not the caller's job, and posts a Break.
     */
    internal suspend fun delegateDiffConfigs(tasks: Collection<Deferred<Result<Unit>>>) = awaitAllBreakOnFailure(tasks)
    /**
     * Takes a single Deferred and returns its Result, as awaitBreakOnFailure does.
     */
    internal suspend fun <T> delegateAwaitAllBreak(task: Deferred<T>) = awaitBreakOnFailure(task)
    internal fun delegatePostFirstHint() = postFirstHint()
    internal fun delegateLaunchLanguageTask(scope: CoroutineScope) = launchLanguageTask(scope)
    internal fun delegateLaunchAwsS3Tasks(scope: CoroutineScope) = launchAwsS3Tasks(scope)
    internal fun delegateLaunchCensorTasks(scope: CoroutineScope, censorHelper: CensorHelper) = launchCensorTasks(scope, censorHelper)
    internal fun delegateLaunchWelcomePageData(scope: CoroutineScope) = launchWelcomePageDataTasks(scope)
    internal fun delegateLaunchRemoteConfigTask(scope: CoroutineScope) = launchRemoteConfigTask(scope)
    internal suspend fun delegateLaunchCheckLoginTask(scope: CoroutineScope) = launchCheckLoginTask(scope)
    internal fun delegateLaunchSyncMemberDisplaySettings(scope: CoroutineScope) = launchSyncMemberDisplaySettings(scope)
    internal fun delegateLaunchLinkTask(scope: CoroutineScope, intent: Intent) = launchLinkTask(scope, intent)
    internal fun delegateLaunchCustomUIConfig(scope: CoroutineScope) = launchCustomUIConfig(scope)
    internal fun delegateLaunchNewCouponCenterConfig(scope: CoroutineScope) = launchNewCouponCenterConfig(scope)
    internal fun delegateLaunchProductRecommendationConfig(scope: CoroutineScope) = launchProductRecommendationConfig(scope)
    internal fun delegateLaunchUpdateCurrencyRate(scope: CoroutineScope) = launchUpdateCurrencyRate(scope)
    internal fun delegateLaunchJooiiCmsRecommendationSetting(scope: CoroutineScope) = launchJooiiCmsRecommendationSetting(scope)
    internal fun delegateLaunchCustomFieldTemplateTask(scope: CoroutineScope) = launchCustomFieldTemplateTask(scope)
    internal fun delegateLaunchGoogleAdManagerTask(scope: CoroutineScope) = launchGoogleAdManagerTask(scope)
    internal fun delegateLaunchRegisterTask(scope: CoroutineScope) = launchRegisterTask(scope)
    internal fun delegateLaunchStoreStockConfig(scope: CoroutineScope) = launchStoreStockConfig(scope)
    internal fun delegateLaunchDCPreInitInformation(scope: CoroutineScope, app: QuasaTraApp, useCase: DCPreInitUseCase) =
        launchDCPreInitInformationTask(scope, app, useCase)
    /**
     * Wraps updateAppSetting as a collected IO task, so it can be awaited with the same helpers as
     * the other launches, unlike fetchData, which calls it directly.
     */
    internal fun delegateLaunchAppSettingTask(scope: CoroutineScope) =
        with(AsyncCollector) { scope.collectedAsync(Dispatchers.IO) { add { updateAppSetting() } } }

    // null when the request failed, an empty list when it succeeded without template fields
    private fun TemplateResponse.extractTemplate(): List<TemplateField>? {
        // For example, returnCode "Success" with no data gives an empty list, and returnCode
        // "Error" gives null; only the first template's fields are used.
        if (returnCode != "Success") return null
        return data?.templates?.firstOrNull()?.templateFields ?: emptyList()
    }
}

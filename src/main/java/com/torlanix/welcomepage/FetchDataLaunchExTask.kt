/*
 * Runs the welcome-page startup: it reads the app notification, stops with an offline message
 * unless its status is "online", then starts many loading jobs through the view model in the
 * caller's scope. Some job groups are only passed to delegateReportFailuresAsHint, the DC pre-init
 * jobs are awaited on their own, and the remaining groups are joined with awaitAll. On success an
 * ActivityFinishEvent carrying the pre-init result is posted. Any throwable lands in one catch,
 * which may show an API error, logs, and posts an error event unless it is a cancellation.
 */
package com.torlanix.welcomepage

import android.content.Intent
import android.util.Log
import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.AppStatusChecker
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.design.cloud.domain.preinit.DCPreInitUseCase
import com.torlanix.welcomepage.data.ActivityFinishEvent
import com.torlanix.welcomepage.exception.WelcomePageErrorEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll

/**
 * 取得 welcome page 所需的資料，完成後通知 activity 結束；失敗時發送錯誤事件
 */
internal class FetchDataLaunchExTask(
    private val showApiError: Boolean,
    private val viewModel: WelcomePageViewModel,
    private val censorHelper: CensorHelper,
    private val intent: Intent,
    private val quasaTraApp: QuasaTraApp,
    private val appStatusChecker: AppStatusChecker,
) {
    /**
     * The same scope is handed to every delegateLaunch call.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Fetched before any job is started, so a failure here reaches the catch with nothing
            // launched yet.
            val appNotification = viewModel.getRepo().getAppNotification()
            // 非上線狀態時顯示離線訊息並結束
            if (appNotification.Status != "online") {
                appStatusChecker.showOfflineMessage(appNotification.OfflineMessage)
                return
            }
            viewModel.delegateUpdateAppSetting()
            // The language jobs go only to delegateReportFailuresAsHint and are not in the
            // awaitAll list below.
            viewModel.delegateLaunchLanguageTask(scope).also {
                viewModel.delegateReportFailuresAsHint(it)
            }
            val awsS3Tasks = viewModel.delegateLaunchAwsS3Tasks(scope)
            val censorTasks = viewModel.delegateLaunchCensorTasks(scope, censorHelper)
            val welcomePageData = viewModel.delegateLaunchWelcomePageData(scope)
            val remoteConfigTask = viewModel.delegateLaunchRemoteConfigTask(scope)
            val checkLoginTask = viewModel.delegateLaunchCheckLoginTask(scope)
            val syncMemberDisplaySettings = viewModel.delegateLaunchSyncMemberDisplaySettings(scope)
            val link = viewModel.delegateLaunchLinkTask(scope, intent)
            val uiTask =
                viewModel.delegateLaunchCustomUIConfig(scope)
            val couponCenterTask = viewModel.delegateLaunchNewCouponCenterConfig(scope)
            val recommendationTask = viewModel.delegateLaunchProductRecommendationConfig(scope)
            val updateCurrencyRateTask = viewModel.delegateLaunchUpdateCurrencyRate(scope)
            val jooiiCmsRecommendationSetting = viewModel.delegateLaunchJooiiCmsRecommendationSetting(scope)
            val customFieldTemplateTask = viewModel.delegateLaunchCustomFieldTemplateTask(scope)
            val dcPreInit = viewModel.delegateLaunchDCPreInitInformation(
                scope,
                quasaTraApp,
                DCPreInitUseCase()
            )
            val appSetting = viewModel.delegateLaunchAppSettingTask(scope)
            val googleAdManager = viewModel.delegateLaunchGoogleAdManagerTask(scope)
            val token = viewModel.delegateLaunchRegisterTask(scope)
            val storeStockVisibilityConfig = viewModel.delegateLaunchStoreStockConfig(scope)
            // The diff receives the welcome-page data and member display setting groups combined
            // into one collection with +.
            viewModel.delegateDiffConfigs(welcomePageData + syncMemberDisplaySettings)
            // Pre-init is awaited apart from the other groups because its result is what the
            // finish event carries.
            val dcPrefetchResult = viewModel.delegateAwaitAllBreak(dcPreInit)
            viewModel.delegateReportFailuresAsHint(
                awsS3Tasks +
                    remoteConfigTask +
                    checkLoginTask +
                    couponCenterTask +
                    googleAdManager
            )
            (censorTasks +
                link +
                uiTask +
                recommendationTask +
                updateCurrencyRateTask +
                jooiiCmsRecommendationSetting +
                customFieldTemplateTask +
                appSetting +
                token +
                storeStockVisibilityConfig).awaitAll()
            // Reached only when awaitAll returns, meaning every listed job completed; awaitAll
            // throws as soon as one of them fails, and that exception goes to the catch.
            viewModel.delegatePostFirstHint()

            viewModel.getActivityFinishEvent().postValue(
                ActivityFinishEvent(
                    dcPrefetchResult.getOrDefault(false)
                )
            )
        } catch (throwable: Throwable) {
            // The API error UI is shown only when the caller asked for it; logging and the error
            // event below run either way.
            if (showApiError) {
                ApiErrorHandler.handle(throwable)
            }
            Log.e("WelcomePage", "fetchData Error: ${throwable.message}")

            // 取消時不發送錯誤事件
            if (throwable !is CancellationException) {
                Log.e("WelcomePage", "fetchData Error CancellationException: ${throwable.message}")
                // The Break event wraps the original throwable.
                viewModel.getErrorEvent().postValue(
                    WelcomePageErrorEvent.Break(throwable)
                )
            }
        }
    }
}

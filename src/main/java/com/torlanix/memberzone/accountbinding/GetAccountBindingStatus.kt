/*
 * Loads the account binding list, the payment binding list and whether a LINE official account
 * exists, then publishes them together as a Success UI state. It publishes ApiError instead when
 * the first list is empty or any call fails, and clears the loading flag on every path.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.memberzone.accountbinding.model.AccountBindingType
import com.torlanix.memberzone.accountbinding.model.LineOfficialAccountStatusWrapper
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal suspend fun AccountBindingViewModel.getAccountBindingStatus(handleApiError: Boolean) {
    coroutineScope {
        try {
            // Waits 100 ms before the first request.
            delay(100)
            // The three requests run one after another because each task is awaited before the
            // next is started.
            val getAccountBindingStatusListTask = async { repo.getAccountBindingStatusList() }
            val results = getAccountBindingStatusListTask.await()
            val getPaymentAccountBindingStatusList = async { repo.getPaymentAccountBindingStatusList() }
            val paymentResults = getPaymentAccountBindingStatusList.await()
            val getLineOfficialAccountListTask = async { repo.hasLineOfficialAccount() }
            val hasLineOfficialAccount = getLineOfficialAccountListTask.await()

            uiState.value = if (results.isNotEmpty()) {
                // LINE counts as enabled only when a Line entry exists and is enabled; a missing
                // entry gives false.
                val lineIsEnabled =
                    results.firstOrNull { it.type == AccountBindingType.Line }?.isEnabled ?: false

                AccountBindingViewModel.UiState.Success(
                    results,
                    paymentResults,
                    LineOfficialAccountStatusWrapper(
                        hasLineOfficialAccount = hasLineOfficialAccount,
                        isEnabled = lineIsEnabled
                    )
                )
            } else {
                AccountBindingViewModel.UiState.ApiError
            }
        } catch (error: Throwable) {
            if (handleApiError) ApiErrorHandler.handle(error)
            uiState.value = AccountBindingViewModel.UiState.ApiError
        } finally {
            loadingState.value = false
        }
    }
}

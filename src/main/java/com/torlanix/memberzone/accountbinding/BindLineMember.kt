/*
 * Binds a LINE member with the given code and publishes the repository's result as
 * ShowBindLineResult, clearing the loading flag on every path.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.data.model.memberzone.BindingLineMemberResult

internal suspend fun AccountBindingViewModel.bindLineMember(handleApiError: Boolean, code: String) {
    try {
        val wrapper = repo.bindLineMember(code)
        lineBindingState.value = AccountBindingViewModel.LineBindingState.ShowBindLineResult(wrapper)
    } catch (error: Throwable) {
        // Failures are reported only on request, but always end in an Unknown result.
        if (handleApiError) ApiErrorHandler.handle(error)
        lineBindingState.value = AccountBindingViewModel.LineBindingState.ShowBindLineResult(
            BindingLineMemberResult.Unknown
        )
    } finally {
        loadingState.value = false
    }
}

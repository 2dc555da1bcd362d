/*
 * Fetches the LINE channel ID and, when it is non-empty, emits GoToLineBinding with it.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler

internal suspend fun AccountBindingViewModel.getLineChannelId(handleApiError: Boolean) {
    try {
        val channelId = repo.getLineChannelId()
        if (channelId.isNotEmpty()) {
            lineBindingState.value = AccountBindingViewModel.LineBindingState.GoToLineBinding(channelId)
        }
    } catch (error: Throwable) {
        // On failure no binding state is emitted; only the loading flag is cleared.
        if (handleApiError) ApiErrorHandler.handle(error)
    } finally {
        loadingState.value = false
    }
}

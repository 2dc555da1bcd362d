/*
 * Unbinds Hami Point and publishes the success flag, return code and message as an
 * UnBindHamiPointResult, clearing the loading flag afterwards.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler

internal suspend fun AccountBindingViewModel.unbindHamiPoint(handleApiError: Boolean) {
    try {
        val (isSuccess, returnCode, returnMsg) = repo.unbindHamiPoint()
        unBindHamiPointState.value = AccountBindingViewModel.UnBindHamiPointState.UnBindHamiPointResult(
            isSuccess,
            returnCode,
            returnMsg
        )
    } catch (error: Throwable) {
        // A failure emits no unbind result, so observers see only loading end.
        if (handleApiError) ApiErrorHandler.handle(error)
    } finally {
        loadingState.value = false
    }
}

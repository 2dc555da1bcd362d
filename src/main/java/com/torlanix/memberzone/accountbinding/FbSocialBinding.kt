/*
 * Binds a Facebook account with the given access token and publishes the result mapped from the
 * return code, or Unknown on failure, always clearing the loading flag.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.data.model.memberzone.FbSocialBindingResult

internal suspend fun AccountBindingViewModel.fbSocialBinding(handleApiError: Boolean, accessToken: String) {
    try {
        val response = repo.bindFbSocial(accessToken)
        // A null server message is passed on as an empty string.
        fbBindingState.value = AccountBindingViewModel.FbBindingState.ShowBindFbResult(
            FbSocialBindingResult.from(response.returnCode),
            response.message ?: ""
        )
    } catch (error: Throwable) {
        if (handleApiError) ApiErrorHandler.handle(error)
        fbBindingState.value = AccountBindingViewModel.FbBindingState.ShowBindFbResult(
            FbSocialBindingResult.Unknown,
            ""
        )
    } finally {
        loadingState.value = false
    }
}

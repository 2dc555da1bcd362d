/*
 * Checks whether Hami binding is valid, then fetches the Hami policy, and publishes one
 * ShowBindingValidResult: a valid result carries the policy, an invalid one carries the
 * validation's error code and message.
 */
package com.torlanix.memberzone.accountbinding

import com.torlanix.base.retrofit.ApiErrorHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun AccountBindingViewModel.checkBindingHamiValid(handleApiError: Boolean) {
    coroutineScope {
        try {
            val checkHamiValidTask = async { repo.checkBindingValid() }
            val hamiValidation = checkHamiValidTask.await()

            // The policy is requested only after the validity check returns, because each async
            // task is awaited before the next starts; a failure in either call skips to the catch
            // block.
            val hamiPolicyTask = async { repo.checkHamiPolicy() }
            val hamiPolicy = hamiPolicyTask.await()

            bindingValidState.value = if (hamiValidation.isValid) {
                AccountBindingViewModel.BindingValidCheckState.ShowBindingValidResult(
                    isValid = true,
                    hamiPolicyData = hamiPolicy
                )
            } else {
                AccountBindingViewModel.BindingValidCheckState.ShowBindingValidResult(
                    isValid = false,
                    hamiErrorCode = hamiValidation.errorCode,
                    hamiErrorMessage = hamiValidation.errorMessage
                )
            }
        } catch (error: Throwable) {
            if (handleApiError) ApiErrorHandler.handle(error)
            // Any failure yields isValid = false with no error code, message or policy.
            bindingValidState.value = AccountBindingViewModel.BindingValidCheckState.ShowBindingValidResult(
                isValid = false
            )
        } finally {
            loadingState.value = false
        }
    }
}

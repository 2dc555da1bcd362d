package com.torlanix.welcomepage.exception

/** The codes the user sees when a launch step fails. */
class WelcomePageErrorCodeFactory {
    fun languageErrorCode() = "W001"
    fun registerErrorCode() = "W002"
    fun checkLoginErrorCode() = "W003"
}

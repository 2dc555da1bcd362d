package com.torlanix.welcomepage.exception

/** A launch error: a Hint is only shown, a Break stops the launch and shows the offline view. */
sealed class WelcomePageErrorEvent(val throwable: Throwable) {
    class Hint(throwable: Throwable) : WelcomePageErrorEvent(throwable)
    class Break(throwable: Throwable) : WelcomePageErrorEvent(throwable)
}

package com.torlanix.module.shoppingcart.ui.checksalepage.data

/** What a button of the next-step alert does: close the alert, go on to checkout, or open a page. */
enum class ButtonActionType { Close, Continue, Redirect }

/** The alert shown before the next step, with its two buttons. */
class NextStepAlertWrapper(private val message: String, private val positiveAction: ButtonAction, private val negativeAction: ButtonAction) {
    /** A button: its text, what it does, and the page it opens for [ButtonActionType.Redirect]. */
    class ButtonAction(private val text: String, private val type: ButtonActionType, private val path: String? = null) {
        fun getText(): String = text
        fun getType(): ButtonActionType = type
        fun getPath(): String? = path
    }

    fun getMessage(): String = message
    fun getPositiveAction(): ButtonAction = positiveAction
    fun getNegativeAction(): ButtonAction = negativeAction
}

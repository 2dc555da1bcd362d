/*
 * Adds four items to a web page's options menu, each of which passes its tap to a listener. The
 * question item's listener is set later, so tapping it does nothing until
 * setQuestionClickedListener runs.
 */
package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.menu.questionview.QuestionClickedListener

/**
 * The options menu of a web page: reload, share, close and ask a question. Only reload shows
 * until [setMenuVisibility] says otherwise.
 */
class WebViewMenuHelper(
    activity: Activity,
    private val menu: Menu,
    private val listener: WebViewMenuClickedListener,
) : IMenuHelper {
    private var questionClickedListener: QuestionClickedListener? = null
    /**
     * Property initializers run top to bottom, so the items are added as reload, share, close,
     * question, and all of them exist before the init block hides them.
     */
    private val reload = add(R.id.menu_web_reload, activity.getString(R.string.menu_web_reload)) { listener.onRefreshIconClicked() }
    private val share = add(R.id.menu_web_share, activity.getString(R.string.menu_web_share)) { listener.onShareIconClicked() }
    private val close = add(R.id.menu_web_close, activity.getString(R.string.menu_web_close)) { listener.onCloseClicked() }
    private val question = add(R.id.menu_web_question, activity.getString(R.string.menu_web_question)) {
        questionClickedListener?.onQuestionClicked()
    }

    init {
        setMenuVisibility(isReloadShow = true, isShareShow = false, isCloseShow = false, isQuestionShow = false)
    }

    private fun add(id: Int, title: String, onClick: () -> Unit): MenuItem =
        menu.add(Menu.NONE, id, Menu.NONE, title).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            // Returning true consumes the tap, so the activity's onOptionsItemSelected does not
            // handle it as well.
            setOnMenuItemClickListener { onClick(); true }
        }

    fun setMenuVisibility(isReloadShow: Boolean, isShareShow: Boolean, isCloseShow: Boolean, isQuestionShow: Boolean) {
        reload.isVisible = isReloadShow
        share.isVisible = isShareShow
        close.isVisible = isCloseShow
        question.isVisible = isQuestionShow
    }

    fun setQuestionClickedListener(listener: QuestionClickedListener) {
        questionClickedListener = listener
    }

    /**
     * Visibility changes only through setMenuVisibility, so a refresh leaves the items as they
     * are.
     */
    override fun refreshMenu() {
    }
}

package com.torlanix.base.menu.questionview

/** A tap on the menu's "ask a question" item. */
fun interface QuestionClickedListener {
    fun onQuestionClicked()
}

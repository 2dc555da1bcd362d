/*
 * A FrameLayout that holds one EditText across its full width and forwards most calls to it, so
 * callers set input type, focus, keyboard and listeners through this wrapper. Password mode only
 * changes the input type, while showPasswordToggle lays a check box over the end of the field that
 * switches how the characters are drawn. clear empties the text and then runs the listener kept by
 * setOnClearListener. onResume and onPause move focus into and out of the field, and
 * playErrorAnimation shakes the whole layout sideways.
 */
package com.torlanix.base.views.custom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/** A text field of the login screens: password mode, a clear action and a shake on wrong input. */
class CustomInputTextLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Added as the first child, so views added later, such as the password toggle, are drawn on
     * top of it.
     */
    val editText = EditText(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    /**
     * Does nothing by default, so clear works before any listener is set; setOnClearListener
     * replaces it rather than adding to it.
     */
    private var onClear: () -> Unit = {}

    var text: String?
        get() = editText.text?.toString()
        set(value) = editText.setText(value)

    fun enablePasswordMode() {
        // Replaces the whole input type, so a later setNumberInputType undoes password mode.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /** Adds a check box at the end that shows the password while checked. */
    fun showPasswordToggle() = addView(
        android.widget.CheckBox(context).apply {
            // A null transformation shows the characters as typed; unchecking puts the password
            // dots back.
            setOnCheckedChangeListener { _, shown -> editText.transformationMethod = if (shown) null else android.text.method.PasswordTransformationMethod.getInstance() }
        },
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END or android.view.Gravity.CENTER_VERTICAL),
    )

    fun enableSingleLine() {
        editText.isSingleLine = true
    }

    fun setOnClearListener(listener: () -> Unit) {
        onClear = listener
    }

    fun clear() {
        // The text is emptied first, so the clear listener sees an empty field; attached
        // TextWatchers fire here as well.
        editText.setText("")
        onClear()
    }

    fun addTextChangedListener(watcher: TextWatcher) = editText.addTextChangedListener(watcher)

    /** [action] runs on the keyboard's action key (done). */
    fun setOnActionListener(action: () -> Unit) = editText.setOnEditorActionListener { _, _, _ -> action(); false }

    fun onPause() = editText.clearFocus()

    fun setNumberInputType() {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }

    fun showKeyboard() {
        // Focus comes first so the input method targets this field when it opens.
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .showSoftInput(editText, 0)
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** The same shake as [playErrorAnimation]. */
    fun shake(listener: Animator.AnimatorListener) = playErrorAnimation(listener)

    fun onResume() {
        editText.requestFocus()
    }

    /** Shakes the field, then calls [listener] when the shake ends. */
    fun playErrorAnimation(listener: Animator.AnimatorListener) {
        // Offsets in pixels: right 20, left 20, right 10, left 10, then back to 0. Six values make
        // five steps over 300 ms, so each step takes 60 ms.
        ObjectAnimator.ofFloat(this, "translationX", 0f, 20f, -20f, 10f, -10f, 0f).apply {
            duration = 300
            // Added before start, so the listener also hears the start, not only the end.
            addListener(listener)
            start()
        }
    }
}

package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.torlanix.R
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel

/**
 * The floating buttons over a page: a go-top button, shown once the page is scrolled down
 * (ScrollDetector), that scrolls the page back to its top. A long press on it opens the hidden
 * debug entry when one is set.
 */
class FloatingToolbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val goTopButton = TextView(context).apply {
        setText(R.string.floating_toolbox_go_top)
        gravity = Gravity.CENTER
        background = ContextCompat.getDrawable(context, R.drawable.bg_floating_toolbox_go_top)
        visibility = View.GONE
    }
    private var onScrollToTopListener: OnScrollToTopListener? = null
    private var viewModel: FloatingToolboxViewModel? = null

    init {
        val size = resources.getDimensionPixelSize(R.dimen.floating_toolbox_button_size)
        addView(goTopButton, LayoutParams(size, size))
        goTopButton.setOnClickListener { onScrollToTopListener?.onScrollToTop() }
    }

    fun setOnScrollToTopListener(listener: OnScrollToTopListener) {
        onScrollToTopListener = listener
    }

    /** The query (e.g. salepageName=Tee&salepageId=1) the toolbox's links carry for the page shown. */
    var queryString: String = ""
        private set

    fun setQueryString(query: String) {
        queryString = query
    }

    fun setHiddenLongClickListener(listener: () -> Unit) {
        goTopButton.setOnLongClickListener {
            listener()
            true
        }
    }

    /** The go-top button follows the view model's state for as long as the owner lives. */
    fun bind(viewModel: FloatingToolboxViewModel, owner: LifecycleOwner) = bindViewModel(viewModel, owner)

    fun bindViewModel(viewModel: FloatingToolboxViewModel, owner: LifecycleOwner) {
        this.viewModel = viewModel
        viewModel.isGoTopVisible.observe(owner) { visible ->
            goTopButton.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /** Called by ScrollDetector; goes through the view model when one is bound. */
    fun setGoTopVisible(visible: Boolean) {
        val model = viewModel
        if (model != null) model.setGoTopVisible(visible) else goTopButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/*
 * Shows a row of sub-category names above a sale page list and keeps it in step with a LiveData
 * list. On each emission, SubCategoryViewController rebuilds the strip's TextViews, hides the
 * container when the list is empty, and reports whether anything is shown. Taps go through the
 * stored listener, which is looked up at tap time, so a listener set after bind still receives
 * them.
 */
package com.torlanix.category.sub

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.torlanix.base.views.custom.ScrimView

/** A sub-category shown above a sale page list. */
class SubCategoryWrapper(val id: Int, val name: String)

/** The sub-category strip on one line. */
open class SubCategoryCollapseView(context: Context) : LinearLayout(context) {
    /**
     * setItems reads this: 1 lays the names out in a horizontal row, and any other value stacks
     * them vertically.
     */
    open val lines = 1

    /** Shows [items] as tappable names. */
    fun setItems(items: List<SubCategoryWrapper>, onClick: (Int) -> Unit) {
        // Each call replaces the names. Without this, every emission would append another copy.
        removeAllViews()
        orientation = if (lines == 1) HORIZONTAL else VERTICAL
        items.forEach { item ->
            addView(TextView(context).apply {
                text = item.name
                // These values are raw pixels, not dp.
                setPadding(16, 8, 16, 8)
                setOnClickListener { onClick(item.id) }
            })
        }
    }
}

/** The sub-category strip on two lines. */
class SubCategoryCollapseViewTwoLine(context: Context) : SubCategoryCollapseView(context) {
    override val lines = 2
}

/** Puts [collapseView] in [container] and fills it with the sub-categories as they come. */
class SubCategoryViewController(
    private val container: LinearLayout,
    private val scrimView: ScrimView,
    private val collapseView: SubCategoryCollapseView,
    elevation: Float,
    @Suppress("UNUSED_PARAMETER") expanded: Boolean,
) {
    /**
     * Both listeners stay null until set, and events that come before that are dropped.
     */
    private var onExpandChanged: ((Boolean) -> Unit)? = null
    private var onSubCategoryClick: ((Int) -> Unit)? = null

    /**
     * Afterwards collapseView is the container's only child. Nothing here shows the scrim again.
     */
    init {
        collapseView.elevation = elevation
        container.removeAllViews()
        container.addView(collapseView)
        scrimView.visibility = View.GONE
    }

    /**
     * A null emission counts as empty: the strip has no children, the container is GONE, and the
     * listener gets false.
     */
    fun bind(items: LiveData<List<SubCategoryWrapper>>, owner: LifecycleOwner) {
        items.observe(owner) { list ->
            collapseView.setItems(list.orEmpty()) { id -> onSubCategoryClick?.invoke(id) }
            container.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Fires on every emission, even when the answer has not changed.
            onExpandChanged?.invoke(!list.isNullOrEmpty())
        }
    }

    fun setOnExpandChangedListener(listener: (Boolean) -> Unit) {
        onExpandChanged = listener
    }

    fun setOnSubCategoryClickListener(listener: (Int) -> Unit) {
        onSubCategoryClick = listener
    }
}

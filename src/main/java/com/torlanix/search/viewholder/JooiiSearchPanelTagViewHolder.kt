/*
 * Hosts a Compose list of search-panel tags inside a RecyclerView row and forwards tag taps,
 * together with the wrapper's keyword, to the listener.
 */
package com.torlanix.search.viewholder

import android.view.View
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.torlanix.R
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.JooiiSearchPanelTagWrapper
import com.torlanix.theme.setThemedContent

class JooiiSearchPanelTagViewHolder(
    view: View,
    private val listener: SearchPageAdapter.SearchPageViewHolderClickListener?
) : SearchPageViewHolder<JooiiSearchPanelTagWrapper>(view) {

    override fun bindData(data: JooiiSearchPanelTagWrapper, position: Int) {
        val composeView = itemView.findViewById<ComposeView>(R.id.compose_container)
        // The dispose-on-lifecycle-destroyed strategy is applied only when a lifecycle owner is
        // already attached. Otherwise the ComposeView keeps its current strategy.
        if (itemView.findViewTreeLifecycleOwner() != null) {
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }
        // Each bind replaces the composition content. The click lambda is remembered with the
        // holder and wrapper as keys, so it is rebuilt only when a different wrapper is bound.
        composeView.setThemedContent {
            JooiiSearchPanelTagList(
                tags = data.data,
                onTagClick = remember(this, data) {
                    { tag ->
                        listener?.onTagClick(data.getKeyword(), tag)
                    }
                }
            )
        }
    }
}

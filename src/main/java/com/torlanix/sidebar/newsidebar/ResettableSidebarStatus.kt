package com.torlanix.sidebar.newsidebar

/**
 * The sidebar's status, kept for the whole app; the sidebar listens to be told when it is reset.
 * The main screen drops that listener when it goes away, so the status holds no dead screen.
 */
class ResettableSidebarStatus private constructor() {
    private var listener: (() -> Unit)? = null

    fun removeListener() {
        listener = null
    }

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance(): ResettableSidebarStatus = instance
    }
}

package com.torlanix.module.infomodule.ui.detail

/** A row that plays a video: paused and resumed with the page. */
interface IVideoViewHolder {
    fun onResume()

    fun onPause()
}

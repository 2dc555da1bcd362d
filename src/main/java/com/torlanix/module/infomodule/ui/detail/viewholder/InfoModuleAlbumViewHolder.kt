package com.torlanix.module.infomodule.ui.detail.viewholder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper

/** The album row: which picture of how many is shown (pictures are placeholders); a tap opens the album. */
class InfoModuleAlbumViewHolder(private val view: TextView) : RecyclerView.ViewHolder(view) {
    private var album: InfoAlbumDetailDataWrapper? = null
    private var resumed = true

    fun bind(album: InfoAlbumDetailDataWrapper) {
        this.album = album
        show()
    }

    /** Shows picture [page] (as returned by the album page). */
    fun setCurrentPage(page: Int) {
        album?.currentPage = page
        show()
    }

    fun onResume() {
        resumed = true
    }

    fun onPause() {
        resumed = false
    }

    private fun show() {
        val album = album ?: return
        view.text = view.context.getString(R.string.infomodule_album_page, album.currentPage + 1, album.imageUrls.size)
    }
}

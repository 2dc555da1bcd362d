/*
 * Steps through an album's picture URLs, shown as text, one page at a time. Every show call
 * updates the label and the activity result together. Whatever page is current when the activity
 * finishes therefore goes back to the caller.
 */
package com.torlanix.module.infomodule.ui.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.module.infomodule.R

/**
 * The album's pictures one at a time (as placeholders): a tap on the picture shows the next one;
 * leaving hands back the page last shown as "resultExtraPageIndex".
 */
class InfoModuleAlbumActivity : AppCompatActivity() {
    private lateinit var urls: List<String>
    private var page = 0
    private lateinit var picture: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing URL extra becomes an empty list, so urls.size can be 0.
        urls = intent.getStringArrayListExtra(EXTRA_URLS).orEmpty()
        page = intent.getIntExtra(EXTRA_PAGE, 0)
        title = intent.getStringExtra(EXTRA_TITLE)
        picture = TextView(this).apply {
            setPadding(48, 48, 48, 48)
            // The index wraps after the last page: with 3 URLs, page 2 goes to 3 % 3 = 0. With no
            // URLs the divisor is forced to 1, so taps stay on 0.
            setOnClickListener { show((page + 1) % urls.size.coerceAtLeast(1)) }
        }
        setContentView(LinearLayout(this).apply { addView(picture) })
        // The result is set on this first show too, so leaving without a tap still returns the
        // starting page.
        show(page)
    }

    private fun show(index: Int) {
        page = index
        // getOrNull keeps an out-of-range starting page from throwing; only the counter is shown
        // then.
        picture.text = getString(R.string.infomodule_album_page, page + 1, urls.size) + "\n" + urls.getOrNull(page).orEmpty()
        setResult(Activity.RESULT_OK, Intent().putExtra("resultExtraPageIndex", page))
    }

    companion object {
        const val EXTRA_URLS = "com.torlanix.infomodule.album.urls"
        const val EXTRA_PAGE = "com.torlanix.infomodule.album.page"
        const val EXTRA_TITLE = "com.torlanix.infomodule.album.title"
    }
}

package com.torlanix.module.infomodule.ui.detail

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

/**
 * Hosts an article, album or video page (the article/album/video URLs route here): the extras
 * "infomoduleType" (Article, Album or Video) and "infomoduleDetailId".
 */
class InfoModuleDetailActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment = InfoModuleDetailFragmentV2.newInstance(
        intent.getStringExtra("infomoduleType"),
        intent.getIntExtra("infomoduleDetailId", 0),
        null,
    )
}

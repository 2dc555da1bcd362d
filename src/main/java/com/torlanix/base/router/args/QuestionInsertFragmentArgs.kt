package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** The question form: [url] (null: the shop's form) opened on [tab] (null: "0"). */
data class QuestionInsertFragmentArgs(val url: String? = null, val tab: String? = null) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("url", url)
        putString("tab", tab)
    }

    companion object {
        @JvmStatic
        fun fromBundle(args: Bundle): QuestionInsertFragmentArgs =
            QuestionInsertFragmentArgs(args.getString("url"), args.getString("tab"))
    }
}

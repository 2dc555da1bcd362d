/*
 * Routes a tapped applicable activity to its promotion page.
 */
package com.torlanix.product.activities

import android.content.Context
import androidx.core.os.bundleOf
import com.torlanix.R
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel

/** Opens the promotion page of an applicable activity the member tapped. */
class ApplicableActivityOnClickHelper {
    fun onActivityClick(model: ProductApplicableActivityDetailModel, context: Context) {
        // An id of zero or less, where zero is the model's default, has no page, so the tap is
        // ignored.
        if (model.promotionId <= 0) return
        // The promotion id goes to the route under the extra key below.
        NyRouter.build(R.string.routingPromoteActivity)
            .apply { args.putAll(bundleOf("com.torlanix.extra.promotionId" to model.promotionId)) }
            .navigate(context)
    }
}

package com.torlanix.ui.home

import android.app.Activity
import com.torlanix.data.model.brand.CustomizeBrandData
import com.torlanix.data.model.brand.OuterPoint

/** The O2O brand header of the shop home: shows the brand's links and the member's outer points. */
interface IO2oShopBrandView {
    /** outerPoint is null when the brand has no point service or its request failed. */
    fun bindBrandData(activity: Activity?, customizeBrandData: CustomizeBrandData?, outerPoint: OuterPoint?)

    fun onResume()

    fun show()
}

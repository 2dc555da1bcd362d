package com.torlanix.ads.google.productcard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** The card of a product-card ad: the title and price of the ad's sale page. */
class NyGoogleAdProductCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val price = TextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(price)
    }

    /** Shows the sale page that the owner's ad card view model loaded, once it is the one asked for. */
    fun bindSalePage(viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, salePageId: Int) {
        ViewModelProvider(viewModelStoreOwner, NyGoogleAdProductCardViewModelFactory(context))
            .get(NyGoogleAdProductCardViewModel::class.java)
            .getProductCardEntity().observe(lifecycleOwner) { entity ->
                if (entity?.salePageId == salePageId) {
                    title.text = entity.title
                    price.text = entity.price.stripTrailingZeros().toPlainString()
                }
            }
    }

    fun resetView() {
        title.text = null
        price.text = null
    }
}

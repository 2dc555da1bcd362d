/*
 * A Parcelable add-on product whose fields are private and read only through Java-style getters.
 */
package com.torlanix.product.data

import android.os.Parcelable
import com.torlanix.core.model.salepagev2info.SoldOutActionType
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** An add-on product offered with a sale page (isShowPrice false hides its list price). */
@Parcelize
class AddOnsProduct(
    private val id: Int,
    private val title: String,
    private val picUrl: String,
    private val isSoldOut: Boolean,
    private val soldOutActionType: SoldOutActionType,
    private val price: BigDecimal,
    private val suggestPrice: BigDecimal,
    private val isShowPrice: Boolean,
) : Parcelable {
    /**
     * Each getter returns the constructor value unchanged. Parcelize writes only
     * primary-constructor properties, so a new field must be added there to survive parceling.
     */
    fun getId() = id
    fun getTitle() = title
    fun getPicUrl() = picUrl
    fun isSoldOut() = isSoldOut
    fun getSoldOutActionType() = soldOutActionType
    fun getPrice() = price
    fun getSuggestPrice() = suggestPrice
    fun isShowPrice() = isShowPrice
}

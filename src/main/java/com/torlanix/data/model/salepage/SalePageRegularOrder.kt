/*
 * Holds a sale page's regular-order settings as a Parcelable model keyed by Gson serialized names,
 * and builds it from the GraphQL extra-query RegularSalePageSetting. The companion's from returns
 * null when the setting is absent; otherwise it copies the fields, drops null delivery periods,
 * and hands provider and option conversion to their own from functions.
 */
package com.torlanix.data.model.salepage

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torlanix.core.model.salepage.RegularOrderProvider
import com.torlanix.graphql.api.Android_salePage_extraQuery
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class SalePageRegularOrder(
    @SerializedName("DeliverPeriodList")
    val deliverPeriodList: List<Int?>?,

    @SerializedName("MaxDeliverCount")
    val maxDeliverCount: Int?,

    @SerializedName("FixDeliverCount")
    val fixDeliverCount: Int?,

    @SerializedName("RegularOrderProvider")
    val regularOrderProvider: RegularOrderProvider?,

    @SerializedName("SalePageOption")
    val regularOrderOption: RegularOrderOption?,
) : Parcelable {
    companion object {

        fun from(
            data: Android_salePage_extraQuery.RegularSalePageSetting?,
        ): SalePageRegularOrder? = if (data != null) {
            SalePageRegularOrder(
                deliverPeriodList = data.deliverPeriodList?.filterNotNull(),
                maxDeliverCount = data.maxDeliverCount ?: 0,
                fixDeliverCount = data.fixDeliverCount ?: 0,
                regularOrderProvider = RegularOrderProvider.from(data.regularOrderProvider),
                regularOrderOption = RegularOrderOption.from(data.salePageOption),
            )
        } else {
            null
        }
    }
}

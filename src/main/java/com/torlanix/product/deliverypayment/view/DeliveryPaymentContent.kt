package com.torlanix.product.deliverypayment.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torlanix.R
import com.torlanix.core.model.shoppingcart.v4.CreditCardBrand
import com.torlanix.data.enumator.PayType
import com.torlanix.data.model.salepage.FeeRule
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.data.model.shoppingcart.v4.ShopPayShippingData
import com.torlanix.product.deliverypayment.DeliveryPaymentDataWrapper
import com.torlanix.product.deliverypayment.feeRuleText

/** A pay type's promotion tag: its [text] (none when null) and the page [url] it opens. */
class TagConfig(val text: String? = null, val url: String? = null)

/**
 * The shop's delivery ways (with their fees) and the pay ways the sale page takes, one row each.
 * A delivery row opens its fee rule, the coupon link the shipping coupons; a pay row's promotion
 * opens [openWebFragment]; a pay row's "About" tag opens [openPaymentInfo] with the declaration.
 * No row of this data opens [openWebViewFromShoppingCart] or [openInstallmentOfferInfo].
 */
@Composable
fun DeliveryPaymentContent(
    deliveryPaymentDataWrapper: DeliveryPaymentDataWrapper,
    shopPayShippingData: ShopPayShippingData?,
    openWebFragment: (String) -> Unit,
    openPaymentInfo: (String, String, Int?) -> Unit,
    openWebViewFromShoppingCart: (String) -> Unit,
    openMainCoupon: () -> Unit,
    openInstallmentOfferInfo: (Int, Int, List<String>) -> Unit,
    openShippingFeeRule: (String, FeeRule?) -> Unit,
) {
    val pageTypes = deliveryPaymentDataWrapper.payProfileTypeList
    val payTypes = shopPayShippingData?.payTypeList.orEmpty()
        .filter { pageTypes.isEmpty() || it.typeDef in pageTypes }
        .mapNotNull { shopPayType -> PayType.entries.firstOrNull { it.value == shopPayType.typeDef }?.let { it to shopPayType } }
    LazyColumn(Modifier.fillMaxWidth()) {
        item { SectionTitle(stringResource(R.string.product_delivery_title)) }
        shopPayShippingData?.shippingTypeList.orEmpty().forEach { shipping ->
            item {
                Column(
                    Modifier.fillMaxWidth().clickable { openShippingFeeRule(shipping.title, shipping.feeRule) }
                        .padding(horizontal = 20.dp, vertical = 8.dp)
                ) {
                    Text(shipping.title, style = MaterialTheme.typography.bodyLarge)
                    Text(feeRuleText(LocalContext.current.resources, shipping.feeRule), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            Text(
                stringResource(R.string.product_shipping_coupons), color = Color(0xFF1A73E8),
                modifier = Modifier.fillMaxWidth().clickable(onClick = openMainCoupon).padding(horizontal = 20.dp, vertical = 8.dp)
            )
        }
        item { SectionTitle(stringResource(R.string.product_payment_title)) }
        payTypes.forEach { (payType, shopPayType) ->
            item {
                val wrapper = deliveryPaymentDataWrapper
                val profileType = findPayProfileType(payType.value, wrapper.payProfileTypes.orEmpty()) ?: PayProfileType(payType.value)
                val row = DeliveryPaymentPayTypeItem(
                    payType = payType,
                    title = shopPayType.title,
                    config = TagConfig(shopPayType.promotionTitle, shopPayType.promotionUrl),
                    onClick = { openWebFragment(shopPayType.promotionUrl.orEmpty()) },
                    wrapper = wrapper,
                    profileType = profileType,
                    onItemSelected = { title, wording, icon -> openPaymentInfo(title, wording.orEmpty(), icon) },
                    onInstallmentSelected = { _, _, _ -> },
                )
                with(row) { PayTypeItem() }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp))
}

/**
 * One pay row: [title] with its logos ([icons], then remote [imageUrls] when the image loader
 * has them), the promotion tag of [config] (tapping it runs [onClick]), an "About" tag when
 * [showTag] (tapping it runs [onTagClick]), and the row's extra [content] below.
 */
@Composable
fun PayTypeSection(
    title: String,
    icons: List<Int> = emptyList(),
    imageUrls: List<String?> = emptyList(),
    showTag: Boolean = false,
    config: TagConfig,
    onTagClick: () -> Unit = {},
    onClick: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            icons.forEach { Image(painterResource(it), null, Modifier.padding(start = 4.dp).size(24.dp)) }
            if (showTag) {
                Text(
                    stringResource(R.string.product_payment_about), color = Color(0xFF1A73E8),
                    modifier = Modifier.padding(start = 8.dp).clickable(onClick = onTagClick)
                )
            }
        }
        config.text?.let {
            Text(it, color = Color(0xFFD04F15), style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable(onClick = onClick))
        }
        content()
    }
}

/** The profile of pay type [payType] in [payProfileTypes], or null. */
fun findPayProfileType(payType: String, payProfileTypes: List<PayProfileType>): PayProfileType? =
    payProfileTypes.firstOrNull { it.payType == payType }

/** The logo of a card brand, or null for an unknown one. */
fun getCreditCardBrandIcon(brand: CreditCardBrand?): Int? = when (brand) {
    CreditCardBrand.Visa -> R.drawable.ic_visa
    CreditCardBrand.Master -> R.drawable.ic_master
    CreditCardBrand.JCB -> R.drawable.ic_jcb
    CreditCardBrand.AmericanExpress -> R.drawable.icon_creditcard_brand_ae
    CreditCardBrand.UnionPay -> R.drawable.icon_creditcard_unionpay
    null -> null
}

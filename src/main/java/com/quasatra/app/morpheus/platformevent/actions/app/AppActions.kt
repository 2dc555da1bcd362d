package com.quasatra.app.morpheus.platformevent.actions.app

import com.quasatra.app.morpheus.platformevent.PlatformAction

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

@Serializable
data class AddToCartActionPayload(
    val salePageId: String? = null,
    val skuId: String? = null,
    val quantity: Int = 1,
)

/** Checkout straight from a design-cloud page (buy now) for one SKU. */
@Serializable
data class CheckoutActionPayload(
    val salePageId: String? = null,
    val skuId: String? = null,
    val quantity: Int = 1,
)

class AddToCartAction(onAction: (AddToCartActionPayload) -> Unit) :
    PlatformAction<AddToCartActionPayload>("addToCart", AddToCartActionPayload.serializer(), onAction)

class CheckoutAction(onAction: (CheckoutActionPayload) -> Unit) :
    PlatformAction<CheckoutActionPayload>("checkout", CheckoutActionPayload.serializer(), onAction)

/** Payload: the sale-page id as a string. */
class InsertFavAction(onAction: (String?) -> Unit) :
    PlatformAction<String?>("insertFav", String.serializer().nullable, onAction)

/** Payload: the sale-page id as a string. */
class DeleteFavAction(onAction: (String?) -> Unit) :
    PlatformAction<String?>("deleteFav", String.serializer().nullable, onAction)

/** Opens the wallet; the payload is not used. */
class ShowWalletAction(onAction: (JsonElement) -> Unit) :
    PlatformAction<JsonElement>("showWallet", JsonElement.serializer(), onAction)

/** Shows the member card (barcode) popup; the payload is not used. */
class ShowMemberCardPopupAction(onAction: (JsonElement) -> Unit) :
    PlatformAction<JsonElement>("showMemberCardPopup", JsonElement.serializer(), onAction)

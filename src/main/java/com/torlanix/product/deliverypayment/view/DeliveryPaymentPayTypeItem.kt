/*
 * Draws one row of the delivery-and-payment list by switching on a PayType and passing
 * PayTypeSection the title, config, click handler and a set of icons chosen for that type. Icons
 * come from fixed drawables, from the wrapper's store-type definitions, or from the row's
 * supported card brands. Rows that have a tag wire onTagClick to onItemSelected, which hands the
 * parent a title, a text that may be null and a drawable id that may be null. The two credit-card
 * installment types also keep a saveable installment count, draw a radio list of the wrapper's
 * installments, and report the current count through onInstallmentSelected each time their content
 * composes.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torlanix.R
import com.torlanix.core.model.shoppingcart.v4.CreditCardBrand
import com.torlanix.data.enumator.PayType
import com.torlanix.data.enumator.StorePayType
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.product.deliverypayment.DeliveryPaymentDataWrapper
import com.torlanix.wallet.WalletLauncher
import kotlin.math.roundToInt

/**
 * Everything one row needs is held as constructor state, so the composable takes no parameters.
 * payType picks the layout. wrapper supplies data for the whole list: store types, installments
 * and pay profiles. profileType supplies data for this row only: declaration text and supported
 * card brands. onInstallmentSelected gets the chosen count in both of its Int arguments, plus the
 * joined installment lists.
 */
class DeliveryPaymentPayTypeItem(
    private val payType: PayType,
    private val title: String,
    private val config: TagConfig,
    private val onClick: () -> Unit,
    private val wrapper: DeliveryPaymentDataWrapper,
    private val profileType: PayProfileType,
    private val onItemSelected: (String, String?, Int?) -> Unit,
    private val onInstallmentSelected: (
        defaultOfCreditCardSelectedItem: Int,
        installmentMap: Int,
        creditCardList: List<String>?
    ) -> Unit
) {
    /**
     * As an extension on LazyItemScope, this can only be called from inside a lazy list item
     * block, such as LazyColumn's item { }.
     */
    @Composable
    fun LazyItemScope.PayTypeItem() {
        // Each branch emits at most one PayTypeSection. A PayType not named here falls to the
        // empty else and draws nothing, so a new PayType needs its own branch before it can
        // appear.
        when (payType) {
            // showTag is forced off here, so store payment has no tag and no onTagClick.
            PayType.StorePay -> {
                PayTypeSection(
                    title = title,
                    // Keep only known convenience store types and map each to its logo
                    icons = wrapper.payProfileTypeDefList
                        .filter { StorePayType.from(it) != null }
                        .map {
                            // StorePayType.from runs a second time for each entry. The filter
                            // above ensures a non-null result, so the else arm is reached only by
                            // known store types other than the three named ones. Source order and
                            // duplicates are kept. For example, definitions resolving to HiLife,
                            // Family, HiLife give three icons: the HiLife logo, the Family logo
                            // and the HiLife logo again.
                            when (StorePayType.from(it)) {
                                StorePayType.Family -> R.drawable.icon_delivery_fami
                                StorePayType.OKmart -> R.drawable.ic_delivery_shipping_ok_mart
                                StorePayType.HiLife -> R.drawable.icon_delivery_hilife
                                else -> R.drawable.icon_delivery_711
                            }
                        },
                    showTag = false,
                    config = config,
                    onClick = onClick
                )
            }

            // Single fixed icon with no showTag argument, so PayTypeSection's default applies.
            // Most wallet-style branches below follow this same shape.
            PayType.LinePay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(
                        R.drawable.icon_pay_type_line
                    ),
                    config = config,
                    onClick = onClick
                )
            }

            // No icons argument is passed, so this row uses PayTypeSection's default icon list.
            // ATM and GiftCard below do the same.
            PayType.CathayPay -> {
                PayTypeSection(
                    title = title,
                    config = config,
                    onClick = onClick
                )
            }

            PayType.GlobalPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(
                        R.drawable.icon_delivery_ewallet
                    ),
                    config = config,
                    onClick = onClick
                )
            }

            // The header shows a fixed trio of card brand icons. Below it, content adds an
            // installment picker built from wrapper.installments.
            PayType.CreditCardInstallment -> {
                // Read on every composition of PayTypeItem and captured by the content lambda.
                // When it is null, the picker is skipped and onInstallmentSelected receives a null
                // list.
                val installmentList = wrapper.installments

                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.ic_visa, R.drawable.ic_master, R.drawable.ic_jcb),
                    showTag = false,
                    config = config,
                    onClick = onClick,
                    content = {
                        val installments = installmentList

                        val cardList = installments?.let { installmentList ->
                            if (installmentList.isNotEmpty()) {
                                // Only the first installment's paymentNumberList seeds the default
                                // count; later entries are not consulted. A first entry with
                                // paymentNumberList [3, 6, 12] seeds 3.
                                installmentList[0].paymentNumberList
                            } else {
                                // An empty installment list ends the same way as a null one:
                                // nothing is seeded and the selection starts at 0F.
                                null
                            }
                        }

                        var selectedCard by rememberSaveable {
                            // rememberSaveable keeps the choice across recomposition and
                            // saved-state restore. Its initializer has no keys, so it runs only on
                            // first composition; a later change to wrapper.installments does not
                            // reseed the selection. The value is a Float. Just below, it is
                            // rounded with roundToInt and passed as both Int arguments, along with
                            // each installment's paymentNumberList joined by commas, such as
                            // "3,6,12".
                            mutableStateOf(
                                if (cardList?.isNotEmpty() == true) {
                                    // With [3, 6, 12], the start value is 3F, so the radio row
                                    // whose paymentNumber is 3 starts checked and the callback
                                    // reports 3.
                                    cardList[0].toFloat()
                                } else {
                                    // With no seed the value is 0F. The callback then reports 0 as
                                    // the count. It is called straight from the composable body,
                                    // not from a click, so it fires on every composition of
                                    // content.
                                    0F
                                }
                            )
                        }

                        selectedCard.let { defaultOfCreditCardSelectedItem ->
                            onInstallmentSelected(
                                defaultOfCreditCardSelectedItem.roundToInt(),
                                defaultOfCreditCardSelectedItem.roundToInt(),
                                installments?.map { it.paymentNumberList.joinToString(",") }
                            )
                        }

                        if (installments != null && installments.isNotEmpty()) {
                            // Drawn only for a non-null, non-empty list. Otherwise the callback
                            // above still runs, but no picker appears.
                            Column(
                                modifier = Modifier.padding(
                                    start = 48.dp,
                                    top = 12.dp,
                                    end = 20.dp,
                                    bottom = 12.dp
                                )
                            ) {
                                // Fixed heading text shown above the radio rows.
                                Text(
                                    text = "可使用分期期數",
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontWeight = FontWeight.Medium,
                                        color = MaterialTheme.colorScheme.onBackground
                                    )
                                )

                                // One radio row per installment, in list order. Rows are matched
                                // by paymentNumber, so two entries with the same paymentNumber
                                // would both show as checked.
                                installments.forEach { installment ->
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier
                                    ) {
                                        // Both sides are truncated with toInt before comparing. A
                                        // tap stores this row's paymentNumber as a Float, which
                                        // recomposes content, runs the callback again with the new
                                        // count, and moves the check to this row.
                                        RadioButton(
                                            selected = selectedCard.toInt() == installment.paymentNumber.toInt(),
                                            onClick = {
                                                selectedCard = installment.paymentNumber.toFloat()
                                            },
                                            colors = RadioButtonDefaults.colors(
                                                selectedColor = Color(0xFFD04F15),
                                                disabledSelectedColor = Color(0xFFCCCCCC)
                                            )
                                        )

                                        // The label is the raw paymentNumber followed by the 期
                                        // suffix, for example "6 期".
                                        Text(
                                            text = "${installment.paymentNumber} 期",
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                fontWeight = FontWeight.Medium,
                                                color = MaterialTheme.colorScheme.onBackground
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // Same picker as CreditCardInstallment, but the header icons come from this row's
            // supported card brands instead of the fixed trio.
            PayType.CreditCardInstallment_Razer -> {
                // Captured by content below, in the same way as the CreditCardInstallment branch.
                val installmentList = wrapper.installments
                // Each brand string is parsed with CreditCardBrand.from and passed to
                // getCreditCardBrandIcon. mapNotNull drops any brand whose lookup returns null,
                // and orEmpty turns a missing brand list into no icons. Three brands, one of which
                // yields null, give two icons.
                val cardList = profileType.supportedCardBrandList?.mapNotNull { cardBrand ->
                    getCreditCardBrandIcon(CreditCardBrand.from(cardBrand))
                }.orEmpty()

                // The outer cardList holds drawable ids for the header. The cardList declared
                // inside content shadows it and holds installment numbers instead.
                PayTypeSection(
                    title = title,
                    icons = cardList,
                    showTag = false,
                    config = config,
                    onClick = onClick,
                    content = {
                        val installments = installmentList

                        val cardList = installments?.let { installmentList ->
                            if (installmentList.isNotEmpty()) {
                                // As in the other installment branch, only the first installment's
                                // paymentNumberList seeds the default count.
                                installmentList[0].paymentNumberList
                            } else {
                                // A null here leads to the 0F start value below.
                                null
                            }
                        }

                        var selectedCard by rememberSaveable {
                            // This state is separate from the CreditCardInstallment branch but
                            // follows the same rules. It is seeded once, stored as a Float, and
                            // reported rounded on every composition.
                            mutableStateOf(
                                if (cardList?.isNotEmpty() == true) {
                                    // With [6, 12], the start value is 6F and the callback reports
                                    // 6 in both Int arguments.
                                    cardList[0].toFloat()
                                } else {
                                    0F
                                }
                            )
                        }

                        selectedCard.let { defaultOfCreditCardSelectedItem ->
                            onInstallmentSelected(
                                defaultOfCreditCardSelectedItem.roundToInt(),
                                defaultOfCreditCardSelectedItem.roundToInt(),
                                installments?.map { it.paymentNumberList.joinToString(",") }
                            )
                        }

                        if (installments != null && installments.isNotEmpty()) {
                            // This layout copies the CreditCardInstallment branch line for line,
                            // so a visual change made in one needs the same edit here to keep them
                            // alike.
                            Column(
                                modifier = Modifier.padding(
                                    start = 48.dp,
                                    top = 12.dp,
                                    end = 20.dp,
                                    bottom = 12.dp
                                )
                            ) {
                                Text(
                                    text = "可使用分期期數",
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontWeight = FontWeight.Medium,
                                        color = MaterialTheme.colorScheme.onBackground
                                    )
                                )

                                // One radio row per installment in list order. Checking is by
                                // paymentNumber.
                                installments.forEach { installment ->
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier
                                    ) {
                                        // Same truncating Int comparison as the other branch. A
                                        // tap stores this row's paymentNumber and recomposes,
                                        // which reports the new count.
                                        RadioButton(
                                            selected = selectedCard.toInt() == installment.paymentNumber.toInt(),
                                            onClick = {
                                                selectedCard = installment.paymentNumber.toFloat()
                                            },
                                            colors = RadioButtonDefaults.colors(
                                                selectedColor = Color(0xFFD04F15),
                                                disabledSelectedColor = Color(0xFFCCCCCC)
                                            )
                                        )

                                        // Label format matches the other installment branch.
                                        Text(
                                            text = "${installment.paymentNumber} 期",
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                fontWeight = FontWeight.Medium,
                                                color = MaterialTheme.colorScheme.onBackground
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // Single fixed icon, no tag.
            PayType.GooglePay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_googlepay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.PXPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_pxpay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.JKOPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(
                        R.drawable.icon_pay_type_jkopay
                    ),
                    config = config,
                    onClick = onClick
                )
            }

            // Single fixed icon, no tag.
            PayType.ICashPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_icashpay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.OpenWallet -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_openpointwallet),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.EasyWallet -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_easywallet),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.AliPayHK -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_alipay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.WeChatPayHK -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_wechatpayhk),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.PayMe -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_payme),
                    config = config,
                    onClick = onClick
                )
            }

            // The tag text is looked up when the tag is tapped. findPayProfileType searches
            // wrapper.payProfileTypes, with null treated as an empty list, for payType.value, and
            // the match's description is used rather than profileType. If nothing matches,
            // onItemSelected gets a null description. The third argument is null because this row
            // shows no icon.
            PayType.CustomOfflinePayment -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        val payProfile = findPayProfileType(
                            payType.value,
                            wrapper.payProfileTypes ?: listOf()
                        )

                        onItemSelected(
                            title,
                            payProfile?.description,
                            null
                        )
                    },
                    onClick = onClick
                )
            }

            // A tag tap sends the title, this row's profileType.declaration and the same drawable
            // id the row displays. Atome, RazerPay, OPPayLater and HamiPoint below follow this
            // pattern with their own drawables.
            PayType.Aftee -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_aftee),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            R.drawable.icon_pay_aftee
                        )
                    },
                    onClick = onClick
                )
            }

            // Tag pattern with the drawable shown in the row.
            PayType.Atome -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_atome),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            R.drawable.icon_pay_atome
                        )
                    },
                    onClick = onClick
                )
            }

            // Tag pattern with the drawable shown in the row.
            PayType.RazerPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_razer),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            R.drawable.icon_pay_type_razer
                        )
                    },
                    onClick = onClick
                )
            }

            // Tag pattern with the drawable shown in the row.
            PayType.OPPayLater -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_my_bro_pay),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            R.drawable.icon_my_bro_pay
                        )
                    },
                    onClick = onClick
                )
            }

            // Single fixed icon, no tag.
            PayType.PoyaPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_poya),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.BoCPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_boc),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.UnionPay_EftPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_unionpay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.PXPayPlus -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_pxpayplus),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.PlusPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_pluspay),
                    config = config,
                    onClick = onClick
                )
            }

            PayType.FamilyMartOnlinePay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.ic_icon_pay_tpye_fami),
                    config = config,
                    onClick = onClick
                )
            }

            // Two PayType values share this layout. The row has no icon, so the tag sends the
            // declaration with a null drawable id.
            PayType.OnlineBanking_AsiaPay, PayType.OnlineBank -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            null
                        )
                    },
                    onClick = onClick
                )
            }

            // The AsiaPay variant and the plain variant share one icon and layout.
            PayType.GrabPay_AsiaPay, PayType.GrabPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_grabpay),
                    config = config,
                    onClick = onClick
                )
            }

            // Both variants share one icon and layout.
            PayType.Boost_AsiaPay, PayType.Boost -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_boost),
                    config = config,
                    onClick = onClick
                )
            }

            // Both variants share one icon and layout.
            PayType.TNG_AsiaPay, PayType.TNG -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_tng),
                    config = config,
                    onClick = onClick
                )
            }

            // Four fixed brand icons, no tag.
            PayType.CreditCardOnceStripe -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(
                        R.drawable.ic_visa, R.drawable.ic_master,
                        R.drawable.icon_creditcard_brand_ae,
                        R.drawable.icon_creditcard_unionpay
                    ),
                    config = config,
                    onClick = onClick
                )
            }

            // An empty icon list is passed explicitly here, unlike the branches that leave icons
            // to the default.
            PayType.CheckoutDotCom -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    config = config,
                    onClick = onClick
                )
            }

            // Explicit empty icon list, no tag.
            PayType.CreditCardOnce_Cybersource -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    config = config,
                    onClick = onClick
                )
            }

            // Same tag shape as the online banking row: declaration text and a null drawable id.
            PayType.TwoCTwoP -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            null
                        )
                    },
                    onClick = onClick
                )
            }

            // Same tag shape as TwoCTwoP.
            PayType.QFPay -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            null
                        )
                    },
                    onClick = onClick
                )
            }

            // Icons come from the supported card brands, as in the Razer installment branch.
            // Unmapped brands are dropped and a null list gives no icons.
            PayType.CreditCardOnce_Razer -> {
                PayTypeSection(
                    title = title,
                    icons = profileType
                        .supportedCardBrandList
                        ?.mapNotNull { cardBrand ->
                            getCreditCardBrandIcon(CreditCardBrand.from(cardBrand))
                        }.orEmpty(),
                    config = config,
                    onClick = onClick
                )
            }

            // Same brand-driven icon list as CreditCardOnce_Razer.
            PayType.CreditCardOnce_KPay -> {
                PayTypeSection(
                    title = title,
                    icons = profileType
                        .supportedCardBrandList
                        ?.mapNotNull { cardBrand ->
                            getCreditCardBrandIcon(CreditCardBrand.from(cardBrand))
                        }.orEmpty(),
                    config = config,
                    onClick = onClick
                )
            }

            // Same fixed trio as CreditCardInstallment, but with no installment content.
            PayType.CreditCardOnce -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.ic_visa, R.drawable.ic_master, R.drawable.ic_jcb),
                    showTag = false,
                    config = config,
                    onClick = onClick
                )
            }

            // Two fixed brand icons only.
            PayType.CreditCardOnce_AsiaPay -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.ic_visa, R.drawable.ic_master),
                    config = config,
                    onClick = onClick
                )
            }

            // No icons and no tag.
            PayType.StoreCredit -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(),
                    showTag = false,
                    config = config,
                    onClick = onClick
                )
            }

            // Tag pattern, sending the declaration and the HamiPoint drawable shown in the row.
            PayType.HamiPoint -> {
                PayTypeSection(
                    title = title,
                    icons = listOf(R.drawable.icon_pay_type_hamipoint),
                    showTag = true,
                    config = config,
                    onTagClick = {
                        onItemSelected(
                            title,
                            profileType.declaration,
                            R.drawable.icon_pay_type_hamipoint
                        )
                    },
                    onClick = onClick
                )
            }

            // Uses PayTypeSection's default icons.
            PayType.ATM -> {
                PayTypeSection(
                    title = title,
                    config = config,
                    onClick = onClick
                )
            }

            // Explicit empty icon list.
            PayType.CashOnDelivery -> {
                PayTypeSection(
                    title = title,
                    icons = emptyList(),
                    config = config,
                    onClick = onClick
                )
            }

            // Uses PayTypeSection's default icons, like CathayPay.
            PayType.GiftCard -> {
                PayTypeSection(
                    title = title,
                    config = config,
                    onClick = onClick
                )
            }

            // The wallet row appears only when WalletLauncher.isEnabled() is true; otherwise this
            // branch draws nothing.
            PayType.Wallet -> {
                if (WalletLauncher.isEnabled()) {
                    // Searched for payType.value in wrapper.payProfileTypes. A null list is
                    // treated as empty, so the search then finds nothing and no row is drawn.
                    val payProfile = findPayProfileType(
                        payType.value,
                        wrapper.payProfileTypes ?: emptyList()
                    )

                    // The row title is the profile's displayString, not the constructor title. A
                    // missing profile or a null displayString skips the row. imageUrls always gets
                    // a one-element list, even when iconUrl is null, and the icon_wallet_error
                    // drawable is passed alongside it.
                    payProfile?.displayString?.let { walletTitle ->
                        PayTypeSection(
                            title = walletTitle,
                            icons = listOf(R.drawable.icon_wallet_error),
                            imageUrls = listOf(payProfile.extraInfo?.iconUrl),
                            config = config,
                            onClick = onClick
                        )
                    }
                }
            }

            else -> {}
        }
    }
}

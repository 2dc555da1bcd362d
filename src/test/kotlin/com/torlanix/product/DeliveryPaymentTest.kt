package com.torlanix.product

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp") // a phone tall enough for every pay way of the dialog
class DeliveryPaymentTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server
    }

    private fun <T : View> View.findOf(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findOf(type) }
        else -> null
    }

    private fun View.clickableSelf(): View = if (hasOnClickListeners()) this else (parent as View).clickableSelf()

    private lateinit var pageController: org.robolectric.android.controller.ActivityController<ProductPageActivity>

    /** The product page of sale page 2005 (the shop's sale-page URL), with its delivery row tapped. */
    private fun openDeliveryPayment(): View {
        launchMain() // the app's start loads the shop's config
        val route = NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/2005")!!
        pageController = Robolectric.buildActivity(ProductPageActivity::class.java, Intent(app, ProductPageActivity::class.java).putExtras(route.args)).setup()
        val page = pageController.get()
        // The row is below the first screen's fold: scroll the list down to it, as a user does.
        assertTrue(idleUntil {
            page.window.decorView.findOf(ProductDeliveryLayout::class.java) != null ||
                false.also { page.window.decorView.findOf(ProductRecyclerView::class.java)?.scrollBy(0, 200) }
        })
        val row = page.window.decorView.findOf(ProductDeliveryLayout::class.java)!!
        // The row names the page's pay ways as the shop calls them.
        assertTrue(row.text.toString(), idleUntil { row.text.toString() == "Credit card\nLINE Pay\nAFTEE" })
        row.clickableSelf().performClick()
        val shown = { (page.supportFragmentManager.findFragmentByTag("DeliveryPayment") as? androidx.fragment.app.DialogFragment)?.dialog }
        assertTrue(page.supportFragmentManager.fragments.toString(), idleUntil { shown()?.isShowing == true })
        return shown()!!.window!!.decorView
    }

    /** The texts (views and Compose) under [root], after moving the clock on so Compose draws its frames. */
    private fun texts(root: View): List<String> {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is android.widget.TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewRootForTest) v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text } }
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return out
    }

    private fun price(amount: Int) = PriceFormatHelper.parse(BigDecimal(amount)).format().toString()

    /**
     * The delivery ways with the fee computed from their rules, and the shop's pay ways the page
     * takes (the shop's ATM is not among the page's).
     */
    @Test
    fun deliveryRowShowsShippingFeesAndPagePayWays() {
        val dialog = openDeliveryPayment()
        val home = app.getString(R.string.product_delivery_fee, price(100)) + app.getString(R.string.product_delivery_free_over, price(1000))
        val expected = listOf("Home delivery", home, "Store pickup", "Free shipping", "Credit card", "LINE Pay", "5% back with LINE Pay", "AFTEE")
        assertTrue(texts(dialog).toString(), idleUntil { texts(dialog).containsAll(expected) })
        assertFalse(texts(dialog).contains("ATM transfer"))
    }

    /** A pay way's "About" opens the payment info page with the page's declaration of it. */
    @Test
    fun aboutTagOpensPaymentInfo() {
        val root = openDeliveryPayment()
        assertTrue(texts(root).toString(), idleUntil { texts(root).contains("AFTEE") })
        fun composeRoot(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }
        composeRoot(root)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "About" } == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        val next = shadowOf(app).nextStartedActivity ?: error("About opened nothing")
        assertEquals("com.torlanix.product.deliverypayment.PaymentInfoFragment", next.getStringExtra("targetName"))
        val info = Robolectric.buildActivity(O2OContentActivity::class.java, next).setup().get()
        assertTrue(screenTexts(info).toString(), idleUntil { screenTexts(info).containsAll(listOf("AFTEE", "Pay within 14 days after delivery.")) })
    }

    /** Open when the product page is rebuilt (a rotation), the dialog, which keeps no sale page, closes rather than showing none. */
    @Test
    fun dialogClosesWhenThePageIsRebuilt() {
        openDeliveryPayment()
        pageController.recreate()
        assertTrue(idleUntil { pageController.get().supportFragmentManager.findFragmentByTag("DeliveryPayment") == null })
    }
}

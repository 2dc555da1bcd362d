/*
 * Shows the detail page of one physical store: a header with name, phone links, picture and tags,
 * an address that opens a map, business hours, an introduction with a picture gallery, and a
 * remark. Each onResume calls loadArguments. If a store was parcelled into the arguments, it is
 * bound directly. Otherwise the store is fetched by a positive shop id, stored in storeDataList
 * and bound the same way. The view binding exists only between onCreateView and onDestroyView, and
 * onViewCreated must inflate the gallery stub before bindGallery reads galleryBinding. Load
 * failures show a dialog whose refresh button refetches by shopId and whose back button finishes
 * the activity.
 */
package com.torlanix.o2oshop.dotNet

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.cancellation.CancellationException

import com.torlanix.R
import com.torlanix.ViewUtil
import com.torlanix.base.api.AwsS3ApiClient
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.NyGooglePlayServiceUtils
import com.torlanix.base.utils.PhoneCallNavigator
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.newo2o.LocationListDataList
import com.torlanix.databinding.O2oShopDetailSectionPicBinding
import com.torlanix.databinding.O2oStoreDetailBinding
import com.torlanix.databinding.O2oStoreDetailSectionBinding
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.ui.O2OShopInfoImageView
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.loadHtmlWithFont

@StabilityInferred(parameters = 0)
class O2OStoreDetailFragment : ActionBarFragment() {
    /**
     * Null outside the view lifecycle; getBinding throws if it is read then.
     */
    private var binding: O2oStoreDetailBinding? = null
    /**
     * Assigned by the stub's inflate listener registered in onCreateView, so it is set only once
     * onViewCreated has inflated the stub.
     */
    private lateinit var galleryBinding: O2oShopDetailSectionPicBinding
    /**
     * Read from the arguments with -1 when absent; only a positive value triggers a fetch, and the
     * error dialog's refresh reuses it.
     */
    var shopId: Int = 0
    /**
     * Store being shown, either from the arguments or from the detail API; every bind method reads
     * it from here.
     */
    private var storeDataList: LocationListDataList? = null

    // UI Setup
    private fun setupSections() {
        // The three sections share one layout, so each hides the parts it does not use: intro and
        // note hide the time rows, and business hours hides the web view.
        getBinding().o2oStoreDetailBizhoursSection.setSectionTitle(resources.getString(R.string.business_hours))
        getBinding().o2oStoreDetailIntroSection.setSectionTitle(resources.getString(R.string.store_intro))
        getBinding().o2oStoreDetailNoteSection.setSectionTitle(resources.getString(R.string.note))
        getBinding().o2oStoreDetailAddr.setOnClickListener { view: View -> this.openMapNavigation(view) }
        getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionTimeLayout.visibility = View.GONE
        getBinding().o2oStoreDetailNoteSection.o2oStoreDetailSectionTimeLayout.visibility = View.GONE
        getBinding().o2oStoreDetailBizhoursSection.o2oStoreDetailSectionWv.visibility = View.GONE
    }

    /**
     * Tints the title's drawables with one color, passed for both tint arguments of the helper.
     */
    private fun O2oStoreDetailSectionBinding.setSectionTitle(title: String?) {
        o2oStoreDetailSectionTitle.text = title
        o2oStoreDetailSectionTitle.context?.let { context ->
            AppCompatTintUtil.setTextViewDrawableTint(
                o2oStoreDetailSectionTitle,
                context.getColor(com.torlanix.module.base.R.color.cms_color_black_946),
                context.getColor(com.torlanix.module.base.R.color.cms_color_black_946)
            )
        }
    }

    /**
     * The empty-string fallback means a missing address clears the view's text rather than leaving
     * earlier text.
     */
    private fun bindStoreInfo() {
        bindHeader()
        val address = storeDataList?.address ?: ""
        getBinding().o2oStoreDetailAddr.text = address
        bindBusinessHours()
        bindIntroduction()
        bindRemark()
    }

    private fun bindHeader() {
        getBinding().o2oStoreDetailHeader.apply {
            o2oStoreDetailHeaderTitle.text = storeDataList?.name
            setOptionalText(o2oStoreDetailHeaderTel, formatTelephone(storeDataList))
            setOptionalText(o2oStoreDetailHeaderMobile, storeDataList?.mobile)
            storeDataList?.imageUrl?.let { url ->
                ImageLoader.getInstance(requireContext()).displayImage(url, o2oStoreDetailHeaderPic)
            }
            // Old tags are cleared because this binding runs again on every resume; without it the
            // tags would be appended twice.
            o2oStoreDetailHeaderLabelLayout.removeAllViews()
            val tags = O2OTagGenerator(requireContext()).generateTags(storeDataList)
            for (tag in tags) {
                getBinding().o2oStoreDetailHeader.o2oStoreDetailHeaderLabelLayout.addView(tag)
            }
        }
    }

    /**
     * Binds the gallery in every case. When CensorHelper asks for blurring, only the blur image
     * shows and no HTML is loaded; otherwise the HTML is loaded in a coroutine.
     */
    private fun bindIntroduction() {
        val bImage: ImageView = getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionBlurIv
        val wvIntro: WebView = getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionWv
        bindGallery(storeDataList?.galleryLists)
        if (CensorHelper.getInstance().isNeedToBlur()) {
            bImage.visibility = View.VISIBLE
            wvIntro.visibility = View.GONE
        } else {
            bImage.visibility = View.GONE

            // launchWhenStarted suspends the block while the lifecycle is below STARTED.
            lifecycleScope.launchWhenStarted {
                try {
                    // A remote HTML URL wins over the plain introduction field. If there is no
                    // URL, an introduction of "Open daily" is used as is. If both are null, the
                    // empty string is loaded.
                    val text = storeDataList?.introductionMulHtmlUrl?.let {
                        AwsS3ApiClient.getHtml(it)
                    } ?: storeDataList?.introduction ?: ""

                    wvIntro.apply {
                        visibility = View.VISIBLE
                        settings.setBuiltInZoomControls(true)
                        settings.setSupportZoom(false)
                        settings.setJavaScriptEnabled(false)
                        loadHtmlWithFont(wvIntro, requireContext(), text, "text/html", "UTF-8")
                        ViewUtil.setupWebView(wvIntro)
                    }
                } catch (t: Throwable) {
                    // Cancellation is rethrown so a cancelled scope ends the coroutine instead of
                    // showing the error dialog.
                    if (t is CancellationException) throw t
                    ApiErrorHandler.handle(t)
                    showApiErrorDialog()
                }
            }
        }
    }

    private fun bindRemark() {
        // The note section is shown only for a non-empty remark, and the !! below depends on this
        // check.
        if (!com.torlanix.base.utils.StringUtils.isEmpty(storeDataList?.remark)) {
            val remarkWebView: WebView = getBinding().o2oStoreDetailNoteSection.o2oStoreDetailSectionWv
            val bImage: ImageView = getBinding().o2oStoreDetailNoteSection.o2oStoreDetailSectionBlurIv
            if (CensorHelper.getInstance().isNeedToBlur()) {
                bImage.visibility = View.VISIBLE
                remarkWebView.visibility = View.GONE
            } else {
                bImage.visibility = View.GONE
                remarkWebView.visibility = View.VISIBLE
            }

            // The remark HTML is loaded whether or not the blur image is shown; blurring only
            // decides which of the two views is visible.
            remarkWebView.settings.setBuiltInZoomControls(true)
            remarkWebView.settings.setSupportZoom(false)
            remarkWebView.settings.setJavaScriptEnabled(false)
            loadHtmlWithFont(
                remarkWebView,
                requireContext(),
                storeDataList!!.remark,
                "text/html",
                "UTF-8"
            )
            ViewUtil.setupWebView(remarkWebView)
        } else {
            // hide view if no text
            getBinding().o2oStoreDetailNoteSection.root.visibility = View.GONE
        }
    }

    /**
     * Each of the three time rows is shown or hidden on its own, so a store with only weekend
     * hours shows just that row.
     */
    private fun bindBusinessHours() {
        val normalTime = storeDataList?.normalTime
        val weekendTime = storeDataList?.weekendTime
        val irregularoptime = storeDataList?.operationTime
        getBinding().o2oStoreDetailBizhoursSection.apply {
            setTimeText(idTvO2oShopNormalTime, normalTime, R.string.o2o_shop_normal_time)
            setTimeText(idTvO2oShopWeekendTime, weekendTime, R.string.o2o_shop_weekend_time)
            setTimeText(idTvO2oShopOperationTime, irregularoptime, R.string.o2o_shop_others_time)
        }
    }

    /**
     * Null or blank text hides the row. Otherwise the label is prefixed with no separator added,
     * so a label "Weekdays " and "10:00-21:00" give "Weekdays 10:00-21:00".
     */
    private fun setTimeText(tv: TextView, targetText: String?, id: Int) {
        if (targetText == null || targetText.isBlank()) {
            tv.visibility = View.GONE
            return
        }
        tv.text = resources.getString(id) + targetText
        tv.visibility = View.VISIBLE
    }

    /**
     * Prefix "02" with tel "12345678" gives "(02)12345678". A tel alone gives "12345678". A null
     * store, or both fields empty, gives "".
     */
    fun formatTelephone(storeDataList: LocationListDataList?): String {
        val sb = StringBuffer()
        if (storeDataList != null) {
            if (!com.torlanix.base.utils.StringUtils.isEmpty(storeDataList.telPrepend)) {
                sb.append("(" + storeDataList.telPrepend + ")")
            }

            if (!com.torlanix.base.utils.StringUtils.isEmpty(storeDataList.tel)) {
                sb.append(storeDataList.tel)
            }
        }

        return if (sb.length > 0) {
            sb.toString()
        } else {
            ""
        }
    }

    /**
     * Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; both spans cover the whole text. A tap dials
     * the text the TextView holds at that moment, not the content argument.
     */
    fun createPhoneLinkSpan(content: String?): SpannableString {
        val content = SpannableString(content)
        content.setSpan(UnderlineSpan(), 0, content.length, 33)
        content.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                if (view is TextView) {
                    PhoneCallNavigator(view.text).navigate(activity)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // The link color is set before super because ClickableSpan's default drawing
                // paints the text in ds.linkColor and underlines it.
                ds.linkColor = Color.parseColor("#428bca")
                super.updateDrawState(ds)
            }
        }, 0, content.length, 33)
        return content
    }

    // ActionBar
    private fun setPhysicalStoreTitle() {
        setActionBarTitle(R.string.actionbar_title_physicalstore_info)
    }

    /**
     * Does nothing when there is no store or Google Play services are unavailable; otherwise opens
     * the map with a one-element list and the detail shop type.
     */
    private fun openMapNavigation(@Suppress("UNUSED_PARAMETER") view: View) {
        val storeList = storeDataList?.takeIf { NyGooglePlayServiceUtils.isGooglePlayServicesAvailable(requireContext()) } ?: return
        val locations = arrayListOf(storeList)
        ActivityNavUtils.openCustomMap(
            activity, locations, CustomMapFragment.ShopType.SHOP_TYPE_DETAIL.description
        )
    }

    /**
     * A null or empty list hides the gallery area, and no images are added.
     */
    private fun bindGallery(urlList: ArrayList<String>?) {
        if (urlList.isNullOrEmpty()) {
            getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionGalleryStub.visibility = View.GONE
            return
        }

        // Clearing first keeps repeated bindings on resume from stacking duplicate images.
        galleryBinding.root.removeAllViews()
        urlList.forEach { url ->
            O2OShopInfoImageView(requireContext()).run {
                background = ResourcesCompat.getDrawable(
                    this@O2OStoreDetailFragment.resources,
                    com.torlanix.module.base.R.drawable.bg_default,
                    requireActivity().theme
                )

                // Only images after the first get an 8dp top margin; the first image keeps the
                // default layout params that addView assigns.
                if (galleryBinding.root.childCount != 0) {
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.topMargin = UnitConverter.dpToPx(8f, this@O2OStoreDetailFragment.resources.displayMetrics)
                    this.layoutParams = layoutParams
                }
                ImageLoader.getInstance(requireContext()).displayImage(url, this)
                galleryBinding.root.addView(this)
            }
        }
    }

    // Data and State
    fun loadArguments() {
        // -1 marks a missing id; since only ids above 0 are fetched, 0 is treated as missing too.
        shopId = requireArguments().getInt(
            "com.torlanix.o2oshop.shopDetail",
            -1
        )
        storeDataList = requireArguments().getParcelable(
            "o2oStore"
        )
        setPhysicalStoreTitle()
        // A parcelled store takes precedence and shopId is then not used for loading. With
        // neither, only the title is set.
        if (storeDataList != null) {
            bindStoreInfo()
        } else if (shopId > 0) {
            fetchStoreDetail(shopId)
        }
    }

    /**
     * A non-successful response is ignored without a dialog. A missing body or datum throws, is
     * caught below and shows the error dialog.
     */
    fun fetchStoreDetail(shopId: Int) {
        lifecycleScope.launchWhenStarted {
            try {
                val response = WebApiClient.getLocationDetail(shopId)
                if (response.isSuccessful) {
                    val data = response.body()?.datum
                        ?: throw RuntimeException("no data from /webapi/LocationV2/GetLocationDetail api")

                    storeDataList = data
                    bindStoreInfo()
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                ApiErrorHandler.handle(e)
                showApiErrorDialog()
            }
        }
    }

    /**
     * Refresh calls fetchStoreDetail with the current shopId field. Back finishes the hosting
     * activity.
     */
    private fun showApiErrorDialog() {
        DialogUtils.showDialog(
            requireContext(),
            getString(R.string.o2olocation_detail_api_error),
            false,
            getString(R.string.o2olocation_detail_dialog_refresh),
            DialogInterface.OnClickListener { _, _ -> fetchStoreDetail(shopId) },
            getString(R.string.o2olocation_detail_dialog_back),
            DialogInterface.OnClickListener { _, _ -> activity?.finish() }
        )
    }

    // Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = O2oStoreDetailBinding.inflate(
            inflater, container, false
        )
        // The listener must be registered before onViewCreated inflates the stub, so
        // galleryBinding is ready when bindGallery runs.
        getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionGalleryStub.setOnInflateListener { _, view ->
            galleryBinding = O2oShopDetailSectionPicBinding.bind(view)
        }
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed views; getBinding will throw until
        // onCreateView runs again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated each time the view is created, so galleryBinding always refers to the current
        // view hierarchy.
        getBinding().o2oStoreDetailIntroSection.o2oStoreDetailSectionGalleryStub.inflate()
        setupSections()
    }

    private fun getBinding(): O2oStoreDetailBinding {
        return binding!!
    }

    override fun onStart() {
        super.onStart()

        trackScreenName(getString(com.torlanix.module.base.R.string.ga_screen_name_o2o_location_detail))
    }

    override fun onResume() {
        super.onResume()

        // Loading on every resume means returning to this screen rebinds the store, or fetches it
        // again.
        loadArguments()
    }

    /**
     * Empty text hides the view. Otherwise the text becomes an underlined phone link, and
     * LinkMovementMethod is set so the ClickableSpan receives taps.
     */
    private fun setOptionalText(telephone: TextView, textContent: String?) {
        val hasContent = !com.torlanix.base.utils.StringUtils.isEmpty(textContent)
        if (!hasContent) {
            telephone.visibility = View.GONE
            return
        }

        telephone.visibility = View.VISIBLE
        telephone.text = createPhoneLinkSpan(textContent)
        telephone.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object
}

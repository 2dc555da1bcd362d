/*
 * Shows a gift's redemption screen: the activity name and image, a barcode drawn from the gift's
 * code, and the member's code and phone fetched from the server. Arguments are read in
 * onActivityCreated. The barcode comes from GenBarCodeAsyncTask, and its bitmap is applied only
 * through EventBus events, so the fragment sees them only while registered between onStart and
 * onStop. Member info is fetched in onViewCreated and again after any activity result. The back
 * button closes this activity and opens the reward tab for the same activity id.
 */
package com.torlanix.reward.locationwizard

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.torlanix.TorlaNixApp
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.router.args.RewardPointTabFragmentArgs
import com.torlanix.base.router.args.createRouteMeta
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.ReturnCodeType
import com.torlanix.databinding.RewardpointLocationWizardPairBinding
import com.torlanix.event.ErrorHandle
import com.torlanix.event.GenBarCodeEvent
import com.torlanix.memberzone.GenBarCodeAsyncTask
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.RewardPointTabFragmentEntryObj
import com.torlanix.ui.customdrawable.HollowRoundRec
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationWizardRewardPointFragment : ActionBarFragment() {
    companion object {
        /**
         * One border colour is shared by the framed member code and phone texts.
         */
        private val borderColor = Color.parseColor("#D8D8D8")

        /**
         * Closes the hosting activity first, then navigates from that same activity reference to
         * the reward tab route, built with this fragment's activityId.
         */
        @JvmStatic private fun openRewardTab(fragment: LocationWizardRewardPointFragment, view: View?) {
            ActivityNavUtils.closeActivity(fragment.activity)
            val nc = NyRouteDestinations.createRouteMeta(RewardPointTabFragmentEntryObj.key, RewardPointTabFragmentArgs(fragment.activityId, 0).toBundle())
            nc.navigate(fragment.activity)
        }
    }

    private var _binding: RewardpointLocationWizardPairBinding? = null
    /**
     * _binding exists only between onCreateView and onDestroyView, and binding throws outside that
     * window. Asynchronous work must therefore check _binding before touching views.
     */
    private val binding get() = _binding!!
    private var activityName:String? = null
    private var activityImageUrl:String? = null
    private var barcode:String? = null
    private var barcodeType:String? = null
    /**
     * Both ids stay 0 when the argument is missing, because Bundle.getInt defaults to 0.
     */
    private var giftId = 0
    private var activityId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RewardpointLocationWizardPairBinding.inflate(inflater, container, false)
        CmsColor.getInstance().applyThemeColor(binding.backToRewardButton)

        applyHollowBackground()

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setActionBarTitle(R.string.reward_exchange_title_text)

        // This must run before the barcode and name steps below, since they read the fields it
        // fills.
        readArguments()

        binding.noticeText.text = getString(R.string.reward_bluetooth_notice_text)

        // A barcode is generated only when both the code and its type were supplied.
        if (barcode != null && barcodeType != null) {
            generateBarCode(barcode, barcodeType!!)
        }

        binding.activityNameText.text = activityName
        // The image argument gets "https:" prefixed, so a value beginning with "//" becomes a full
        // https URL.
        ImageLoader.getInstance(activity)
            .displayImage("https:$activityImageUrl", binding.activityImage)

        binding.backToRewardButton.setOnClickListener { view ->  openRewardTab(this, view) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Member info is refetched after any result, whatever the request or result code.
        fetchMemberInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fetchMemberInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun readArguments() {
        // With no arguments, every field keeps its default of null or 0.
        arguments?.let {
            giftId = it.getInt("reward.location.activity.gift.id")
            activityName = it.getString("reward.location.activity.name")
            activityImageUrl = it.getString("reward.location.activity.imgurl")
            barcode = it.getString("reward.location.barcode")
            barcodeType = it.getString("reward.location.barcode.type")
            activityId = it.getInt("reward.location.activity.id")
        }
    }

    private fun fetchMemberInfo() {
        // lifecycleScope follows the fragment, not its view. The view can be destroyed while the
        // request is suspended, hence the _binding check right after it.
        lifecycleScope.launch {
            try {
                var memberCellPhone: String?
                val root = WebApiClient.getLocationWizardMemberInfo()
                if (_binding == null) return@launch

                // Only an API0001 return code reveals and fills the member rows; other codes
                // change nothing.
                if (ReturnCodeType.from(root.returnCode) == ReturnCodeType.API0001) {
                    memberCellPhone = root.crmMemberInfo.memberCellPhone
                    binding.memberCodeText.visibility = View.VISIBLE
                    binding.memberPhoneText.visibility = View.VISIBLE
                    binding.memberCodeText.text = root.crmMemberInfo.memberCode
                    // A null cellphone shows the no-cellphone text instead.
                    binding.memberPhoneText.text = if (memberCellPhone != null) memberCellPhone else getString(R.string.no_member_cellphone)
                }
            } catch (throwable: Throwable) {
                // Any throwable, whether from the request or from the UI updates, goes to
                // ApiErrorHandler.
                ApiErrorHandler.handle(throwable)
            }
        }
    }

    /**
     * Delivered on the main thread. An event without a bitmap is ignored; otherwise the code text
     * and barcode area are shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GenBarCodeEvent) {
        if (event.bitmap != null) {
            binding.barcodeText.text = event.input
            binding.barcodeLayout.visibility = View.VISIBLE
            binding.barcodeImage.background = null
            binding.barcodeImage.background = BitmapDrawable(event.bitmap)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(evnet: ErrorHandle) {
        binding.barcodeLayout.visibility = View.GONE
        requireContext().let { ContextUtils.showToast(it, resources.getString(R.string.memberzone_code_error)) }
    }

    override fun onResume() {
        super.onResume()

        // A page load is logged on every resume, with the activity name and the gift id as a
        // string.
        AnalyticsManager
            .getInstance()
            .trackPageLoad(
                    getString(com.torlanix.module.base.R.string.fa_location_point_gift_barcode),
                    activityName,
                    giftId.toString()
            )
    }

    override fun onStart() {
        super.onStart()

        // Registering here and unregistering in onStop means barcode events posted while the
        // fragment is stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun applyHollowBackground() {
        val hrr = HollowRoundRec(borderColor, 15.toFloat(), 10.toFloat(), 5.toFloat())
        // The same drawable instance is set as the background of both texts.
        binding.memberCodeText.background = hrr
        binding.memberPhoneText.background = hrr
    }

    fun generateBarCode(code: String?, format: String) {
        // The type string, uppercased, must equal a BarcodeFormat constant name; "qr_code", for
        // example, becomes QR_CODE. Enum valueOf throws IllegalArgumentException for any other
        // name.
        val barcodeFormat = BarcodeFormat.valueOf(format.uppercase())
        // Without a context nothing is generated. The requested barcode is the screen width wide
        // and 200dp tall, converted to pixels.
        this.context?.let {
            GenBarCodeAsyncTask(
                UiUtils.getScreenWidth(it),
                UnitConverter.dpToPx(200f, TorlaNixApp.getAppResources().displayMetrics),
                barcodeFormat
            ).execute(code)
        }
    }
}

/*
 * Shows the user's notifications as swipeable tabs: event notifications, personal notifications,
 * and a store announcement tab when the announcement text is not empty. Data arrives through an
 * activity-scoped view model, and setupPages turns each NotifyData into pager pages, tab titles
 * and unread dots. Later read-state updates from the same view model toggle individual dots and
 * the mark-all-read action. Calls must come in order: onAttach builds the action bar, which
 * assigns markAllReadView. onCreateView binds the tab strip and pager. onResume then starts
 * observing and fetching only while no tabs exist yet. A long press in the action bar opens a
 * device-info dialog.
 */
package com.torlanix.notify

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.adtracking.AdTrackingHelper
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.badge.DotTextView
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.repo.NyRepo
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.EnumUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.core.device.advertising.AdvertisingIdProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.config.data.Modules
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.utils.Utils

class NotifyTabFragment : RetrofitActionBarFragment() {
    companion object

    /**
     * Created in onCreate and read with !! in showDeviceInfo, so the device-info dialog relies on
     * onCreate having run first.
     */
    private var adTrackingHelper: AdTrackingHelper? = null
    /**
     * Assigned in onCreateView; observers, onResume and markAllReadOnTabs all read it, so none of
     * them may run before the view exists.
     */
    private lateinit var tabs: SlidingTabLayout
    private var viewPager: ViewPager? = null
    private var pageAdapter: NotifyFragmentPageAdapter? = null
    private var progressBar: ProgressBar? = null
    /**
     * Assigned in initActionBar, which runs from onAttach, so the enable/disable helpers are only
     * usable after attachment.
     */
    private lateinit var markAllReadView: TextView
    /**
     * Starting tab, NormalMessage unless the fragment arguments name another entry; setupPages
     * moves the pager to its getPosition().
     */
    private var tab: NotifyTab = NotifyTab.NormalMessage

    /**
     * Scoped to the host activity, so sibling fragments in the same activity see the same loading,
     * data and read-state streams.
     */
    val viewModel: NotifyViewModel by activityViewModels()

    private fun observeViewModel() {
        // Each observer is tied to the view lifecycle, so it stops delivering when the view is
        // destroyed even though the view model outlives it.
        viewModel.getLoading().observe(viewLifecycleOwner) { showLoading ->
            progressBar?.visibility = if (showLoading) View.VISIBLE else View.GONE
        }

        viewModel.getNotifyData().observe(viewLifecycleOwner) { data ->
            setupPages(data)
        }

        // Tab index 0 is hard-coded because setupPages always adds the event page first; the safe
        // cast yields null, and skips the dot, when that tab view is missing.
        viewModel.getEventNotifyRead().observe(viewLifecycleOwner) { allRead: Boolean ->
            val tabView = tabs.getTabView(0) as? DotTextView
            if (allRead) {
                tabView?.hideDot()
            } else {
                tabView?.showDot()
            }
            // Re-evaluated after every per-tab change because the action reflects unread state
            // across all tabs, not just this one.
            updateMarkAllReadState()
        }

        // Index 1 matches the personal page, which setupPages always adds second.
        viewModel.getPersonalNotifyRead().observe(viewLifecycleOwner) { allRead: Boolean ->
            val tabView = tabs.getTabView(1) as? DotTextView
            if (allRead) {
                tabView?.hideDot()
            } else {
                tabView?.showDot()
            }
            updateMarkAllReadState()
        }
    }

    fun updateMarkAllReadState() {
        // The decision comes from the view model's overall unread flag, not from the tab dots, so
        // the two can only agree if the view model is current.
        if (viewModel.hasUnread()) {
            enableMarkAllRead()
        } else {
            disableMarkAllRead()
        }
    }

    fun enableMarkAllRead() {
        markAllReadView.isEnabled = true
        // The enabled colour matches the action bar title colour set in initActionBar.
        markAllReadView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
    }

    fun disableMarkAllRead() {
        markAllReadView.isEnabled = false
        // A fixed grey replaces the configurable colour to signal the disabled state.
        markAllReadView.setTextColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_black_40))
    }

    fun loadNotifyData() {
        viewModel.fetchNotifyData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is initialized before any observer is registered in onResume, so its
        // streams are ready when first observed.
        viewModel.initialize(context)
        // Building the action bar here, before onCreateView, guarantees markAllReadView exists
        // before any observer can call updateMarkAllReadState.
        initActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle. A
        // missing key or a null result from EnumUtils.fromString leaves the NormalMessage default
        // in place.
        if (requireArguments().containsKey("com.torlanix.notifytab.tab")) {
            val tabStr = requireArguments().getString("com.torlanix.notifytab.tab")
            EnumUtils.fromString(tabStr, NotifyTab.entries.toTypedArray())?.let { tab = it }
        }

        this.adTrackingHelper = AdTrackingHelper(activity)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.notify_list, container, false)

        this.tabs = v.findViewById(R.id.notify_tabs)
        // Makes every tab view an instance of the dot badge layout, which is what the DotTextView
        // casts in setupTabs, markAllReadOnTabs and the observers expect.
        tabs.setCustomTabView(R.layout.dotview, R.id.sidebar_card_badge_textview)
        this.viewPager = v.findViewById(R.id.notify_viewpager)
        this.progressBar = v.findViewById(R.id.notify_progressbar)
        return v
    }

    override fun onResume() {
        super.onResume()
        // An empty tab strip means setupPages has not run yet. Returning to this screen therefore
        // neither re-registers observers nor refetches once pages exist.
        if (tabs.getTabCount() == 0) {
            observeViewModel()
            loadNotifyData()
        }
        // Tabs get LevelOne while getElevation gives the action bar LevelZero, so the shadow sits
        // under the tab strip.
        Elevation.elevate(tabs, Elevation.LevelOne)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the screen view is tracked each time the fragment becomes
        // visible again.
        trackScreenName(getString(com.torlanix.module.base.R.string.ga_screen_name_msg_notify))
    }

    /**
     * Page order is fixed: events at 0, personal at 1, announcement at 2 when present. The dot
     * observers and trackTabSelected depend on these indices.
     */
    fun setupPages(data: NotifyData) {
        updateMarkAllReadState()

        val pages = ArrayList<PagerWrapper>()

        // Normal Notifications
        run {
            val bundle = Bundle().apply {
                // The list is copied into an ArrayList because Bundle only accepts that type. The
                // unread flag is true if any item is unread, e.g. three items with one unread
                // shows a dot.
                putParcelableArrayList("com.torlanix.notify.bundle", ArrayList(data.getEventNotifications()))
            }
            pages
                .add(PagerWrapper(NotifyFragment::class.java.name, bundle, getString(R.string.event_notify_title), data.getEventNotifications().any { !it.isRead() }))
        }

        // Personal Notifications
        run {
            val bundle = Bundle().apply {
                putParcelableArrayList("com.torlanix.notify.bundle", ArrayList(data.getPersonalNotifications()))
            }
            pages.add(
                PagerWrapper(NotifyFragment::class.java.name, bundle, getString(R.string.personal_notify_title), data.getPersonalNotifications().any { !it.isRead() })
            )
        }

        // Store announcement
        if (data.getAnnouncement().isNotEmpty()) {
            val bundle = Bundle().apply {
                putString("com.torlanix.notify.announce.bundle", data.getAnnouncement())
            }
            pages.add(
                PagerWrapper(
                    NotifyAnnounceFragment::class.java.name,
                    bundle,
                    getString(R.string.notify_notify_store_announcement),
                    false
                )
            )
        }

        // Each delivery of data builds a fresh adapter that replaces the previous one and its page
        // list.
        this.pageAdapter = NotifyFragmentPageAdapter(activity, childFragmentManager, pages)
        viewPager?.adapter = pageAdapter
        // Every page stays made, so "mark all read" (notifyChildFragments) reaches each tab's list.
        viewPager?.offscreenPageLimit = pages.size
        // Must follow setting the adapter, because the tab strip builds its tab views from the
        // pager's pages; setupTabs then reads those views by index.
        tabs.setViewPager(viewPager)

        setupTabs(pages)
        // The explicit tracking call covers the initial tab only when the position does not
        // change, since onPageSelected never fires for it then.
        val initialItem = viewPager?.currentItem
        // Example: on first setup currentItem is 0. With the default tab at position 0 nothing
        // changes and no page-selected event fires, so the check below tracks it explicitly.
        viewPager?.currentItem = tab.getPosition()
        if (viewPager?.currentItem == initialItem) {
            trackTabSelected(viewPager?.currentItem ?: 0)
        }
    }

    fun setupTabs(pages: List<PagerWrapper>) {
        for (i in pages.indices) {
            // A hard cast that relies on the custom tab view set in onCreateView; it iterates page
            // indices, which match the tab views created by setViewPager.
            val tabView = tabs.getTabView(i) as com.torlanix.badge.DotTextView
            val page = pages[i]

            tabView.text = page.getTitle()
            if (page.hasUnread()) {
                tabView.showDot()
            } else {
                tabView.hideDot()
            }
        }

        // Only page selection matters here; scroll callbacks are left empty. Tracking on selection
        // complements the one-off call in setupPages.
        tabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                trackTabSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    fun trackTabSelected(position: Int) {
        // Positions follow the page order from setupPages; any other position is tracked with an
        // empty tab name.
        val tabName = when (position) {
            0 -> getString(com.torlanix.module.base.R.string.fa_shop_notification)
            1 -> getString(com.torlanix.module.base.R.string.fa_personal_notification)
            2 -> getString(com.torlanix.module.base.R.string.fa_shop_announcement)
            else -> ""
        }

        AnalyticsManager.getInstance().trackContentSelect(
            getString(com.torlanix.module.base.R.string.fa_notification_list_item),
            null,
            tabName,
            getString(com.torlanix.module.base.R.string.fa_notification_list),
            null,
            null
        )
    }

    private fun notifyChildFragments() {
        // Until setupPages has run there are no child pages to refresh.
        if (viewPager == null || pageAdapter == null) {
            return
        }

        // Only fragments currently held by the child manager are reached, which is why every page
        // is kept alive by offscreenPageLimit. Announcement pages are skipped because they are not
        // NotifyFragment.
        for (f in childFragmentManager.fragments) {
            if (f is NotifyFragment) {
                f.refreshNotifications()
            }
        }
    }

    /**
     * Updates views only: clears every tab dot, refreshes the list pages and disables the action.
     * It does not itself call the view model.
     */
    fun markAllReadOnTabs() {
        for (i in 0 until tabs.getTabCount()) {
            val tabView = tabs.getTabView(i) as DotTextView
            tabView.hideDot()
        }
        notifyChildFragments()
        disableMarkAllRead()
        ContextUtils.showToast(requireContext(), getString(R.string.notify_mark_all_read_done))
    }

    private fun initActionBar() {
        // Inflated without a parent because the view is handed to setActionBarCustomView rather
        // than attached here.
        val inflater = LayoutInflater.from(context)
        val actionbar = inflater.inflate(R.layout.actionbar_notifytab_fragment, null)

        val actionbarTitle = actionbar.findViewById<TextView>(R.id.actionbar_title)
        val deviceInfoView = actionbar.findViewById<View>(R.id.device_info_view)
        markAllReadView = actionbar.findViewById(R.id.mark_all_read_view)

        actionbarTitle.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        markAllReadView.setTextColor(CmsColor.getInstance().getActionBarTextColor())

        deviceInfoView.setOnLongClickListener {
            var versionName = ""
            var versionCode = -1
            var packageName = ""
            // If the package lookup fails, the dialog still opens with an empty name, code -1 and
            // an empty package name.
            try {
                val packageInfo = requireContext().packageManager
                    .getPackageInfo(requireContext().packageName, 0)
                versionName = packageInfo.versionName ?: ""
                versionCode = packageInfo.versionCode
                packageName = packageInfo.packageName
            } catch (e: PackageManager.NameNotFoundException) {
            }
            showDeviceInfo(versionName, versionCode, packageName)
            // Returning true consumes the long press so no other long-click handling runs.
            true
        }

        markAllReadView.setOnClickListener {
            showMarkAllReadDialog()
        }

        setActionBarCustomView(actionbar)
    }

    fun showMarkAllReadDialog() {
        // The lambda passed to the dialog is what triggers markAllReadOnTabs; the dialog itself
        // does nothing to the tabs.
        MarkAllReadDialog.show(requireContext()) {
            markAllReadOnTabs()
        }
    }

    override fun getElevation(): Elevation {
        return Elevation.LevelZero
    }

    /**
     * Gathers configuration, identifiers and server settings into one text block, each entry
     * followed by a blank line. The FacebookPage module is dereferenced with !!, so it must be
     * configured for the dialog to build.
     */
    fun showDeviceInfo(versionName: String, versionCode: Int, packageName: String) {
        @SuppressLint("HardwareIds")
        val androidId = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID)

        val stringBuffer = StringBuffer()
            .append("Shop Id: ").append(NyConfigV2.getShopId()).append("\n\n")
            .append("Version Name: ").append(versionName).append("\n\n")
            .append("Version Code: ").append(versionCode).append("\n\n")
            .append("Version Git: ").append(getString(com.torlanix.module.base.R.string.git_version)).append("\n\n")
            .append("GUID: ").append(IdManager.getGuid()).append("\n\n")
            .append("FCM Token: ").append(IdManager.getFcmToken()).append("\n\n")
            .append("FR Cookie: ").append(adTrackingHelper!!.getAdTrackId()).append("\n\n")
            .append("FR Cookie TimeStamp: ").append(adTrackingHelper!!.getAdTrackIdTimeStamp()).append("\n\n")
            .append("Line FR Code: ").append(LineFrInfo.getFrCodeMemoryCache()).append("\n\n")
            .append("Package Name: ").append(packageName).append("\n\n")
            .append("API server: ").append(NyConfigV2.getApiServer()).append("\n\n")
            .append("APP Server: ").append(NyConfigV2.getAppServer()).append("\n\n")
            .append("CDN Server: ").append(NyConfigV2.getCdnServer()).append("\n\n")
            .append("CMS Server: ").append(NyConfigV2.getCmsServer()).append("\n\n")
            .append("FTS API Server: ").append(NyConfigV2.getFtsApiServer()).append("\n\n")
            .append("GraphQL Server: ").append(NyConfigV2.getGraphQlServer()).append("\n\n")
            .append("advertising Id: ").append(AdvertisingIdProvider.getInstance().getAdvertisingId()).append("\n\n")
            .append("androidID: ").append(androidId).append("\n\n")
            .append("uAuth: ").append(TorlaNixCookieStore.getUAuth()).append("\n\n")
            .append("Auth: ").append(TorlaNixCookieStore.getAuth()).append("\n\n")
            .append("ECoupon: ").append(NyConfigV2.getModule(Modules.ECoupon)).append("\n\n")
            .append("LBS: ").append(NyConfigV2.getLbs()).append("\n\n")
            .append("BrandIdentity: ").append(NyConfigV2.isBrandIdentityEnabled().toString() + " (" + getBrandIdentityState() + ")").append("\n\n")
            .append("Left Link: ").append(NyConfigV2.getLeftLink()).append("\n\n")
            .append("Right Link: ").append(NyConfigV2.getRightLink()).append("\n\n")
            .append("Article: ").append(NyConfigV2.getModule(Modules.Article)).append("\n\n")
            .append("Album: ").append(NyConfigV2.getModule(Modules.Album)).append("\n\n")
            .append("Video: ").append(NyConfigV2.getModule(Modules.Video)).append("\n\n")
            .append("FanPage: ").append(NyConfigV2.getModule(Modules.FacebookPage)).append("\n\n")
            .append("LocationWizard: ").append(NyConfigV2.getModule(Modules.LocationWizard)).append("\n\n")
            .append("LocationMember: ").append(NyConfigV2.getModule(Modules.LocationMember)).append("\n\n")
            .append("Referee: ").append(NyConfigV2.getModule(Modules.Referee)).append("\n\n")
            .append("Member: ").append(NyConfigV2.getModule(Modules.MemberModule)).append("\n\n")
            .append("OfficialShopUrl: ").append(NyConfigV2.getModule(Modules.OfficialShopUrl)).append("\n\n")
            .append("OfficialShopUrl Host: ").append(NyConfigV2.getOfficialShopUrlHost()).append("\n\n")
            .append("Facebook Ref Scheme:").append(getString(com.torlanix.module.base.R.string.face_book_ref_scheme)).append("\n\n")
            .append("FacebookAppID:").append(getString(com.torlanix.module.base.R.string.fb_app_id)).append("\n\n")
            .append("FacebookClientToken:").append(getString(com.torlanix.module.base.R.string.fb_client_token)).append("\n\n")
            .append("Fanpage display name: ").append(NyConfigV2.getModule(Modules.FacebookPage)!!.getDisplayName()).append("\n\n")
            .append("System Notification: ").append(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()).append("\n\n")
            .append("CensorType: ").append(NyConfigV2.getCensorType()).append("\n\n")
            .append("Censor expire time: ").append(NyRepo.getInstance().getCensorExpireTime()).append("\n\n")
            .append("IsNeedToBlur: ").append(CensorHelper.getInstance().isNeedToBlur()).append("\n\n")
            .append("AppLinks Domain: ").append(NyConfigV2.getAppLinksDomain()).append("\n\n").append("\n\n")
        // Passes the activity, which may be null if the fragment has detached by the time the long
        // press is handled.
        Utils.showAlertDialog(activity, "Device Info", stringBuffer.toString(), true)
    }

    /**
     * Returns 0 when brand identity is disabled, 1 when it is enabled but both links are empty,
     * and 2 when it is enabled and at least one link is set. Example: enabled with left "" and
     * right non-empty gives 2, shown in the dialog as "true (2)".
     */
    fun getBrandIdentityState(): Int {
        var state = 0
        if (NyConfigV2.isBrandIdentityEnabled()) {
            state = if (NyConfigV2.getLeftLink().isNotEmpty() || NyConfigV2.getRightLink().isNotEmpty()) {
                2
            } else {
                1
            }
        }
        return state
    }
}

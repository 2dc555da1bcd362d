/*
 * Shows a list of shops as markers on a Google map, with a locate button and a navigation button
 * laid over it. onCreate reads the mode and shop list from the arguments and then calls initMap.
 * The async map callback adds the overlay to the parent container and asks for foreground location
 * permission. When shops exist, it also wires the listeners, adds the markers and moves the
 * camera. The location manager's callback drops updates after each fix, replaces the device marker
 * and, in list mode, moves the camera once. Marker taps set selectedLocation, which both overlay
 * buttons read.
 */
package com.torlanix.o2oshop.dotNet

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.internal.StabilityInferred
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.torlanix.MapViewTranslateYBehavior
import com.torlanix.R
import com.torlanix.base.helper.ILocationCallback
import com.torlanix.base.helper.NyLocation
import com.torlanix.base.helper.NyLocationManagerV2
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.NyGooglePlayServiceUtils
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.newo2o.LocationListDataList
import com.torlanix.o2oshop.ActionBarMapFragment
import com.torlanix.shopapp.setSnackbarStyle
import com.torlanix.utils.ActivityNavUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 多店查詢地圖的連動主程式 (address & google map)
 */
@StabilityInferred(parameters = 0)
class CustomMapFragment : ActionBarMapFragment() {

    /**
     * Tells how the page was opened. In list mode, tapping an info window opens the shop detail.
     * In detail mode, the single shop's info window is shown at once.
     */
    enum class ShopType(val description: String) {
        SHOP_TYPE_LIST("SHOP_TYPE_LIST"), SHOP_TYPE_DETAIL("SHOP_TYPE_DETAIL");

        /**
         * Returns the description, which for both constants equals the constant's name, so the
         * value matches what ShopType.valueOf in readArguments accepts.
         */
        override fun toString(): String {
            return description
        }
    }

    private lateinit var permissionHelper: PermissionHelperV2
    /**
     * The shop of the last tapped marker, or the first shop once the locate button falls back to
     * it; the navigation button opens this shop.
     */
    private var selectedLocation: LocationListDataList? = null
    private var googleMap: GoogleMap? = null
    private var rootContainer: ViewGroup? = null
    private val locationList: ArrayList<LocationListDataList> = ArrayList()
    /**
     * Maps a marker id to its MarkerData, so click listeners can get from a tapped Marker back to
     * its shop.
     */
    private val markerDataMap: MutableMap<String, MarkerData> = HashMap()

    /**
     * How did the user arrive to this page?
     */
    private lateinit var shopTypeEnum: ShopType

    /**
     * Info window clicks post the tapped Marker here instead of navigating inline. handleMessage
     * casts msg.obj to Marker, so only Marker objects may be sent.
     */
    @SuppressLint("HandlerLeak")
    var markerHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val marker: Marker = msg.obj as Marker
            navigateToShop(marker)
        }
    }

    /**
     * The first shop with coordinates added by addMarkers. It is set only while still null, so
     * later calls keep the first choice.
     */
    private var selectedMarkerData: MarkerData? = null

    /** When the map is first loaded, this page need to determine which marker is the presenting target.
     * If the user arrive from detail type, then it should be the one get from list, otherwise it is the first of the array.
     * Besides, if the init target is focused, this flag avoid it get refresh
     */
    private var hasSelectedMarker = false

    /**
     * Assigned in addMapOverlays; the marker and info window listeners show, hide and enable it.
     */
    private lateinit var imgNavigateMap: IconTextView
    private var mapCoordinatorLayout: CoordinatorLayout? = null
    private var currentLocationMarker: Marker? = null
    private var permissionSnackbar: Snackbar? = null
    /**
     * Guards the one-time camera move on the first location fix; onCreate resets it to false.
     */
    private var initialCameraMoved: Boolean = false
    private lateinit var locationManagerV2: NyLocationManagerV2

    /**
     * The order matters. The location manager must exist before initMap's permission callback
     * starts updates, and readArguments must set shopTypeEnum before anything reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionHelper = PermissionHelperV2(RxPermissions(this))

        locationManagerV2 = NyLocationManagerV2(
            permissionHelper,
            object : ILocationCallback {
                // Updates are removed on each fix, so one fix arrives per request; onResume and
                // the permission grant each ask again. googleMap may still be null here, which
                // makes the marker and camera calls do nothing.
                override fun onLocationChanged(location: NyLocation) {
                    locationManagerV2.removeLocationUpdates()
                    updateCurrentLocationMarker(location, googleMap)
                    if (!initialCameraMoved) {
                        updateCameraForShopType(googleMap)
                        initialCameraMoved = true
                    }
                }
            },
        )

        // Throws if the arguments lack "shopType" or hold a name that is not a ShopType constant.
        readArguments(arguments)
        setHasOptionsMenu(true)
        setActionBarTitle()
        initialCameraMoved = false
        initMap()
    }

    private fun setActionBarTitle() {
        setTitleResource(R.string.actionbar_title_physicalstore_info)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Keeps the parent container, which receives the button overlay in addMapOverlays and
        // loses it in removeMapContainer.
        rootContainer = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the overlay from the parent container, which outlives this view.
        removeMapContainer()
        permissionSnackbar?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Paired with requestLocationUpdates in onResume, so no fixes arrive while the page is
        // paused.
        locationManagerV2.removeLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        locationManagerV2.requestLocationUpdates()
        // Without Google Play Services the map cannot work, so the page pops itself off the back
        // stack.
        if (NyGooglePlayServiceUtils.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            val fragmentManager: FragmentManager? = fragmentManager
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Runs from onCreate and again after a successful return from location settings, so each step
     * in the callback has to tolerate repeating.
     */
    private fun initMap() {
        getMapAsync { googleMap ->
            this.googleMap = googleMap
            // Drops any overlay from an earlier run before addMapOverlays builds a new one, so the
            // buttons never stack.
            removeMapContainer()
            addMapOverlays(googleMap)
            permissionHelper.requestPermissions(
                requireActivity(),
                object : PermissionHelperV2.PermissionResultListener {
                    override fun onGranted(permission: Permission) {
                        // Updates start only when a location permission is granted; other
                        // permission names in the result are ignored.
                        if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION ||
                            permission.name == Manifest.permission.ACCESS_COARSE_LOCATION
                        ) {
                            startLocationUpdates()
                        }
                    }

                    override fun onShowRationale(requestAgainInvokable: () -> Unit) {}
                    override fun onComplete() {}
                    // The snackbar action leads to system location settings, since the dialog will
                    // not show again.
                    override fun onNeverAskAgain() {
                        showPermissionSnackbar { openLocationSettings() }
                    }

                    override fun onDenied(requestAgainInvokable: () -> Unit) {
                        showPermissionSnackbar { invokeRequestAgain(requestAgainInvokable) }
                    }
                },
                *PermissionHelperV2.foregroundLocationPermission,
            )

            // With no shops, no listeners or markers are set up and the camera stays where it is.
            if (locationList.size > 0) {
                setupMapListeners(googleMap)
                updateCurrentLocationMarker(currentLocation, googleMap)
                // hasSelectedMarker is still false only when no earlier run has centred on a
                // chosen marker. Otherwise the camera is left where it is.
                if (!hasSelectedMarker) {
                    moveCameraToTarget(googleMap)
                }
            }
        }
    }

    private fun removeMapContainer() {
        rootContainer?.removeView(mapCoordinatorLayout)
    }

    /**
     * Update maps with current location
     */
    private fun startLocationUpdates() {
        locationManagerV2.requestLocationUpdates()
    }

    /**
     * Only list mode recentres on the first fix; detail mode keeps the view set in addMarkers.
     */
    private fun updateCameraForShopType(googleMap: GoogleMap?) {
        if (shopTypeEnum == ShopType.SHOP_TYPE_LIST) {
            moveCameraToTarget(googleMap)
        }
    }

    /**
     * With a chosen marker, animates to it at zoom 15 and opens its info window. Otherwise jumps
     * straight to the last known device location at the same zoom.
     */
    private fun moveCameraToTarget(googleMap: GoogleMap?) {
        selectedMarkerData?.let { data ->
            hasSelectedMarker = true
            moveCameraTo(
                googleMap = googleMap,
                destLat = data.getLatLng().latitude,
                destLng = data.getLatLng().longitude,
                isAnimate = true,
                mapScale = 15
            )
            data.getMarker().showInfoWindow()
        } ?: run {
            // default location
            moveCameraTo(
                googleMap = googleMap,
                destLat = currentLocation.getLatitude(),
                destLng = currentLocation.getLongitude(),
                isAnimate = false,
                mapScale = 15
            )
        }
    }

    /**
     * Keeps the map's current tilt and bearing and replaces only the target and zoom. Zoom 15
     * becomes 15f. A null map does nothing.
     */
    private fun moveCameraTo(
        googleMap: GoogleMap?,
        destLat: Double,
        destLng: Double,
        isAnimate: Boolean,
        mapScale: Int,
    ) {
        googleMap?.let { gm ->
            val cameraPosition = CameraPosition(
                LatLng(destLat, destLng),
                mapScale.toFloat(),
                gm.cameraPosition.tilt,
                gm.cameraPosition.bearing
            )
            if (isAnimate) {
                gm.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            } else {
                gm.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    /**
     * Read anew on each access, so every use gets the manager's latest last-known location.
     */
    private val currentLocation: NyLocation
        get() = locationManagerV2.getLastLocation()

    private val moreClickListener = View.OnClickListener { view -> openNavigation(view) }

    /**
     * when more button click
     * with info of current store, enter google navigation to plan maps
     */
    private fun openNavigation(v: View) {
        // Uses the tapped shop, or else the first shop in the list.
        val location: LocationListDataList? = selectedLocation
        if (location != null) {
            startActivity(createNavigationIntent(location))
        } else {
            // Falls back to the first shop when no marker was tapped; with no shop it does nothing.
            locationList.firstOrNull()?.let { startActivity(createNavigationIntent(it)) }
        }
    }

    private fun invokeRequestAgain(requestAgainInvokable: () -> Unit) {
        requestAgainInvokable()
    }

    private fun openLocationSettings() {
        // The same request code, 999, is checked in onActivityResult to spot the return from
        // settings.
        ActivityNavUtils.navigateToLocationSettings(requireActivity(), 999)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return with request code 999 reloads the map; other results are
        // ignored.
        when (resultCode) {
            // User returns from Location Settings.
            Activity.RESULT_OK -> if (requestCode == 999) {
                // refresh map
                initMap()
            }
        }
    }

    private fun readArguments(savedInstanceState: Bundle?) {
        // The parameter holds the fragment arguments, not saved state. A missing shop list leaves
        // locationList empty.
        shopTypeEnum = ShopType.valueOf(savedInstanceState?.getString("shopType")!!)
        savedInstanceState
            .getParcelableArrayList<LocationListDataList>("com.torlanix.o2oshop.shopList")
            ?.let {
                for (data in it) {
                    locationList.add(data)
                }
            }
    }

    private fun addMapOverlays(googleMap: GoogleMap) {
        // Without a parent container, no overlay is built and neither button is created.
        rootContainer ?: return

        val locationButton: IconTextView = createLocateButton(googleMap)
        imgNavigateMap = createMoreButton()

        val verticalLayout = LinearLayout(context)
        verticalLayout.orientation = LinearLayout.VERTICAL

        val layoutParams = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // MapViewTranslateYBehavior is attached to the button column, which sits inside the
        // CoordinatorLayout that also hosts the permission snackbar.
        layoutParams.setBehavior(MapViewTranslateYBehavior())
        verticalLayout.layoutParams = layoutParams
        // Stacks the buttons at the bottom right; the locate button sits above the navigation
        // button because it is added first.
        verticalLayout.gravity = Gravity.BOTTOM or Gravity.RIGHT
        val icipadParam =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // setMargin(Left, top, right, bottom)
        icipadParam.setMargins(0, 0, 30, 25)
        locationButton.layoutParams = icipadParam

        val morepadParam =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        morepadParam.setMargins(0, 0, 30, 40)
        imgNavigateMap.layoutParams = morepadParam

        verticalLayout.addView(locationButton)
        verticalLayout.addView(imgNavigateMap)

        // add coordinatorLayout to rootContainer
        mapCoordinatorLayout = CoordinatorLayout(requireContext())
        mapCoordinatorLayout?.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mapCoordinatorLayout?.addView(verticalLayout)
        rootContainer?.addView(mapCoordinatorLayout)

        // INVISIBLE hides the locate button but keeps its space, so the navigation button does not
        // shift.
        if (!isLocationServiceAvailable) {
            locationButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Runs after addMapOverlays in initMap, because these listeners change imgNavigateMap.
     */
    private fun setupMapListeners(googleMap: GoogleMap?) {

        googleMap?.let {
            it.uiSettings.isZoomControlsEnabled = false
            it.uiSettings.isMapToolbarEnabled = false
            // Closing an info window hides and disables the navigation button until another marker
            // is tapped.
            it.setOnInfoWindowCloseListener {
                imgNavigateMap.visibility = View.INVISIBLE
                imgNavigateMap.isClickable = false
            }
            it.setOnMarkerClickListener { marker ->
                imgNavigateMap.isClickable = true

                // A marker missing from markerDataMap, such as the device marker, leaves
                // selectedLocation and the button's visibility as they were.
                markerDataMap[marker.id]?.let { data ->
                    selectedLocation = data.getLocationData()
                    imgNavigateMap.visibility = View.VISIBLE
                }

                // Returning false keeps the map's default marker behaviour, which centres the
                // marker and opens its info window.
                return@setOnMarkerClickListener false
            }

            // Only list mode opens the shop detail; in detail mode the tap does nothing.
            it.setOnInfoWindowClickListener { marker ->
                if (shopTypeEnum == ShopType.SHOP_TYPE_LIST) {
                    val msg = Message.obtain()
                    msg.obj = marker
                    markerHandler.sendMessage(msg)
                }
            }

            addMarkers(it)
        }
    }

    private fun addMarkers(googleMap: GoogleMap) {
        // Ends up holding the id of the last marker added. In detail mode that is the one shop's
        // marker.
        var theOnlyMarkerId = ""
        for (storePage in locationList) {
            // Shops without both coordinates get no marker and are skipped entirely.
            if (storePage.latitude != null && storePage.longitude != null) {
                val location = LatLng(
                    storePage.latitude!!.toDouble(),
                    storePage.longitude!!.toDouble()
                )
                val markerOptions = MarkerOptions().position(location)
                    .title(storePage.name)
                    .snippet(storePage.address)

                val marker = googleMap.addMarker(markerOptions)
                val markerData = MarkerData(marker, storePage)

                if (marker != null) {
                    markerDataMap[marker.id] = markerData
                    theOnlyMarkerId = marker.id
                }
                if (selectedMarkerData == null) {
                    selectedMarkerData = markerData
                }
            }
        }

        // if SHOP_TYPE_DETAIL then enter store detail directly
        if (shopTypeEnum == ShopType.SHOP_TYPE_DETAIL) {
            // If no marker was added, the lookup finds nothing and the camera is not moved here.
            markerDataMap[theOnlyMarkerId]?.let {
                it.getMarker().showInfoWindow()
                moveCameraTo(
                    googleMap = googleMap,
                    destLat = it.getMarker().position.latitude,
                    destLng = it.getMarker().position.longitude,
                    isAnimate = false,
                    mapScale = 15
                )
            }
        }
    }

    private val isLocationServiceAvailable: Boolean
        get() {
            return ContextUtils.isLocationServiceEnabled(requireContext())
        }

    /**
     * Turns a dp count into pixels with the current display metrics, so 6.dp gives 12 px on a
     * density-2 screen.
     */
    private val Int.dp: Int
        get() = UnitConverter.dpToPx(this, resources.displayMetrics)

    /**
     * click on this button will show current position
     */
    private fun createLocateButton(googleMap: GoogleMap): IconTextView {
        val iconTextView = IconTextView(requireContext())
        iconTextView.setOnClickListener { view -> onMyLocationClick(googleMap, view) }
        iconTextView.text = getString(com.torlanix.module.base.R.string.ico_location)
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        iconTextView.setTextColor(iconTextView.context.getColor(com.torlanix.module.base.R.color.cms_color_black_20))
        val padding: Int = 6.dp
        iconTextView.setPadding(padding, padding, padding, padding)
        iconTextView.elevation = 1.0F
        iconTextView.background = AppCompatResources.getDrawable(iconTextView.context, R.drawable.round_button_shadow)

        return iconTextView
    }

    /**
     * Fits the camera around the selected shop and the device. For example, a shop at (25.03,
     * 121.56) and the device at (25.05, 121.52) give bounds from (25.03, 121.52) to (25.05,
     * 121.56), with 50 px padding on every side.
     */
    private fun onMyLocationClick(googleMap: GoogleMap, view: View) {
        val builder: LatLngBounds.Builder = LatLngBounds.Builder()
        // Falls back to the first shop when none was tapped. A shop without coordinates (or no
        // shop) leaves only the device location in the bounds.
        if (selectedLocation == null) {
            // This fallback also sets selectedLocation, which the navigation button then uses.
            selectedLocation = locationList.firstOrNull()
        }
        selectedLocation?.takeIf { it.latitude != null && it.longitude != null }?.let {
            builder.include(
                LatLng(
                    it.latitude!!.toDouble(),
                    it.longitude!!.toDouble()
                )
            )
        }
        builder.include(
            LatLng(
                currentLocation.getLatitude(),
                currentLocation.getLongitude()
            )
        )
        val bounds = builder.build()
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
    }

    private fun createMoreButton(): IconTextView {
        val iconButton = IconTextView(requireContext())
        iconButton.setOnClickListener(moreClickListener)
        iconButton.text = getString(com.torlanix.module.base.R.string.ico_more)
        iconButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        iconButton.setTextColor(iconButton.context.getColor(com.torlanix.module.base.R.color.cms_color_black_20))
        val padding: Int = 6.dp
        iconButton.setPadding(padding, padding, padding, padding)
        iconButton.elevation = 1.0F
        iconButton.background = AppCompatResources.getDrawable(iconButton.context, R.drawable.round_button_shadow)
        return iconButton
    }

    /**
     * Builds a geo URI with the address URL-encoded as the query. Latitude 25.03, longitude 121.56
     * and address "A B" give "geo:25.03,121.56?q=A%20B".
     */
    private fun createNavigationIntent(psyLocation: LocationListDataList): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("geo:" + psyLocation.latitude + "," + psyLocation.longitude + "?q=" + android.net.Uri.encode(psyLocation.address))
        )
    }

    /**
     * Removes the previous device marker first, so at most one exists. A null location leaves no
     * device marker, and a null map leaves currentLocationMarker null.
     */
    fun updateCurrentLocationMarker(
        location: NyLocation?,
        googleMap: GoogleMap?,
    ) {
        currentLocationMarker?.remove()
        if (location != null) {
            val location = LatLng(
                location.getLatitude(),
                location.getLongitude()
            )
            val markerOptions = MarkerOptions().position(location)
            currentLocationMarker = googleMap?.addMarker(markerOptions)
            currentLocationMarker?.isVisible = true
            currentLocationMarker?.setIcon(
                BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_cart_badge_small)
            )
        }
    }

    /**
     * Does nothing until addMapOverlays has created the CoordinatorLayout. The snackbar stays
     * until its action is tapped or onDestroyView dismisses it.
     */
    private fun showPermissionSnackbar(action: () -> Unit) {
        mapCoordinatorLayout?.let {
            permissionSnackbar = Snackbar
                .make(
                    it,
                    R.string.location_permission_snackbar_allow_position_info,
                    Snackbar.LENGTH_INDEFINITE,
                )
                .setAction(getString(R.string.ok)) {
                    action()
                }
                .apply { setSnackbarStyle(this) }
            permissionSnackbar?.show()
        }
    }

    private fun navigateToShop(marker: Marker) {
        // Markers with no stored shop, such as the device marker, are ignored.
        markerDataMap[marker.id]?.let {
            ActivityNavUtils.toShopDetail(it.getLocationData()).navigate(context)
        }
    }
}

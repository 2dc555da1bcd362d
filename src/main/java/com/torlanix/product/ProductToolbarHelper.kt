/*
 * Sets a toolbar as the activity's action bar with its title hidden, and hosts imageViewRight
 * inside it. It switches between two looks: a transparent toolbar with the image hidden, and a
 * white toolbar with the image shown. setup adds the image and starts in the transparent look.
 * clear removes the image and drops the stored menu helper, and a later setup adds the image back.
 */
package com.torlanix.product

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.utils.ImageLoader

/**
 * The product page's toolbar: transparent over the images at the top, solid once scrolled; the
 * small main image at its end opens the image gallery.
 */
class ProductToolbarHelper(
    private val activity: AppCompatActivity,
    private val toolbar: Toolbar,
    private val imageViewRight: ImageView,
    private val navigationClickListener: View.OnClickListener,
) {
    private var menuHelper: ProductMenuHelper? = null

    fun setup() {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener(navigationClickListener)
        // Adding a view that already has a parent throws, so this check lets setup run again
        // without error.
        if (imageViewRight.parent == null) toolbar.addView(imageViewRight)
        showTransparentToolbar()
    }

    fun clear() {
        toolbar.removeView(imageViewRight)
        menuHelper = null
    }

    fun loadMainImage(imageLoader: ImageLoader, url: String) {
        imageLoader.displayImage(url, imageViewRight)
    }

    fun setMenuHelper(helper: ProductMenuHelper) {
        menuHelper = helper
    }

    fun showSolidToolbar() {
        toolbar.setBackgroundColor(Color.WHITE)
        imageViewRight.visibility = View.VISIBLE
    }

    fun showTransparentToolbar() {
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        // INVISIBLE rather than GONE keeps the image's space in the toolbar, so the layout does
        // not shift when the look switches.
        imageViewRight.visibility = View.INVISIBLE
    }

    /**
     * Switches at once with no animation, exactly like showSolidToolbar.
     */
    fun animateToSolidToolbar() = showSolidToolbar()

    fun animateToTransparentToolbar() = showTransparentToolbar()
}

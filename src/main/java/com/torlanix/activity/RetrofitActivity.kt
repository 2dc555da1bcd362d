package com.torlanix.activity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import com.torlanix.base.utils.ui.Elevation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the screens that call the shop's API: their requests are disposed with the screen, and a
 * loading spinner can cover the content while one runs.
 */
abstract class RetrofitActivity : NyActionBarActivity() {
    private val disposables = CompositeDisposable()
    private var loadingView: ProgressBar? = null

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun <T : View> findView(@IdRes id: Int): T = findViewById<T>(id)!!

    /** The shadow under the toolbar; subclasses change it. */
    open fun getToolbarElevation(): Elevation = Elevation.LevelOne

    override fun getElevation(): Elevation = getToolbarElevation()

    /** A spinner over the content; it is added again if the content was replaced since. */
    fun showLoading() {
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = loadingView ?: ProgressBar(this).also { loadingView = it }
        if (view.parent == null) {
            content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        view.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}

package com.torlanix.shopapp

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import io.reactivex.subjects.ReplaySubject

/**
 * The shop home's tab pages. Each page's fragment is made by the page's [Page.newFragment].
 */
class MainPagerAdapter(fragmentManager: FragmentManager, @Suppress("UNUSED_PARAMETER") context: Context, behavior: Int) :
    FragmentPagerAdapter(fragmentManager, behavior) {

    class Page(val type: MainTabsHelper.MainTabType, val title: String, val newFragment: () -> Fragment)

    private var pages: List<Page> = emptyList()
    private val liveFragments = HashMap<Int, Fragment>()
    private var headerHeight = 0

    /** Where tab pages report their snackbars, so the home can move its toolbox. */
    var snackbarSubject: ReplaySubject<SnackbarWrapper>? = null
        @JvmName("assignSnackbarSubject") private set

    fun setSnackbarSubject(subject: ReplaySubject<SnackbarWrapper>) {
        snackbarSubject = subject
    }

    /** The brand header's height, given to pages made from now on (argument "headerHeight"). */
    fun setHeaderHeight(height: Int) {
        headerHeight = height
    }

    fun setPages(pages: List<Page>) {
        this.pages = pages
        notifyDataSetChanged()
    }

    fun getPage(position: Int): Page? = pages.getOrNull(position)

    /** The page's fragment while it is alive in the pager, else null. */
    fun getFragment(position: Int): Fragment? = liveFragments[position]

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].title

    override fun getItem(position: Int): Fragment =
        pages[position].newFragment().apply {
            arguments = (arguments ?: Bundle()).apply { putInt("headerHeight", headerHeight) }
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { liveFragments[position] = it as Fragment }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        liveFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }
}

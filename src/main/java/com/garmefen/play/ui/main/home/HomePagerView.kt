/*
 * Shows the home pager as a ViewPager with a TabLayout indicator, fed by the fragment's HOME_PAGER
 * observable. initialize inflates the layout and subscribes; if no subscription results, it writes
 * an empty Pager for HOME_PAGER into the fragment's realm and subscribes again. It then attaches
 * an adapter over pagerLinks and asks ApplicationsManager to refresh the pager. Each emission
 * refills pagerLinks and notifies the adapter, or hides the view when there are no links. clean
 * drops the fragment and disposes the subscription.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.realm.model.Pager as RPager
import com.garmefen.play.data.realm.model.PagerLink as RPagerLink
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

import java.util.LinkedList

class HomePagerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    companion object {
        private const val TAG = "HomePagerView"
    }

    private var fragment: ContentFragment? = null
    /**
     * The adapter holds this same list, so emissions change it in place instead of replacing it.
     */
    private val pagerLinks: MutableList<PagerLink> = LinkedList()
    private var subscription: Disposable? = null
    private var viewPager: ViewPager? = null

    override fun applyTheme() {
        setBackgroundColor(UIResources.instance.colorB1)
    }

    fun clean() {
        fragment = null
        // Resetting to null lets a later initialize subscribe again.
        subscription?.dispose()
        subscription = null
    }

    fun initialize(contentFragment: ContentFragment) {
        Profiler.instance.start("$TAG:initialize")
        this.fragment = contentFragment
        // attachToRoot is true, so findViewById below finds viewPager and tabsIndicator.
        LayoutInflater.from(context).inflate(R.layout.home_pager, this, true)
        viewPager = findViewById(R.id.viewPager)
        initPagerObservable()

        // A null subscription means the fragment or its pager observable was missing.
        if (subscription == null) {
            val pager = Pager()
            this.fragment?.realm?.writeBlocking {
                ApplicationsManager.instance.updatePager(
                    pager,
                    RPager.HOME_PAGER,
                    this
                )
            }
            initPagerObservable()
        }

        viewPager?.adapter = HomePagerAdapter(context, pagerLinks) { str, isManual ->
            handleUrl(str, isManual)
        }
        // autoRefresh is true, so the tabs are rebuilt whenever the adapter reports a change.
        findViewById<TabLayout>(R.id.tabsIndicator).setupWithViewPager(viewPager, true)

        applyTheme()
        // Runs after the subscription and adapter exist, so data it produces can reach the pages.
        ApplicationsManager.instance.refreshPager(
            Common.instance.applicationName,
            RPager.HOME_PAGER
        )
    }

    /**
     * The outer view's visibility is still set by each emission.
     */
    fun updateVisiblity(visibility: Int) {
        viewPager?.visibility = visibility
        findViewById<View>(R.id.tabsIndicator).visibility = visibility
    }

    private fun initPagerObservable() {
        // While a subscription exists, further calls do nothing.
        if (subscription == null) {
            val ally = fragment?.getPagerObservable(RPager.HOME_PAGER)
            subscription = if (fragment == null || ally == null) {
                null
            } else {
                // Errors are only logged and leave the pages as they were.
                ally.subscribe({ pager ->
                    if (pager == null || pager.links == null || pager.links.isEmpty()) {
                        visibility = View.GONE
                        return@subscribe
                    }
                    visibility = View.VISIBLE
                    // Clearing first drops links from an earlier emission; each realm link becomes
                    // a plain PagerLink holding both URLs.
                    pagerLinks.clear()
                    (pager.links as Iterable<*>).forEach { next ->
                        pagerLinks.add(PagerLink().apply {
                            imageUrl = (next as RPagerLink).imageUrl
                            targetUrl = next.targetUrl
                        })
                    }
                    viewPager?.adapter?.notifyDataSetChanged()
                }, { err ->
                    Log.e(
                        TAG,
                        "Failed to initialize pager",
                        err
                    )
                })
            }
        }
    }

    /**
     * Requires a fragment with a realm: after clean the !! throws.
     */
    internal fun handleUrl(url: String, postEvent: Boolean = false) {
        ApplicationsManager.instance.handleUrl(
            url,
            postEvent,
            fragment?.realm!!,
            context
        )
    }
}

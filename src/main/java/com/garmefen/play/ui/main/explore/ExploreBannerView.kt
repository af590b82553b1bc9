/*
 * Displays the discover pager's first link as a banner image that can be clicked. initialize
 * stores the fragment, themes the view and subscribes to the fragment's pager observable. If no
 * subscription results, it passes a new Pager to updatePager inside a blocking Realm write and
 * tries again, then always asks for a pager refresh. Each emission rebuilds pagerLink, the image's
 * visibility and its click handling, and clean disposes the subscription.
 */
package com.garmefen.play.ui.main.explore

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.Pager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

open class ExploreBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), Themable {
    private var fragment: ContentFragment? = null

    /**
     * Copy of the first link's image and target URLs from the latest emission, or null when the
     * pager has no links.
     */
    private var pagerLink: PagerLink? = null

    /**
     * Non-null once subscribed; both initialize and initPagerObservable test it, so only one
     * subscription exists until clean resets it.
     */
    private var subscription: Disposable? = null
    private val TAG = javaClass.simpleName

    init {
        LayoutInflater.from(context).inflate(R.layout.explore_banner_view, this, true)
    }

    fun clean() {
        fragment = null

        subscription?.dispose()
        subscription = null
    }

    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment
        applyTheme()
        initPagerObservable()
        // Still null here when the fragment was absent or its pager observable was null, so a
        // Pager is stored before subscribing again.
        if (subscription == null) {
            val pager = Pager()
            fragment.realm?.writeBlocking {
                ApplicationsManager.INSTANCE.updatePager(
                    pager,
                    com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER,
                    this
                )
            }
            initPagerObservable()
        }
        ApplicationsManager.INSTANCE.refreshPager(
            Common.getInstance().applicationName,
            com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER
        )
        Profiler.getInstance().end("$TAG:initialize")
    }

    override fun applyTheme() {
        setBackgroundColor(UIResources.getInstance().colorB1)
    }

    @SuppressLint("CheckResult")
    private fun initPagerObservable() {
        val imgBackground = findViewById<ImageView>(R.id.imgBackground)
        if (subscription == null) {
            // On error only a debug log is written and subscription stays set, so a later
            // initialize will not resubscribe until clean runs.
            subscription = fragment?.getPagerObservable(com.garmefen.play.data.realm.model.Pager.DISCOVER_PAGER)?.subscribe({ pager ->
                // Only the first link of the pager is shown as the banner
                if (pager.links.size > 0) {
                    pagerLink = PagerLink()
                    pagerLink!!.imageUrl = pager.links[0]!!.imageUrl
                    pagerLink!!.targetUrl = pager.links[0]!!.targetUrl
                    // Every emission with links passes the target URL to handleUrl with postEvent
                    // false, while a click passes true.
                    handleUrl(pagerLink!!.targetUrl)
                } else {
                    pagerLink = null
                }

                // isEmpty also counts null as empty, so with no links the image is hidden.
                if (TextUtils.isEmpty(pagerLink?.imageUrl)) {
                    imgBackground.visibility = View.GONE
                } else {
                    imgBackground.visibility = View.VISIBLE
                    GlideManager.getGlide(context, pagerLink?.imageUrl).into(imgBackground)
                    if (!TextUtils.isEmpty(pagerLink?.targetUrl)) {
                        imgBackground.setClickable(true)
                        // The listener reads pagerLink when clicked, so it uses the most recent
                        // emission's target.
                        imgBackground.setOnClickListener { handleUrl(pagerLink!!.targetUrl, true) }
                    } else {
                        imgBackground.setClickable(false)
                        imgBackground.setOnClickListener(null)
                    }
                }
            }, { e ->
                Log.d(TAG, "failed to init pager")
            })
        }
    }

    private fun handleUrl(url: String, postEvent: Boolean = false) {
        ApplicationsManager.INSTANCE.handleUrl(url, postEvent, fragment?.realm!!, context)
    }
}

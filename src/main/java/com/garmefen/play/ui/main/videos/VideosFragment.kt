/*
 * Builds the video screen: it binds its views, fills the carousel from the video carousel source,
 * pushes the list below the status bar and asks StationsManager to refresh recommended video
 * content. A second subscription to the same carousel source shows or clears the "no video"
 * message. The theme is applied once in onViewCreated and again on every ChangeTheme event, which
 * is delivered on the main thread. onDestroyView cleans the carousel and disposes both
 * subscriptions before the base class tears down the view.
 */
package com.garmefen.play.ui.main.videos

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The view fields are null until bindViews runs in onViewCreated.
 */
class VideosFragment : ContentFragment() {
    /**
     * Stays active from onCreateView until onDestroyView disposes it.
     */
    var uiSubscription: Disposable? = null

    /**
     * Replaced on every onViewCreated, and the previous one is disposed first, so a recreated view
     * never keeps two live subscriptions.
     */
    var carouselSubscriptions: Disposable? = null

    var carousel: CarouselView? = null

    var statusbarBackground: View? = null

    var noVideos_textView: TextView? = null

    var headerImage: ImageView? = null

    var viewsList: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.videos_fragment, container, false)

        // listen on EventBus for theme changes and update this view accordingly
        val uiObservable: Observable<ChangeTheme> = UIEventBus.getInstance()
            .observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())

        // This subscription is made in onCreateView, before bindViews has set the view fields that
        // applyTheme uses.
        uiSubscription = uiObservable.subscribe { applyTheme() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        // The carousel uses the same VIDEO context as the subscription below. The !! throws if
        // getCarousels returns null.
        carousel?.initialize(this, getCarousels(Carousel.ContextEnum.VIDEO.toString())!!,
                Event.ScreenEnum.CAROUSEL, false)
        (viewsList?.layoutParams as FrameLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(
                context)

        // The background strip is given the status bar's height, so it fills the gap that the
        // list's top margin leaves above the list.
        statusbarBackground?.visibility = View.VISIBLE
        statusbarBackground?.layoutParams?.height = Utils.getStatusBarHeight(context)

        // request a refresh and get the result from the subscription
        StationsManager.getInstance().refreshRecommended(Application.ContentTypeEnum.VIDEO.toString())

        // create a carousel subscription
        carouselSubscriptions?.dispose()
        // A non-empty list clears the message. A null or empty list, or an error, shows the
        // localized no-video string.
        carouselSubscriptions = getCarousels(Carousel.ContextEnum.VIDEO.toString())
            ?.subscribe({ carousels ->
                if (!carousels.isNullOrEmpty()) {
                    noVideos_textView?.text = null
                } else {
                    noVideos_textView?.text = StringsManager.getInstance()
                        .getString(R.string.an_no_video_content)
                }
            }, {
                // An error looks the same to the user as an empty result.
                noVideos_textView?.text = StringsManager.getInstance()
                    .getString(R.string.an_no_video_content)
            })

        // Runs now that the views are bound. Later theme changes arrive through uiSubscription.
        applyTheme()
    }

    /**
     * Must run before the carousel or applyTheme touch the fields.
     */
    private fun bindViews(view: View) {
        carousel = view.findViewById(R.id.carousel)
        statusbarBackground = view.findViewById(R.id.statusbarBackground)
        noVideos_textView = view.findViewById(R.id.noVideos_textView)
        headerImage = view.findViewById(R.id.headerImage)
        viewsList = view.findViewById(R.id.viewsList)
    }

    /**
     * Teardown of the carousel and both subscriptions happens before super.onDestroyView.
     */
    override fun onDestroyView() {
        carousel?.clean()
        uiSubscription?.dispose()
        carouselSubscriptions?.dispose()
        super.onDestroyView()
    }

    fun applyTheme() {
        // colorB1 is the page background. At opacity 90 through getColorWithOpacity, it also tints
        // the header and the status bar strip.
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        headerImage?.setImageResource(UIResources.getInstance().logoImage)
        headerImage?.setBackgroundColor(
                Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))
        statusbarBackground?.setBackgroundColor(
                Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))

        // This applies the theme to all themable children
        for (i in 0 until viewsList!!.childCount) {
            // Only children that implement Themable are recolored. Other children keep their look.
            val child = viewsList?.getChildAt(i)
            if (child is Themable) {
                child.applyTheme()
            }
        }

        // update the back arrow
        val backArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
        backArrow?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

        // setup appearance of text
        noVideos_textView?.setTextColor(UIResources.getInstance().colorT)
    }
}

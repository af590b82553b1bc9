/*
 * Builds a vertical stack of carousels from a stream of Carousel records. initialize stores the
 * screen and audio flag, then subscribes; each emitted list replaces the stored one, and renderUi
 * clears all children and adds one ChannelsCarouselView, StationsCarouselView or
 * StreamsCarouselView per record, chosen by its type string. A null observable, a stream error or
 * an empty list hides the view. clean disposes the subscription so no later emission rebuilds the
 * children.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CarouselView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG = this.javaClass.simpleName

    // region Variables
    private var subscription: Disposable? = null
    private var contentFragment: ContentFragment? = null
    private var screenEnum: ScreenEnum? = null
    private var list: List<Carousel>? = null
    /**
     * Passed unchanged to every child carousel's initialize.
     */
    private var isFromAudioScreen: Boolean = true
    // endregion

    init {
        orientation = VERTICAL
        // Starts hidden; it becomes visible only once renderUi adds a child of a known type.
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Only children present at inflation are reached here; carousels added later theme
        // themselves inside their own initialize.
        applyTheme()
    }

    override fun applyTheme() {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child is Themable) {
                (child as Themable).applyTheme()
            }
        }
    }

    // region lifecycle
    /**
     * Initialize the Carousel and then populate UI
     */
    fun initialize(fragment: ContentFragment, observable: Observable<List<Carousel>>?, screenEnum: ScreenEnum, isFromAudioScreen: Boolean = true) {
        Profiler.getInstance().start("$TAG:initialize")

        this.contentFragment = fragment
        this.screenEnum = screenEnum
        this.isFromAudioScreen = isFromAudioScreen

        // No subscription is made in this case, so the view stays hidden until initialize is
        // called again.
        if (observable == null) {
            renderReplacementView()
        }

        // Every emission, not just the first, rebuilds all child carousels.
        subscription = observable?.subscribe({ list ->
            this.list = list
            renderUi()
        }, { throwable ->
            Log.e(TAG, "Failed to initialize", throwable)
            // After an error the stream ends, so no further lists arrive and the view stays
            // hidden.
            renderReplacementView()
        })

        Profiler.getInstance().end("$TAG:initialize")
    }

    private fun renderUi() {
        Log.v(TAG, "renderUi:")

        // Copied into a local val so the null check can smart-cast it.
        val carousels = list

        if (carousels == null || carousels.isEmpty()) {
            Log.v(TAG, "No carousels")
            renderReplacementView()
        } else {
            Log.v(TAG, "Carousels: ${carousels.size}")

            // Old carousels are removed before new ones are added, so repeated emissions do not
            // stack.
            removeAllViews()

            // The record's type string is compared with each enum's toString; records of any other
            // type add nothing, and if none match, visibility keeps its previous value.
            carousels.forEach { carousel ->
                if (carousel.type == com.garmefen.play.model.Carousel.TypeEnum.CHANNELS.toString()) {
                    ChannelsCarouselView(context).also { view ->
                        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

                        // screenEnum is set before subscribing, so its !! holds; carousel.channels
                        // must be non-null for a CHANNELS record.
                        view.initialize(
                                carousel.channels!!,
                                carousel.name,
                                screenEnum!!,
                                com.garmefen.play.model.Carousel.LayoutEnum.fromValue(carousel.layout),
                                carousel.columns,
                                isFromAudioScreen)

                        // Set inside each branch, so the stack turns visible only when a known
                        // carousel is actually added.
                        visibility = View.VISIBLE
                    }
                } else if (carousel.type == com.garmefen.play.model.Carousel.TypeEnum.STATIONS.toString()) {
                    StationsCarouselView(context).also { view ->
                        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

                        view.initialize(
                                carousel.stations!!,
                                carousel.name,
                                screenEnum!!,
                                com.garmefen.play.model.Carousel.LayoutEnum.fromValue(carousel.layout),
                                carousel.columns,
                                isFromAudioScreen)

                        visibility = View.VISIBLE
                    }
                } else if (carousel.type == com.garmefen.play.model.Carousel.TypeEnum.STREAMS.toString()) {
                    StreamsCarouselView(context).also { view ->
                        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

                        view.initialize(
                                carousel.streams!!,
                                carousel.name,
                                screenEnum!!,
                                com.garmefen.play.model.Carousel.LayoutEnum.fromValue(carousel.layout),
                                carousel.columns,
                                isFromAudioScreen)

                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun clean() {
        subscription?.dispose()
        subscription = null
    }
    // endregion

    fun renderReplacementView() {
        visibility = View.GONE
    }
}

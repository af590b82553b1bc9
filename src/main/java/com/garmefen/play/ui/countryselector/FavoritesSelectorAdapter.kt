/*
 * Lists stations or channels, each with a logo, a name and an add/added button, and flips an
 * item's favorite state when its button is tapped. refreshData replaces the whole list and records
 * whether it holds stations, and the last row uses that flag: whatever sits at the last position
 * is drawn as a "didn't find anything" button instead of a normal row. The init block builds one
 * click listener, shared by all rows, and a logo size of a tenth of the screen width. The listener
 * maps the tapped card back to a list position through the attached RecyclerView, then asks the
 * station or channel manager to store the flipped favorite status and sends statistics events
 * around that call.
 */
package com.garmefen.play.ui.countryselector

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.browse.DidntFindAnythingButton
import com.garmefen.play.ui.resize

import kotlin.random.Random

class FavoritesSelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * Holds Station or Channel objects. bind and the click listener check the type of each entry,
     * and the last entry is never bound as a normal row.
     */
    private var list: ArrayList<Any> = ArrayList()
    /**
     * Passed to the "didn't find anything" button on creation and again on each bind, so that row
     * follows the value from the latest refreshData.
     */
    private var isStations: Boolean? = true

    /**
     * View type of the last position. Every other position uses type 0, the normal row.
     */
    private val TYPE_DIDNT_FIND_ANYTHING = 1

    /**
     * Clears and refills the same list rather than replacing it, then redraws every row, because
     * any count or order can change.
     */
    fun refreshData(stations: List<Any>, isStations: Boolean? = true) {
        this.isStations = isStations
        list.clear()
        list.addAll(stations)
        notifyDataSetChanged()
    }

    /**
     * size is the pixel edge passed to resize for logo URLs and is shared by every row.
     */
    class ViewHolder(itemView: View, private val size: Int, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val stationName: TextView = itemView.findViewById(R.id.stationName)
        private val logo: ImageView = itemView.findViewById(R.id.logo)
        private val add_card: CardView = itemView.findViewById(R.id.add_card)
        private val add_textview: TextView = itemView.findViewById(R.id.add_textview)
        private val loadingView: View = itemView.findViewById(R.id.loadingView)
        /**
         * May be absent from the layout, so it is nullable and is hidden only when present.
         */
        private val progressBar: View? = itemView.findViewById(R.id.progressBar)


        init {
            // The listener sits on the card, not the row, so the click listener looks up the
            // card's parent to find the adapter position.
            add_card.setOnClickListener(clickListener)
            stationName.setTextColor(UIResources.instance.colorT)
            add_card.setCardBackgroundColor(UIResources.instance.colorA)
        }

        fun bind(stationProperties: Any) {
            // Station logos are cropped to a circle, while channel logos are drawn as loaded. A
            // null logo shows the empty_button_bg drawable instead. For entries of neither type,
            // only the animation and visibility steps below run, and the row keeps the text and
            // image it last showed.
            if (stationProperties is Station) {
                if (stationProperties.logoImageUrl != null)
                    GlideManager.getGlide(
                        itemView.context,
                        stationProperties.logoImageUrl?.resize(size)
                    )
                        .circleCrop()
                        .into(logo)
                else{
                    GlideManager.getGlide(
                        itemView.context,
                        R.drawable.empty_button_bg
                    )
                        .circleCrop()
                        .into(logo)
                }

                // The label reflects the favorite flag stored on the object at bind time, and it
                // changes only when the row is bound again.
                if (stationProperties.favorite)
                    add_textview.text=StringsManager.instance.getString(R.string.an_added)
                else
                    add_textview.text=StringsManager.instance.getString(R.string.an_add)

                stationName.text = stationProperties.name
            } else if (stationProperties is Channel) {
                if (stationProperties.logo!=null)
                    GlideManager.getGlide(itemView.context, stationProperties.logo?.resize(size))
                        .into(logo)
                else{
                    GlideManager.getGlide(
                        itemView.context,
                        R.drawable.empty_button_bg
                    )
                        .into(logo)
                }
                if (stationProperties.favorite)
                    add_textview.text=StringsManager.instance.getString(R.string.an_added)
                else
                    add_textview.text=StringsManager.instance.getString(R.string.an_add)
                stationName.text = stationProperties.name
            }
            // Fades the loading view from 0.7 to fully transparent and back, forever. The duration
            // is 700 ms plus 0 to 299 ms (for example 700 + 120 = 820 ms), so neighbouring rows
            // pulse out of step.
            val blinkanim = AlphaAnimation(0.7f, 0f)
            blinkanim.duration =
                700L+(Random.nextLong(300))
            blinkanim!!.interpolator = AccelerateInterpolator()
            blinkanim!!.repeatMode = Animation.REVERSE
            blinkanim.repeatCount = Animation.INFINITE
            loadingView.startAnimation(blinkanim)
            // Each bind resets a recycled row to its idle state, with the progress hidden and the
            // label shown.
            progressBar?.visibility=View.INVISIBLE
            add_textview.visibility=View.VISIBLE
        }
    }

    class DidntFindAnythingViewHolder(itemView: View, isStations: Boolean?) :
        RecyclerView.ViewHolder(itemView) {
        private val didntFindAnythingButton: DidntFindAnythingButton =
            itemView.findViewById(R.id.didntFindAnythingButton)

        init {
            didntFindAnythingButton.initialize(isStations)
        }

        /**
         * A recycled holder may have been created under a different isStations value, so the
         * button is initialized again.
         */
        fun bind(isStations: Boolean?) {
            didntFindAnythingButton.initialize(isStations)
        }
    }

    private val size: Int
    private var clickListener: View.OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        if (viewType == TYPE_DIDNT_FIND_ANYTHING) {
            val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.didnt_find_anything, parent, false)

            return DidntFindAnythingViewHolder(inflatedView, isStations)
        } else {
            val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.station_selection_item, parent, false)
            return ViewHolder(inflatedView, size, clickListener)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> holder.bind(list[position])
            is DidntFindAnythingViewHolder -> holder.bind(isStations)
        }
    }

    /**
     * With an empty list no position equals -1, so no button row appears. With a single item, that
     * item becomes the button.
     */
    override fun getItemViewType(position: Int): Int {
        // Mark the last item as TYPE_DIDNT_FIND_ANYTHING to show 'Didnt find anything' button at the bottom.
        return if (position == list.size - 1) TYPE_DIDNT_FIND_ANYTHING else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    init {
        val displaymetrics = DisplayMetrics()
        val windowManager =  Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Logo size is a tenth of the screen width in pixels, so a 1080 px wide screen gives 108.
        // The size is fixed when the adapter is built.
        size=(displaymetrics.widthPixels*0.1).toInt()
        // The view is the add card, so its parent must be the row view the RecyclerView holds for
        // getChildAdapterPosition to find it.
        clickListener = View.OnClickListener { view ->

            val position = recyclerView?.getChildAdapterPosition(view.parent as View)
                ?: return@OnClickListener
            // Taps while detached, or on a row without a position, are dropped.
            if (position >= 0) {
                when (val channel=list[position]) {
                    is Station -> {
                        StatisticsManager.instance.trackStationFavoriteAction(channel)

                        // The new status is the opposite of the flag read before the manager call.
                        val selected = !channel.favorite
                        StationsManager.instance.setFavoriteStatus(
                            channel.id!!,
                            selected
                        )
                        // The ADD_STATION onboarding event is sent only if favorite reads false
                        // after setFavoriteStatus returns, the same check the channel branch
                        // makes.
                        if (!(channel.favorite)){
                            StatisticsManager.instance.trackOnBoardingAction(Event.NameEnum.ADD_STATION,channel!!.id)
                        }
                    }

                    is Channel -> {
                        // Follows the same steps as the station branch, with channel tracking and
                        // the ADD_PODCAST onboarding event.
                        StatisticsManager.instance.trackChannelFavoriteAction(channel)
                        val selected = !channel.favorite
                        ChannelsManager.instance.setFavoriteStatus(
                            channel.id!!,
                            selected
                        )
                        if (!(channel.favorite)){
                            StatisticsManager.instance.trackOnBoardingAction(Event.NameEnum.ADD_PODCAST,channel!!.id)
                        }

                    }


                }
            }

        }
    }
}

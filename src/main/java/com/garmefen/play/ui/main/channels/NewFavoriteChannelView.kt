/*
 * Shows one channel card with its logo, name and, optionally, its description. A ViewHolder does
 * the binding, so the same logic can also serve a RecyclerView adapter. On a tap with a known
 * channel id, the card posts OpenChannelEvent; when a carousel header title is given, it first
 * logs an analytics event. Each bind also subscribes to ChangeTheme events so the text colours
 * follow theme changes. clean disposes that subscription.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewFavoriteChannelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {
    val viewHolder: ViewHolder
    init {
        LayoutInflater.from(context).inflate(R.layout.new_favorite_item_channel, this, true)
        // The holder looks up its views, so it is created after inflation
        viewHolder = ViewHolder(this)
        // Sets the initial text colours before any channel is bound.
        viewHolder.applyTheme()
    }

    fun setChannel(channel: Channel?, screen: Event.ScreenEnum, showCategory: Boolean, headerTitle: String? = null, sectionId: String? = null) {
        viewHolder.bindChannel(channel, screen, showCategory, headerTitle, sectionId)
    }


    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var logo: ImageView = itemView.findViewById(R.id.logo)
        private var name_textView: TextView = itemView.findViewById(R.id.name_textView)
        private var category_textView: TextView = itemView.findViewById(R.id.category_textView)

        private var uiDisposable: Disposable? = null

        fun bindChannel(channel: Channel?, screen: Event.ScreenEnum?, showCategory: Boolean, headerTitle: String? = null, sectionId: String? = null) {
            // The URL goes through resize(0.3f) before Glide loads it into the logo.
            if(channel?.logoImageUrl != null) {
                GlideManager.getGlide(logo.context, channel?.logoImageUrl.resize(0.3f)).into(logo)
            }

            name_textView.text = channel?.name
            // When shown, this field displays the channel's description.
            if (showCategory) {
                category_textView.visibility = View.VISIBLE
                category_textView.text = channel?.description
            } else {
                category_textView.visibility = View.GONE
            }

            // The listener captures this bind's arguments, so a null channel or a null id makes
            // the tap do nothing. Analytics are logged only for a non-empty headerTitle, and a
            // missing name is logged as "Unknown".
            itemView.setOnClickListener {
                if (channel != null && channel.id != null) {
                    if (!headerTitle.isNullOrEmpty()) {
                        V2Analytics.logHomeCarouselItemClicked(headerTitle, "podcast", channel.id.toString(), channel.name ?: "Unknown", sectionId)
                    }
                    UIEventBus.instance.post(OpenChannelEvent(channel.id!!))
                }
            }

            // Disposing first keeps exactly one theme listener per holder across rebinds.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        applyTheme()
                    }
        }

        fun applyTheme() {
            name_textView.setTextColor(UIResources.instance.colorT)
            category_textView.setTextColor(UIResources.instance.colorT2)
        }

        /**
         * Until this runs, the theme subscription from the last bind stays active and keeps a
         * reference to this holder.
         */
        fun clean() {
            uiDisposable?.dispose()
        }
    }

    fun clean() {
        if(viewHolder != null) {
            viewHolder?.clean()
        }
    }
}

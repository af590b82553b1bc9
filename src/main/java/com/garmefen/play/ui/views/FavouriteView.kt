/*
 * Shows a placeholder for an empty favourites list. It inflates its layout into itself, fills the
 * instruction text and button label from StringsManager, colours the parts from UIResources, and
 * posts an OpenDiscoverViewEvent on the UIEventBus when tapped.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class FavouriteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    /**
     * These are assigned in init only after the layout is inflated, because findViewById finds
     * nothing before that.
     */
    private var text: TextView
    private var button: TextView
    private var imageStar_layout: View
    private var cardView: CardView

    init {
        inflate(context, R.layout.favorite_view, this);
        text = findViewById(R.id.text)
        button = findViewById(R.id.button)
        imageStar_layout = findViewById(R.id.imageStar_layout)
        cardView = findViewById(R.id.cardView)
        applyTheme()
        setupView()
    }

    fun setupView() {
        text.text = StringsManager.getInstance().getString(R.string.an_empty_favorites_instructions);
        button.text =
            StringsManager.getInstance().getString(R.string.an_find_stations_and_shows_button);
        // The listener is set on the whole layout, not on the button view, so this view only posts
        // the event and never handles it.
        setOnClickListener {
            UIEventBus.getInstance().post(
                OpenDiscoverViewEvent()
            )
        }
    }

    /**
     * Colours are read from UIResources on each call, so calling this again applies the current
     * theme.
     */
    override fun applyTheme() {
        imageStar_layout.background
            .setColorFilter(
                UIResources.getInstance().colorA,
                PorterDuff.Mode.SRC_ATOP
            )
        cardView.setCardBackgroundColor(UIResources.getInstance().colorA)
        text.setTextColor(UIResources.getInstance().colorG)
        setBackgroundColor(UIResources.getInstance().colorB2)
    }
}

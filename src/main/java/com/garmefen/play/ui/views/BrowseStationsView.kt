/*
 * Builds a themed card inviting the user to browse stations; a tap anywhere on it posts an
 * OpenBrowseRootViewEvent on the UI event bus. Each constructor leads into the three-argument one,
 * which inflates the layout into this view, looks up the child views, colours them from
 * UIResources and fills their text from StringsManager.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenBrowseRootViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class BrowseStationsView : ConstraintLayout, Themable {

    private lateinit var text: TextView
    private lateinit var button: TextView
    private lateinit var card_layout: View
    private lateinit var card: CardView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The lateinit fields are assigned before applyTheme and setupView run, because both read
     * them; calling either one earlier would throw UninitializedPropertyAccessException.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewById on this view finds them.
        inflater.inflate(R.layout.browse_stations_view, this, true)
        text = findViewById(R.id.text)
        button = findViewById(R.id.button)
        card_layout = findViewById(R.id.card_layout)
        card = findViewById(R.id.card)

        applyTheme()
        setupView()
    }

    fun setupView() {
        text.text = StringsManager.getInstance().getString(R.string.an_browse_stations_instructions)
        button.text = StringsManager.getInstance().getString(R.string.an_explore)

        this.setOnClickListener { UIEventBus.getInstance().post(OpenBrowseRootViewEvent()) }
    }

    override fun applyTheme() {
        button.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
        card_layout.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
        text.setTextColor(UIResources.getInstance().colorT)
        card.setCardBackgroundColor(UIResources.getInstance().colorB2)
    }

}

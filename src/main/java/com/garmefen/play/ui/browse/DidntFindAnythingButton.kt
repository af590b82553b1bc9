/*
 * A themed view, hidden at first, that shows a header and a card which opens a configured link.
 * The init block inflates the layout, binds the child views, hides the view and applies the theme
 * colours. initialize then sets the visibility, texts and card click, and clean clears the click
 * listeners.
 */
package com.garmefen.play.ui.browse

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

class DidntFindAnythingButton:FrameLayout,Themable {
    constructor(context:Context):super(context)
    constructor(context:Context, attrs:AttributeSet?):super(context, attrs)
    constructor(context:Context, attrs:AttributeSet?, defStyle:Int):super(context, attrs, defStyle)

    private lateinit var header:TextView
    private lateinit var cardView:CardView
    private lateinit var headerLayout:View
    private lateinit var cardTitleTextView:TextView
    
    init {
        LayoutInflater.from(context).inflate(R.layout.missing_content_view, this, true)

        this.headerLayout = findViewById(R.id.headerLayout)
        this.header = findViewById(R.id.header)
        this.cardView = findViewById(R.id.cardView)
        this.cardTitleTextView = findViewById(R.id.cardTitleTextView)

        // Stays hidden until initialize decides there is something to show.
        visibility = View.GONE

        applyTheme()
    }
    
    // Stays hidden when no form URL or header text is configured
    fun initialize(isStation:Boolean? = null) {
        val urlString = StringsManager.getInstance().getString(R.string.an_missing_content_url)
        val header = StringsManager.getInstance().getString(R.string.an_missing_content_header)
        val buttonString = if(isStation == true) StringsManager.getInstance().getString(R.string.an_missing_content_station) else if(isStation == false) StringsManager.getInstance().getString(R.string.an_missing_content_podcast) else StringsManager.getInstance().getString(R.string.an_missing_content_button)
        
        // Hides only when a string is non-null and empty, so a null URL or header still passes and
        // shows the view. For example, an empty URL string gives GONE.
        if((urlString != null && urlString.isEmpty()) || (header != null && header.isEmpty())) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        this.header.text = header
        cardTitleTextView.text = buttonString
        // The click opens the URL read during this call; calling initialize again replaces the
        // listener.
        cardView.setOnClickListener { ApplicationsManager.INSTANCE.openLink(urlString, context) }
    }
    
    /**
     * Clears the click listeners on the header layout and the card; the card is clickable again
     * only after another initialize call.
     */
    fun clean() {
        headerLayout?.setOnClickListener(null)
        cardView?.setOnClickListener(null)
    }

    /**
     * Called from init after the views are bound, since it reads cardView and header.
     */
    override fun applyTheme() {
        cardView?.setCardBackgroundColor(UIResources.getInstance().colorA)
        header?.setTextColor(UIResources.getInstance().colorG)
    }
}

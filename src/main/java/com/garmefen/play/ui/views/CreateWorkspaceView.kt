/*
 * Shows the empty home screen message with a themed card; tapping the card posts an
 * OpenDiscoverViewEvent on the UI event bus. Construction inflates the layout into this
 * LinearLayout, stacks and centres its content, themes it and sets its text. initialize later
 * stores the owning ContentFragment, and clean drops that reference again.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment

class CreateWorkspaceView : LinearLayout, Themable {

    /**
     * Taken from the runtime class, so a subclass reports its own name in the profiler key.
     */
    val TAG: String = this.javaClass.simpleName

    private lateinit var text: TextView
    private lateinit var find_button: TextView
    private lateinit var find_card: CardView

    private var fragment: ContentFragment? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The fields are bound before applyTheme and setupView, because both of those read them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.create_workspace_view, this, true)
        text = findViewById(R.id.text)
        find_button = findViewById(R.id.find_button)
        find_card = findViewById(R.id.find_card)

        orientation = VERTICAL
        gravity = Gravity.CENTER

        applyTheme()
        setupView()
    }

    fun setupView() {
        text.text = StringsManager.getInstance().getString(R.string.an_empty_home_screen_text)
        find_button.text = StringsManager.getInstance().getString(R.string.an_find_stations_and_shows_button)

        // Only the card reacts to taps, not the whole view.
        find_card.setOnClickListener { UIEventBus.getInstance().post(OpenDiscoverViewEvent()) }
    }

    fun initialize(contentFragment: ContentFragment) {
        // Starts a profiler section keyed by TAG followed by ":initialize"; apart from this, the
        // method only stores the fragment.
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = contentFragment
    }

    override fun applyTheme() {
        text.setTextColor(UIResources.getInstance().colorT)
        find_card.setCardBackgroundColor(UIResources.getInstance().colorA)
    }

    fun clean() {
        this.fragment = null
    }
}

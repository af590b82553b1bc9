/*
 * Provides a rounded card tile for the library grid, holding an image, a title and a content line.
 * Its init block inflates the layout, sets a 12dp corner radius, caches the views and applies the
 * theme. init binds the tile's content and click listener, and updateTitle and updateContent
 * change the text later. applyTheme, from Themable, recolours both texts and the card background.
 */
package com.garmefen.play.ui.main.library

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

class NewLibraryGridItem @JvmOverloads constructor(context: Context,
                         attrs: AttributeSet? = null,
                         defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr), Themable {

    private lateinit var imageView: ImageView
    private lateinit var title_textView: TextView
    private lateinit var content_textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.new_library_grid_item, this, true)
        // Converting 12dp to pixels makes the corner size scale with screen density; radius takes
        // a Float.
        val corners = Utils.convertDpToPixel(12)
        radius = corners.toFloat()
        imageView = findViewById(R.id.imageView)
        title_textView = findViewById(R.id.title_textView)
        content_textView = findViewById(R.id.content_textView)
        // applyTheme must come after the three lateinit fields are assigned; if it ran earlier,
        // reading them would throw UninitializedPropertyAccessException.
        applyTheme()
    }

    /**
     * image is a drawable resource id, and calling init again replaces the earlier text and click
     * listener.
     */
    fun init(image: Int, title: String, content: String, onClickListener: OnClickListener){
        imageView.setImageResource(image)
        title_textView.text = title
        content_textView.text = content
        setOnClickListener(onClickListener)
    }

    fun updateTitle(title: String){
        title_textView.text = title
    }

    fun updateContent(content: String){
        content_textView.text = content
    }

    override fun applyTheme() {
        title_textView.setTextColor(UIResources.instance.colorT)
        content_textView.setTextColor(UIResources.instance.colorT2)
        // The title and content use different theme colours, colorT and colorT2, and the card uses
        // colorB2.
        setCardBackgroundColor(UIResources.instance.colorB2)
    }
}

/*
 * Shows a rounded subscribe toggle whose label and colours switch between a subscribed look and an
 * unsubscribed look. The checked flag is its only state. setIsChecked stores the flag and
 * repaints, and applyTheme reapplies the current flag so the colours follow a theme change.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class NewFavoriteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    CardView(context, attrs, defStyleAttr), Themable {

    private lateinit var favorite_textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.new_favorite_button, this, true)
        // The 16 dp corner radius is converted to pixels, and an elevation of 0 keeps the card
        // flat.
        radius = Utils.convertDpToPixel(16).toFloat()
        elevation = 0f

        favorite_textView = findViewById(R.id.favorite_textView)
        applyTheme()
        setIsChecked(false)
    }

    private var isChecked = false
    /**
     * There is no guard for an unchanged value, so each call resets the text and colours from the
     * current UIResources.
     */
    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        if (isChecked) {
            updateToChecked()
        } else {
            updateToUnChecked()
        }
    }

    /**
     * The checked look inverts the unchecked one: a B2 background with T text, against an A
     * background with B1 text.
     */
    private fun updateToChecked() {
        favorite_textView.text = StringsManager.instance.getString(R.string.an_subscribed)
        this.setCardBackgroundColor(UIResources.instance.colorB2)
        favorite_textView.setTextColor(UIResources.instance.colorT)
    }

    private fun updateToUnChecked() {
        favorite_textView.text = StringsManager.instance.getString(R.string.an_subscribe)
        this.setCardBackgroundColor(UIResources.instance.colorA)
        favorite_textView.setTextColor(UIResources.instance.colorB1)
    }

    override fun applyTheme() {
        setIsChecked(isChecked)
    }

}

/*
 * Adapts a list of category strings for a spinner, building both the closed spinner and its
 * drop-down rows from new_spinner_item. The closed view shows the layout's image view and tints
 * both text and image. Drop-down rows only set the text colour and also tint the popup's parent
 * background. Both paths reuse convertView when it is given and read colours from UIResources each
 * time a row is bound.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

/**
 * The resource id 0 passed to ArrayAdapter is never inflated, because getView and getDropDownView
 * are both overridden.
 */
class CategoriesSpinnerAdapter(context: Context, items: MutableList<String>) : ArrayAdapter<String>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createSelectedView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(position, convertView, parent, R.layout.new_spinner_item)
    }

    private fun createSelectedView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.new_spinner_item, parent, false)
        val item = getItem(position)
        val textView = view.findViewById<TextView>(R.id.textView)
        val imageView = view.findViewById<ImageView>(R.id.imageView)

        // Set on every bind, because a reused convertView keeps whatever visibility it had before.
        imageView.visibility = View.VISIBLE
        item?.let { textView.text = it }
        view.background?.setTint(UIResources.getInstance().colorB2)
        textView.setTextColor(UIResources.getInstance().colorT)
        imageView.setColorFilter(UIResources.getInstance().colorT2)

        return view
    }

    private fun createViewFromResource(position: Int, convertView: View?, parent: ViewGroup, resource: Int): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = getItem(position)
        val textView = view.findViewById<TextView>(R.id.textView)

        // Apply theme to popup
        val overlayImage = parent.background
        // The parent here holds the popup's rows, so its background is tinted again for each row
        // bound; a null background is skipped.
        overlayImage?.setTint(UIResources.getInstance().colorB2)
        view.background?.setTint(UIResources.getInstance().colorB2)
        textView.setTextColor(UIResources.getInstance().colorT)

        item?.let { textView.text = it }
        return view
    }

}

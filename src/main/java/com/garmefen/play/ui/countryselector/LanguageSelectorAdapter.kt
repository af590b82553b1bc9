/*
 * Binds a fixed list of languages to RecyclerView rows with a single-choice checkmark. One shared
 * click listener toggles selectedCountry, tells the ItemSelectionCallback about the pick or
 * deselect, and rebinds every row so the checkmark moves. The listener finds the tapped position
 * through the RecyclerView held between attach and detach, and attaching also reports a
 * preselected language to the callback.
 */
package com.garmefen.play.ui.countryselector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback

class LanguageSelectorAdapter(private val countries: List<ZNLanguage>, private val countrySelectionCallback: ItemSelectionCallback<ZNLanguage>, private val preferredLanguage: ZNLanguage?) : RecyclerView.Adapter<LanguageSelectorAdapter.ViewHolder>() {
    /**
     * Rows are read from this list; it starts as the full list and is not replaced in this class.
     */
    private var countriesFiltred: List<ZNLanguage> = countries
    private var recyclerView: RecyclerView? = null
    var selectedCountry: ZNLanguage? = preferredLanguage
        private set
    /**
     * Stays 0 in this class, so the initial scroll goes to the top.
     */
    private var preferredInitialPosition = 0

    private var clickListener = View.OnClickListener { v ->
        val index = recyclerView?.let{ it.getChildAdapterPosition(v) }
        if (index != null) {
            if(index >= 0) {
                // Tapping the checked row clears the choice, and tapping any other row moves it;
                // for example, with the second row checked, tapping it again sets null and calls
                // onNoItemSelected.
                if (countriesFiltred[index] == selectedCountry) {
                    selectedCountry = null
                    countrySelectionCallback.onNoItemSelected()
                } else {
                    selectedCountry = countriesFiltred[index]
                    countrySelectionCallback.onItemSelected(selectedCountry!!)
                }
                // All rows are rebound so the old checkmark hides and the new one shows.
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener, tint and hidden image are set once per holder, not on every bind.
            itemView.setOnClickListener(clickListener)

            (itemView.findViewById<View>(R.id.checkbox) as ImageView).setColorFilter(UIResources.instance.colorA)
            itemView.findViewById<View>(R.id.imageView).visibility = View.GONE
        }

        fun bind(country: ZNLanguage, last: Boolean, selected: Boolean) {
            itemView.findViewById<TextView>(R.id.title_textView).setTextColor(UIResources.instance.colorT)
            itemView.findViewById<TextView>(R.id.title_textView).text = country.name
            // With 3 rows, position 2 equals itemCount - 1, so only that row hides its bottom
            // border.
            itemView.findViewById<View>(R.id.border).visibility = if (last) View.INVISIBLE else View.VISIBLE
            val checkbox = itemView.findViewById<View>(R.id.checkbox)
            checkbox.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.country_item, parent, false), clickListener)
    }

    override fun getItemCount(): Int {
        return countriesFiltred.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(countriesFiltred[position], position == itemCount - 1, selectedCountry == countriesFiltred[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val selectedCountry = this.selectedCountry
        // Reporting the preselection lets the host act as if the user had picked it, such as
        // showing its continue card.
        if (selectedCountry != null) {
            countrySelectionCallback.onItemSelected(selectedCountry)
            recyclerView.scrollToPosition(preferredInitialPosition)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

}

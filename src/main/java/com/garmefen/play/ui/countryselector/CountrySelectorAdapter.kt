/*
 * Shows a searchable list of countries with circular flags and a checkmark on the one chosen
 * country, and reports choices through the selection callback. Construction picks a starting
 * country whose ISO code matches the profile's country, or the stored preferred country when the
 * profile has none. Attaching to a RecyclerView re-announces that pick and scrolls to it. The
 * filter swaps the displayed list for name matches, and the shared click listener resolves rows
 * against that same displayed list, so filtering and selection both go through countriesFiltred.
 * Tapping the selected row clears the selection, and tapping another row replaces it.
 */
package com.garmefen.play.ui.countryselector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.Country
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback

import java.util.Locale

class CountrySelectorAdapter(
    private val countries: List<Country>,
    private val countrySelectionCallback: ItemSelectionCallback<Country>
) : RecyclerView.Adapter<CountrySelectorAdapter.ViewHolder>(),
    Filterable {
    /**
     * Null means nothing is selected. Only the init loop and the click listener change it, and
     * rows compare against it by equality to decide whether to show the checkmark.
     */
    var selectedCountry: Country? = null
        private set
    private var clickListener: View.OnClickListener
    /**
     * Set only while attached. The click listener needs it to turn a tapped view into an adapter
     * position and ignores taps while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The list currently shown. It starts as the full list and is replaced by each filter result,
     * so every position from the RecyclerView indexes this list, not countries.
     */
    private var countriesFiltred: List<Country>
    /**
     * Index in the full list of the preselected country, used on attach to scroll it into view. It
     * stays 0 when nothing matched.
     */
    private var preferredInitialPosition = 0
    class ViewHolder(itemView: View, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(
            country: Country,
            isLastOne: Boolean,
            isSelected: Boolean
        ) {
            GlideManager.getGlide(itemView.context, CountryUtils.getFlagByIso(country.iso))
                .transform(CircleCrop())
                .into(itemView.findViewById<View>(R.id.imageView) as ImageView)
            (itemView.findViewById<View>(R.id.title_textView) as TextView).setTextColor(
                UIResources.instance.colorT
            )
            (itemView.findViewById<View>(R.id.title_textView) as TextView).text = country.name
            (itemView.findViewById<View>(R.id.border)).visibility = View.INVISIBLE
            (itemView.findViewById<View>(R.id.checkbox)).visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.country_item, parent, false)
        return ViewHolder(inflatedView, clickListener)
    }

    override fun getItemCount(): Int {
        return countriesFiltred.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            countriesFiltred[position],
            position == countriesFiltred.size - 1,
            selectedCountry == countriesFiltred[position]
        )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full list. Otherwise a row is kept when its
                // lowercased name contains the lowercased query, so "ger" keeps Germany, Algeria
                // and Niger in their original order.
                val resultList: List<Country> = if (charString.isEmpty()) {
                    countries
                } else {
                    val filteredList: MutableList<Country> = ArrayList()
                    for (row in countries) {
                        if (row.name.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Swaps in the filtered list and redraws every row, since matches may have been
                // added or removed at any position.
                countriesFiltred = filterResults.values as ArrayList<Country>
                notifyDataSetChanged()
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Re-sends the preselected country each time the adapter is attached, so the callback
        // learns the initial choice without a tap.
        if (selectedCountry != null) {
            countrySelectionCallback.onItemSelected(selectedCountry!!)
            recyclerView.scrollToPosition(preferredInitialPosition)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    init {
        countriesFiltred = countries
        // The profile's country code takes precedence, and the stored preferred_country is read
        // only when that code is null.
        val countryCode = if (ProfileManager.instance.countryIso == null) ProfileManager.instance.sharedPreferences.getString(
            "preferred_country",
            null
        ) else ProfileManager.instance.countryIso
        // Preselect the first country matching the profile or preferred country
        for ((index, country) in countries.withIndex()) {
            // The match ignores case, so "de" and "DE" both match. The break keeps the first match
            // if several countries share a code.
            if (country.iso.equals(countryCode, ignoreCase = true))
            {
                selectedCountry = country
                preferredInitialPosition=index
                break
            }
        }
        clickListener = View.OnClickListener { view ->
            val position = recyclerView?.getChildAdapterPosition(view) ?: return@OnClickListener
            if (position >= 0) {
                if (countriesFiltred[position] == selectedCountry) {
                    selectedCountry = null
                    countrySelectionCallback.onNoItemSelected()
                } else {
                    selectedCountry = countriesFiltred[position]
                    countrySelectionCallback.onItemSelected(selectedCountry!!)
                }
                // Every row is rebound so the old checkmark disappears and the new one appears.
                notifyDataSetChanged()
            }
        }
    }
}

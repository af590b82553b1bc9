/*
 * Shows the children of a Tag as a browse list, with an optional name filter. newInstance stores
 * the tag in the fragment arguments, and loadData reads it back into the tag field and fills the
 * list with one TagChildElement per child. Once the views are bound, setupSearchBar may wire the
 * search view so each query narrows the adapter's items. onBackPressed lets the caller close an
 * open search before leaving.
 */
package com.garmefen.play.ui.browse

import android.os.Bundle
import android.view.View
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView

open class BrowseTagsFragment : BrowseFragment() {
    
    /**
     * Assigned only by loadData from the arguments; setupSearchBar and screenTitle both read it,
     * and reading it before assignment throws.
     */
    lateinit var tag: Tag
    lateinit var searchView: MaterialSearchView
    lateinit var searchIcon: View


    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.searchView = view.findViewById(R.id.searchView);
        this.searchIcon = view.findViewById(R.id.searchIcon);

        // Runs after the views are bound because setupSearchBar uses searchIcon and searchView; it
        // also reads tag, so tag must already be set by then.
        this.setupSearchBar();
    }

    // The filter is only offered for location tags that have children
    private fun setupSearchBar() {
        // All three conditions must hold; otherwise the icon keeps its layout visibility and no
        // query listener is attached.
        if(Common.getInstance().isZenoRadioApp == false || tag.type != Tag.TypeEnum.LOCATION || tag.children.isEmpty())
            return;
        searchIcon.visibility = View.VISIBLE;
        searchIcon.setOnClickListener { searchView.showSearch(); }
        searchView.setOnQueryTextListener(object:MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?):Boolean {
                performSearch(query);
                return true;
            }

            override fun onQueryTextChange(newText: String?):Boolean {
                performSearch(newText);
                return true;
            }

            private fun performSearch(newText:String?) {
                if(newText == null)
                    return;
                val adapter = browseAdapter
                if(adapter == null)
                    return;

                // Filters the fragment's full elements list, not the adapter's current items, so
                // each query starts over. An empty query matches every name and restores the full
                // list; for example, "ber" keeps a child named "Berlin".
                val tagChildren = elements.filterIsInstance<TagElement>()
                val tagChildrenFiltered = tagChildren.filter { (it).tag.name.contains(newText, ignoreCase = true) }
                val searchResults = tagChildrenFiltered.map { it as BrowseElement }
                adapter.updateElements(searchResults)
            }
        })
        searchView.setHint(StringsManager.getInstance().getString(R.string.an_browse_location_filter_placeholder));
    }


    override fun loadData() {
        // Throws if the arguments hold no tag, so the fragment must be created through
        // newInstance.
        tag = arguments?.getSerializable(TAG_KEY) as Tag
        loadData(tag)
    }
    
    override val screenTitle: String get() {
        return tag.name
    }
    
    /**
     * Open so subclasses can load differently; this version builds one TagChildElement per child,
     * in child order, and passes 0 as the first argument of updateList.
     */
    open fun loadData(tag:Tag) {
        val subscriptions = tag.children.map { (TagChildElement(it) as BrowseElement) }
        this.updateList(0, subscriptions)
    }

    // ---------------- BEGIN BACK BUTTON HANDLING ----------------

    fun onBackPressed():Boolean {
        // Returns true when the back press was spent closing the search, so the caller should stop
        // there; false lets normal back handling continue.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            return true;
        }

        return false;
    }

    // ---------------- END BACK BUTTON HANDLING ----------------



    
    companion object {
        private val TAG_KEY = "TAG_KEY"
        
        /**
         * Puts the tag in the arguments as a Serializable under TAG_KEY, which is where loadData
         * reads it back.
         */
        fun newInstance(tag:Tag):BrowseTagsFragment {
            val fragment = BrowseTagsFragment()
            val args = Bundle()
            args.putSerializable(TAG_KEY, tag)
            fragment.arguments = args
            return fragment
        }
    }
}

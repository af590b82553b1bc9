/*
 * Shows the given tags for picking one; the picked tag is posted to selectedItemLiveData and the
 * dialog closes.
 */
package com.garmefen.play.ui.main.profile.addstation

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.model.Tag
import com.garmefen.play.ui.itemselector.BaseItemSelectionCallback
import com.garmefen.play.ui.itemselector.ItemSelectorDialog

class TagsDialog(private val tagNames: List<Tag>) : ItemSelectorDialog<Tag>() {

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return TagSelectorAdapter(tagNames, object : BaseItemSelectionCallback<Tag>() {
            override fun onItemSelected(item: Tag) {
                // postValue hands the tag to observers on the main thread later, so they receive
                // it after dismiss has been requested.
                selectedItemLiveData.postValue(item)
                this@TagsDialog.dismiss()
            }
        })
    }

}

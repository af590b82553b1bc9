/*
 * Lists tags in a RecyclerView and reports a tapped tag to the given callback. One shared click
 * listener serves every row and finds the tapped row's position through the RecyclerView reference
 * that the attach and detach overrides keep. Each row draws its bottom border except the last one.
 */
package com.garmefen.play.ui.main.profile.addstation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback

class TagSelectorAdapter(private val tags: List<Tag>,
                         private val itemSelectionCallback: ItemSelectionCallback<Tag>) : RecyclerView.Adapter<TagSelectorAdapter.ViewHolder>() {

    /**
     * Null while the adapter is detached, and then a tap does nothing.
     */
    private var recyclerView: RecyclerView? = null

    private val clickListener = View.OnClickListener { view ->
        recyclerView?.apply {
            val position = getChildAdapterPosition(view)
            // getChildAdapterPosition returns a negative value when the view has no adapter
            // position, for example while it is being removed, so such taps are dropped.
            if (position >= 0) {
                itemSelectionCallback.onItemSelected(tags[position])
                // Rebinds every row after the callback has run.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tag_item, parent, false)
        return ViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int = tags.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With three tags only position 2 gets true, so only the last row hides its border.
        holder.bind(tags[position], (position == tags.size - 1))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    class ViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        private val title_textView: TextView = itemView.findViewById(R.id.title_textView)
        private val border: View = itemView.findViewById(R.id.border)

        init {
            itemView.setOnClickListener(clickListener)
        }

        fun bind(tag: Tag, isLastOne: Boolean) {
            title_textView.setTextColor(UIResources.instance.colorT)
            title_textView.text = tag.name
            border.visibility = if (isLastOne) View.INVISIBLE else View.VISIBLE
        }

    }


}

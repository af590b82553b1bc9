/*
 * Shows category tiles for a mixed list that can hold both genres and podcast categories, binding
 * each type to an image and its own label field. setCategories replaces the contents of the list
 * given to the constructor and refreshes every row. Taps report the item and its position to the
 * onCategorySelected callback.
 */
package com.garmefen.play.ui.main.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.model.ZenoFMGenre
import com.garmefen.play.model.ZenoFMPodcastCategory
import com.garmefen.play.ui.resize

/**
 * setCategories clears and refills this same list object, so a list passed in from outside is
 * changed too.
 */
class CategoriesAdapter(private val categories: MutableList<Any>, private val onCategorySelected: (category: Any, position: Int) -> Unit) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {


    fun setCategories(categories: List<Any>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textView: TextView = view.findViewById(R.id.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.new_category_item, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        // The position is captured when the row is bound, so the callback gets the index from that
        // bind.
        holder.itemView.setOnClickListener {
            onCategorySelected.invoke(category, position)
        }

        // Image size in pixels passed to resize for both category types.
        val WIDTH = 510;
        val HEIGHT = 252;

        // Items that are neither type get no image or label set.
        if (category is ZenoFMGenre) {
            GlideManager.getGlide(holder.imageView.context, category.image.resize(WIDTH, HEIGHT)).into(holder.imageView)
            holder.textView.text = category.name
        } else if (category is ZenoFMPodcastCategory) {
            GlideManager.getGlide(holder.imageView.context, category.image.resize(WIDTH, HEIGHT)).into(holder.imageView)
            holder.textView.text = category.text
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}

package com.garmefen.play.ui.tutorialzenobroadcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.garmefen.play.databinding.SlidingTextViewBinding

/**
 * One page per text, each shown in the title of a sliding_text_view page.
 */
class SlidingTextViewAdapter(private val context: Context,
                             private val texts: List<String>) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val binding = SlidingTextViewBinding.inflate(LayoutInflater.from(context), collection, false)
        binding.titleTextView.text = texts[position]
        collection.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = texts.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}

/*
 * Builds one ViewPager page per PagerLink: each page shows an image loaded from its encoded image
 * URL and, when a target URL exists, passes taps to urlHandler with true. The links list is read
 * on every call, so the page count follows changes the owner makes to it.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.UIResources

class HomePagerAdapter(
    val context: Context,
    private val links: List<PagerLink>,
    private val urlHandler: ((String, Boolean) -> Unit)
) :
    PagerAdapter() {

    companion object {
        private const val TAG = "HomePagerAdapter"
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the inflated view itself, so identity is compared; the cast throws if
        // the layout root is not a ConstraintLayout.
        return view == (`object` as ConstraintLayout)
    }

    override fun getCount(): Int {
        return links.count()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container explicitly before
        // returning.
        val view =
            LayoutInflater.from(context).inflate(R.layout.home_pager_item, container, false)

        val card = view.findViewById<CardView>(R.id.card)
        card.setCardBackgroundColor(UIResources.instance.colorB1)

        val imgUrl = links[position].imageUrl
        val encodedUrl = Utils.getEncodedUrl(imgUrl)
        val targetUrl = links[position].targetUrl

        val img = view.findViewById<ImageView>(R.id.image)
        // An empty encoded URL skips loading, leaving the image as the layout defines it.
        if (encodedUrl.isNotEmpty()) {
            GlideManager.getGlide(context, encodedUrl).into(img)
        }

        // isEmpty covers both null and "", so the !! in the listener only runs on a non-null URL.
        if (!TextUtils.isEmpty(targetUrl)) {
            img.isClickable = true
            img.setOnClickListener {
                urlHandler.invoke(
                    targetUrl!!,
                    true
                )
            }
        } else {
            // Clearing click state leaves pages without a target with no tap action.
            img.isClickable = false
            img.setOnClickListener(null)
        }

        container.addView(view)
        return view
    }

    // Pages are rebuilt on notifyDataSetChanged, so a new emission's links replace the shown ones.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Tabs built from this adapter get empty labels.
        return ""
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ConstraintLayout)
    }
}

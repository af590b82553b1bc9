/*
 * Supplies the pages of a small logo pager: page 0 shows the station logo and an optional page 1
 * shows a QR image fetched from shareLink plus "/qr". Each page inflates logo_pager_item, loads
 * the image through GlideManager, and adds the view to the container. The view is also the page
 * key, which isViewFromObject and destroyItem rely on.
 */
package com.garmefen.play.ui.station

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.ui.resize

class PlayerLogoPagerAdapter(private val context: Context,
                              private val logo: String? = null,
                              private val shareLink : String?,
                              private val useSmallLogo : Boolean = false) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.logo_pager_item, collection, false)
        // useSmallLogo picks the resize factor for the logo: 0.1 when set and 0.3 otherwise; both
        // load into logo_small.
        if (position==0) {
                if (useSmallLogo) {
                    GlideManager.getGlide(context, logo?.resize(0.1f)).into(layout.findViewById<ImageView>(R.id.logo_small))
                } else {
                    GlideManager.getGlide(context, logo?.resize(0.3f)).into(layout.findViewById<ImageView>(R.id.logo_small))
                }
        } else {
            // Only reached when getCount returns 2, which requires a non-null shareLink.
            if (useSmallLogo) {
                GlideManager.getGlide(context, "$shareLink/qr").into(layout.findViewById<ImageView>(R.id.logo_small))
            } else {
                GlideManager.getGlide(context, "$shareLink/qr").into(layout.findViewById<ImageView>(R.id.logo))
            }
        }
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // Two pages only when the Common app flag is set and shareLink is non-null; otherwise only
        // the logo page exists.
        return if (Common.getInstance().isZenoRadioApp && shareLink != null) {
            2
        } else {
            1
        }
    }

    /**
     * Identity check works because instantiateItem returns the inflated view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun getPageTitle(position: Int): CharSequence? = null
}

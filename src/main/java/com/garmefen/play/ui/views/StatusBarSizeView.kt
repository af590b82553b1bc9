/*
 * Adds the status bar height as top padding, so the children it holds are laid out below the
 * status bar.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.garmefen.play.Utils

class StatusBarSizeView : LinearLayout {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Replaces any top padding set in XML and keeps the other three sides; onFinishInflate
        // runs only when the view is inflated from XML.
        setPadding(paddingLeft, Utils.getStatusBarHeight(context), paddingRight, paddingBottom)
    }

}

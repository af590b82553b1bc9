/*
 * Builds a horizontally scrolling strip of single-choice items, each an inflated view tagged with
 * its Choice. setupChoices clears the strip, optionally adds an "X" item at the front, and adds
 * one view per choice with a click handler that carries its index. A click goes through
 * onViewSelected, which records the tagged choice, repaints every child by comparing its tag with
 * the selection, and then calls the stored callback.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ui.UIResources

class NewHorizontalSingleChoiceItems @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    HorizontalScrollView(context, attrs, defStyleAttr), Themable {

    private lateinit var linearLayout: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.new_horizontal_single_choice_items, this, true)
        linearLayout = findViewById(R.id.linearLayout)
        applyTheme()
    }

    private val height: Int = Utils.convertDpToPixel(36)
    private val margin: Int = Utils.convertDpToPixel(4)

    // optional
    private val closeChoice = Choice("X", 0)

    private var selectedChoice: Choice? = null
    private var callback: ((Choice, Int?) -> Unit)? = null

    fun setupChoices(
        choices: List<Choice>,
        selectedPosition: Int = 0,
        showX: Boolean? = true,
        callback: (Choice, Int?) -> Unit
    ) {
        // Throws for an empty list or for a selectedPosition outside 0 until choices.size.
        selectedChoice = choices[selectedPosition]
        linearLayout.removeAllViews()
        linearLayout.removeAllViewsInLayout()

        this.callback = callback
        // The X item reports index -1 and is selected straight away, so the callback fires once
        // during setup.
        if (showX == true) {
            val view = generateView(closeChoice) { view ->
                onViewSelected(view, -1)
            }
            view.setPadding(0, 0, 0, 0)
            // The X item is a square of height by height, while regular items wrap their width.
            val layoutParams = LinearLayout.LayoutParams(height, height)
            layoutParams.marginStart = resources.getDimensionPixelOffset(R.dimen.zn_margin_double)
            linearLayout.addView(view, layoutParams)
            onViewSelected(view, -1)
        }
        // These indexes are positions in choices and are not shifted by the X item in front of
        // them.
        for ((index, choice) in choices.withIndex()) {
            linearLayout.addView(generateView(choice) { view ->
                onViewSelected(view, index)
            })
        }
    }

    override fun applyTheme() {
        for (i in 0 until linearLayout.childCount) {
            val child = linearLayout.getChildAt(i)
            applyTheme(child)
        }
    }

    private fun applyTheme(child: View) {
        // Selection is decided by tag equality: the selected item gets a colorT background with
        // colorB2 text and icon, and every other item gets the reverse.
        if (child.tag == selectedChoice) {
            child.background?.setTint(UIResources.instance.colorT)
            child.findViewById<TextView>(R.id.textView)?.setTextColor(UIResources.instance.colorB2)
            child.findViewById<ImageView>(R.id.imageView)?.setColorFilter(UIResources.instance.colorB2)
        } else {
            child.background?.setTint(UIResources.instance.colorB2)
            child.findViewById<TextView>(R.id.textView)?.setTextColor(UIResources.instance.colorT)
            child.findViewById<ImageView>(R.id.imageView)?.setColorFilter(UIResources.instance.colorT)
        }
    }

    private fun generateView(choice: Choice, clickListener: OnClickListener): View {
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height)
        layoutParams.marginStart = margin

        // Inflated without a parent; the layoutParams set below supply the height and the start
        // margin.
        val view = inflate(context, R.layout.single_choice_item, null)
        view.tag = choice
        view.setOnClickListener(clickListener)
        view.layoutParams = layoutParams

        view.findViewById<TextView>(R.id.textView).text = choice.title

        val imageView: ImageView = view.findViewById(R.id.imageView)
        // An image value of 0 means no icon, and the image view is then removed from the layout.
        if (choice.image != 0) {
            imageView.setImageResource(choice.image)
            imageView.visibility = VISIBLE
        } else {
            imageView.visibility = GONE
        }
        applyTheme(view)
        return view
    }

    private fun onViewSelected(view: View, index: Int) {
        val choice: Choice = view.tag as Choice
        selectedChoice = choice
        applyTheme()
        // The strip is repainted before the callback runs, and the callback receives -1 for the X
        // item.
        callback?.invoke(choice, index)
    }

}

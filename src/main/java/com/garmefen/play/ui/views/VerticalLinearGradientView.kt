/*
 * Paints its own background as a vertical two-colour gradient. The gradient is built anew on each
 * setGradientColors call, and until the first call the view has no gradient background.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.util.Log
import android.view.View

class VerticalLinearGradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    fun setGradientColors(color1: Int, color2: Int) {
        Log.v("Android", "setGradientColors $color1 $color2")
        this.color1 = color1
        this.color2 = color2
        val drawable: ShapeDrawable = PaintDrawable()
        drawable.setShape(RectShape())
        // The drawable calls resize whenever its bounds change, so the gradient spans the current
        // height. It runs down the horizontal centre, from color1 at the top to color2 at the
        // bottom.
        drawable.setShaderFactory(object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return  LinearGradient(width / 2f, 0f,
                        width / 2f, height.toFloat(),
                        intArrayOf(
                                color1,
                                color2),
                        floatArrayOf(0.0f, 1.0f), Shader.TileMode.MIRROR)
            }
        })
        val paint: Paint = drawable.getPaint()
        paint.setAntiAlias(true)
        paint.setDither(true)
        // setFlags replaces every paint flag and so clears the dither set above, which is why
        // dithering is turned on again on the next line.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG)
        paint.setDither(true)
        paint.setFilterBitmap(true)
        drawable.setDither(true)
        setBackground(drawable)
        invalidate()
    }

    /**
     * These hold the colours last passed to setGradientColors. The shader captures the parameters
     * rather than these fields, so assigning them directly does not change the drawn gradient.
     */
    var color1: Int = 0
    var color2: Int = 0
}

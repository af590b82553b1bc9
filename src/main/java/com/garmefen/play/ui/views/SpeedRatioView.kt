/*
 * Shows the player's current stream speed ratio as text such as "1.5x" and changes it on each tap.
 * A tap asks PlayerManager to update the ratio, then rereads it for display. Colours come from
 * UIResources through applyTheme.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.garmefen.play.R
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import java.text.DecimalFormat
import org.jetbrains.anko.alert

class SpeedRatioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), Themable {
    init {
        LayoutInflater.from(context).inflate(R.layout.speed_ratio, this, true)
    }

    private lateinit var textView: TextView


    /**
     * Runs after the inflating init block, so the TextView already exists when it is looked up.
     */
    init {

        textView = findViewById<TextView>(R.id.textView) as TextView

        applyTheme()


        // If updateStreamSpeedRatio throws, the error is only logged and updateText is skipped.
        // The label then keeps showing the previous ratio.
        setOnClickListener {
            try {
                PlayerManager.getInstance().updateStreamSpeedRatio()
                updateText()
            } catch (e: Throwable) {
                Log.e("Update speed ratio", "speed ratio", e)
            }
        }

        // Sets the text once at creation, so the ratio is visible before the first tap.
        updateText()
    }

    /**
     * The pattern keeps at most two decimals and drops trailing zeros. For example, 1.0 is shown
     * as "1x", 1.5 as "1.5x" and 1.25 as "1.25x".
     */
    fun updateText() {
        val df = DecimalFormat("0.##")
        val txt = df.format(PlayerManager.getInstance().streamSpeedRatio) + "x"
        textView.text = txt
    }

    fun showDialog() {

        val ctxThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        if (context is AppCompatActivity) {

            val alertBuilder = ctxThemeWrapper.alert {
                title = StringsManager.getInstance().getString(R.string.an_sleep_timer).toUpperCase()

                val values = arrayOf(15L, 20L, 30L, 45L, 60L, 90L, 120L)
                val minutesTitle = StringsManager.getInstance().getString(R.string.an_minutes)

                val titles = values.map { "$it $minutesTitle" }

                negativeButton(StringsManager.getInstance().getString(R.string.an_cancel), {})
                items(titles, { dialog, i ->
                    PlayerManager.getInstance().startSleepTimer(values[i])
                })
            }
            alertBuilder.show()
        }
    }


    override fun applyTheme() {
        textView.setTextColor(UIResources.getInstance().colorT)
    }

}

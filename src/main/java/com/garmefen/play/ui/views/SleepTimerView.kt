/*
 * Shows a sleep-timer control: an icon while idle, and a label with a minute value while a timer
 * runs. showDialog opens a list of lengths. Picking one starts PlayerManager's sleep timer and
 * marks the view active, and the stop button cancels the timer and marks it idle. setActive
 * therefore decides both what is drawn and whether the dialog offers stop.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.UIResources
import org.jetbrains.anko.alert

class SleepTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), Themable {
    init {
        LayoutInflater.from(context).inflate(R.layout.sleep_timer, this, true)
    }

    private lateinit var sleepTimerImage: ImageView
    private lateinit var sleepTimerLabel: TextView
    private lateinit var sleepTimerValue: TextView


    /**
     * Runs after the inflating init block, so the inflated children exist when findViewById looks
     * them up for the lateinit fields; applyTheme also needs these fields bound first.
     */
    init {

        sleepTimerLabel = findViewById(R.id.sleepTimerLabel)
        sleepTimerValue = findViewById(R.id.sleepTimerValue)
        sleepTimerImage = findViewById(R.id.sleepTimerImage)

        // Starts idle, with the icon visible and the label and value hidden.
        setActive(false)
        applyTheme()


        val sleepLabel = StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase()
        sleepTimerLabel.text = sleepLabel
        sleepTimerValue.text = ""
    }

    /**
     * Does nothing unless the view's context is an AppCompatActivity. The dialog is built on a
     * theme wrapper around that context.
     */
    fun showDialog() {

        val ctxThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        if (context is AppCompatActivity) {

            val alertBuilder = ctxThemeWrapper.alert {
                title = StringsManager.getInstance().getString(R.string.an_sleep_timer).toUpperCase()

                // The stop option is only offered while a timer is running
                if (sleepTimerLabel.isShown) {
                    positiveButton(StringsManager.getInstance().getString(R.string.an_stop_timer)) {
                        PlayerManager.getInstance().cancelSleepTimer()
                        setActive(false)
                    }
                }

                // A list position maps straight to this array. Picking the third entry gives
                // values[2] = 30, shown in the list with the minutes word, then set as the value
                // "30" and passed as 30 to startSleepTimer.
                val values = arrayOf(15L, 20L, 30L, 45L, 60L, 90L, 120L)
                val minutesTitle = StringsManager.getInstance().getString(R.string.an_minutes)

                val titles = values.map { "$it $minutesTitle" }

                negativeButton(StringsManager.getInstance().getString(R.string.an_cancel), {})
                items(titles, { dialog, i ->
                    setActive(true)
                    // Only the bare number is shown on the view; the minutes word appears only in
                    // the dialog list.
                    setValue("${values[i]}")
                    PlayerManager.getInstance().startSleepTimer(values[i])
                })
            }
            alertBuilder.show()
        }
    }


    override fun applyTheme() {
        sleepTimerImage.setColorFilter(UIResources.getInstance().colorT2)
        sleepTimerLabel.setTextColor(UIResources.getInstance().colorT)
        sleepTimerValue.setTextColor(UIResources.getInstance().colorT)
    }


    /**
     * Keeps the icon and the label/value pair mutually exclusive. The label's visibility is what
     * showDialog checks before adding the stop button.
     */
    fun setActive(isActive: Boolean) {
        if (isActive) {
            sleepTimerImage?.visibility = View.GONE
            sleepTimerLabel?.visibility = View.VISIBLE
            sleepTimerValue?.visibility = View.VISIBLE
        } else {
            sleepTimerImage?.visibility = View.VISIBLE
            sleepTimerLabel?.visibility = View.GONE
            sleepTimerValue?.visibility = View.GONE
        }
    }

    fun setValue(value: String) {
        sleepTimerValue?.text = value
    }
}

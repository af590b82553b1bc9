/*
 * Shows an alarm settings dialog that edits working copies of an AlarmState's on/off flag, time
 * and weekly repeat days. onCreateDialog builds the view, copies the values out of alarmState into
 * fields, and then wires the switch, the time row and the repeat row. Each row handler changes
 * only those fields and the labels: the time row opens a TimePickerDialog, and the repeat row
 * opens a nested multi-choice dialog. Only the outer Save button writes the fields back into
 * alarmState and passes it to listener.
 */
package unnamed

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.services.alarm.AlarmState
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date

class AlarmDialog : DialogFragment() {

    private var repeatAlarmText: TextView? = null
    private var repeatAlarmValue: TextView? = null
    private var repeatAlarm: View? = null

    private var alarmTime: View? = null
    private var alarmText: TextView? = null
    private var alarmTimeValue: TextView? = null
    private var alarmTimeText: TextView? = null

    private var alarmSwitchBtn: SwitchCompat? = null

    private var enabled: Boolean = false
    /**
     * One flag per weekday, with Monday at index 0, in the same order as CALENDAR_DAYS and the
     * labels from repeaterDays.
     */
    private var repeatDays: BooleanArray? = null
    /**
     * Calendar day constants of the checked weekdays; buildCalendarDays rebuilds this list from
     * the flags.
     */
    private var calendarDays: MutableList<Int>? = null
    /**
     * Copy of the state's time. The time picker edits this copy rather than alarmState.alarmDate,
     * so Cancel leaves the state unchanged.
     */
    private var alarmDate: Calendar? = null

    var listener: AlarmDialogListener? = null
    /**
     * onCreateDialog reads this to seed the fields, so it must be set before the dialog is
     * created; Save writes into this same object.
     */
    var alarmState: AlarmState = AlarmState()

    interface AlarmDialogListener {
        fun onSaveAlarm(alarmState: AlarmState)
        fun onCancelAlarm()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.TitleMedium_Regular))
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.an_alarm_settings, null)
        bindViews(dialogView)
        builder.setTitle(StringsManager.getInstance().getString(R.string.an_alarm_title).toUpperCase())
            .setView(dialogView)
            .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save)) { _, _ ->
                if (listener != null) {
                    // Runs only when listener is set, so without a listener the edits are dropped;
                    // calendarDays and repeatDays must be non-null here or the !! throws.
                    alarmState.isEnabled = enabled
                    alarmState.repeatCalendarDays = calendarDays!!
                    alarmState.repeatDays = repeatDays!!
                    alarmState.alarmDate = alarmDate
                    listener?.onSaveAlarm(alarmState)
                }
            }
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel)) { _, _ -> }
            .create()
        // Seeded after the builder chain but before the handlers below, which read enabled and
        // alarmDate; the Save lambda reads these fields only later, when clicked.
        enabled = alarmState.isEnabled
        // alarmState.alarmDate must be non-null, because handleAlarmTime formats it with !!. The
        // clone gives the picker its own Calendar to change.
        alarmDate = alarmState.alarmDate?.clone() as Calendar?
        calendarDays = alarmState.repeatCalendarDays?.toMutableList()
        // Shares the state's array, but this dialog only reads it or replaces it with a clone, so
        // the state's flags change only through Save.
        repeatDays = alarmState.repeatDays
        handleCheckAlarm(dialogView)
        handleRepeatAlarm(dialogView)
        handleAlarmTime(dialogView)
        return builder.create()
    }

    private fun bindViews(dialogView: View?) {
        repeatAlarmText = dialogView?.findViewById(R.id.repeatAlarmText)
        repeatAlarmValue = dialogView?.findViewById(R.id.repeatAlarmValue)
        repeatAlarm = dialogView?.findViewById(R.id.repeatAlarm)

        alarmTime = dialogView?.findViewById(R.id.alarmTime)
        alarmText = dialogView?.findViewById(R.id.alarmText)
        alarmTimeValue = dialogView?.findViewById(R.id.alarmTimeValue)
        alarmTimeText = dialogView?.findViewById(R.id.alarmTimeText)

        alarmSwitchBtn = dialogView?.findViewById(R.id.alarmSwitchBtn)
    }


    private fun handleCheckAlarm(dialogView: View) {
        // Shows the seeded flag; toggling only updates enabled, which Save copies out.
        alarmSwitchBtn?.isChecked = enabled

        alarmSwitchBtn?.setOnCheckedChangeListener { _, isChecked ->
            enabled = isChecked
        }

        val alarmText = dialogView.findViewById<TextView>(R.id.alarmText)
        alarmText.text = StringsManager.getInstance().getString(R.string.an_enable_alarm)

    }


    private fun handleAlarmTime(dialogView: View) {
        alarmText?.text = StringsManager.getInstance().getString(R.string.an_enable_alarm)
        alarmTimeValue?.text = displayAlarmDate(alarmDate)
        alarmTimeText?.text = StringsManager.getInstance().getString(R.string.an_alarm_time)
        alarmTime?.setOnClickListener {
            // Opens a 12-hour picker (the last argument is false) at alarmDate's hour and minute.
            // On set, it writes them into alarmDate, zeroes the seconds and refreshes the label;
            // for example, picking 7:30 PM sets HOUR_OF_DAY 19 and MINUTE 30 and leaves the date
            // part as it was.
            TimePickerDialog(
                context,
                { _, hour, min ->
                    alarmDate!![Calendar.HOUR_OF_DAY] = hour
                    alarmDate!![Calendar.MINUTE] = min
                    alarmDate!![Calendar.SECOND]  = 0
                    alarmTimeValue?.text = displayAlarmDate(alarmDate)
                    alarmDate = alarmDate
                },
                alarmDate!![Calendar.HOUR_OF_DAY],
                alarmDate!![Calendar.MINUTE],
                false
            ).show()

        }

    }

    private fun handleRepeatAlarm(dialogView: View) {
        repeatAlarmText?.text = StringsManager.getInstance().getString(R.string.zn_repeat_alarm)
        // Starts with the never text, which buildCalendarDays replaces after the first Save or
        // Cancel in the day picker.
        repeatAlarmValue?.text = StringsManager.getInstance().getString(R.string.an_never)
        repeatAlarm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val repeaterDays: Array<String> = repeaterDays()
                // Working copy for the picker, so ticking boxes does not touch repeatDays until
                // Save.
                val currentRepeaterDays = repeatDays!!.clone()
                // Holds this anonymous listener so the button lambdas can call its update and
                // revert methods.
                val oInterface = this
                AlertDialog.Builder(requireActivity())
                    .setTitle(StringsManager.getInstance().getString(R.string.an_repeat).toUpperCase())
                    .setMultiChoiceItems(
                        repeaterDays,
                        currentRepeaterDays
                    ) { _, which, isChecked ->
                        // Mirror the item's checked status into the working copy currentRepeaterDays
                        if (isChecked) {
                            currentRepeaterDays[which] = true
                        } else if (currentRepeaterDays[which]) {
                            currentRepeaterDays[which] = false
                        }
                    }
                    .setPositiveButton(
                        StringsManager.getInstance().getString(R.string.an_save)
                    ) { _, _ -> oInterface.updateRepeatAlarm(currentRepeaterDays) }
                    .setNegativeButton(
                        StringsManager.getInstance().getString(R.string.an_cancel)
                    ) { _, _ -> oInterface.revertRepeatAlarm(currentRepeaterDays) }
                    .create().show()
            }

            // Weekday labels from Monday to Sunday; the order must match CALENDAR_DAYS, since the
            // same index picks the same day in both.
            private fun repeaterDays(): Array<String> {
                val repeaterDays = mutableListOf<String>()
                repeaterDays.addAll(
                    Arrays.asList(
                        *arrayOf(
                            StringsManager.getInstance().getString(R.string.an_monday),
                            StringsManager.getInstance().getString(R.string.an_tuesday),
                            StringsManager.getInstance().getString(R.string.an_wednesday),
                            StringsManager.getInstance().getString(R.string.an_thursday),
                            StringsManager.getInstance().getString(R.string.an_friday),
                            StringsManager.getInstance().getString(R.string.an_saturday),
                            StringsManager.getInstance().getString(R.string.an_sunday)
                        )
                    )
                )
                return repeaterDays.toTypedArray()
            }

            fun updateRepeatAlarm(currentRepeaterDays: BooleanArray?) {
                // Stores a copy, so later changes to the working array cannot reach repeatDays.
                repeatDays = currentRepeaterDays!!.clone()
                buildCalendarDays(currentRepeaterDays)
            }

            fun revertRepeatAlarm(currentRepeaterDays: BooleanArray?) {
                // Cancel drops the working copy and rebuilds the list and label from the last
                // saved flags.
                buildCalendarDays(repeatDays!!.clone())
            }

            // Clears calendarDays, then adds CALENDAR_DAYS[i] for each true flag and joins the
            // first three characters of each label with commas. For example, with flags true at 0
            // and 2 and labels starting Mon and Wed, calendarDays becomes [MONDAY, WEDNESDAY] and
            // the text goes from ",Mon,Wed" to "Mon,Wed" once the leading comma is removed. With
            // no flags set, the text is the never string.
            private fun buildCalendarDays(currentRepeaterDays: BooleanArray?) {
                calendarDays!!.clear()
                var repeaterDaysString: String = ""
                for (i in currentRepeaterDays!!.indices) {
                    if (currentRepeaterDays[i]) {
                        calendarDays!!.add(CALENDAR_DAYS[i])
                        repeaterDaysString += "," + repeaterDays()[i].substring(0, 3)
                    }
                }
                if (calendarDays!!.size == 0) {
                    repeaterDaysString = StringsManager.getInstance().getString(R.string.an_never)
                }
                repeatAlarmValue?.text = repeaterDaysString.toString().replaceFirst(",".toRegex(), "")
            }

        })
    }

    private fun displayAlarmDate(date: Calendar?): String {
        // hh:mm a is a 12-hour clock with the locale's AM/PM marker, so 19:05 formats as 07:05 PM
        // in English. date must be non-null.
        val formatter = SimpleDateFormat("hh:mm a")
        return formatter.format(Date(date!!.timeInMillis))
    }

    companion object {
        /**
         * Calendar constants in repeat-flag order, Monday first, so index i in repeatDays maps to
         * CALENDAR_DAYS[i].
         */
        private val CALENDAR_DAYS = intArrayOf(
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
        )
    }
}

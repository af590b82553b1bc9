/*
 * Formats dates for display: the current time as a UTC string, a today or yesterday label, a
 * day-and-short-month label for other dates, and durations in seconds as clock text. Recency is
 * judged in the device's default time zone, while only the UTC helpers use the shared UTC
 * formatter.
 */
package com.garmefen.play.ui

import android.text.format.DateUtils
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, so the list
     * order must start with January.
     */
    private val MONTH_CODES = listOf(R.string.an_january_short,
            R.string.an_february_short,
            R.string.an_march_short,
            R.string.an_april_short,
            R.string.an_may_short,
            R.string.an_june_short,
            R.string.an_july_short,
            R.string.an_august_short,
            R.string.an_september_short,
            R.string.an_october_short,
            R.string.an_november_short,
            R.string.an_december_short
    )

    private var dateFormatUTC = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)


    /**
     * Runs after dateFormatUTC is initialized above, because object initializers execute in source
     * order. Without it the formatter would use the default time zone.
     */
    init {
        dateFormatUTC.timeZone = TimeZone.getTimeZone("UTC")
    }

    private var hourMinFormatUTC = SimpleDateFormat("h a", Locale.ENGLISH)


    fun getUtcTime(): String {
        return dateFormatUTC.format(Date())
    }

    /**
     * Formats the current time in UTC and parses it back with the same formatter, giving the
     * current instant cut to whole seconds. It returns null only if parsing fails.
     */
    fun getUtcDate(): Date?{
        try {
            return dateFormatUTC.parse(getUtcTime())
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return null
    }

    fun getLocalizedShortDate(date: Date?): String {

        var result =  getLocalizedRecentDate(date)
        if (result.isEmpty() && date != null) {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH)

            // Calendar fields follow the default time zone; for example, 5 March gives '5 '
            // followed by the localized short March string.
            result = day.toString() +" "+ StringsManager.instance.getString(MONTH_CODES[month])
        }
        return result
    }

    fun getLocalizedRecentDate(date: Date?): String {

        if(date != null)
        {

            if(isToday(date))
                return StringsManager.instance.getString(R.string.an_today)
            if(isYesterday(date))
                return StringsManager.instance.getString( R.string.an_yesterday)

        }
        return ""
    }

    fun secondsToString(pTime: Long): String {
        // Hours appear only from 3600 seconds up: 3725 gives 01:02:05, while 125 gives 02:05.
        return if (pTime >= 3600) String.format("%02d:%02d:%02d", pTime/3600, pTime%3600 /60, pTime%60)
        else String.format("%02d:%02d", pTime/60, pTime%60)
    }

    private fun isToday(date: Date): Boolean {
        return DateUtils.isToday(date.time)
    }

    private fun isYesterday( date: Date): Boolean{
        return dateDiff(date) == 1;
    }

    fun isRecent(date: Date?): Boolean{
        return date != null && (isToday(date) || isYesterday(date) )
    }

    /**
     * DAY_OF_YEAR in the default time zone is compared, counting whole years between the dates.
     * E.g. a date on day 40 while today is day 41 of the same year gives 1.
     */
    private fun dateDiff( date: Date): Int{
        val cal1 = Calendar.getInstance()
        cal1.time = date
        val cal2 = Calendar.getInstance();
        var diff = cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR)
        // Adds the full length of each year from the date's year up to the current one. For
        // example, 31 Dec 2023 (day 365) against 1 Jan 2024 (day 1) gives 1 - 365 + 365 = 1, which
        // counts as yesterday. Future dates go through the next loop and give a negative value.
        while (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
            diff += cal1.getActualMaximum(Calendar.DAY_OF_YEAR)
            cal1.add(Calendar.YEAR, 1)
        }
        while (cal2.get(Calendar.YEAR) < cal1.get(Calendar.YEAR)) {
            diff -= cal2.getActualMaximum(Calendar.DAY_OF_YEAR)
            cal2.add(Calendar.YEAR, 1)
        }
        return diff
    }


}

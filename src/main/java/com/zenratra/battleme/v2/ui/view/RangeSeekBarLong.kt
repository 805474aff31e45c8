/*
 * Extends the range seek bar library's widget for Long values and formats the selected minimum and
 * maximum as minutes:seconds text in UTC. p() writes selectedMinValue into a shared start Date and
 * formats it with formatStartTime. o() does the same with selectedMaxValue, the end Date and
 * formatEndTime.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.util.AttributeSet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.florescu.android.rangeseekbar.RangeSeekBar
import unnamed.UiUtils

class RangeSeekBarLong : RangeSeekBar<Long> {

    /**
     * Converted from 3 dp once, on first read, and cached after that.
     */
    private val spacingLazy = lazy { UiUtils.dpToPx(3f) }

    private val spacingPx: Int
        get() = spacingLazy.value

    /**
     * The values are read as milliseconds, and UTC keeps the zone offset out of the text: 75,000
     * ms formats as 1:15. The pattern has no hour field, so 3,661,000 ms formats as 1:01.
     */
    var formatStartTime: SimpleDateFormat = SimpleDateFormat("m:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    var formatEndTime: SimpleDateFormat = SimpleDateFormat("m:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun n(): Int = spacingPx

    fun s(): Int {
        return 12
    }

    fun o(): String {
        // endDate lives in the companion and is reused by all instances, so the value is written
        // into it just before formatting.
        endDate.time = selectedMaxValue
        return formatEndTime.format(endDate)
    }

    fun p(): String {
        startDate.time = selectedMinValue
        return formatStartTime.format(startDate)
    }

    companion object {
        private val startDateLazy = lazy { Date() }
        private val startDate: Date
            get() = startDateLazy.value

        private val endDateLazy = lazy { Date() }
        private val endDate: Date
            get() = endDateLazy.value
    }
}

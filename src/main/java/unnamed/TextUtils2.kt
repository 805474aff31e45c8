/*
 * Gathers static text helpers that resolve string, plural and array resources through the
 * application context, parse HTML into spans across platform versions, and format counts, prices
 * and relative times. Relative times go through one lazily created PrettyTime shared by every
 * call. Span helpers swap or add URLSpanNoUnderline spans, either on a passed Spannable or on a
 * new builder.
 */
package unnamed

import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan

import androidx.annotation.ArrayRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.util.text.URLSpanNoUnderline

import org.ocpsoft.prettytime.PrettyTime

import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object TextUtils2 {

    /**
     * Created on first access, then reused by every formatTimeAgo call.
     */
    val prettyTime: PrettyTime by lazy {
        PrettyTime()
    }

    /**
     * Splits on every colon and keeps only the first two pieces, so "a:b:c" gives "a:b" and "a:"
     * gives "a:"; text without a colon comes back unchanged, and null stays null.
     */
    @JvmStatic
    fun trimToKeyValue(value: String?): String? =
        value?.split(":")?.let { if (it.size >= 2) it[0] + ":" + it[1] else value }

    @JvmStatic
    fun makePlaceholders(count: Int): String? {
        // Zero gives null, while a negative count skips the loop and gives "()"; a count of 3
        // gives "(?,?,?)".
        if (count == 0) return null
        val sb = StringBuilder()
        sb.append("(")
        for (i in 0 until count) {
            sb.append("?")
            // Adds a comma between marks, never after the last one.
            if (i < count - 1) sb.append(",")
        }
        sb.append(")")
        return sb.toString()
    }

    @JvmStatic
    fun getHtmlFormatted(@StringRes stringRes: Int, vararg formatArgs: Any?): Spanned {
        // API 24 and above use the overload that takes a mode flag, with legacy mode; older
        // versions use the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getStringFormatted(stringRes, *formatArgs), Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(getStringFormatted(stringRes, *formatArgs))
    }

    @JvmStatic
    fun getHtml(@StringRes stringRes: Int): Spanned = getHtmlFormatted(stringRes)

    @JvmStatic
    fun fromHtml(text: String?): Spanned {
        return when (text) {
            // Null text gives an empty spannable without calling Html.
            null -> SpannableString("")
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(text)
        }
    }

    @JvmStatic
    fun getString2(@StringRes stringRes: Int): String {
        // Id 0 gives an empty string instead of a resource lookup.
        return if (stringRes == 0) "" else BattleMeApplication.getAppContext().getString(stringRes)
    }

    @JvmStatic
    fun getString(@StringRes stringRes: Int): String = getString2(stringRes)

    @JvmStatic
    fun getStringFormatted(@StringRes stringRes: Int, vararg formatArgs: Any?): String {
        return if (stringRes == 0) "" else BattleMeApplication.getAppContext().getString(stringRes, *formatArgs)
    }

    @JvmStatic
    fun formatTimeAgo(time: Long): String {
        // Zero or negative timestamps give an empty string.
        if (time <= 0L) return ""

        var timeAgo = prettyTime.format(Date(time)).trim()
        val agoString = getString2(R.string.time_format_ago)
        // Cuts the text at the localized "ago" word, dropping it and all that follows.
        if (timeAgo.contains(agoString)) {
            timeAgo = timeAgo.substring(0, timeAgo.indexOf(agoString)).trim()
        }
        // Cuts the text at "неделю", drops whatever follows it, and appends "неделя".
        if (timeAgo.contains("неделю")) {
            timeAgo = timeAgo.substring(0, timeAgo.indexOf("неделю")) + "неделя"
        }

        return timeAgo
    }

    fun formatCount(count: Long, precision: Int): String {
        return when {
            // Below 1000 the number is printed as is. With precision 1, 1500 gives "1.5k" and
            // 2500000 gives "2.5m". A precision of 0 or less uses "%f", so 1500 gives "1.500000k".
            count < 1000 -> "$count"
            else -> {
                val formatString = if (precision > 0) "%.${precision}f" else "%f"
                when {
                    count < 1000000 -> format(formatString + "k", count.toDouble() / 1000.0)
                    else -> format(formatString + "m", count .toDouble()/ 1000000.0)
                }
            }
        }
    }

    fun formatPrice(price: Float): String {
        var result = getStringFormatted(R.string.price_dollar_template, price)
        // Cuts the formatted text at the first ".00", dropping it and all that follows.
        if (result.contains(".00")) {
            result = result.substring(0, result.indexOf(".00"))
        }
        return result
    }

    /**
     * Unlike getStringFormatted, this has no guard for an id of 0.
     */
    fun getQuantityStringFormatted(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any?): String {
        return BattleMeApplication.getAppContext().resources.getQuantityString(resId, quantity, *formatArgs)
    }

    fun getStringArray2(@ArrayRes arrayRes: Int): Array<String> {
        return BattleMeApplication.getAppContext().resources.getStringArray(arrayRes)
    }

    fun joinToString(objects: Collection<*>) = objects.joinToString(",")

    /**
     * Uses the default locale, so decimal separators follow the device.
     */
    fun format(format: String, vararg args: Any?) = String.format(Locale.getDefault(), format, *args)

    fun replaceUrlSpansNoUnderline(text: Spannable): Spannable {
        // Mutates the passed Spannable and returns it: each URLSpan is swapped for a
        // URLSpanNoUnderline with the same url and range, set with flags 0.
        text.getSpans(0, text.length, URLSpan::class.java).forEach {
            val start = text.getSpanStart(it)
            val end = text.getSpanEnd(it)
            text.removeSpan(it)
            text.setSpan(URLSpanNoUnderline(it.url), start, end, 0)
        }
        return text
    }

    /**
     * Allows to highlight '@mentions' and '#hashtags' in text
     */
    fun linkifyHashtagsAndMentions(text: String?): Spannable? {
        if (text == null) {
            return null
        }

        val spannableStringBuilder = SpannableStringBuilder(text)
        // A mention needs @ plus at least two letters, digits, dots or underscores, and must start
        // the text or follow a non-word character. A hashtag needs # plus Unicode letters, digits,
        // marks or underscores, with no boundary check. So "hi @bob #tag" marks "@bob" and "#tag",
        // but "a@bc" marks nothing.
        val pattern = Pattern.compile("""((?:^|(?<=\W))(@([a-zA-Z0-9._]{2,}))|(#([\p{N}\p{L}\p{M}_]+)))""")
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val group = matcher.group(1)
            val start = matcher.start(1)
            // Equals the end of group 1, derived from its length.
            val end = start + group.length
            // The span's URL is the matched text itself, including its @ or #.
            spannableStringBuilder.setSpan(URLSpanNoUnderline(group), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannableStringBuilder
    }
}

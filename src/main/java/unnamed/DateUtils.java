/*
 * Builds shared date formatters once, in a static initializer, and formats dates through them. The
 * ISO patterns use fixed UTC zones, and the short, medium and long date formats take the default
 * locale at class load. formatDate picks one of those three cached instances by DateFormat style,
 * while formatDateTime creates a new locale-default formatter on each call. The initializer also
 * reads the 24-hour setting through BattleMeApplication.getAppContext(), so class loading depends
 * on that context.
 */
package unnamed;

import com.zenratra.battleme.BattleMeApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final DateFormat shortDateFormat;
    public static final DateFormat mediumDateFormat;
    public static final DateFormat longDateFormat;
    /**
     * The zone id passed to TimeZone.getTimeZone for the three UTC formatters here.
     */
    public static final String UTC_ZONE_ID = "UTC";
    /**
     * Writes a literal 'Z' after the time, which matches the UTC zone set on it in the static
     * block; unlike the other two ISO formats, its locale is the device default rather than
     * Locale.US.
     */
    public static final SimpleDateFormat utcIsoDateTimeFormat;
    public static final SimpleDateFormat isoDateTimeFormat;
    public static final SimpleDateFormat isoDateFormat;
    private static final String HOUR24 = "HH   ";
    private static final String HOUR12 = "hh a";

    static {
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone(UTC_ZONE_ID));
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone(UTC_ZONE_ID));

        DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        DateFormat mediumTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        DateFormat mediumDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, Locale.getDefault());
        DateFormat longTimeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
        longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        DateFormat longDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG, Locale.getDefault());
        DateFormat longDateTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.getDefault());
        DateFormat longDateTimeFormat3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        DateFormat longDateTimeFormat4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault());
        DateFormat longDateTimeFormat5 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:SS'Z'", Locale.getDefault());

        utcIsoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        utcIsoDateTimeFormat.setTimeZone(TimeZone.getTimeZone(UTC_ZONE_ID));

        DateFormat longDateTimeFormat8 = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());

        // Reads the device's 24-hour preference from the application context, so that context must
        // exist before DateUtils is first used.
        boolean is24 = android.text.format.DateFormat
                .is24HourFormat(BattleMeApplication.getAppContext());
        // Chooses HOUR24 or HOUR12 as the pattern; e.g. 15:00 formatted with HOUR12 in an English
        // locale gives "03 PM".
        String time = is24 ? HOUR24 : HOUR12;
        DateFormat timeFormat = new SimpleDateFormat(time, Locale.getDefault());
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    }

    /**
     * formatPart must be DateFormat.SHORT, MEDIUM or LONG; e.g. MEDIUM returns mediumDateFormat's
     * text, and any other value throws IllegalArgumentException. The chosen format is a shared
     * static instance.
     */
    public static String formatDate(Date date, int formatPart) {
        DateFormat dateFormat;
        switch (formatPart) {
            case DateFormat.SHORT:
                dateFormat = shortDateFormat;
                break;

            case DateFormat.MEDIUM:
                dateFormat = mediumDateFormat;
                break;

            case DateFormat.LONG:
                dateFormat = longDateFormat;
                break;

            default:
                throw new IllegalArgumentException("Only short, medium and long formats are supported");
        }

        return dateFormat.format(date);
    }

    public static String formatDateTime(Date date, int datePart, int timePart) {
        if (datePart != DateFormat.SHORT && datePart != DateFormat.MEDIUM && datePart != DateFormat.LONG
                && timePart != DateFormat.SHORT && timePart != DateFormat.MEDIUM && timePart != DateFormat.LONG) {
            throw new IllegalArgumentException("Only short, medium and long formats are supported");
        }

        // A new formatter per call, built from the default locale at call time rather than at
        // class load.
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(datePart, timePart, Locale.getDefault());

        return dateTimeFormat.format(date);
    }
}

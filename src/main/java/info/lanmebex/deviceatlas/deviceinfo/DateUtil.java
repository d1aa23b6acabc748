package info.lanmebex.deviceatlas.deviceinfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates as DataCollector reports its own date.
 */
class DateUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mmZ";

    /**
     * @param dateInMilliseconds Milliseconds since the epoch.
     * @return The date in UTC with minute precision, e.g. "2020-01-02T03:04+0000".
     */
    static String formatDateMilliseconds(long dateInMilliseconds) {
        // A new format each call, since SimpleDateFormat is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(dateInMilliseconds));
    }
}

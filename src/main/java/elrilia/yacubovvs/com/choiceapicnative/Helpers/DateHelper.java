package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone. The day and week hashes name the current period, so the
 * period scores and the server's day and week tables change with them.
 */
public class DateHelper {

    /**
     * Every date and hash here comes from this one call, so they all read the same clock.
     */
    public static Date getCurrentDate(){
        return new Date();
    }

    /** For example "2026-12-12". */
    public static String getCurrentDayHash(){
        // Locale.US keeps the digits ASCII on any device language, so one day always gives one
        // hash.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getCurrentDate());
    }

    /** The week-based year and the week number, for example "2026-w50". */
    public static String getCurrentWeekHash(){
        // YYYY is the week-based year, and Locale.US starts weeks on Sunday with week 1 holding 1
        // January. So 27 to 31 December 2026 give "2027-w01".
        return new SimpleDateFormat("YYYY-'w'ww", Locale.US).format(getCurrentDate());
    }

    /** The last millisecond of the day that holds date. */
    public static Date getEndOfDay(Date date){
        // The default time zone, so the end of day is local midnight less one millisecond.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}

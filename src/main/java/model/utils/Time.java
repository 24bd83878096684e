package model.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Time {

    /**
     * returns the actual date
     *
     * @param sep
     * @return date as string
     */
    public static String getDate(String sep) {
        // sep becomes part of the pattern, so it must not contain pattern letters or a single
        // quote. Example: "." gives the pattern "dd.MM.yyyy".
        SimpleDateFormat str_format = new SimpleDateFormat("dd" + sep + "MM" + sep + "yyyy");
        // A new SimpleDateFormat already uses the default zone, so this only makes local time
        // explicit.
        str_format.setTimeZone(TimeZone.getDefault());
        return str_format.format(new Date());
    }


    /**
     * returns the actual year
     *
     * @return year as string
     */
    public static String getYear() {
        SimpleDateFormat str_format = new SimpleDateFormat("yyyy");
        str_format.setTimeZone(TimeZone.getDefault());
        return str_format.format(new Date());
    }

    /**
     * Time as string in the form HH [sep] mm
     *
     * @param sep
     * @return time as string
     */
    public static String getTime(String sep) {
        // HH is the 24-hour clock, 00 to 23. Each call builds its own formatter, so no formatter
        // state is shared between threads.
        SimpleDateFormat str_format = new SimpleDateFormat("HH" + sep + "mm");
        str_format.setTimeZone(TimeZone.getDefault());
        return str_format.format(new Date());
    }
} // Time

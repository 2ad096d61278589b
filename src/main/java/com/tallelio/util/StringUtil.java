/*
 * isEmpty counts blank text and the word "null" as empty; friendly_time3 chooses a label from the
 * calendar day difference between now and the date.
 */
package com.tallelio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * String tests and the chat's date labels.
 */
public class StringUtil {

    public static boolean isEmpty(String input) {
        // The text "null", in any letter case, also counts as empty.
        return input == null || input.trim().length() == 0 || "null".equalsIgnoreCase(input);
    }

    /**
     * The time alone for today, "昨天" and the time for yesterday, the date and time before that.
     */
    public static String friendly_time3(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = new SimpleDateFormat("HH:mm").format(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Days are compared only within the same year, so a Dec 31 date seen on Jan 1 gets the
            // full form. Future dates give negative days and also get the full form.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return time;
            }
            if (days == 1) {
                return "昨天 " + time;
            }
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}

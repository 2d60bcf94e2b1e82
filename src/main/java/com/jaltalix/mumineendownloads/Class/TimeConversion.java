/*
 * Formats a millisecond count as a zero-padded clock string, using mm:ss under one hour and
 * hh:mm:ss from one hour up.
 */
package com.jaltalix.mumineendownloads.Class;

public class TimeConversion {

    public static String timeConversion(int millis) {

        // Integer division drops leftover milliseconds, so 3723999 ms becomes 3723 s, which yields
        // 01:02:03.
        int time = millis / 1000;
        int seconds = time % 60;
        int minutes = (time / 60) % 60;
        int hours = (time / 60) / 60;
        //Converting scenarios for hours:minutes:seconds and minutes:seconds
        String secondsAsString = seconds + "";
        String minutesAsString = minutes + "";
        String hoursAsString = hours + "";
        if (seconds <= 9)
        {
            secondsAsString = "0" + secondsAsString;

        }
        if (minutes <= 9)
        {
            minutesAsString = "0" + minutesAsString;

        }
        if (hours <= 9) {
            hoursAsString = "0" + hoursAsString;
        }
        // Hours are not wrapped, so long durations give more hour digits.
        return hours > 0 ? hoursAsString + ":" + minutesAsString + ":" + secondsAsString : minutesAsString + ":" + secondsAsString;
    }
}

package com.selsarix.myapplication.HelperPackage;

import com.selsarix.myapplication.DataModels.TimeModel;

import java.util.Calendar;

/**
 * A UT is a 14-digit string read by position: year (4), month, day, hour, minute, second (2 each).
 * The getters throw on shorter strings.
 */
public class UTManager {
    public static String getYearFromUT(String UT) {
        return UT.substring(
                0, 4
        );
    }

    public static String getMounth(String UT) {
        return UT.substring(
                4, 6
        );
    }

    public static String getDay(String UT) {
        return UT.substring(
                6, 8
        );
    }

    public static String getHour(String UT) {
        return UT.substring(
                8, 10
        );
    }

    public static String getMinute(String UT) {
        return UT.substring(
                10, 12
        );
    }

    public static String getSecond(String UT) {
        return UT.substring(
                12, 14
        );
    }

    // Packs year, month, day, hour, minute and second into one number
    public static String getCurrentUT() {
        Calendar calendar = Calendar.getInstance();
        // Each field gets its own digit slots. Month 3 and day 7 give ...0307... after the year.
        // MONTH is Calendar's zero-based value, so 1 is added and getMounth reads 01 for January.
        // The year must stay four digits for the positions to line up.
        return Long.toString(
                calendar.get(Calendar.YEAR) * 10000000000L
                        + (calendar.get(Calendar.MONTH) + 1) * 100000000
                        + calendar.get(Calendar.DAY_OF_MONTH) * 1000000
                        + calendar.get(Calendar.HOUR_OF_DAY) * 10000
                        + calendar.get(Calendar.MINUTE) * 100
                        + calendar.get(Calendar.SECOND)
        );
    }
    public static String getDateFromUT(String UT) {
        return getYearFromUT(UT) + "/" + getMounth(UT) + "/" + getDay(UT);
    }
    public static String getHourWithMinuteFromUT(String UT) {
        return getHour(UT) + ":" + getMinute(UT);
    }
    /**
     * Converts the "HH:mm" part of the UT through TimeModel.
     */
    public static int getIntTime(String UT) {
        TimeModel timeModel = new TimeModel(getHourWithMinuteFromUT(UT));
        return timeModel.getIntTime();
    }
}

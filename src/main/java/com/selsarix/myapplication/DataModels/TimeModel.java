/*
 * Stores a time of day as hour and minute strings, parsed from or joined into an hour:minute text
 * form.
 */
package com.selsarix.myapplication.DataModels;

public class TimeModel {
    private String hour;
    private String minute;

    public TimeModel(String hour, String minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public TimeModel(String timeComps) {
        // An empty string gives an empty hour and minute. A string with no colon sets hour to the
        // whole string, and because the caught exception is ignored, it leaves minute null.
        if (timeComps.equals("")) {
            this.hour = "";
            this.minute = "";
            return;
        }
        String[] timeCompsArr = timeComps.split(":");
        try {
            this.hour = timeCompsArr[0];
            this.minute = timeCompsArr[1];
        } catch (Exception e) {

        }
    }

    public int getIntTime() {
        int hourInt = Integer.parseInt(this.hour), minuteInt = Integer.parseInt(this.minute);

        // Packs the time into one number, so 09:30 becomes 9 * 100 + 30 = 930; both parts must
        // parse as integers, otherwise parseInt throws NumberFormatException.
        return (hourInt * 100) + minuteInt;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getHourComps() {
        return this.hour + ":" + this.minute;
    }
}

/*
 * Pairs a begin and an end TimeModel and renders them as one range string.
 */
package com.selsarix.myapplication.DataModels;

public class RestaurantTimeWork {
    private TimeModel begin;
    private TimeModel end;

    public RestaurantTimeWork(TimeModel begin, TimeModel end) {
        this.begin = begin;
        this.end = end;
    }

    public TimeModel getBegin() {
        return begin;
    }

    public void setBegin(TimeModel begin) {
        this.begin = begin;
    }

    public TimeModel getEnd() {
        return end;
    }

    public void setEnd(TimeModel end) {
        this.end = end;
    }

    @Override
    public String toString() {
        // Needs both times non-null; with 09:00 and 22:00 it returns 09:00 --->  22:00, keeping
        // the two spaces after the arrow.
        return begin.getHourComps() + " --->  " + end.getHourComps();
    }
}

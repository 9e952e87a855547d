/*
 * Holds one bookable time slot as two strings: its start timestamp and the week_time_id used to
 * book it. The constructor sets both once, and they are only read afterwards.
 */
package com.zaldenex.sociax.t4.model;

/**
 * One bookable slot: its start in seconds and the id that books it.
 */
public class ModelMainOrderTime extends SociaxItem {
    private String timestamp;
    private String week_time_id;

    public ModelMainOrderTime(String timestamp, String week_time_id) {
        this.timestamp = timestamp;
        this.week_time_id = week_time_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWeek_time_id() {
        return week_time_id;
    }
}

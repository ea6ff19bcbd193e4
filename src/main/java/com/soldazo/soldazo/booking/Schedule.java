package com.soldazo.soldazo.booking;

import com.soldazo.soldazo.util.AppState;

import org.joda.time.DateTime;

public class Schedule {
    private String title;
    private final int capacity;
    private String startTime, endTime;
    private final DateTime date;

    public Schedule(String title, String startTime, int capacity, String date, String endTime) {
        this.title = title;
        if (date.equals("")) {
            this.date = new DateTime();
        } else {
            this.date = new DateTime(date);
        }
        this.startTime = startTime;
        this.endTime = endTime;

        this.capacity = capacity;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return AppState.DATE_FORMATTER.print(date);
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getCapacity() {
        return capacity;
    }
}

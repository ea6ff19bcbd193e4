package com.soldazo.soldazo.booking;

import com.soldazo.soldazo.util.AppState;

public class Schedule {
    private String title;
    private final int capacity;
    private String startTime, endTime;
    private final org.a.a.b_2 date;

    public Schedule(String title, String startTime, int capacity, String date, String endTime) {
        this.title = title;
        if (date.equals("")) {
            this.date = new org.a.a.b_2();
        } else {
            this.date = new org.a.a.b_2(date);
        }
        this.startTime = startTime;
        this.endTime = endTime;

        this.capacity = capacity;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return AppState.DATE_FORMATTER.a(date);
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

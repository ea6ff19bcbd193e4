/*
 * Holds an order's id, number, total price, status and date for display. An empty date string
 * means the current time, and any other string is parsed by Joda's DateTime constructor; getDate
 * prints the result with the AppState formatter.
 */
package com.soldazo.soldazo.booking;

import com.soldazo.soldazo.util.AppState;

import org.joda.time.DateTime;

public class Schedule {
    private String orderId;
    private final int totalPrice;
    private String orderNumber, status;
    private final DateTime date;

    public Schedule(String orderId, String orderNumber, int totalPrice, String date, String status) {
        this.orderId = orderId;
        // A null date throws NullPointerException here, before any parsing.
        if (date.equals("")) {
            this.date = new DateTime();
        } else {
            this.date = new DateTime(date);
        }
        this.orderNumber = orderNumber;
        this.status = status;

        this.totalPrice = totalPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDate() {
        return AppState.DATE_FORMATTER.print(date);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPrice() {
        return totalPrice;
    }
}

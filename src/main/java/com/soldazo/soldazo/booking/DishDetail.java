/*
 * Holds the details of a dish subscription: chef, subscription id and type, start and end dates,
 * delivery slot, quantity, price, and lists of delivery, available and skipped days. It only
 * stores values through setters and returns them through getters; no field is checked or derived.
 * A new object has null strings and lists and zero quantity and price until the setters run. The
 * lists are stored by reference, so changes the caller makes after a setter show up through the
 * matching getter.
 */
package com.soldazo.soldazo.booking;

import java.util.List;

public class DishDetail {
    /**
     * Dates and days stay as the strings given; nothing here parses them.
     */
    private List<String> deliveryDates, availableDays, skippedDays;
    private String chefId, subscriptionId, startDate, deliverySlot, endDate, chefName, subscriptionType;
    /**
     * quantity and price are whatever setQuantity and setPrice were given; no total is computed
     * from them.
     */
    private int quantity, price;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSubscriptionId(String subscriptionId) {

        this.subscriptionId = subscriptionId;
    }

    public void setAvailableDays(List<String> availableDays) {
        this.availableDays = availableDays;
    }

    public List<String> getDeliveryDates() {
        return deliveryDates;
    }

    public void setPrice(int price) {

        this.price = price;
    }

    public List<String> getAvailableDays() {

        return availableDays;
    }

    public void setChefId(String chefId) {

        this.chefId = chefId;
    }

    public void setDeliveryDates(List<String> deliveryDates) {
        this.deliveryDates = deliveryDates;
    }

    public List<String> getSkippedDays() {

        return skippedDays;
    }

    public void setSubscriptionType(String subscriptionType) {

        this.subscriptionType = subscriptionType;
    }

    public void setSkippedDays(List<String> skippedDays) {

        this.skippedDays = skippedDays;
    }

    public String getSubscriptionId() {

        return subscriptionId;
    }

    public void setChefName(String chefName) {

        this.chefName = chefName;
    }

    public String getChefId() {

        return chefId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getChefName() {

        return chefName;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;

    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setDeliverySlot(String deliverySlot) {

        this.deliverySlot = deliverySlot;
    }


    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDeliverySlot() {
        return deliverySlot;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPrice() {
        return price;
    }
}

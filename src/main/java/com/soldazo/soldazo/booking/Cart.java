/*
 * Holds the single shopping cart: dishes with quantities, delivery date, slot, time, note, address
 * and a checkout flag. getInstance creates it on first use. reset drops the shared reference, so
 * the next getInstance returns a new cart, while anyone holding the old reference keeps a cleared
 * object. addItem merges a repeat dish by id and logs an analytics event only for a new line;
 * removeItem logs before it removes. toJson writes the items as a JSON array.
 */
package com.soldazo.soldazo.booking;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/*
 * Singleton
 */
public class Cart {
    private static Cart instance;
    private List<CartItem> items = new ArrayList<CartItem>();
    private DateTime deliveryTime;
    private String deliverySlot;
    private String note;
    private Address address;
    private String deliveryDate;
    private boolean checkedOut = false;

    public static Cart getInstance() {
        if (instance == null) {
            instance = new Cart();
        }
        return instance;
    }

    /*
     * Set delivery date
     */
    public void setDeliveryTime(int daysAhead, String t) {
        // Locale.US keeps the AM/PM markers in English whatever the device locale, so text such as
        // "11:00 AM" parses.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("h:m a").withLocale(Locale.US);
        // The date is today plus daysAhead, and the time comes from the first 8 characters of t
        // with any dashes removed. For example, "11:00 AM - 01:00 PM" gives "11:00 AM". A t
        // shorter than 8 characters throws StringIndexOutOfBoundsException.
        deliveryTime = new DateTime().plus(Period.days(daysAhead))
                .withTime(fmt.parseLocalTime(t.substring(0, 8).replace("-", "")));
    }

    /*
     * Address
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /*
     * Removes an item from the cart
     */
    public void removeItem(BaseActivity activity, int position) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        // A bad position is only logged here; items.remove below still throws
        // IndexOutOfBoundsException for it.
        try {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, items.get(position).getDish().getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, items.get(position).getDish().getName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "dish");
            bundle.putString("chef_name", items.get(position).getDish().getChefName());
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, items.get(position).getDish().getPrice());
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, items.get(position).getQuantity());
            mFirebaseAnalytics.logEvent("remove_from_cart", bundle);
        } catch (IndexOutOfBoundsException e) {
            Log.e("Index", "OUT OF BOUND");
        }
        items.remove(position);
    }

    /*
     * Adds an item to the cart
     */
    public void addItem(BaseActivity activity, Dish dish, int quantity, int minQuantity) {
        // Dish.equals compares ids, so adding a dish already in the cart raises that line's
        // quantity and keeps its first minQuantity, and no analytics event is logged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDish().equals(dish)) {
                items.get(i).addQuantity(quantity);
                return;
            }
        }

        CartItem item = new CartItem(dish, quantity, minQuantity);
        items.add(item);
        //Log Analytic Event
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, dish.getId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, dish.getName());
        bundle.putString("chef_name", dish.getChefName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "dish");
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, dish.getPrice());
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        mFirebaseAnalytics.logEvent("add_to_cart", bundle);

    }

    /*
     * Delivery date
     */
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /*
     * Checkout
     */
    public void setCheckedOut(boolean checkedOut) {
        this.checkedOut = checkedOut;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    /*
     * Resets the cart
     */
    public void reset() {
        address = null;
        // With instance null, getInstance builds a new Cart; the other fields are cleared for any
        // caller still holding this object. checkedOut and deliveryTime are left as they were.
        instance = null;
        deliveryDate = null;
        note = "";
        deliverySlot = null;
        items = new ArrayList<CartItem>();
    }

    /*
     * Delivery time slot
     */
    public void setDeliverySlot(String deliverySlot) {
        this.deliverySlot = deliverySlot;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    /*
     * Note
     */
    public void setNote(String note) {
        this.note = note;
    }
/*
Get delivery time slot
 */

    public String getDeliverySlot() {

        return deliverySlot;

    }

    /**
     * Returns true at the first item whose chef name differs from chefName; an empty cart returns
     * false.
     */
    public boolean hasOtherChef(String chefName) {
        boolean result = false;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {

                if (!items.get(i).getDish().getChefName().equals(chefName)) {
                    result = true;
                    break;
                }


            }

        }

        return result;
    }

    public String getNote() {

        return note;

    }

    /*
     * Get Items count in the cart
     */
    public int getItemCount() {
        return items.size();
    }

    public Address getAddress() {
        return address;
    }

    public void clearItems() {
        // Unlike reset, this keeps the address, date, slot and note, and the same object stays the
        // shared instance.
        items.clear();
        checkedOut = false;
    }

    public List<CartItem> getItems() {
        return items;
    }

    /**
     * Names and chef names are escaped with JSONObject.quote, while the other strings are wrapped
     * in plain quotes. price, servingquantity and quantity are written without quotes, so
     * servingQuantity must be numeric text for the output to be valid JSON.
     */
    public String toJson() {
        String json = "[";
        for (int i = 0; i < items.size(); i++) {
            json += "{";
            CartItem item = items.get(i);
            Dish dish = item.getDish();
            json += "\"dish\": \"" + dish.getId() + "\", ";
            json += "\"name\": " + JSONObject.quote(dish.getName()) + ", ";
            json += "\"chefname\": " + JSONObject.quote(dish.getChefName()) + ", ";
            json += "\"chef\": \"" + dish.getChefId() + "\", ";
            json += "\"price\": " + dish.getPrice() + ", ";
            json += "\"photo\": \"" + dish.getMainPhoto() + "\", ";
            json += "\"servingtype\": \"" + dish.getServingType() + "\", ";
            json += "\"servingquantity\": " + dish.getServingQuantity() + ", ";
            json += "\"quantity\": " + item.getQuantity();
            json += "}";
            json += ",";
        }
        // Removes the comma after the last object; an empty cart gives "[]".
        if (json.endsWith(",")) json = json.substring(0, json.length() - 1);
        json += "]";
        return json;
    }

    public String getDeliveryTime() {
        // Throws NullPointerException unless setDeliveryTime has run first.
        return deliveryTime.toString();
    }
}

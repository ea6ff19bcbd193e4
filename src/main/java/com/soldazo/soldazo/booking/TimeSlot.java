/*
 * Pairs a slot code with its display label; only the label has a getter, and SlotAdapter uses it.
 */
package com.soldazo.soldazo.booking;

/*
 * A Delivery time slot
 */
public class TimeSlot {
    private String code, label;

    public TimeSlot(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

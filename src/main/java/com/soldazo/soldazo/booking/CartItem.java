/*
 * Pairs a dish with an ordered quantity and a minimum quantity. The dish is fixed, while the
 * quantity can be set or increased, and nothing here checks it against the minimum.
 */
package com.soldazo.soldazo.booking;

/*
 * An item in the carts
 */
public class CartItem {
    private final Dish dish;
    private int quantity;
    private int minQuantity;

    public CartItem(Dish dish, int quantity, int minQuantity) {
        this.dish = dish;
        this.quantity = quantity;
        this.minQuantity = minQuantity;
    }

    public Dish getDish() {
        return dish;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Adds to the current count; Cart.addItem uses this to merge a dish that is already in the
     * cart.
     */
    public void addQuantity(int quantity) {
        this.quantity += quantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }
}

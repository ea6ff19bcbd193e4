/*
 * A Dish that carries a discount code mapped to a label. The constructor passes every argument to
 * Dish and leaves the code at 0 until setDiscountType is called.
 */
package com.soldazo.soldazo.booking;

/*
 * Discount Dish
 */
public class DiscountDish extends Dish {
    private int discountType; // 1 = 10% off, 2 = 20% off, 3 = free delivery...

    public DiscountDish(String id, String chefId, String chefName, String name, String servingType, String servingQuantity, int price, String preparationTime, String availability, int currentRating, int ratingCount) {
        super(id, chefId, chefName, name, servingType, servingQuantity, price, preparationTime, availability, currentRating, ratingCount);
    }

    /**
     * Only codes 1, 2 and 3 have labels; 0, which is the default, and any other value give an
     * empty string.
     */
    public String getDiscountLabel() {
        if (discountType == 1) {
            return "10% Off";
        } else if (discountType == 2) {
            return "20% Off";
        } else if (discountType == 3) {
            return "Free Delivery";
        } else {
            return "";
        }
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}

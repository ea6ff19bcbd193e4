/*
 * Models a dish for listing and ordering: chef, name, serving details, price, timing, rating and
 * photos. Photos are filtered when added and sized through AppState.echo, with a larger value for
 * the main photo. getMainPhoto prefers a photo marked main and otherwise falls back to the first.
 * equals and hashCode use only the id, so Cart treats two Dish objects with the same id as one
 * line even when their other fields differ.
 */
package com.soldazo.soldazo.booking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.soldazo.soldazo.util.AppState;

public class Dish {
    private int ratingCount;
    private final ArrayList<Photo> photos = new ArrayList<Photo>();
    private int price;
    private String name;
    private String chefId;
    private String chefName;
    private String preparationTime;
    private String type;
    private String servingType;
    private String servingQuantity;
    private String description;
    private String featureList = "";
    private int orderNoticeHours;
    private String availability;
    private int currentRating;
    private String id;
    private String cuisine;
    private int minOrder;

    public Dish(String id, String chefId, String chefName, String name, String servingType, String servingQuantity, int price, String preparationTime, String availability, int currentRating, int ratingCount) {
        this.id = id;
        this.chefId = chefId;
        this.chefName = chefName;
        this.name = name;
        this.servingType = servingType;
        this.servingQuantity = servingQuantity;
        this.price = price;
        this.preparationTime = preparationTime;
        this.availability = availability;
        this.currentRating = currentRating;
        this.ratingCount = ratingCount;
    }

    public Dish(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addPhoto(String url, boolean main) {
        // Null, empty and the default placeholder path are skipped, so they never add to
        // getPhotoCount.
        if (url != null && !url.equals("") && !url.equals("/images/dishImg.png")) {
            photos.add(new Photo(url, main));
        }
    }

    /**
     * Appends to featureList without clearing it; for example, ["Spicy","Halal"] gives "Spicy,
     * Halal". A second call adds to the earlier text with no separator between them. A
     * JSONException stops the loop at that element and keeps what was added so far.
     */
    public void parseFeatures(JSONArray features) {
        try {
            for (int i = 0; i < features.length(); i++) {
                this.featureList += features.getString(i);
                if (i < features.length() - 1) {
                    this.featureList += ", ";
                }
            }
        } catch (JSONException ignored) {
        }
    }

    public String getId() {
        return id;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setChefId(String chefId) {
        this.chefId = chefId;
    }

    public String getChefId() {
        return chefId;
    }

    public void setCurrentRating(int currentRating) {
        this.currentRating = currentRating;
    }

    public void setChefName(String chefName) {
        this.chefName = chefName;
    }

    public String getChefName() {
        return chefName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrderNoticeHours(int orderNoticeHours) {
        this.orderNoticeHours = orderNoticeHours;
    }

    public String getServingType() {
        // Adds a trailing space, and an unset servingType gives "null "; Cart.toJson writes this
        // value with the space included.
        return servingType + " ";
    }

    public void setServingType(String servingType) {
        this.servingType = servingType;
    }

    /**
     * Returns null for an index out of range instead of throwing.
     */
    public String getPhoto(int index) {
        String photoUrl = null;
        try {
            photoUrl = photos.get(index).url;
        } catch (Exception ignored) {
        }
        return photoUrl;
    }

    public String getServingQuantity() {
        return servingQuantity;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public void setServingQuantity(String servingQuantity) {
        this.servingQuantity = servingQuantity;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public int getPrice() {
        return price;
    }

    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }

    public int getCurrentRating() {
        return currentRating;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public String getAvailability() {
        return availability;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public int getOrderNoticeHours() {
        return orderNoticeHours;
    }

    /**
     * A photo marked main wins even if it was added later. With none marked main, the first photo
     * added is returned, and with no photos the result is null.
     */
    public String getMainPhoto() {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).main) {
                return photos.get(i).url;
            }
        }
        try {
            return photos.get(0).url;
        } catch (Exception ignored) {

        }
        return null;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public String getFeatures() {
        return featureList;
    }

    private class Photo {
        private final String url;
        private final boolean main;

        public Photo(String url, boolean main) {
            if (main) {
                // Main photos pass 600 to AppState.echo and other photos pass 300.
                this.url = AppState.echo(url, 600);
            } else {
                this.url = AppState.echo(url, 300);
            }
            this.main = main;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only ids are compared, so a Dish built with just an id matches a full Dish, including a
        // DiscountDish, with the same id. A Dish with a null id throws NullPointerException here
        // and in hashCode.
        return other instanceof Dish && this.id.equals(((Dish) other).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

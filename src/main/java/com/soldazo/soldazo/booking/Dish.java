package com.soldazo.soldazo.booking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.soldazo.soldazo.util.AppState;

public class Dish {
    private int maxServings;
    private final ArrayList<Photo> photos = new ArrayList<Photo>();
    private int price;
    private String name;
    private String chefId;
    private String chefName;
    private String chefImage;
    private String category;
    private String servingType;
    private String servingQuantity;
    private String thumbnail;
    private String ingredientList = "";
    private int maxQuantity;
    private String description;
    private int minimumServings;
    private String id;
    private String subtitle;
    private int reviewCount;

    public Dish(String id, String chefId, String chefName, String name, String servingType, String servingQuantity, int price, String chefImage, String description, int minimumServings, int maxServings) {
        this.id = id;
        this.chefId = chefId;
        this.chefName = chefName;
        this.name = name;
        this.servingType = servingType;
        this.servingQuantity = servingQuantity;
        this.price = price;
        this.chefImage = chefImage;
        this.description = description;
        this.minimumServings = minimumServings;
        this.maxServings = maxServings;
    }

    public Dish(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void addPhoto(String url, boolean main) {
        if (url != null && !url.equals("") && !url.equals("/images/dishImg.png")) {
            photos.add(new Photo(url, main));
        }
    }

    public void parseIngredients(JSONArray ingredients) {
        try {
            for (int i = 0; i < ingredients.length(); i++) {
                this.ingredientList += ingredients.getString(i);
                if (i < ingredients.length() - 1) {
                    this.ingredientList += ", ";
                }
            }
        } catch (JSONException ignored) {
        }
    }

    public String getId() {
        return id;
    }

    public void setMaxServings(int maxServings) {
        this.maxServings = maxServings;
    }

    public void setChefId(String chefId) {
        this.chefId = chefId;
    }

    public String getChefId() {
        return chefId;
    }

    public void setMinimumServings(int minimumServings) {
        this.minimumServings = minimumServings;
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

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public String getServingType() {
        return servingType + " ";
    }

    public void setServingType(String servingType) {
        this.servingType = servingType;
    }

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

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setServingQuantity(String servingQuantity) {
        this.servingQuantity = servingQuantity;
    }

    public int getMaxServings() {
        return maxServings;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setChefImage(String chefImage) {
        this.chefImage = chefImage;
    }

    public int getMinimumServings() {
        return minimumServings;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getChefImage() {
        return chefImage;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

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

    public String getIngredients() {
        return ingredientList;
    }

    private class Photo {
        private final String url;
        private final boolean main;

        public Photo(String url, boolean main) {
            if (main) {
                this.url = AppState.echo(url, 600);
            } else {
                this.url = AppState.echo(url, 300);
            }
            this.main = main;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dish && this.id.equals(((Dish) other).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

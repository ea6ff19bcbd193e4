package com.soldazo.soldazo.booking;

import java.util.List;

public class DishDetail {
    private List<String> extras, ingredients, tags;
    private String description, name, price, note, timing, cuisine, chefName;
    private int servings, maxOrders;

    public void setServings(int servings) {
        this.servings = servings;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setIngredients(List<String> ingredients) {
        this.ingredients = ingredients;
    }

    public List<String> getExtras() {
        return extras;
    }

    public void setMaxOrders(int maxOrders) {

        this.maxOrders = maxOrders;
    }

    public List<String> getIngredients() {

        return ingredients;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setExtras(List<String> extras) {
        this.extras = extras;
    }

    public List<String> getTags() {

        return tags;
    }

    public void setChefName(String chefName) {

        this.chefName = chefName;
    }

    public void setTags(List<String> tags) {

        this.tags = tags;
    }

    public String getName() {

        return name;
    }

    public void setCuisine(String cuisine) {

        this.cuisine = cuisine;
    }

    public String getDescription() {

        return description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCuisine() {

        return cuisine;
    }

    public void setTiming(String timing) {
        this.timing = timing;

    }

    public String getChefName() {
        return chefName;
    }

    public void setNote(String note) {

        this.note = note;
    }


    public String getPrice() {
        return price;
    }

    public String getTiming() {
        return timing;
    }

    public String getNote() {
        return note;
    }

    public int getServings() {
        return servings;
    }

    public int getMaxOrders() {
        return maxOrders;
    }
}

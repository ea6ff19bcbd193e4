/*
 * Keeps the dish search filter in one shared instance: dish-type, cuisine and feature option lists
 * loaded from the API, plus a keyword, delivery day and price range. loadOptions fetches the three
 * lists asynchronously. The render methods lay each list out in rows of three option views inside
 * a container. Each option keeps a pending checked state, changed by taps, and a saved state. The
 * join methods, describe and commitAll copy pending into saved before the saved state is read.
 * reset returns every value to its default and clears all options.
 */
package com.soldazo.soldazo.filter;

import android.app.Activity;
import android.widget.LinearLayout;

import com.soldazo.soldazo.ApiCallback;
import com.soldazo.soldazo.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishFilter {
    /**
     * Public and replaced in place by loadOptions callbacks, so a caller iterating them while a
     * response arrives sees the list cleared and refilled.
     */
    public ArrayList<FilterOption> dishTypes = new ArrayList<>();
    public ArrayList<FilterOption> cuisines = new ArrayList<>();
    public ArrayList<FilterOption> features = new ArrayList<>();
    private String keyword = "";
    /**
     * 0 is the default, both at start and after reset.
     */
    private int deliveryDay = 0;
    /**
     * Prices are kept as strings; reset restores "0" and "5000".
     */
    private String minPrice = "0";
    private String maxPrice = "5000";

    private static DishFilter instance;

    private DishFilter() {

    }

    /**
     * Counts options whose saved state is checked; pending taps not yet saved are not counted.
     */
    private int countSelected(ArrayList<FilterOption> options)
    {
        int count = 0;
        for (int i=0; i<options.size(); i++)
        {
            if (options.get(i).isSavedChecked()) count++;
        }
        return  count;
    }

    /**
     * Created lazily on first call and then returned to every caller, so all screens share one
     * filter state.
     */
    public static DishFilter getInstance() {
        if (DishFilter.instance == null) {
            DishFilter.instance = new DishFilter();
        }
        return instance;
    }

    public void setDeliveryDay(int deliveryDay) {
        this.deliveryDay = deliveryDay;
    }

    /**
     * The guard checks only dishTypes, so once that list has entries none of the three lists is
     * requested again. The three requests are independent and may complete in any order.
     */
    public void loadOptions(final Activity activity) {
        if (dishTypes == null || dishTypes.size() == 0) {
            ApiClient client = ApiClient.getInstance();

            client.get(activity, "api/v1/dishtypes", null, new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    // Cleared before parsing so a repeated response replaces the list rather than
                    // appending duplicates. A JSON error partway keeps the options parsed before
                    // it.
                    dishTypes.clear();
                    try {
                        JSONArray typesArray = new JSONArray(result);
                        for (int i = 0; i < typesArray.length(); i++) {
                            JSONObject typeJson = typesArray.getJSONObject(i);
                            FilterOption option = new FilterOption(typeJson.getString("typename"), activity);
                            dishTypes.add(option);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result) {
                }
            });

            client.get(activity, "api/v1/cuisines", null, new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    // Cuisine names come from the "cuisinename" key; the same clear-then-fill
                    // pattern as dish types.
                    cuisines.clear();
                    try {
                        JSONArray cuisinesArray = new JSONArray(result);
                        for (int i = 0; i < cuisinesArray.length(); i++) {
                            JSONObject cuisineJson = cuisinesArray.getJSONObject(i);
                            FilterOption option = new FilterOption(cuisineJson.getString("cuisinename"), activity);
                            cuisines.add(option);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result) {
                }
            });

            client.get(activity, "api/v1/dishfeatures", null, new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    // Feature names come from the "featurename" key.
                    features.clear();
                    try {
                        JSONArray featuresArray = new JSONArray(result);
                        for (int i = 0; i < featuresArray.length(); i++) {
                            JSONObject featureJson = featuresArray.getJSONObject(i);
                            FilterOption option = new FilterOption(featureJson.getString("featurename"), activity);
                            features.add(option);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result) {
                }
            });
        }


    }

    /**
     * Rows hold three options each, e.g. 7 dish types give ceil(7/3)=3 rows of 3, 3 and 1. A row
     * is added to the container when the next row starts, and the final row when its last item is
     * reached. Each call makes new option views through createView, so pending taps made since the
     * last save are dropped.
     */
    public void renderDishTypes(LinearLayout container, final Activity activity) {
        LinearLayout[] rows = new LinearLayout[(int) Math.ceil(dishTypes.size() / 3.0)];
        int currentRow = 0;
        for (int i=0; i<dishTypes.size(); i++) {
            if (i % 3 == 0) {
                // Make a new row
                if (i > 0) {
                    container.addView(rows[currentRow]);
                    currentRow++;
                }
                rows[currentRow] = new LinearLayout(activity);
                rows[currentRow].setBaselineAligned(false);
                rows[currentRow].setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                rows[currentRow].setOrientation(LinearLayout.HORIZONTAL);
                rows[currentRow].setPadding(10,10,10,10);
            }
            // The last row is attached before its last option is added to it; the option still
            // appears because the row is already in the container.
            if (i == dishTypes.size()-1) {
                try {
                    container.addView(rows[currentRow]);
                } catch (NullPointerException e) {

                }
            }
            dishTypes.get(i).createView(activity);
            rows[currentRow].addView(dishTypes.get(i).getView());
        }
    }

    /**
     * Same three-per-row layout as renderDishTypes, applied to cuisines.
     */
    public void renderCuisines(LinearLayout container, final Activity activity) {
        LinearLayout[] rows = new LinearLayout[(int) Math.ceil(cuisines.size() / 3.0)];
        int currentRow = 0;
        for (int i=0; i<cuisines.size(); i++) {
            if (i % 3 == 0) {
                // Make a new row
                if (i > 0) {
                    container.addView(rows[currentRow]);
                    currentRow++;
                }
                rows[currentRow] = new LinearLayout(activity);
                rows[currentRow].setBaselineAligned(false);
                rows[currentRow].setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                rows[currentRow].setOrientation(LinearLayout.HORIZONTAL);
                rows[currentRow].setPadding(10,10,10,10);
            }
            if (i == cuisines.size()-1) {
                try {
                    container.addView(rows[currentRow]);
                } catch (NullPointerException e) {

                }
            }
            cuisines.get(i).createView(activity);
            rows[currentRow].addView(cuisines.get(i).getView());
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Clears both pending and saved state of every option, so the next render and describe show
     * nothing selected.
     */
    public void reset() {
        minPrice = "0";
        maxPrice = "5000";
        keyword = "";
        deliveryDay = 0;
        for (int i = 0; i < dishTypes.size(); i++) {
            dishTypes.get(i).reset();
        }
        for (int i = 0; i < cuisines.size(); i++) {
            cuisines.get(i).reset();
        }

        for (int i = 0; i < features.size(); i++) {
            features.get(i).reset();
        }
    }

    /**
     * Same three-per-row layout as renderDishTypes, applied to features.
     */
    public void renderFeatures(LinearLayout container, final Activity activity) {
        LinearLayout[] rows = new LinearLayout[(int) Math.ceil(features.size() / 3.0)];
        int currentRow = 0;
        for (int i=0; i<features.size(); i++) {
            if (i % 3 == 0) {
                // Make a new row
                if (i > 0) {
                    container.addView(rows[currentRow]);
                    currentRow++;
                }
                rows[currentRow] = new LinearLayout(activity);
                rows[currentRow].setBaselineAligned(false);
                rows[currentRow].setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                rows[currentRow].setOrientation(LinearLayout.HORIZONTAL);
                rows[currentRow].setPadding(10,10,10,10);
            }
            if (i == features.size()-1) {
                try {
                    container.addView(rows[currentRow]);
                } catch (NullPointerException e) {

                }
            }
            features.get(i).createView(activity);
            rows[currentRow].addView(features.get(i).getView());
        }
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getDeliveryDay() {
        return deliveryDay;
    }

    /**
     * Saves each option's pending state before reading it, so calling this commits taps. Labels
     * are joined in list order with the joiner between them, e.g. "Indian" and "Thai" with ", "
     * give "Indian, Thai". The result is "" when none are checked.
     */
    public String joinCuisines(String joiner) {
        String joined = "";
        if (cuisines != null) {
            for (int i = 0; i < cuisines.size(); i++) {
                cuisines.get(i).saveChecked();
                if (cuisines.get(i).isSavedChecked()) {
                    if (joined.equals("")) {
                        joined = cuisines.get(i).getLabel();
                    } else {
                        joined += joiner + cuisines.get(i).getLabel();
                    }
                }
            }
        }
        return joined;
    }

    public String getMinPrice() {
        return minPrice;
    }

    /**
     * Same save-then-join rule as joinCuisines, over dish types.
     */
    public String joinDishTypes(String joiner) {
        String joined = "";
        if (dishTypes != null) {
            for (int i = 0; i < dishTypes.size(); i++) {
                dishTypes.get(i).saveChecked();
                if (dishTypes.get(i).isSavedChecked()) {
                    if (joined.equals("")) {
                        joined = dishTypes.get(i).getLabel();
                    } else {
                        joined += joiner + dishTypes.get(i).getLabel();
                    }
                }

            }
        }
        return joined;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    /**
     * Same save-then-join rule as joinCuisines, over features.
     */
    public String joinFeatures(String joiner) {
        String joined = "";
        if (features != null) {
            for (int i = 0; i < features.size(); i++) {
                features.get(i).saveChecked();
                if (features.get(i).isSavedChecked()) {
                    if (joined.equals("")) {
                        joined = features.get(i).getLabel();
                    } else {
                        joined += joiner + features.get(i).getLabel();
                    }
                }
            }
        }
        return joined;
    }

    /**
     * The cuisine, dish-type and feature sections and the keyword section each end in "; ", and
     * the price range is always appended. Example: saved cuisine "Thai", keyword "rice" and
     * default prices give "Thai; matching rice;  Rs. 0 to 5000".
     */
    public String describe() {
        String description = "";
        // countSelected reads the saved state before joinCuisines saves pending taps, so a section
        // is included only if its list already had a saved selection.
        if (cuisines != null && countSelected(cuisines) > 0) {
            description = joinCuisines(", ") + "; ";
        }
        if (dishTypes != null && countSelected(dishTypes) > 0) {
            description += joinDishTypes(", ") + "; ";
        }
        if (features != null && countSelected(features) > 0) {
            description += joinFeatures(", ") + "; ";
        }

        if (keyword != null && !keyword.equals("")) {
            description += "matching " + keyword + "; ";
        }

        description += " Rs. " + minPrice + " to " + maxPrice;
        return description;
    }

    /**
     * Copies pending into saved for all three lists without building any text.
     */
    public void commitAll() {
        for (int i = 0; i < dishTypes.size(); i++) {
            dishTypes.get(i).saveChecked();
        }
        for (int i = 0; i < cuisines.size(); i++) {
            cuisines.get(i).saveChecked();
        }
        for (int i = 0; i < features.size(); i++) {
            features.get(i).saveChecked();
        }
    }
}

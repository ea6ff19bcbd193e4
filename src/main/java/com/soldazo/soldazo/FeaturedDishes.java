/*
 * Fetches featured dishes from the API, builds a Dish with its photos for each JSON object, and
 * lists them; tapping a row opens DishDetails with that dish's id. The adapter wraps the same
 * dishes list that the network callback appends to. For that reason the list and the adapter must
 * exist before loadFeaturedDishes runs, and onCreate creates them first.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.adapters.DishListAdapter;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedDishes extends BaseActivity {

    private List<Dish> dishes;

    private ListView listView;
    private DishListAdapter adapter;

    private void loadFeaturedDishes() {

        // Page 1 with up to 1000 items and no user filter, so the whole featured set is expected
        // in one response.
        RequestParams params = new RequestParams();
        params.add("pagenum", "1");
        params.add("items", "1000");

        apiClient.get(this, "api/v1/featureddishes/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray results = new JSONArray(response);

                    for (int i = 0; i < results.length(); i++) {
                        JSONObject dishObject = results.getJSONObject(i);
                        JSONArray photos = dishObject.getJSONArray("photos");

                        // Required fields use getString and getInt, which throw on a missing key;
                        // the optional ones use opt calls that default to an empty string or 0.
                        Dish newDish = new Dish(dishObject.getString("_id"),
                                dishObject.getString("chef"),
                                dishObject.getString("chefname"),
                                dishObject.getString("name"),
                                dishObject.optString("servingtype"),
                                dishObject.optString("servingquantity"),
                                dishObject.getInt("price"),
                                dishObject.optString("preparationtime"),
                                dishObject.optString("availability"),
                                dishObject.optInt("currentrating"),
                                dishObject.optInt("ratingcount"));

                        // Each photo entry needs both "photo" and "ismain"; if either is missing,
                        // parsing stops for this dish and for all later ones.
                        for (int j = 0; j < photos.length(); j++) {
                            JSONObject photoObject = photos.getJSONObject(j);
                            newDish.addPhoto(photoObject.getString("photo"),
                                    photoObject.getBoolean("ismain"));
                        }

                        dishes.add(newDish);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_featured_dishes);

        NavBars.setupBottomBar(this, 6);
        NavBars.setupToolbar(this, "Featured Dishes",
                EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.MOREBUTTON));

        listView = (ListView) findViewById(R.id.featured_list);
        dishes = new ArrayList<Dish>();

        adapter = new DishListAdapter(this, dishes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new FeaturedDishListListener());

        loadFeaturedDishes();
    }

    /**
     * Only calls the superclass; the list is not reloaded on return, so it keeps what onCreate
     * fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    private class FeaturedDishListListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(getApplicationContext(), DishDetails.class);

            // The position indexes into the list the adapter displays, so the id sent as "dish_id"
            // belongs to the tapped row.
            Dish selectedDish = dishes.get(position);
            intent.putExtra("dish_id", selectedDish.getId());

            startActivity(intent);
        }
    }
}

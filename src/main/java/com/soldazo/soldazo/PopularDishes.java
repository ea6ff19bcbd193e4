/*
 * Loads the popular dishes from the server and lists them. Tapping a dish opens DishDetails with
 * its id. The dish list and its adapter are created in onCreate before loadDishes runs, because
 * the callback appends to that shared list and then notifies the adapter.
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

public class PopularDishes extends BaseActivity {

    private ListView dishList;
    private List<Dish> dishes;
    private DishListAdapter dishAdapter;

    /**
     * Asks for page 1 with up to 1000 items, so a single request is meant to bring back the whole
     * list.
     */
    private void loadDishes() {
        RequestParams params = new RequestParams();
        params.add("pagenum", "1");
        params.add("items", "1000");
        apiClient.get(this, "api/v1/populardishes/", params, new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray dishesArray = new JSONArray(response);
                    for (int i = 0; i < dishesArray.length(); i++) {
                        JSONObject dishJson = dishesArray.getJSONObject(i);
                        // photos, _id, chef, chefname, name and price are required: a missing one
                        // throws and ends parsing, keeping the dishes already added. The other
                        // fields fall back to defaults through opt.
                        JSONArray photos = dishJson.getJSONArray("photos");
                        Dish dish = new Dish(dishJson.getString("_id"),
                                dishJson.getString("chef"),
                                dishJson.getString("chefname"),
                                dishJson.getString("name"),
                                dishJson.optString("servingtype"),
                                dishJson.optString("servingquantity"),
                                dishJson.getInt("price"),
                                dishJson.optString("preparationtime"),
                                dishJson.optString("availability"),
                                dishJson.optInt("currentrating"),
                                dishJson.optInt("ratingcount"));
                        for (int j = 0; j < photos.length(); j++) {
                            JSONObject photo = photos.getJSONObject(j);
                            // Each photo passes its photo value and its ismain flag, which marks
                            // the main photo, to addPhoto.
                            dish.addPhoto(photo.getString("photo"), photo.getBoolean("ismain"));
                        }
                        dishes.add(dish);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notified even after a parse error, so the dishes parsed before the error still
                // show.
                dishAdapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_popular_dishes);
        NavBars.setupBottomBar(this, 3);

        NavBars.setupToolbar(this, "Popular Dishes", EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.MOREBUTTON));

        dishList = (ListView) findViewById(R.id.popular_list);
        dishes = new ArrayList<>();
        dishAdapter = new DishListAdapter(this, dishes);
        dishList.setAdapter(dishAdapter);

        dishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent dishIntent = new Intent(getApplicationContext(), DishDetails.class);
                // position indexes the dishes list directly, the same list the adapter displays.
                dishIntent.putExtra("dish_id", dishes.get(position).getId());
                startActivity(dishIntent);
            }

        });

        loadDishes();
    }

}

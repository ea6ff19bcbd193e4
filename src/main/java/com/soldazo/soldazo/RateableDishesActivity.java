/*
 * Fetches the signed-in user's dishes that are still waiting for a rating, builds a Dish with its
 * photos for each JSON entry, and lists them through a ReviewAdapter that shares the dishes list.
 * Depending on whether any dish came back, either the list layout or an empty-state layout is
 * shown, and the toolbar title is set to match. Tapping a row opens RateDishActivity with the dish
 * and chef ids and names and closes this list. The empty state's button opens MainSelection.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.adapters.ReviewAdapter;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateableDishesActivity extends BaseActivity {
    /**
     * The same instance is handed to the adapter; the fetch callback appends to it and then
     * notifies the adapter, so it must be filled in place and never replaced.
     */
    private List<Dish> dishes;
    private ListView reviewList;
    private LinearLayout emptyLayout;
    private LinearLayout dishesLayout;
    private Button nowButton;
    private ReviewAdapter dishAdapter;

    /**
     * Sends an asynchronous GET with the user id; all parsing and view changes happen in the
     * callback once the response arrives.
     */
    private void loadUnratedDishes() {
        RequestParams params = new RequestParams("userid", AppState.profile.getUserId());
        apiClient.get(this, "/api/v1/unrateddishes/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray dishArray = new JSONArray(response);
                    for (int i = 0; i < dishArray.length(); i++) {
                        JSONObject item = dishArray.getJSONObject(i);
                        // Each dish's photos, id, chef, chef name, name and price are required and
                        // throw JSONException when absent, while the optional fields fall back to
                        // an empty string or 0.
                        JSONArray photos = item.getJSONArray("photos");
                        Dish dish = new Dish(item.getString("_id"), item.getString("chef"), item.getString("chefname"), item.getString("name"),
                                item.optString("servingtype"), item.optString("servingquantity"), item.getInt("price"),
                                item.optString("preparationtime"), item.optString("availability"), item.optInt("currentrating"),  item.optInt("ratingcount"));
                        for (int j = 0; j < photos.length(); j++) {
                            JSONObject photo = photos.getJSONObject(j);
                            // A dish can hold several photos; the "ismain" flag is passed on so
                            // one of them can be marked as the main photo.
                            dish.addPhoto(photo.getString("photo"), photo.getBoolean("ismain"));
                        }
                        dishes.add(dish);
                    }
                    // Only reached when the whole array parsed; on a parse error the catch skips
                    // this step, so neither layout is switched.
                    if (dishes.isEmpty()) {
                        NavBars.setupToolbar(RateableDishesActivity.this, "Review Order", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));
                        emptyLayout.setVisibility(View.VISIBLE);
                        dishesLayout.setVisibility(View.GONE);
                    }
                    else {
                        NavBars.setupToolbar(RateableDishesActivity.this, "Rate & Review", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));
                        dishesLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try so that dishes added before a parse error still appear in
                // the list.
                dishAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String res) {
                Toast.makeText(RateableDishesActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rateable_dishes);
        // The title starts empty and is replaced by "Review Order" or "Rate & Review" once the
        // fetch shows whether any dishes are waiting.
        NavBars.setupToolbar(this, "", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.MOREBUTTON));
        // The callback uses the list, adapter and layouts assigned below, so they must be set
        // before the response is handled.
        loadUnratedDishes();
        reviewList = (ListView) findViewById(R.id.listing_review);
        emptyLayout = (LinearLayout) findViewById(R.id.empty);
        dishesLayout = (LinearLayout) findViewById(R.id.dishes);
        dishes = new ArrayList<>();
        dishAdapter = new ReviewAdapter(this, dishes);
        reviewList.setAdapter(dishAdapter);
        reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), RateDishActivity.class);
                i.putExtra("dish_id", dishes.get(position).getId());
                i.putExtra("chef_id", dishes.get(position).getChefId());
                i.putExtra("dish_name", dishes.get(position).getName());
                i.putExtra("chef_name", dishes.get(position).getChefName());
                startActivity(i);
                // This list is closed here; after a successful review RateDishActivity opens a new
                // instance, which fetches the unrated dishes again.
                RateableDishesActivity.this.finish();
            }
        });
        nowButton = (Button) findViewById(R.id.now);
        nowButton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent intent = new Intent(RateableDishesActivity.this, MainSelection.class);
                                             startActivity(intent);
                                         }
                                     }
        );
    }


}

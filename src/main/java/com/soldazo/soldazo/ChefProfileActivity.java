/*
 * Shows one chef's profile, identified by the "chefid" extra, under two tabs: an about panel
 * filled from the chef endpoint and a list of the chef's dishes loaded page by page from the
 * dishes endpoint. onCreate starts the profile request, sets up the list and adapter, then
 * requests the first page. Later pages load when the list is scrolled to its last row. isLoading,
 * hasMorePages and pageNumber are shared by the scroll listener and loadDishes, so only one page
 * request is pending at a time and paging stops after a short page. The tabs swap visibility
 * between the list and the about panel.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.adapters.DishListAdapter;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChefProfileActivity extends BaseActivity {

    private TextView aboutTab;
    private TextView dishesServedTab;

    private LinearLayout aboutPanel;
    private ListView dishList;

    private String chefId;
    private String businessName;
    private String chefImageUrl;
    private String foodStory;
    private String cuisineList = "";
    /**
     * Set by the scroll listener before it calls loadDishes and cleared in either callback, so
     * scrolling while a page is pending does not start another request.
     */
    private boolean isLoading = false;
    /**
     * Turns false once a page returns fewer than 20 dishes and is never set back, so paging stops
     * for the life of the screen.
     */
    private boolean hasMorePages = true;
    /**
     * Page sent as "pagenum", starting at 1; it advances in the success callback only.
     */
    private int pageNumber = 1;

    private List<Dish> dishes;
    private DishListAdapter dishAdapter;

    /**
     * Resets both tabs to accent background with primary text, then inverts the chosen tab, so
     * exactly one tab looks selected whatever was selected before.
     */
    private void highlightTab(TextView tab) {
        dishesServedTab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        dishesServedTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary));
        aboutTab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        aboutTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary));
        tab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary));
        tab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
    }

    /**
     * Requests the current page with a fixed size of 20 and appends the results to the list the
     * adapter already holds, so the list grows rather than being replaced.
     */
    private void loadDishes() {
        RequestParams params = new RequestParams();
        params.add("pagenum", Integer.toString(pageNumber));
        params.add("items", Integer.toString(20));
        params.add("chef", chefId);

        apiClient.get(this, "api/v1/dishes/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray dishesArray = new JSONArray(response);
                    // A page shorter than the page size is taken as the last one: 45 dishes arrive
                    // as 20, 20 and 5, and the 5 stops paging; exactly 40 dishes need a third,
                    // empty request before paging stops.
                    if (dishesArray.length() < 20) {
                        hasMorePages = false;
                    }
                    for (int i = 0; i < dishesArray.length(); i++) {
                        JSONObject dishJson = dishesArray.getJSONObject(i);
                        // Fields read with getString or getInt are required; a missing one throws,
                        // which ends the loop but keeps the dishes already added from this page.
                        Dish dish = new Dish(
                                dishJson.getString("_id"),
                                dishJson.getString("chef"),
                                dishJson.getString("chefname"),
                                dishJson.getString("name"),
                                dishJson.optString("servingtype"),
                                dishJson.optString("servingquantity"),
                                dishJson.getInt("price"),
                                dishJson.optString("preparationtime"),
                                dishJson.optString("availability"),
                                dishJson.optInt("currentrating"),
                                dishJson.optInt("ratingcount")
                        );
                        JSONArray photos = dishJson.getJSONArray("photos");
                        // Every photo is handed to the dish with its main flag; choosing among
                        // them is left to Dish.
                        for (int j = 0; j < photos.length(); j++) {
                            JSONObject photo = photos.getJSONObject(j);
                            dish.addPhoto(photo.getString("photo"), photo.getBoolean("ismain"));
                        }
                        dishes.add(dish);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse error too, so the list shows whatever was appended and the
                // page number still advances.
                dishAdapter.notifyDataSetChanged();
                isLoading = false;
                pageNumber++;
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(ChefProfileActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
                // pageNumber is left as is, so the next scroll to the end asks for the same page
                // again.
                isLoading = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chefprofile);

        NavBars.setupToolbar(this, "Chef Profile", EnumSet.of(
                NavBars.ToolbarButton.BACKBUTTON,
                NavBars.ToolbarButton.CARTBUTTON,
                NavBars.ToolbarButton.MOREBUTTON
        ));

        // Bind my tab bar buttons
        aboutPanel = (LinearLayout) findViewById(R.id.aboutsection);
        aboutTab = (TextView) findViewById(R.id.about);
        dishesServedTab = (TextView) findViewById(R.id.dishesserved);

        // Set default tab panel
        highlightTab(dishesServedTab);

        chefId = getIntent().getStringExtra("chefid");

        // Load the chef profile
        RequestParams params = new RequestParams("id", chefId);
        apiClient.get(this, "api/v1/chef/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject profileJson = new JSONObject(response);
                    JSONObject chef = profileJson.getJSONObject("chefprofile");
                    businessName = chef.optString("businessname");

                    // optString gives an empty string for a missing key, so this fallback to the
                    // top-level username covers both an absent and an empty business name.
                    if (businessName.equals("")) {
                        businessName = profileJson.optString("username");
                    }

                    // When the URL from AppState.echo equals the default chef image path it is
                    // cleared, so the bundled default drawable is loaded below instead.
                    chefImageUrl = AppState.echo(chef.optString("img"), 100);

                    if (chefImageUrl.equals("/images/chef.png")) {
                        chefImageUrl = "";
                    }

                    foodStory = chef.optString("foodstory");

                    TextView chefNameView = (TextView) findViewById(R.id.chef_name);
                    chefNameView.setText(businessName);

                    // Both branches resize to 350 by 350 before loading into the same ImageView.
                    if (!chefImageUrl.equals("")) {
                        Picasso.with(getApplicationContext()).load(chefImageUrl).resize(350, 350).into((ImageView) findViewById(R.id.chef_image));
                    } else {
                        Picasso.with(getApplicationContext()).load(R.drawable.defaultchefimage).resize(350, 350).into((ImageView) findViewById(R.id.chef_image));
                    }

                    TextView aboutView = (TextView) aboutPanel.findViewById(R.id.about);
                    TextView storyView = (TextView) aboutPanel.findViewById(R.id.my_story);
                    TextView specialityView = (TextView) aboutPanel.findViewById(R.id.my_spec);
                    TextView cuisineSpecialityView = (TextView) aboutPanel.findViewById(R.id.cuisine_spec);

                    // Add tab detail text
                    aboutView.setText(chef.optString("about"));
                    // The cuisines array is required; if it is missing, the throw skips the
                    // cuisine, story and speciality text below.
                    JSONArray cuisines = chef.getJSONArray("cuisines");

                    // join wraps string elements in quotes, so the quotes are stripped:
                    // ["Thai","Indian"] becomes Thai, Indian.
                    cuisineList = cuisines.join(", ").replace("\"", "");
                    cuisineSpecialityView.setText(cuisineList);
                    storyView.setText(foodStory);
                    specialityView.setText(chef.optString("speciality"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(ChefProfileActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

        // Setup dish list
        dishList = (ListView) findViewById(R.id.listview_product);
        dishList.setEmptyView(findViewById(android.R.id.empty));

        // The adapter keeps this same list, so loadDishes appends to it and calls
        // notifyDataSetChanged instead of building a new adapter.
        dishes = new ArrayList<>();
        dishAdapter = new DishListAdapter(this, dishes);
        dishList.setAdapter(dishAdapter);

        dishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DishDetails.class);
                // The position indexes straight into dishes because the adapter is backed by that
                // list.
                intent.putExtra("dish_id", dishes.get(position).getId());
                startActivity(intent);
            }
        });

        dishList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, no request is pending, the top row is not
                // row 0 and more pages remain; the row-0 check keeps a short list that fits on
                // screen from firing, since onCreate already loads the first page.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && !(isLoading) && firstVisibleItem != 0 && hasMorePages) {
                    isLoading = true;
                    loadDishes();
                }
            }
        });

        aboutTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(aboutTab);
                dishList.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.VISIBLE);
            }
        });

        dishesServedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(dishesServedTab);
                aboutPanel.setVisibility(View.GONE);
                dishList.setVisibility(View.VISIBLE);
            }
        });

        // Page 1 is requested here at start; later pages are requested only from the scroll
        // listener.
        loadDishes();
    }
}

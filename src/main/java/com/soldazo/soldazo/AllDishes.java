/*
 * Shows a paged, sortable list of dishes fetched from the dishes API, and opens a dish's details
 * when a row is tapped. Every sort control resets the shared paging state (empties dishes, sets
 * page back to 1 and hasMore to true) and calls loadDishes. loadDishes sends the current page,
 * sort key and direction, and each successful response appends to dishes and advances page. The
 * loading and hasMore flags gate the automatic loads from onResume and from scrolling near the
 * list's end, so those paths start one page at a time and stop after a short page.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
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

public class AllDishes extends BaseActivity {

    private ListView dishList;

    /**
     * Backing list shared with dishAdapter. Rows are appended in place, so the adapter must be
     * notified after each change, and list positions index straight into it for item clicks.
     */
    private List<Dish> dishes;
    private TextView emptyView;
    private DishListAdapter dishAdapter;

    /**
     * True while a page request is outstanding. It is set around each loadDishes call and cleared
     * in both callbacks, which stops onResume and onScroll from starting a second request.
     */
    private boolean loading = false;
    /**
     * Cleared when a response holds fewer than 20 dishes, so automatic paging stops after the last
     * short page. Every sort reset sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Page number to request next, starting at 1. It advances only after a response is handled, so
     * a failed request leaves it in place and the next load asks for the same page again.
     */
    private int page = 1;
    /**
     * Reused for every request. Each loadDishes call overwrites the same four keys, so the request
     * always carries the current page and sort.
     */
    private RequestParams requestParams = new RequestParams();

    TextView byTimeView;
    TextView byPriceView;
    ImageView sortIcon;
    /**
     * Sort key sent as sortby. The strip sets 2 or 3 and the options dialog sets 1, 4, 5 or 6. It
     * starts as 2 to match highlightSort(1) in onCreate.
     */
    String sortBy = "2";
    /**
     * Sort direction sent as sortasc, either 1 or -1. sortIcon toggles it and shows it with the
     * a_z or z_a image.
     */
    String sortAsc = "1";

    TextView moreButton;

    @Override
    protected void onResume() {
        super.onResume();
        NavBars.updateCartCount(this);
        // onCreate leaves the list empty, so the first page is fetched here. The checks skip the
        // load when returning to a filled list, while a request is running, or after an earlier
        // empty reply cleared hasMore.
        if (dishes.isEmpty() && hasMore && !loading) {
            loading = true;
            loadDishes();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_dishes);

        AppState.checkPlayServices(this);

        dishList = (ListView) findViewById(R.id.listview_product);
        emptyView = (TextView) findViewById(android.R.id.empty);
        dishList.setEmptyView(emptyView);

        dishes = new ArrayList<Dish>();
        dishAdapter = new DishListAdapter(this, dishes);
        dishList.setAdapter(dishAdapter);

        byTimeView = (TextView) findViewById(R.id.bytime);
        byPriceView = (TextView) findViewById(R.id.byprice);
        sortIcon = (ImageView) findViewById(R.id.asc_desc);

        highlightSort(1);


        NavBars.setupBottomBar(this, 1);

        LinearLayout filterBar = (LinearLayout) findViewById(R.id.filterbar);
        filterBar.setVisibility(View.GONE);

        NavBars.setupToolbar(this, "All Dishes", EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.MOREBUTTON));


        sortIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips the direction and restarts from page 1 with the same sortBy. The list is
                // cleared and the adapter notified before the fetch, so old rows do not sit beside
                // the re-sorted ones.
                if(sortAsc.equalsIgnoreCase("1"))
                {
                    sortAsc="-1";
                    sortIcon.setImageResource(R.drawable.z_a);
                    dishes.clear();
                    dishAdapter.notifyDataSetChanged();
                    page=1;
                    hasMore = true;
                    loadDishes();
                    loading = true;
                }
                else
                {
                    sortAsc="1";
                    sortIcon.setImageResource(R.drawable.a_z);
                    dishes.clear();
                    dishAdapter.notifyDataSetChanged();
                    page=1;
                    hasMore = true;
                    loadDishes();
                    loading = true;
                }

            }
        });


        moreButton = (TextView) findViewById(R.id.more_bt);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                final Dialog sortDialog = new Dialog(AllDishes.this);
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.sort_row);
                Window window = sortDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Anchors the popup at the top right, 40 pixels below the top of the more button
                // in window coordinates, and leaves the list behind it undimmed.
                wlp.gravity = Gravity.TOP | Gravity.RIGHT;
                wlp.y = getWindowLocation(moreButton).y + 40; // The y coordinate of the dialog
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // Remove the background dimming
                window.setAttributes(wlp); // Set the parameters of the dialog

                final RadioButton prepTimeRadio = (RadioButton) sortDialog.findViewById(R.id.radio1);
                final  RadioButton mostOrderedRadio = (RadioButton) sortDialog.findViewById(R.id.radio2);
                final RadioButton  ratingsRadio = (RadioButton) sortDialog.findViewById(R.id.radio3);
                final RadioButton  recentRadio = (RadioButton) sortDialog.findViewById(R.id.radio4);


                // Clears all four radios, then checks only the one matching sortBy. When sortBy is
                // 2 or 3, which the strip sets, none is checked.
                prepTimeRadio.setChecked(false);
                mostOrderedRadio.setChecked(false);
                ratingsRadio.setChecked(false);
                recentRadio.setChecked(false);

                if(sortBy.equalsIgnoreCase("1"))
                {prepTimeRadio.setChecked(true);}
                if(sortBy.equalsIgnoreCase("4"))
                {mostOrderedRadio.setChecked(true);}
                if(sortBy.equalsIgnoreCase("5"))
                {ratingsRadio.setChecked(true);}
                if(sortBy.equalsIgnoreCase("6"))
                {recentRadio.setChecked(true);}



                sortDialog.show();

                prepTimeRadio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortBy="1";
                        // Option 3 matches neither branch of highlightSort, so this only turns
                        // both strip labels white. Prep time keeps the current direction, unlike
                        // the three options below.
                        highlightSort(3);
                        prepTimeRadio.setChecked(true);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(false);

                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        page=1;
                        hasMore = true;
                        loadDishes();
                        loading = true;
                        sortDialog.dismiss();
                    }
                });

                mostOrderedRadio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortBy="4";
                        highlightSort(4);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(true);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(false);

                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        page=1;
                        hasMore = true;
                        loading = true;
                        // Most-ordered, ratings and recent always start descending. The direction
                        // and icon are forced to -1 and z_a before loadDishes reads sortAsc.
                        sortAsc="-1";
                        sortIcon.setImageResource(R.drawable.z_a);
                        loadDishes();
                        sortDialog.dismiss();
                    }
                });

                ratingsRadio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortBy="5";
                        highlightSort(5);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(true);
                        recentRadio.setChecked(false);


                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        page=1;
                        hasMore = true;
                        loading = true;
                        sortAsc="-1";
                        sortIcon.setImageResource(R.drawable.z_a);
                        loadDishes();
                        sortDialog.dismiss();
                    }
                });

                recentRadio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sortBy="6";
                        highlightSort(6);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(true);

                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        page=1;
                        hasMore = true;
                        loading = true;
                        sortAsc="-1";
                        sortIcon.setImageResource(R.drawable.z_a);
                        loadDishes();
                        sortDialog.dismiss();
                    }
                });

            }
        });


        dishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DishDetails.class);
                // Positions map one-to-one onto dishes because the adapter is built on that same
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
                // Fetch the next page when the list is scrolled close to its end
                if ((view.getLastVisiblePosition() >= totalItemCount - 3) && (!loading) && (firstVisibleItem != 0) && (hasMore)) {
                    // Example: with 20 rows loaded, a last visible position of 17 or more meets
                    // the threshold. firstVisibleItem != 0 stops a short list resting at the top
                    // from loading pages by itself. loading is set before the call, so later
                    // scroll events do nothing until it clears.
                    loading = true;
                    loadDishes();
                }
            }
        });

        byTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time and price labels change only the key, not the direction. This label
                // sends sortby 2 and the price label sends 3.
                highlightSort(1);

                dishes.clear();
                dishAdapter.notifyDataSetChanged();
                page=1;
                hasMore = true;
                sortBy="2";
                loadDishes();
                loading = true;
            }
        });

        byPriceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                highlightSort(2);

                dishes.clear();
                dishAdapter.notifyDataSetChanged();
                page=1;
                hasMore = true;
                sortBy="3";
                loadDishes();
                loading = true;

            }
        });
    }

    private Point getWindowLocation(View anchor) {
        int location[] = {0, 0};
        // getLocationInWindow fills the array with the view's left and top, measured relative to
        // the window rather than the screen.
        anchor.getLocationInWindow(location);

        return new Point(location[0], location[1]);
    }

    private void loadDishes() {
        // Page size is fixed at 20, and onSuccess relies on the same number to decide whether more
        // pages remain.
        requestParams.put("pagenum", Integer.toString(page));
        requestParams.put("items", Integer.toString(20));
        Log.e("SORTBY", ""+sortBy);
        Log.e("SORTASC", ""+sortAsc);

        requestParams.put("sortby", sortBy);
        requestParams.put("sortasc", sortAsc);

        // Hides the empty message while a request is pending. The ListView shows it again on the
        // next adapter notification if dishes is still empty.
        emptyView.setVisibility(View.GONE);

        apiClient.get(this, "api/v1/dishes/", requestParams, new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray dishesJsonArray = new JSONArray(response);
                    // A page shorter than 20, including an empty one, counts as the last. When the
                    // final page holds exactly 20, one more request is needed before hasMore
                    // clears.
                    if (dishesJsonArray.length() < 20) {
                        hasMore = false;
                    }
                    for (int i = 0; i < dishesJsonArray.length(); i++) {
                        JSONObject dishJson = dishesJsonArray.getJSONObject(i);
                        JSONArray photos = dishJson.getJSONArray("photos");
                        // _id, chef, chefname, name, price and photos are required, and a missing
                        // one throws JSONException. The other fields fall back to empty strings or
                        // 0 through the opt calls.
                        Dish dish = new Dish(dishJson.getString("_id"), dishJson.getString("chef"), dishJson.getString("chefname"), dishJson.getString("name"), dishJson.optString("servingtype"), dishJson.optString("servingquantity"), dishJson.getInt("price"), dishJson.optString("preparationtime"), dishJson.optString("availability"), dishJson.optInt("currentrating"), dishJson.optInt("ratingcount"));
                        for (int j = 0; j < photos.length(); j++) {
                            JSONObject photo = photos.getJSONObject(j);
                            // ismain is required on each photo, while the photo value itself falls
                            // back to an empty string.
                            dish.addPhoto(photo.optString("photo"), photo.getBoolean("ismain"));
                        }
                        dishes.add(dish);
                    }
                } catch (JSONException e) {
                    // A parse error stops at the failing dish. Dishes already added stay in the
                    // list, and the steps below still run, so the page number still advances.
                    e.printStackTrace();
                }
                // Runs after every success whatever was parsed: it refreshes the list, clears
                // loading and moves to the next page for the following request.
                dishAdapter.notifyDataSetChanged();
                loading = false;
                page++;
            }

            @Override
            public void onFailure(String error) {

                Toast.makeText(AllDishes.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                // page is left unchanged, so the next trigger asks for the same page again.
                loading = false;
            }

        });
    }

    /**
     * Resets both strip labels to white and paints the selected one green: 1 for time, 2 for
     * price. Any other value leaves both white, which is how the dialog sorts clear the strip.
     */
    public void highlightSort(int option)
    {
        byPriceView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        byTimeView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));


        if(option==1)
        {
            byTimeView.setBackgroundColor(ContextCompat.getColor(this,R.color.checkgreen));
        }
        else if(option==2)
        {
            byPriceView.setBackgroundColor(ContextCompat.getColor(this,R.color.checkgreen));
        }
    }

}

/*
 * Shows a paged list of dishes that match the criteria in the DishFilter instance, and lets the
 * user change the sort. onCreate wires the views and listeners, formats three dates and calls
 * loadDishes for the first page. Scrolling near the end then loads the next page while
 * hasMorePages holds. Each sort change clears the dishes list, sets pageNumber back to 1 and
 * hasMorePages to true, then reloads, so pages always build up from page one under a single sort.
 * The listeners and the network callback share loading, pageNumber, hasMorePages, dishes,
 * sortOption and sortOrder, and the adapter wraps that same dishes list.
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.adapters.DishListAdapter;
import com.soldazo.soldazo.filter.DishFilter;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterResults extends BaseActivity {
    private ListView dishList;
    /**
     * Page size, sent as "items"; a response with fewer entries than this marks the last page.
     */
    private final int limit = 20;
    /**
     * One-based page index sent as "pagenum"; set to 1 in onCreate and on each sort change, and
     * incremented after each successful response.
     */
    private int pageNumber;
	/**
	 * Stops the scroll listener from starting another request while one is outstanding; both
	 * callbacks clear it.
	 */
	private boolean loading = false;
    private boolean hasMorePages = true;
    /**
     * Strings in yyyy/MM/dd form, computed once in onCreate and picked by getDateParam from the
     * filter's delivery day.
     */
    private String dateToday, dateTomorrow, dateDayAfter;

	private DishListAdapter dishAdapter;
	/**
	 * The same list object the adapter displays: responses append to it and sort changes clear it.
	 */
	private List<Dish> dishes;
	private DishFilter filters = DishFilter.getInstance();
	/**
	 * A single RequestParams is reused, and each loadDishes call puts the same keys again with
	 * their current values.
	 */
	private RequestParams requestParams;
    private TextView emptyView;
    ImageView sortDirectionIcon;
    TextView sortByTimeButton;
    TextView sortByPriceButton;
    TextView moreButton;

    /**
     * Returns the view's top-left corner in window coordinates; used to place the sort dialog just
     * below the more button.
     */
    private Point getWindowLocation(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Builds the query from the page state, the filter and the current sort, then asks
     * api/v1/dishes/ for one page. Results are appended to dishes, so a caller that wants a fresh
     * list must clear it and reset pageNumber before calling.
     */
    private void loadDishes() {
		requestParams.put("pagenum", Integer.toString(pageNumber));
		requestParams.put("items", Integer.toString(limit));
        requestParams.put("date", getDateParam());
		requestParams.put("pricemin", filters.getMinPrice());
		requestParams.put("pricemax", filters.getMaxPrice());
		requestParams.put("search", filters.getKeyword());
		requestParams.put("cuisine", filters.joinCuisines(","));
		requestParams.put("features", filters.joinFeatures(","));
		requestParams.put("type", filters.joinDishTypes(","));
        Log.e("SORTBY", "" + sortOption);
        Log.e("SORTASC", "" + sortOrder);
        Log.e("pricemin", ""+filters.getMinPrice());
        Log.e("pricemax", ""+filters.getMaxPrice());
        requestParams.put("sortby", sortOption);
        requestParams.put("sortasc", sortOrder);

        // Hides the empty message while a page is being fetched; the ListView manages it again
        // through setEmptyView when the adapter reports a change.
        emptyView.setVisibility(View.GONE);

		apiClient.get(FilterResults.this, "api/v1/dishes/", requestParams, new ApiCallback() {

			@Override
			public void onSuccess(String content) {
				try {
                    JSONArray dishesArray = new JSONArray(content);

					// With limit 20 and 7 dishes returned, hasMorePages becomes false and
					// scrolling stops asking for pages.
					if (dishesArray.length() < limit) {
                        hasMorePages = false;
                    }

					for (int i = 0; i < dishesArray.length(); i++) {
						JSONObject jsonObject = dishesArray.getJSONObject(i);
						JSONArray photosArray = jsonObject.getJSONArray("photos");
						// Fields read with getString or getInt are required, and a missing one
						// throws JSONException, which ends parsing of the remaining items. Fields
						// read with optString or optInt fall back to defaults. Dishes parsed
						// before the failing item stay in the list.
						Dish dish = new Dish(jsonObject.getString("_id"), jsonObject.getString("chef"), jsonObject.getString("chefname"), jsonObject.getString("name"),
								jsonObject.optString("servingtype"), jsonObject.optString("servingquantity"),
								jsonObject.getInt("price"), jsonObject.optString("preparationtime"), jsonObject.optString("availability"),
								jsonObject.optInt("currentrating"), jsonObject.optInt("ratingcount"));

						for (int j = 0; j < photosArray.length(); j++) {
							JSONObject photoObject = photosArray.getJSONObject(j);
							// Photo URL is optional, but a missing "ismain" flag throws and stops
							// parsing like a missing required dish field.
							dish.addPhoto(photoObject.optString("photo"), photoObject.getBoolean("ismain"));
						}

						dishes.add(dish);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Notify adapter of dataset changes
				dishAdapter.notifyDataSetChanged();
                loading = false;
                // Runs after the catch, so the page counter advances even when parsing stopped
                // partway through.
                pageNumber++;
                // Reports the search keyword to Firebase Analytics as a view-search-results event
                // after each loaded page.
                if (filters.getKeyword() != "") {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FilterResults.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, filters.getKeyword());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
                }
            }

			@Override
			public void onFailure(String content) {
				// pageNumber and the list stay as they were, so the next scroll near the end asks
				// for the same page again.
				Toast.makeText(FilterResults.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
				loading = false;
			}
		});
	}

    /**
     * Delivery day 0 gives an empty date, 1 gives today, 2 gives tomorrow, and any other value
     * gives the day after; for example, 3 yields dateDayAfter.
     */
    private String getDateParam() {
        return filters.getDeliveryDay() == 0 ? "" :
                (filters.getDeliveryDay() == 1 ? dateToday :
                        (filters.getDeliveryDay() == 2 ? dateTomorrow : dateDayAfter));
    }

    /**
     * Highlights the button of the selected sort option.
     */
	public void highlightSortOption(int option){

        // Both buttons are set to white first, so at most one stays highlighted. Option 1 marks
        // time and 2 marks price. Any other value, such as the 3 to 6 passed from the dialog,
        // leaves both white.
        sortByPriceButton.setBackgroundColor(ContextCompat.getColor(FilterResults.this,R.color.white));
        sortByTimeButton.setBackgroundColor(ContextCompat.getColor(FilterResults.this,R.color.white));
        if (option == 1){
            sortByTimeButton.setBackgroundColor(ContextCompat.getColor(FilterResults.this,R.color.checkgreen));
        } else if (option == 2){
            sortByPriceButton.setBackgroundColor(ContextCompat.getColor(FilterResults.this,R.color.checkgreen));
        }

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_dishes);
        AppState.checkPlayServices(this);
		requestParams = new RequestParams();
		// Paging starts at 1, matching the reset done on every sort change.
		pageNumber = 1;

        dishList = (ListView) findViewById(R.id.listview_product);
        emptyView = (TextView) findViewById(android.R.id.empty);
        // The ListView shows emptyView whenever the adapter has no items.
        dishList.setEmptyView(emptyView);

        dishes = new ArrayList<>();
		dishAdapter = new DishListAdapter(FilterResults.this, dishes);
		dishList.setAdapter(dishAdapter);

        sortByTimeButton = (TextView)this.findViewById(R.id.bytime);
        sortByPriceButton = (TextView) this.findViewById(R.id.byprice);
        sortDirectionIcon = (ImageView) this.findViewById(R.id.asc_desc);
        highlightSortOption(1);

        NavBars.setupToolbar(this, "Search Results", EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.MOREBUTTON));
        NavBars.hideTopBar(this);

        // Each add moves the same calendar one more day, so the three dates are today, today plus
        // one and today plus two at the time the activity is created.
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dayAfter = calendar.getTime();

        // Locale.US fixes the digits and separators sent in "date" no matter which locale the
        // device uses.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        dateToday = dateFormat.format(today);
        dateTomorrow = dateFormat.format(tomorrow);
        dateDayAfter = dateFormat.format(dayAfter);
        // Switches sortOrder between "1" and "-1" and swaps the icon to match (z_a for "-1", a_z
        // for "1"), then restarts paging from page one. Any value other than "1" becomes "1".
        sortDirectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder.equalsIgnoreCase("1")){
                    sortOrder = "-1";
                    sortDirectionIcon.setImageResource(R.drawable.z_a);
                    dishes.clear();
                    dishAdapter.notifyDataSetChanged();
                    pageNumber = 1;
                    hasMorePages = true;
                    loadDishes();
                    loading = true;
                }else{
                    sortOrder = "1";
                    sortDirectionIcon.setImageResource(R.drawable.a_z);
                    dishes.clear();
                    dishAdapter.notifyDataSetChanged();
                    pageNumber = 1;
                    hasMorePages = true;
                    loadDishes();
                    loading = true;
                }

            }
        });
        moreButton = (TextView)findViewById(R.id.more_bt);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap and anchored top-right, 40 pixels below the
                // more button's window position.
                final Dialog dialog = new Dialog(FilterResults.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sort_row);
                Window dialogWindow = dialog.getWindow();

// set the dialog location
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.TOP|Gravity.RIGHT;
                lp.y = (getWindowLocation(moreButton).y)+40;
                // Clearing FLAG_DIM_BEHIND leaves the list behind the dialog undimmed.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                dialogWindow.setAttributes(lp);


                LinearLayout preptime = (LinearLayout)dialog.findViewById(R.id.sort_preptime);
                LinearLayout mostordered = (LinearLayout)dialog.findViewById(R.id.sort_mostorder);
                LinearLayout ratings = (LinearLayout)dialog.findViewById(R.id.sort_ratings);
                LinearLayout recentlyadded = (LinearLayout)dialog.findViewById(R.id.sort_recent);

                final RadioButton prepTimeRadio = (RadioButton) dialog.findViewById(R.id.radio1);
                final RadioButton mostOrderedRadio = (RadioButton) dialog.findViewById(R.id.radio2);
                final RadioButton ratingsRadio = (RadioButton) dialog.findViewById(R.id.radio3);
                final RadioButton recentRadio = (RadioButton) dialog.findViewById(R.id.radio4);

                // All radios are cleared, then the one matching sortOption is checked: "1" for
                // prep time, "4" most ordered, "5" ratings, "6" recent. The toolbar codes "2" and
                // "3" leave none checked.
                prepTimeRadio.setChecked(false);
                mostOrderedRadio.setChecked(false);
                ratingsRadio.setChecked(false);
                recentRadio.setChecked(false);
                if (sortOption.equalsIgnoreCase("1"))
                    prepTimeRadio.setChecked(true);
                if (sortOption.equalsIgnoreCase("4"))
                    mostOrderedRadio.setChecked(true);
                if (sortOption.equalsIgnoreCase("5"))
                    ratingsRadio.setChecked(true);
                if (sortOption.equalsIgnoreCase("6"))
                    recentRadio.setChecked(true);

                dialog.show();
                // Each radio sets its sort code, checks only itself, restarts paging from page one
                // and closes the dialog. Prep time keeps the current sortOrder, while the other
                // three force descending "-1" and show the z_a icon.
                prepTimeRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortOption = "1";
                        highlightSortOption(3);
                        prepTimeRadio.setChecked(true);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(false);
                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        pageNumber = 1;
                        hasMorePages = true;
                        loadDishes();
                        loading = true;
                        dialog.dismiss();
                    }
                });
                mostOrderedRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sortOption="4";
                        highlightSortOption(4);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(true);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(false);
                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        pageNumber = 1;
                        hasMorePages = true;
                        // Set before loadDishes so the first request of the new sort already
                        // carries the descending order.
                        sortOrder = "-1";
                        loadDishes();
                        loading = true;
                        sortDirectionIcon.setImageResource(R.drawable.z_a);
                        dialog.dismiss();
                    }
                });

                ratingsRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortOption ="5";
                        highlightSortOption(5);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(true);
                        recentRadio.setChecked(false);
                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        pageNumber = 1;
                        hasMorePages = true;
                        sortOrder = "-1";
                        loadDishes();
                        loading = true;
                        sortDirectionIcon.setImageResource(R.drawable.z_a);
                        dialog.dismiss();
                    }
                });

                recentRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortOption ="6";
                        highlightSortOption(6);
                        prepTimeRadio.setChecked(false);
                        mostOrderedRadio.setChecked(false);
                        ratingsRadio.setChecked(false);
                        recentRadio.setChecked(true);
                        dishes.clear();
                        dishAdapter.notifyDataSetChanged();
                        pageNumber = 1;
                        hasMorePages = true;
                        sortOrder = "-1";
                        loadDishes();
                        loading = true;
                        sortDirectionIcon.setImageResource(R.drawable.z_a);
                        dialog.dismiss();
                    }
                });
            }
        });
		// Requests the first page using the default sort codes held in sortOption and sortOrder.
		loadDishes();


		TextView filterText = (TextView) this.findViewById(R.id.textView64);
		// The bar shows the filter's own text summary; tapping it opens the filter editor.
		filterText.setText(filters.describe());
		LinearLayout changeFilter = (LinearLayout) this.findViewById(R.id.filterbar);

		changeFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FilterResults.this, FilterActivity.class);
				startActivity(intent);
			}
		});

        dishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getting values from selected ListItem
                Intent in = new Intent(getApplicationContext(),
                        DishDetails.class);
                // Uses position as an index into dishes, the list given to the adapter, and passes
                // that dish's id to the detail screen.
                in.putExtra("dish_id", dishes.get(position).getId());
                startActivity(in);
            }});

        dishList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last visible row is within three of the end, no
				// request is in flight and the first row is off screen. For example, with 20 items
				// a last visible position of 17 triggers it. The firstVisibleItem check keeps a
				// list whose top row is still visible from asking for more.
				if (view.getLastVisiblePosition() >= totalItemCount - 3 && !loading && firstVisibleItem != 0) {
                    if (hasMorePages) {
                        // Set before the call so further onScroll events during the request are
                        // ignored.
                        loading = true;
                        loadDishes();
                    }
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
        // The time button sends sort code "2" and the price button sends "3", both keeping the
        // current sortOrder, after clearing the list and resetting paging.
        sortByTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSortOption(1);
                dishes.clear();
                dishAdapter.notifyDataSetChanged();
                pageNumber = 1;
                hasMorePages = true;

                sortOption = "2";
                loadDishes();
                loading = true;
            }
        });

        sortByPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightSortOption(2);

                dishes.clear();
                dishAdapter.notifyDataSetChanged();
                pageNumber = 1;
                hasMorePages = true;
                sortOption = "3";
                loadDishes();
                loading = true;
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the toolbar cart count each time the activity comes back to the front, for
        // example after DishDetails.
        NavBars.updateCartCount(this);
    }

    /**
     * Sent as "sortby": "2" from the time button, "3" from price, and "1", "4", "5", "6" from the
     * dialog.
     */
    String sortOption = "2";
    /**
     * Sent as "sortasc": "1" is ascending, "-1" is descending.
     */
    String sortOrder = "1";
}

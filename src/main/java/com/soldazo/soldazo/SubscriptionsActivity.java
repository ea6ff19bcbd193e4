/*
 * Lists subscription offers and lets the user filter them by category. onCreate wires the tabs and
 * the adapter, then starts two independent requests. The categories request fills categoryNames
 * and categoryCounts and sets up to three tabs plus an overflow button. The subscriptions request
 * fills two parallel lists of DeliveryWindow entries. Each filter action hands the adapter a
 * category name (or "" for All) together with filteredSubscriptions. The overflow button opens a
 * popup of the categories past the third. selectedCategory remembers the chosen popup row so it
 * stays highlighted when the popup reopens, and every tab click resets it to -1.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldazo.soldazo.adapters.SubscriptionAdapter;
import com.soldazo.soldazo.booking.DeliveryWindow;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Given to the adapter when it is built and appended once per subscription in the reply.
     */
    private List<DeliveryWindow> subscriptions;
    private SubscriptionAdapter adapter;
    /**
     * Receives a second DeliveryWindow per subscription, built from the same fields, and is the
     * list passed to every adapter.filter call.
     */
    private List<DeliveryWindow> filteredSubscriptions;

    TextView allTab;
    TextView tab1;
    TextView tab2;
    TextView tab3;
    TextView pricesText;
    LinearLayout topBar;
    ImageView moreButton;

    View allTabView;
    View tab1View;
    View tab2View;
    View tab3View;
    /**
     * Assigned only when the categories reply has at least one entry, and null before that.
     * Indexes 0 to 2 feed tabs tv1 to tv3; index 3 onward feeds the popup rows.
     */
    String[] categoryNames;
    String[] categoryCounts;
    /**
     * -1 means no popup row is chosen. Otherwise it holds a popup row index counted from the
     * fourth category, so category index 4 is stored as 1.
     */
    int selectedCategory = -1;

    /**
     * getLocationInWindow fills the view's top-left x and y relative to its window; the popup uses
     * y to place itself below the overflow button.
     */
    private Point locationOf(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return new Point(loc[0], loc[1]);
    }

    private void loadSubscriptions() {
        AppState.showProgress(this);

        // A GET request with no parameters; the reply is expected to be a top-level JSON array.
        apiClient.get(this, "api/v1/subscriptions", null, new ApiCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONArray objResponse = new JSONArray(jsonString);
                    // The All label counts every array entry, including any entry the loop below
                    // fails to parse.
                    allTab.setText("All (" + objResponse.length() + ")");
                    for (int i = 0; i < objResponse.length(); i++) {
                        JSONObject subscriptionObj = objResponse.getJSONObject(i);
                        String img = "";
                        String chefImage = "";
                        String chefname = "";

                        // Image, chef image and chef name are optional and default to "".
                        if (subscriptionObj.has("detailimg")) {
                            img = subscriptionObj.getString("detailimg");
                        }
                        if (subscriptionObj.has("chefimg")) {
                            chefImage = subscriptionObj.getString("chefimg");
                        }
                        if (subscriptionObj.has("chefname")) {
                            chefname = subscriptionObj.getString("chefname");
                        }

                        JSONArray subdetails = subscriptionObj.getJSONArray("subscriptiondetails");
                        // An entry is marked disabled when its subscriptiondetails array is empty.
                        // A missing key makes getJSONArray throw, which ends the whole loop in the
                        // outer catch; entries already added are kept.
                        Boolean disable = true;
                        if (subdetails.length() > 0) {
                            disable = false;
                        }

                        String prices = "";
                        Log.e("CHEF " + i, ">" + chefImage);
                        try {
                            // prices arrives as a JSON-encoded string and is parsed a second time;
                            // only its "1to2orders" value is used, and any failure leaves prices
                            // as "".
                            if (subscriptionObj.has("prices")) {
                                JSONObject pricesObj = new JSONObject(subscriptionObj.getString("prices"));
                                prices = pricesObj.getString("1to2orders");
                            }
                        } catch (Exception e) {
                            Log.e("EXCEP", "at " + i);
                            prices = "";
                        }

                        // getString and getInt throw for any missing key and end the loop.
                        // subscriptioncategory uses optString, so a missing category becomes "".
                        subscriptions.add(new DeliveryWindow(subscriptionObj.getString("_id"), subscriptionObj.getString("type"), subscriptionObj.getString("subscriptionstartdate"), subscriptionObj.getString("subscriptionenddate"), subscriptionObj.getString("subscriptionmode"), chefImage, img, subscriptionObj.getJSONArray("deliveryslots"), subscriptionObj.optString("subscriptioncategory"), chefname, prices, disable, subscriptionObj.getString("availstartdate"), subscriptionObj.getString("availenddate"), subscriptionObj.getInt("remainingdays")));
                        filteredSubscriptions.add(new DeliveryWindow(subscriptionObj.getString("_id"), subscriptionObj.getString("type"), subscriptionObj.getString("subscriptionstartdate"), subscriptionObj.getString("subscriptionenddate"), subscriptionObj.getString("subscriptionmode"), chefImage, img, subscriptionObj.getJSONArray("deliveryslots"), subscriptionObj.optString("subscriptioncategory"), chefname, prices, disable, subscriptionObj.getString("availstartdate"), subscriptionObj.getString("availenddate"), subscriptionObj.getInt("remainingdays")));
                    }
                    // The no-subscriptions view appears only for an empty array, not when parsing
                    // fails.
                    if (objResponse.length() == 0) {
                        Log.e("SUBSCRIPTION", "not found");
                        (findViewById(R.id.nosubs)).setVisibility(View.VISIBLE);
                    } else {
                        Log.e("SUBSCRIPTION", "found");
                    }
                } catch (JSONException e) {
                    Log.e("countOO", "-");

                    e.printStackTrace();
                }
                // Placed after the try/catch so the progress indicator closes and the list
                // refreshes even when parsing stopped part way.
                AppState.dismissProgress();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errResponse) {
                AppState.dismissProgress();
            }
        });
    }

    /**
     * An empty reply leaves the tab bar hidden and both category arrays null.
     */
    private void loadCategories() {

        AppState.showProgress(this);

        apiClient.get(this, "api/v1/subscriptioncategories", null, new ApiCallback() {
            @Override
            public void onSuccess(String jsonString) {

                try {
                    JSONArray objResponse = new JSONArray(jsonString);
                    int length = objResponse.length();

                    if (length > 0) {

                        // The two arrays are filled in parallel, so index i of each describes the
                        // same category.
                        categoryNames = new String[length];
                        categoryCounts = new String[length];

                        for (int i = 0; i < length; i++) {

                            JSONObject categoryObj = objResponse.getJSONObject(i);
                            categoryNames[i] = categoryObj.getString("name");
                            categoryCounts[i] = categoryObj.getString("count");

                        }

                        // Called only with a length above zero, so the length == 0 branch in
                        // showCategoryTabs is not reached from here.
                        showCategoryTabs(length);

                    }

                    AppState.dismissProgress();

                } catch (JSONException e) {
                    AppState.dismissProgress();

                    Log.e("countOO", "-");

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errResponse) {
                AppState.dismissProgress();

            }
        });

    }

    /**
     * Each label capitalises the first letter and appends the count in brackets, so name "veg"
     * with count "4" shows "Veg (4)". Every name needs at least one character for substring(0, 1).
     */
    public void showCategoryTabs(int length) {
        topBar.setVisibility(View.VISIBLE);
        pricesText.setVisibility(View.VISIBLE);
        allTab.setVisibility(View.VISIBLE);

        if (length == 0) {
            allTabView.setVisibility(View.GONE);
            tab1View.setVisibility(View.GONE);
            tab2View.setVisibility(View.GONE);
            tab3View.setVisibility(View.GONE);
        }
        // One category shows only tab1, and two show tab1 and tab2. Three show all three tabs and
        // hide tab3View. More than three also show the overflow button.
        if (length == 1) {
            tab1.setVisibility(View.VISIBLE);
            tab2.setVisibility(View.GONE);
            tab3.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            tab2View.setVisibility(View.GONE);
            tab3View.setVisibility(View.GONE);

            tab1.setText(categoryNames[0].substring(0, 1).toUpperCase() + categoryNames[0].substring(1) + " (" + categoryCounts[0] + ")");

        } else if (length == 2) {
            tab1.setVisibility(View.VISIBLE);
            tab2.setVisibility(View.VISIBLE);
            tab3.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            tab3View.setVisibility(View.GONE);

            tab1.setText(categoryNames[0].substring(0, 1).toUpperCase() + categoryNames[0].substring(1) + " (" + categoryCounts[0] + ")");
            tab2.setText(categoryNames[1].substring(0, 1).toUpperCase() + categoryNames[1].substring(1) + " (" + categoryCounts[1] + ")");

        } else if (length >= 3) {

            tab1.setVisibility(View.VISIBLE);
            tab2.setVisibility(View.VISIBLE);
            tab3.setVisibility(View.VISIBLE);

            if (length > 3) {

                moreButton.setVisibility(View.VISIBLE);


            } else {
                tab3View.setVisibility(View.GONE);
            }
            tab1.setText(categoryNames[0].substring(0, 1).toUpperCase() + categoryNames[0].substring(1) + " (" + categoryCounts[0] + ")");
            tab2.setText(categoryNames[1].substring(0, 1).toUpperCase() + categoryNames[1].substring(1) + " (" + categoryCounts[1] + ")");
            tab3.setText(categoryNames[2].substring(0, 1).toUpperCase() + categoryNames[2].substring(1) + " (" + categoryCounts[2] + ")");
        }

    }

    /**
     * Clears the highlight on all four tabs so that only the clicked tab, or no tab after a popup
     * choice, stays green.
     */
    public void resetTabColors() {
        allTab.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tab1.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tab2.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tab3.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

    }

    /**
     * Receives clicks from the four tab TextViews only; the overflow button and the popup rows
     * have their own listeners.
     */
    @Override
    public void onClick(View v) {

        resetTabColors();
        switch (v.getId()) {

            case R.id.all:
                // Each tab sets selectedCategory back to -1, so no popup row is highlighted the
                // next time the popup opens.
                selectedCategory = -1;
                allTab.setBackgroundColor(ContextCompat.getColor(this, R.color.checkgreen));
                // An empty name is passed for the All tab, while tabs 1 to 3 pass categoryNames[0]
                // to [2].
                adapter.filter("", filteredSubscriptions);
                break;
            case R.id.tv1:
                selectedCategory = -1;
                tab1.setBackgroundColor(ContextCompat.getColor(this, R.color.checkgreen));
                adapter.filter(categoryNames[0], filteredSubscriptions);
                break;
            case R.id.tv2:
                selectedCategory = -1;
                tab2.setBackgroundColor(ContextCompat.getColor(this, R.color.checkgreen));
                adapter.filter(categoryNames[1], filteredSubscriptions);
                break;
            case R.id.tv3:
                selectedCategory = -1;
                tab3.setBackgroundColor(ContextCompat.getColor(this, R.color.checkgreen));
                adapter.filter(categoryNames[2], filteredSubscriptions);
                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        NavBars.setupToolbar(this, "Subscription Offers", EnumSet.of(NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.MOREBUTTON));
        Log.e("SUBSCRIPTION", "started");
        listView = (ListView) findViewById(R.id.listview_subscriptions);
        subscriptions = new ArrayList<>();
        filteredSubscriptions = new ArrayList<>();

        adapter = new SubscriptionAdapter(this, subscriptions);
        listView.setAdapter(adapter);

        allTab = (TextView) findViewById(R.id.all);
        tab1 = (TextView) findViewById(R.id.tv1);
        tab2 = (TextView) findViewById(R.id.tv2);
        tab3 = (TextView) findViewById(R.id.tv3);

        allTabView = findViewById(R.id.all_vw);
        tab1View = findViewById(R.id.tv1_vw);
        tab2View = findViewById(R.id.tv2_vw);
        tab3View = findViewById(R.id.tv3_vw);

        pricesText = (TextView) findViewById(R.id.prices_text);
        topBar = (LinearLayout) findViewById(R.id.top_bar);
        allTab.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);


        moreButton = (ImageView) findViewById(R.id.more_bt);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its rows are rebuilt on every tap, so they reflect the current
                // categoryNames.
                final Dialog dialog = new Dialog(SubscriptionsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.subs_sort_row);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // The popup is anchored top-right at the button's window y plus 40 pixels.
                // Clearing FLAG_DIM_BEHIND keeps the screen behind it undimmed.
                wlp.gravity = Gravity.TOP | Gravity.RIGHT;
                wlp.y = locationOf(moreButton).y + 40;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
                LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.main_ll);

                Log.e("TOTAL", categoryNames.length + "");
                // Gives the number of categories past the three tabs. The button is shown only
                // when there are more than three, so this is at least one when it is visible.
                int totalRemaining = categoryNames.length - 3;
                Log.e("REMAINING", totalRemaining + "");

                final LinearLayout rows[] = new LinearLayout[totalRemaining];
                int counter = 0;
                for (int i = 3; i < categoryNames.length; i++) {
                    rows[counter] = new LinearLayout(SubscriptionsActivity.this);
                    rows[counter].setBaselineAligned(false);
                    LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rows[counter].setLayoutParams(rlp);
                    rows[counter].setOrientation(LinearLayout.HORIZONTAL);
                    rows[counter].setPadding(10, 10, 10, 10);

                    // counter is the popup row index, the same scale as selectedCategory, so the
                    // row chosen last time is drawn green again.
                    if (counter == (selectedCategory)) {
                        rows[counter].setBackgroundColor(ContextCompat.getColor(SubscriptionsActivity.this, R.color.checkgreen));
                    }
                    final TextView categoryText = new TextView(SubscriptionsActivity.this);

                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.setMargins(10, 10, 0, 10);

                    categoryText.setLayoutParams(labelParams);
                    categoryText.setText(categoryNames[i].substring(0, 1).toUpperCase() + categoryNames[i].substring(1) + " (" + categoryCounts[i] + ")");
                    categoryText.setTextSize(13);
                    categoryText.setAllCaps(false);
                    categoryText.setGravity(Gravity.CENTER_VERTICAL);
                    categoryText.setTextColor(ContextCompat.getColor(SubscriptionsActivity.this, R.color.saperator));
                    View divider = new View(SubscriptionsActivity.this);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(ContextCompat.getColor(SubscriptionsActivity.this, R.color.button_grey));

                    rows[counter].addView(categoryText);
                    // Final copies are taken because the listener must capture the values of this
                    // iteration, while i and counter keep changing.
                    final String categoryName = categoryNames[i];
                    final int rowPosition = counter;
                    rows[counter].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row click stores its index, clears all tab and row highlights,
                            // highlights this row, filters by its category, and closes the popup.
                            selectedCategory = rowPosition;
                            Log.e("CLICKED", "LOOP");
                            resetTabColors();
                            for (int k = 0; k < rows.length; k++) {
                                rows[k].setBackgroundColor(ContextCompat.getColor(SubscriptionsActivity.this, R.color.white));
                            }
                            rows[selectedCategory].setBackgroundColor(ContextCompat.getColor(SubscriptionsActivity.this, R.color.checkgreen));

                            adapter.filter(categoryName, filteredSubscriptions);
                            dialog.dismiss();
                        }
                    });
                    parentLayout.addView(rows[counter]);
                    // A one-pixel grey divider follows each row, including the last.
                    parentLayout.addView(divider);

                    counter++;
                }


                dialog.show();
            }
        });


        // Both requests start back to back without waiting for each other, so either reply may
        // arrive first.
        loadCategories();

        loadSubscriptions();
    }
}

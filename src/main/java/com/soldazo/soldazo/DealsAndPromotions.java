/*
 * Lists discounted dishes fetched from the server and opens the dish details screen for the tapped
 * one. onCreate wires the list view to an adapter over the deals list. loadDeals then fills that
 * same list in the network callback and notifies the adapter, so the list object must not be
 * replaced. Each dish's discount settings are reduced to a small integer type for the adapter.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.adapters.DealAdapter;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.DiscountDish;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsAndPromotions extends BaseActivity {
    private ListView dealList;
    private TextView noDealsText;
    private DealAdapter dealsAdapter;
    private List<DiscountDish> deals;

    private void loadDeals() {
        // Create request parameters first
        final RequestParams params = new RequestParams();
        // One page of up to 1000 items is requested, so any deals beyond that are not fetched.
        params.add("pagenum", "1");
        params.add("items", "1000");

        apiClient.get(this, "api/v1/deals/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray data = new JSONArray(response);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dishObject = data.getJSONObject(i);
                        // photos, discounts, percoff, freedelivery and their isactive flags are
                        // read with strict getters, so a dish lacking any of them throws and ends
                        // the loop. Dishes already added stay in the list.
                        JSONArray photoList = dishObject.getJSONArray("photos");
                        DiscountDish deal = new DiscountDish(
                                dishObject.getString("_id"),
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
                        // Each photo carries an ismain flag, which DiscountDish receives alongside
                        // the photo value.
                        for (int j = 0; j < photoList.length(); j++) {
                            JSONObject photo = photoList.getJSONObject(j);
                            deal.addPhoto(photo.getString("photo"), photo.getBoolean("ismain"));
                        }
                        final JSONObject discounts = dishObject.getJSONObject("discounts");
                        final JSONObject percentOff = discounts.getJSONObject("percoff");
                        final JSONObject freeDelivery = discounts.getJSONObject("freedelivery");
                        boolean isPercentOffActive = percentOff.getBoolean("isactive");
                        boolean isFreeDelivery = freeDelivery.getBoolean("isactive");
                        // Percentage off takes precedence over free delivery. An active 10 percent
                        // gives type 1, an active 20 percent gives type 2, and any other active
                        // percentage leaves the type unset. Free delivery gives type 3 only when
                        // no percentage is active; e.g. percoff inactive with freedelivery active
                        // gives 3.
                        if (isPercentOffActive) {
                            int percent = percentOff.getInt("percentage");
                            if (percent == 10)
                                deal.setDiscountType(1);
                            else if (percent == 20)
                                deal.setDiscountType(2);

                        } else if (isFreeDelivery) {
                            deal.setDiscountType(3);
                        }
                        deals.add(deal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown when nothing was parsed, including when the very first dish failed to
                // parse.
                if (deals.size() == 0)
                    noDealsText.setVisibility(View.VISIBLE);
                dealsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String result) {
                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_and_promotions);
        NavBars.setupBottomBar(this, 2);

        NavBars.setupToolbar(this, "Deals & Promotions",
                EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.SEARCHBUTTON));

        dealList = (ListView) findViewById(R.id.deal_list);
        noDealsText = (TextView) findViewById(R.id.nodeals);

        deals = new ArrayList<>();
        dealsAdapter = new DealAdapter(this, deals);
        dealList.setAdapter(dealsAdapter);

        dealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(DealsAndPromotions.this.getApplicationContext(), DishDetails.class);
                // position indexes straight into deals because the adapter is backed by that same
                // list; is_deal tells the details screen it was opened from a deal.
                intent.putExtra("dish_id", deals.get(position).getId());
                intent.putExtra("is_deal", true);
                startActivity(intent);
            }
        });
        loadDeals();
    }
}

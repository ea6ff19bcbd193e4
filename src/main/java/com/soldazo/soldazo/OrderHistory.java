/*
 * Fetches the user's past orders as a JSON array, turns each one into a Schedule and shows them in
 * a list. Tapping a row opens DetailOrder with that order's id. onCreate must create the orders
 * list and the adapter before loadOrders runs, because the callback appends to that list and then
 * notifies the adapter.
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
import com.soldazo.soldazo.adapters.HistoryAdapter;
import com.soldazo.soldazo.booking.Schedule;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends BaseActivity {

    private ListView orderList;
    private List<Schedule> orders;
    private HistoryAdapter orderAdapter;

    /**
     * _id and ordernum are required: a missing one throws JSONException and stops the loop,
     * keeping the orders already added. totalprice, orderdate and status fall back to defaults
     * through opt. The adapter is notified even after a parse error, so a partial list still
     * shows. An empty array reveals the noorders text.
     */
    private void loadOrders() {
        RequestParams params = new RequestParams("userid", AppState.profile.getUserId());
        apiClient.get(this, "api/v1/orders", params, new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray orderArray = new JSONArray(response);
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject orderJson = orderArray.getJSONObject(i);
                        Schedule schedule = new Schedule(
                                orderJson.getString("_id"),
                                orderJson.getString("ordernum"),
                                orderJson.optInt("totalprice"),
                                orderJson.optString("orderdate"),
                                orderJson.optString("status"));
                        orders.add(schedule);
                    }
                    if (orderArray.length() == 0) {
                        TextView noorders = (TextView) findViewById(R.id.noorders);
                        noorders.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                orderAdapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_order_history);

        NavBars.setupToolbar(this, "Order History", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CARTBUTTON));

        orderList = (ListView) findViewById(R.id.listview_order);
        orders = new ArrayList<>();
        orderAdapter = new HistoryAdapter(this, orders);
        orderList.setAdapter(orderAdapter);

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailOrder = new Intent(getApplicationContext(), DetailOrder.class);
                // position indexes the orders list directly, the same list the adapter displays.
                detailOrder.putExtra("id", orders.get(position).getOrderId());
                startActivity(detailOrder);
            }

        });

        loadOrders();
    }

}

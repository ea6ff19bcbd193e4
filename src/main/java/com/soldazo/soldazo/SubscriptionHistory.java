/*
 * Lists the current user's subscription orders and opens SubscriptionOrderDetails for a tapped
 * row. onCreate creates the orders list, binds it to a HistoryAdapter and then calls loadOrders.
 * loadOrders fetches api/v1/subscriptionOrders for the AppState profile's user id, appends one
 * Schedule per returned object to that same list, then notifies the adapter. The click handler
 * reads the list by position, so the adapter and the handler must share one list instance.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class SubscriptionHistory extends BaseActivity {

    private ListView orderList;
    private HistoryAdapter adapter;
    private List<Schedule> orders;

    /**
     * Appends to orders without clearing it. It is called once from onCreate, so each new screen
     * starts from an empty list. It needs AppState.profile to be set.
     */
    private void loadOrders(){
            RequestParams params = new RequestParams("userid", AppState.profile.getUserId());
            Log.e("SUB ORDER FOR",""+AppState.profile.getUserId());
            apiClient.get(this, "api/v1/subscriptionOrders", params, new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray orderArray = new JSONArray(response);
                        for (int i = 0; i < orderArray.length(); i++) {
                            JSONObject orderObject = orderArray.getJSONObject(i);
                            if(i==0){Log.e("FIRST",""+orderObject.getString("_id"));}

                            // "_id" and "ordernum" are required; a missing one throws and ends the
                            // loop. The other fields are optional: a missing totalprice gives 0
                            // and the missing strings give "".
                            String orderId = orderObject.getString("_id");
                            String orderNumber = orderObject.getString("ordernum");
                            int price = orderObject.optInt("totalprice");
                            String date = orderObject.optString("orderdate");
                            String status = orderObject.optString("status");
                            orders.add(new Schedule(orderId, orderNumber, price, date, status));
                        }

                        // The "no orders" view is shown only for an empty array. Nothing here
                        // hides it again.
                        if (orderArray.length() == 0) {
                            TextView noorders = (TextView) findViewById(R.id.noorders);
                            noorders.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        Log.e("EXPECTOPM","FOUND HERE");
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                    }
                    // This runs after the try/catch, so rows appended before a JSONException are
                    // still shown.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String response) {
                    // On failure the list stays empty and the "no orders" view is not shown.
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
        // Must exist before the adapter is built and before loadOrders appends to it.
        orders = new ArrayList();
        adapter = new HistoryAdapter(this, orders);
        orderList.setAdapter(adapter);
        orderList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), SubscriptionOrderDetails.class);
                        // The position indexes orders directly. This matches the clicked row
                        // because the adapter shows the same list.
                        intent.putExtra("id",orders.get(position).getOrderId());
                        Log.e("CLICKED",""+orders.get(position).getOrderId());
                        startActivity(intent);
                    }
                }
        );

        loadOrders();
    }
}

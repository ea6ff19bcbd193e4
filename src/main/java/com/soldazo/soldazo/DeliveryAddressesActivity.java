/*
 * Lists the user's saved delivery addresses, with a button to add a new one. Every onResume
 * refetches the addresses into the same list the adapter holds and notifies the adapter, so
 * returning from the add or edit screen shows current data. The adapter is told through the
 * sub_cart extra whether this screen serves the subscription cart.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.adapters.AddressAdapter;
import com.soldazo.soldazo.booking.Address;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressesActivity extends BaseActivity {
    private List<Address> addresses;
    private AddressAdapter addressAdapter;
    private ListView addressList;
    private LinearLayout noRecordLayout;

    /**
     * Load the delivery addresses and the address highlighted
     **/
    private void loadAddresses() {
        RequestParams params = new RequestParams("userid", AppState.profile.getUserId());
        apiClient.get(this, "api/v1/useraddresses", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject userRecord;
                // Cleared again when the response arrives, so the list holds only this response's
                // entries.
                addresses.clear();
                try {
                    JSONArray data = new JSONArray(response);
                    // When there is no first user record, the response is treated as an empty
                    // address list rather than failing.
                    userRecord = data.optJSONObject(0);

                    //fetch fc addresses
                    JSONArray jsonAddress = userRecord == null ? new JSONArray() : userRecord.getJSONObject("foodieprofile").getJSONArray("deliveryaddress");
                    if (jsonAddress.length() == 0) {
                        noRecordLayout = (LinearLayout) findViewById(R.id.norecord);
                        noRecordLayout.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.norecord).setVisibility(View.GONE);
                        for (int i = 0; i < jsonAddress.length(); i++) {
                            JSONObject addressjson = jsonAddress.getJSONObject(i);
                            // Default entries are inserted at the front so the default leads the
                            // list, while the others keep server order. If several are flagged,
                            // the last flagged one ends up first.
                            if (addressjson.optBoolean("isdefault"))
                                addresses.add(0, new Address(addressjson.optString("name"), addressjson.optString("address"),
                                        addressjson.optString("address2"), addressjson.optString("zone"), addressjson.optString("city"),
                                        addressjson.optString("landmark"), addressjson.optString("phone"), addressjson.optString("_id"), true));
                            else
                                addresses.add(new Address(addressjson.optString("name"), addressjson.optString("address"),
                                        addressjson.optString("address2"), addressjson.optString("zone"), addressjson.optString("city"),
                                        addressjson.optString("landmark"), addressjson.optString("phone"), addressjson.optString("_id"), false));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DeliveryAddressesActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
                // Notified even after a parse error, so the list shows whatever was added before
                // the error, or nothing.
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String result) {
                Toast.makeText(DeliveryAddressesActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_addresses);
        NavBars.setupToolbar(this, "Delivery Address", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));
        // The caller must supply the sub_cart extra; yes in any letter case turns on subscription
        // mode for the adapter.
        boolean subscriptionCart = getIntent().getStringExtra("sub_cart").equalsIgnoreCase("yes");

        addressList = (ListView) findViewById(R.id.listview_product);

        addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, addresses, subscriptionCart);
        addressList.setAdapter(addressAdapter);

        Button addButton = (Button) findViewById(R.id.add_new_address);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddEditDeliveryAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        addresses.clear();
        // Reloading on every resume picks up addresses added or edited on the screen opened by the
        // add button.
        loadAddresses();
    }

}

/*
 * Shows the delivery address that a subscription order will use, and lets the user move on to the
 * subscription summary. Each onResume fetches the user's saved addresses. If the shared Cart
 * singleton already holds an address, that address is shown as is; otherwise one is picked from
 * the response and stored in the Cart. The edit and add links open other screens, and returning
 * from them triggers onResume and so a fresh load. The order button only proceeds once the Cart
 * has an address.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.booking.Address;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSubscriptionAddress extends BaseActivity{
    private TextView addressText;
    private LinearLayout addressLayout;
    private LinearLayout noRecordLayout;
    /**
     * Assigned in onCreate, which runs before onResume starts the first load, so the network
     * callback can safely enable or disable it.
     */
    private Button orderButton;

    /**
     * Load the delivery addresses and the address highlighted
     **/
    private void loadAddresses() {
        // The request is keyed by the logged-in user's id from AppState. The response is expected
        // to be a JSON array whose first element is the user record.
        RequestParams params = new RequestParams("userid", AppState.profile.getUserId());
        apiClient.get(this, "api/v1/useraddresses", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject userObj;
                try {
                    addressLayout = (LinearLayout) findViewById(R.id.address1);
                    noRecordLayout = (LinearLayout) findViewById(R.id.norecord);
                    JSONArray data = new JSONArray(result);
                    userObj = data.optJSONObject(0);

                    //fetch fc addresses
                    JSONArray jsonAddress = userObj.getJSONObject("foodieprofile").getJSONArray("deliveryaddress");
                    Address address = new Address();

                    Cart cart = Cart.getInstance();
                    // An address already in the Cart, such as one picked on the addresses screen,
                    // wins over anything in the response; only an empty Cart is filled from the
                    // server data.
                    if (cart.getAddress() == null) {
                        // With no saved addresses, the address block is hidden, the empty-state
                        // block is shown and the order button is disabled.
                        if (jsonAddress.length() == 0) {
                            addressLayout.setVisibility(View.GONE);
                            noRecordLayout.setVisibility(View.VISIBLE);
                            orderButton.setEnabled(false);
                        } else {
                            Boolean noDefaultFound = true;
                            // Every entry flagged isdefault is copied into the same Address object
                            // and stored in the Cart, so if several are flagged the last one is
                            // what ends up shown.
                            for (int i = 0; i < jsonAddress.length(); i++) {
                                JSONObject addressjson = jsonAddress.getJSONObject(i);
                                if (addressjson.optBoolean("isdefault")) {
                                    noDefaultFound = false;
                                    address.setName(addressjson.optString("name"));
                                    address.setAddressLine1(addressjson.optString("address"));
                                    address.setAddressLine2(addressjson.optString("address2"));
                                    address.setZone(addressjson.optString("zone"));
                                    address.setCity(addressjson.optString("city"));
                                    address.setPhone(addressjson.optString("phone"));
                                    address.setLandmark(addressjson.optString("landmark"));
                                    address.setDefault(true);
                                    addressText.setText(address.format());
                                    cart.setAddress(address);
                                }
                            }

                            //set the last address as selected address if no address is selected
                            if (noDefaultFound) {
                                // Used when nothing is flagged: the last entry is taken, e.g.
                                // index 2 when there are three saved addresses, and it is marked
                                // default in the Cart copy.
                                JSONObject addressjson = jsonAddress.getJSONObject(jsonAddress.length() - 1);
                                address.setName(addressjson.optString("name"));
                                address.setAddressLine1(addressjson.optString("address"));
                                address.setAddressLine2(addressjson.optString("address2"));
                                address.setZone(addressjson.optString("zone"));
                                address.setCity(addressjson.optString("city"));
                                address.setPhone(addressjson.optString("phone"));
                                address.setLandmark(addressjson.optString("landmark"));
                                address.setDefault(true);
                                addressText.setText(address.format());
                                cart.setAddress(address);
                            }
                        }
                    } else {
                        // Showing the stored Cart address also re-enables the order button and
                        // restores the visibility that the empty case may have changed.
                        addressLayout.setVisibility(View.VISIBLE);
                        noRecordLayout.setVisibility(View.GONE);
                        addressText.setText(cart.getAddress().format());
                        orderButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // A malformed response, or a missing foodieprofile or deliveryaddress key,
                    // ends here and leaves the views as they were.
                    e.printStackTrace();
                    Toast.makeText(ConfirmSubscriptionAddress.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String result) {
                Toast.makeText(ConfirmSubscriptionAddress.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_address);
        NavBars.setupToolbar(this, "Delivery Address", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        TextView editAddress = (TextView) findViewById(R.id.edit_address);
        TextView addAddress = (TextView) findViewById(R.id.add_address);
        addressText = (TextView) findViewById(R.id.address);

        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DeliveryAddressesActivity.class);
                // These extras tell the address list it was opened from this flow; sub_cart set to
                // yes switches its adapter into subscription mode.
                intent.putExtra("lastpage", "cart");
                intent.putExtra("sub_cart","yes");
                startActivity(intent);
            }
        });

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddEditDeliveryAddressActivity.class);
                startActivity(intent);
            }
        });

        orderButton = (Button) findViewById(R.id.order);
        orderButton.setText("View Subscription Summary");
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Cart is checked again at click time because the address may still be unset
                // if the load failed or has not finished.
                if(Cart.getInstance().getAddress()==null){
                    Toast.makeText(ConfirmSubscriptionAddress.this, "Please select your delivery address", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(getApplicationContext(), SubscriptionConfirmation.class);
                    startActivity(intent);
                    // finish removes this screen, so pressing back from the summary does not
                    // return here.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the shown address after the user edits,
        // adds or picks one on the screens opened above.
        loadAddresses();
    }
}

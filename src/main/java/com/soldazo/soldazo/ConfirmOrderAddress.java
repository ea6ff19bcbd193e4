/*
 * First checkout step: shows the delivery address held by the shared Cart and lets the user go on
 * to order confirmation. loadAddresses fetches the user's saved addresses. If the cart has no
 * address yet, it copies the default one into the cart and shows it; if there are none, it shows
 * the no-record panel and disables the order button. It runs from onCreate and again from every
 * onResume, so returning from the address list or the add-address screen redraws the panel from
 * the cart. The change, add and order buttons each log a checkout_progress analytics event for
 * step 1 before opening their screen.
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.Address;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderAddress extends BaseActivity {

    private LinearLayout addressLayout;
    private LinearLayout noRecordLayout;
    private TextView addressText;
    private Button orderButton;

    private void loadAddresses() {

        // The user id comes from the shared AppState profile, which must be set when this screen
        // opens.
        RequestParams params = new RequestParams("userid", AppState.profile.getUserId());

        apiClient.get(this, "api/v1/useraddresses", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    addressLayout = (LinearLayout) findViewById(R.id.address1);
                    noRecordLayout = (LinearLayout) findViewById(R.id.norecord);

                    JSONArray array = new JSONArray(response);
                    // optJSONObject returns null for an empty array, and the null checks turn that
                    // into an empty address list, so a user with no record reaches the no-address
                    // branch instead of an exception.
                    JSONObject userRecord = array.optJSONObject(0);
                    JSONObject foodieProfile = userRecord == null ? null : userRecord.getJSONObject("foodieprofile");
                    JSONArray deliveryAddresses = foodieProfile == null ? new JSONArray() : foodieProfile.getJSONArray("deliveryaddress");

                    Address defaultAddress = new Address();
                    Cart cart = Cart.getInstance();

                    // An address already in the cart takes precedence over the server's default,
                    // so one chosen on another screen stays chosen when this screen resumes.
                    if (cart.getAddress() == null) {

                        if (deliveryAddresses.length() == 0) {

                            addressLayout.setVisibility(View.GONE);
                            noRecordLayout.setVisibility(View.VISIBLE);
                            orderButton.setEnabled(false);

                        } else {
                            // Every address flagged isdefault is copied into the same Address
                            // object, so with several flagged the last one's fields remain; with
                            // none flagged nothing here changes the panels or button and the cart
                            // address stays null.
                            for (int i = 0; i < deliveryAddresses.length(); i++) {
                                JSONObject address = deliveryAddresses.getJSONObject(i);

                                if (address.optBoolean("isdefault")) {
                                    defaultAddress.setName(address.optString("name"));
                                    defaultAddress.setAddressLine1(address.optString("address"));
                                    defaultAddress.setAddressLine2(address.optString("address2"));
                                    defaultAddress.setZone(address.optString("zone"));
                                    defaultAddress.setCity(address.optString("city"));
                                    defaultAddress.setLandmark(address.optString("landmark"));
                                    defaultAddress.setPhone(address.optString("phone"));
                                    defaultAddress.setDefault(true);

                                    addressText.setText(defaultAddress.format());
                                    addressLayout.setVisibility(View.VISIBLE);
                                    noRecordLayout.setVisibility(View.GONE);
                                    orderButton.setEnabled(true);

                                    // Save the default address in to our cart object
                                    cart.setAddress(defaultAddress);

                                }
                            }

                        }
                    } else {
                        addressText.setText(cart.getAddress().format());
                        addressLayout.setVisibility(View.VISIBLE);
                        noRecordLayout.setVisibility(View.GONE);
                        orderButton.setEnabled(true);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(ConfirmOrderAddress.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_address);

        NavBars.setupToolbar(this, "Delivery Address", EnumSet.of(
                NavBars.ToolbarButton.BACKBUTTON
        ));

        TextView change = (TextView) findViewById(R.id.edit_address);
        TextView add = (TextView) findViewById(R.id.add_address);

        addressText = (TextView) findViewById(R.id.address);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase event tracking select different address option
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ConfirmOrderAddress.this);
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "1");
                bundle.putString("checkout_option", "select_different_address");
                firebaseAnalytics.logEvent("checkout_progress", bundle);

                Intent intent = new Intent(getApplicationContext(), DeliveryAddressesActivity.class);
                intent.putExtra("lastpage", "cart");
                intent.putExtra("sub_cart", "no");
                startActivity(intent);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase event tracking add address option
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ConfirmOrderAddress.this);
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "1");
                bundle.putString("checkout_option", "add_address");
                firebaseAnalytics.logEvent("checkout_progress", bundle);

                Intent intent = new Intent(getApplicationContext(), AddEditDeliveryAddressActivity.class);
                startActivity(intent);
            }
        });

        loadAddresses();

        orderButton = (Button) findViewById(R.id.order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the cart rather than the button state, so the order only goes ahead with
                // an address stored in the cart.
                if (Cart.getInstance().getAddress() == null) {
                    Toast.makeText(ConfirmOrderAddress.this, "Please select your delivery address", Toast.LENGTH_SHORT).show();
                } else {

                    // Firebase event tracking on address selection
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ConfirmOrderAddress.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("checkout_step", "1");
                    bundle.putString("checkout_option", "address_selected");
                    firebaseAnalytics.logEvent("checkout_progress", bundle);

                    Intent intent = new Intent(getApplicationContext(), OrderConfirmation.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reloading here lets an address added or chosen on the screens opened from this one show up
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }
}

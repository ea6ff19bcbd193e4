/*
 * Lets the user add a new delivery address or edit an existing one, then saves it to the server
 * and into the shared cart. On the first resume, onResume wires up the text inputs, the city and
 * area spinners and the save button, and it picks the add or update endpoint depending on whether
 * the starting intent carried extras. When the save button is clicked, the form is validated. A
 * valid form is posted through apiClient, and a successful response stores the address in the cart
 * singleton. After that, the screen either closes or moves on to the checkout screen that matches
 * the current cart.
 */
package com.soldazo.soldazo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.booking.Address;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;
import com.soldazo.soldazo.util.NavBars.ToolbarButton;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditDeliveryAddressActivity extends BaseActivity {
    private EditText nameInput;
    private EditText addressLine1Input, addressLine2Input;
    private EditText nearestInput;
    private EditText contactInput;
    /**
     * These are snapshots of the form. The spinner listeners set zone and city, and each save
     * click sets the rest, so the asynchronous success callback builds the Address from whatever
     * was captured at click time.
     */
    private String name, addressLine1, addressLine2, nearest;
    private String contact, zone, city;
    /**
     * Set once in onResume to addPath or updatePath. The save click compares it with updatePath to
     * decide whether to send the address id.
     */
    private String requestPath;

    // Cart object that keeps the delivery address
    private final Cart cart = Cart.getInstance();

    // Paths to differentiate the request calls
    private final String addPath = "/api/v1/addaddress";
    private final String updatePath = "/api/v1/updateaddress";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_delivery_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is set up before the early return, so it is rebuilt on every resume even
        // when the form itself is kept.
        NavBars.setupToolbar(this, "Delivery Address", EnumSet.of(ToolbarButton.BACKBUTTON, ToolbarButton.CARTBUTTON));
        // The form is set up on the first resume only; a later resume keeps the user's edits
        if (nameInput != null) return;
        nameInput = (EditText) findViewById(R.id.name);
        addressLine1Input = (EditText) findViewById(R.id.a_line1);
        addressLine2Input = (EditText) findViewById(R.id.a_line2);
        nearestInput = (EditText) findViewById(R.id.nearest);
        contactInput = (EditText) findViewById(R.id.contact_number);

        // Contains the selection of new address to be added
        final Spinner zoneSpinner = (Spinner) findViewById(R.id.spinner_zone);
        final Spinner citySpinner = (Spinner) findViewById(R.id.spinner_city);

        // add available cities to city selector
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout) {
            @Override
            // To change hint color
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Position 0 always holds the "Select ..." hint, because it is added before the
                // real names.
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        // Adding the hint first shifts every real city up by one index, so with cities [A, B] the
        // adapter holds [hint, A, B].
        cityAdapter.add("Select City*");
        cityAdapter.addAll(AppState.cities);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Choosing the hint stores an empty string, which the save validation treats as no
                // city selected.
                if (citySpinner.getSelectedItem().equals("Select City*"))
                    city = "";
                else
                    city = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

       final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root);
        // Touches on the root layout hide the soft keyboard, and returning true marks the touch as
        // consumed.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        // add available zone to zone selector
        ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout) {
            @Override
            // To change hint color
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        zoneAdapter.add("Select Area*");
        zoneAdapter.addAll(AppState.zoneNames);
        zoneSpinner.setAdapter(zoneAdapter);
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // This mirrors the city listener, so an empty zone means the area hint is still
                // selected.
                if (zoneSpinner.getSelectedItem().equals("Select Area*"))
                    zone = "";
                else
                    zone = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });


        // Any extras at all switch the screen into edit mode, and the values are read under the
        // keys name, line1, line2, nearest, contact, city, zone and address_id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // That means the caller wants to edit delivery address

            // Set request path
            requestPath = updatePath;

            // update UI with existing data
            nameInput.setText(bundle.getString("name"));
            addressLine1Input.setText(bundle.getString("line1"));
            addressLine2Input.setText(bundle.getString("line2"));
            nearestInput.setText(bundle.getString("nearest"));
            contactInput.setText(bundle.getString("contact"));
            // getPosition searches the whole adapter, hint included, so the stored name maps
            // straight to its spinner index.
            citySpinner.setSelection(cityAdapter.getPosition(bundle.getString("city")));
            zoneSpinner.setSelection(zoneAdapter.getPosition(bundle.getString("zone")));

        } else {
            // Setup Add feature of activity
            requestPath = addPath;

            // Index 1 is the first real city, which skips the hint, so new addresses default to
            // that city.
            citySpinner.setSelection(1);

            // Prefill phone number
            contactInput.setText(AppState.profile.getMobile());
        }

        Button saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            // First view that failed validation, focused after the checks
            View focusView = null;

            @Override
            public void onClick(View view) {

                // Cleared on each click so that a failure from an earlier click does not pull
                // focus again.
                focusView = null;
                // Store input values
                name = nameInput.getText().toString();
                addressLine1 = addressLine1Input.getText().toString();
                addressLine2 = addressLine2Input.getText().toString();
                nearest = nearestInput.getText().toString();
                contact = contactInput.getText().toString();

                // Validate input fields
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError("Name is required");
                    focusView = nameInput;
                } else if (TextUtils.isEmpty(addressLine1)) {
                    addressLine1Input.setError("Address Line 1 is required");
                    focusView = addressLine1Input;
                } else if (zone.equals("")) {
                    Toast.makeText(AddEditDeliveryAddressActivity.this, "Please Select Area", Toast.LENGTH_SHORT).show();
                    focusView = zoneSpinner;
                } else if (city.equals("")) {
                    Toast.makeText(AddEditDeliveryAddressActivity.this, "Please Select City", Toast.LENGTH_SHORT).show();
                    focusView = citySpinner;

                } else {

                    // isdefault is always sent as true
                    RequestParams params = new RequestParams();
                    params.add("name", name);
                    params.add("address", addressLine1);
                    params.add("address2", addressLine2);
                    params.add("landmark", nearest);
                    params.add("city", city);
                    params.add("phone", contact);
                    params.add("zone", zone);
                    params.add("isdefault", "true");
                    params.add("userid", AppState.profile.getUserId());

                    if (requestPath.equals(updatePath)) {
                        // In case of Update, add id for update reference
                        params.add("addressid", bundle.getString("address_id"));
                    }

                    // The post is asynchronous, so this click handler returns before either
                    // callback runs. Nothing is sent when validation fails.
                    apiClient.post(AddEditDeliveryAddressActivity.this, requestPath, params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Update the local address store
                            Address deliveryAddress = new Address();
                            deliveryAddress.setName(name);
                            deliveryAddress.setAddressLine1(addressLine1);
                            deliveryAddress.setAddressLine2(addressLine2);
                            deliveryAddress.setZone(zone);
                            deliveryAddress.setCity(city);
                            deliveryAddress.setLandmark(nearest);
                            deliveryAddress.setPhone(contact);
                            cart.setAddress(deliveryAddress);

                            // With an empty cart there is nothing to confirm, so the screen just
                            // closes and returns to its caller.
                            if (cart.getItemCount() == 0) {
                                // Nothing to check out, so just close this screen
                                finish();
                            } else {

                                // Continue to the matching checkout page
                                Intent checkoutIntent = (AppState.cart != null) ? new Intent(AddEditDeliveryAddressActivity.this, SubscriptionConfirmation.class)
                                        : new Intent(AddEditDeliveryAddressActivity.this, OrderConfirmation.class);
                                startActivity(checkoutIntent);
                                // Finishing after starting checkout takes this form off the back
                                // stack, so pressing back from checkout skips it.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(String response) {
                            // Show the error message returned by the server
                            try {
                                // The error body is expected to be JSON with a message key.
                                // Non-JSON text or a missing key throws JSONException, which falls
                                // back to the generic toast.
                                JSONObject errorJson = new JSONObject(response);
                                String errMsg = errorJson.getString("message");
                                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                // Focus moves only after a validation failure, and after a submit focusView stays
                // null.
                if (focusView != null) {
                    // Move focus to the field that failed validation
                    focusView.requestFocus();
                }
            }
        });
    }
}

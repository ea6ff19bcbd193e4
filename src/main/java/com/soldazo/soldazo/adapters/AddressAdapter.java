/*
 * Fills a list with delivery address rows and wires each row's buttons to actions. Select stores
 * the address in the shared Cart, then either closes the screen or moves on to order confirmation.
 * Delete and make-default post to the API and, on success, restart the host activity with its own
 * intent so the list reloads. Edit opens the address form with the fields passed as extras. The
 * adapter casts its context to Activity throughout, so it must be built with an Activity.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.AddEditDeliveryAddressActivity;
import com.soldazo.soldazo.ApiCallback;
import com.soldazo.soldazo.ApiClient;
import com.soldazo.soldazo.OrderConfirmation;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.Address;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {


    private final Context context;
    private final List<Address> addresses;
    /**
     * This is the process-wide cart instance, so an address chosen here is visible to any later
     * screen that reads the cart.
     */
    private final Cart cart = Cart.getInstance();
    private final ApiClient apiClient = ApiClient.getInstance();
    /**
     * When true, Select only stores the address and closes this screen. When false, Select also
     * goes on to order confirmation.
     */
    private Boolean selectable;

    public AddressAdapter(Context context, List<Address> addresses, Boolean selectable) {
        this.context = context;
        this.addresses = addresses;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one. The view lookups below repeat
        // on every call because no holder is kept.
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.addresslist, parent, false);


        }
        // Reads the host activity's launch intent. Its lastpage extra decides whether the default
        // checkbox is shown.
        final Intent mIntent = ((Activity) this.context).getIntent();
        TextView heading = (TextView) convertView.findViewById(R.id.heading);
        TextView addressText = (TextView) convertView.findViewById(R.id.address);
        CheckBox defaultCheckBox= (CheckBox) convertView.findViewById(R.id.check1);
        Button deleteButton = (Button) convertView.findViewById(R.id.delete);
        Button editButton = (Button) convertView.findViewById(R.id.edit);
        Button selectButton = (Button) convertView.findViewById(R.id.select);

        String lastPage = mIntent.getStringExtra("lastpage");
        // The default checkbox is kept only when the screen was opened with lastpage equal to
        // more. For any other value it is hidden.
        if (!lastPage.equals("more")) {
            defaultCheckBox.setVisibility(View.GONE);
        }
        final Address address = this.addresses.get(position);

        // Both branches set the heading and checkbox because a recycled row may still show the
        // previous address's state.
        if (address.isDefault()) {
            heading.setVisibility(View.VISIBLE);
            heading.setText("Default Delivery Address");
            defaultCheckBox.setChecked(true);
        } else {
            heading.setVisibility(View.GONE);
            defaultCheckBox.setChecked(false);

        }
        addressText.setText(address.format());

        // Select is offered when the list is in selection mode or when the cart holds at least one
        // item, for example a cart with 2 items during checkout.
        if (this.selectable || this.cart.getItemCount() > 0) {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is stored in the cart first, so it is already set when the
                    // caller or OrderConfirmation reads the cart.
                    AddressAdapter.this.cart.setAddress(address);

                    // Finishing after starting OrderConfirmation takes this list out of the back
                    // stack, so Back from confirmation skips it.
                    if (AddressAdapter.this.selectable) {
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent(AddressAdapter.this.context, OrderConfirmation.class);
                        AddressAdapter.this.context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                }
            });
        }
        // Delete only opens a confirmation dialog. The request is sent only when Yes is tapped,
        // and close or No just dismisses it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                // Android requires window features to be requested before setContentView, so this
                // order must stay.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_popup);

                TextView close = (TextView) dialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button no = (Button) dialog.findViewById(R.id.btn_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button yes = (Button) dialog.findViewById(R.id.btn_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestParams params = new RequestParams();
                        params.add("userid", AppState.profile.getUserId());
                        params.add("addressid", address.getId());
                        // The dialog stays open while the request is running. It is dismissed only
                        // on success, so after a failure the user sees the message over it.
                        AddressAdapter.this.apiClient.post(context, "api/v1/deleteaddress", params, new ApiCallback() {
                            @Override
                            public void onSuccess(String response) {

                                dialog.dismiss();
                                // The activity is restarted with its own intent, so it reloads the
                                // addresses with the same extras, including lastpage.
                                Intent intent = ((Activity) context).getIntent();
                                ((Activity) context).finish();
                                context.startActivity(intent);

                            }

                            @Override
                            public void onFailure(String response) {
                                try {
                                    // On failure, the body is read as JSON with a message field.
                                    // If it does not parse or the field is missing, a generic
                                    // connection message is shown.
                                    JSONObject jsonResponse = new JSONObject(response);
                                    String message = jsonResponse.getString("message");
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Connection issue", Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                    }
                });

                dialog.show();

            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form gets the address id and every field as extras, so it can prefill them
                // and update this address rather than create one.
                Intent intent = new Intent(AddressAdapter.this.context, AddEditDeliveryAddressActivity.class);
                intent.putExtra("address_id", address.getId());
                intent.putExtra("name", address.getName());
                intent.putExtra("line1", address.getAddressLine1());
                intent.putExtra("line2", address.getAddressLine2());
                intent.putExtra("nearest", address.getLandmark());
                intent.putExtra("contact", address.getPhone());
                intent.putExtra("zone", address.getZone());
                intent.putExtra("city", address.getCity());
                intent.putExtra("contact", address.getPhone());
                context.startActivity(intent);

            }
        });
        defaultCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only for an address that is not yet the default. Tapping the
                // current default sends nothing.
                if(!address.isDefault()) {
                    RequestParams params = new RequestParams();
                    params.add("userid", AppState.profile.getUserId());
                    params.add("addressid", address.getId());
                    AddressAdapter.this.apiClient.post(context, "api/v1/makeaddressdefault", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // As with delete, the activity is restarted with its own intent so the
                            // new default moves to the top with its heading.
                            Intent intent = ((Activity) context).getIntent();
                            ((Activity) context).finish();
                            context.startActivity(intent);

                        }

                        // The click has already checked the box, so on failure it is unchecked
                        // again to match the unchanged default.
                        @Override
                        public void onFailure(String response) {
                            ((CheckBox) v).setChecked(false);
                            Toast.makeText(context, "Connection issue", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        return convertView;
    }

}

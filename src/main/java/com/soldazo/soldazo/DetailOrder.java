/*
 * Shows one order fetched from the server and lets the user cancel it. onCreate finds the views,
 * reads the order id from the launching intent and requests api/v1/order. The success callback
 * fills the text fields, adds one row per dish and works out the subtotal. The cancel button's
 * click handler reads orderStatus, which only that callback sets. Cancelling goes through a
 * confirmation dialog and a post to api/v1/cancelorder; on success, after about three seconds,
 * MainSelection opens and this screen finishes.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailOrder extends BaseActivity {
    /**
     * Id from the intent's "id" extra; it is sent as "id" when fetching the order and as "orderid"
     * when cancelling it.
     */
    private String orderId;
    /**
     * Status text from the fetched order. The fetch callback sets it, and the cancel click handler
     * reads it to choose between the refusal popup and the confirmation dialog.
     */
    private String orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);

        /* NavBar */
        NavBars.setupToolbar(this, "Your Order", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        final TextView orderDate = (TextView) findViewById(R.id.orderdate);
        final TextView orderNum = (TextView) findViewById(R.id.ordernum);
        final TextView orderStatusView = (TextView) findViewById(R.id.orderstatus);
        final TextView chefName = (TextView) findViewById(R.id.chefname);
        final TextView subtotal = (TextView) findViewById(R.id.subtotal);
        final TextView deliveryChargesView = (TextView) findViewById(R.id.deliverycharges);
        final TextView totalAmount = (TextView) findViewById(R.id.totalamount);
        final TextView paymentDetails = (TextView) findViewById(R.id.paymentdetails);
        final TextView deliveryDate = (TextView) findViewById(R.id.deliverydate);
        final TextView deliveryTime = (TextView) findViewById(R.id.deliverytime);
        final TextView deliveryAddress = (TextView) findViewById(R.id.deliveryaddress);
        final TextView deliveryZone = (TextView) findViewById(R.id.deliveryzone);
        final TextView deliveryLandmark = (TextView) findViewById(R.id.deliverylandmark);
        final TextView deliveryCity = (TextView) findViewById(R.id.deliverycity);
        final TextView orderNotes = (TextView) findViewById(R.id.ordernotes);
        final TextView contactNumber = (TextView) findViewById(R.id.c_number);
        final Button cancelButton  = (Button) findViewById(R.id.cancel_order);
        final LinearLayout promoLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        final TextView discountCode = (TextView) findViewById(R.id.discount_code);
        final TextView discountedPrice = (TextView) findViewById(R.id.discounted_price);

        orderId = getIntent().getStringExtra("id");
        RequestParams params = new RequestParams("id",orderId);

        // The request is asynchronous. The views are held in final locals so the anonymous
        // callback can fill them when the response arrives.
        apiClient.get(this, "api/v1/order", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final JSONObject order = new JSONObject(response);

                    // The date string is parsed into a Joda DateTime, then printed with the shared
                    // AppState.DATE_FORMATTER.
                    DateTime orderedAt =  new DateTime(order.optString("orderdate"));
                    orderDate.setText(AppState.DATE_FORMATTER.print(orderedAt));
                    orderNum.setText(order.optString("ordernum"));
                    orderStatusView.setText(order.optString("status"));
                    orderStatus = order.optString("status");

                    // The cancel button is shown only for these two statuses. The click handler
                    // refuses "Confirmed", so only "Order Received" ever reaches the confirmation
                    // dialog.
                    if (orderStatus.equals("Order Received") || orderStatus.equals("Confirmed")) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                    // getJSONArray throws if "dishes" is absent, and so does get(0) on an empty
                    // array. Both go to the catch below. The chef name shown is taken from the
                    // first dish only.
                    final JSONArray dishes = order.getJSONArray("dishes");
                    chefName.setText(((JSONObject) dishes.get(0)).optString("chefname"));

                    // optString gives "" for a missing key, so the promo row stays hidden when
                    // there is no coupon. A discount of 50 is shown as "Rs. -50".
                    if (!order.optString("couponcode").equals("")) {
                        promoLayout.setVisibility(View.VISIBLE);
                        discountCode.setText("("+order.optString("couponcode")+")");
                        discountedPrice.setText("Rs. -" + Integer.toString(order.optInt("discount")));
                    }

                    // optInt gives 0 for a missing or non-numeric value, so absent charges show as
                    // "Rs. 0".
                    deliveryChargesView.setText("Rs. " + Integer.toString(order.optInt("deliverycharges")));

                    // "foodieTotal" wins whenever the key is present, even if its value is not
                    // numeric; optInt then yields 0. Otherwise "totalprice" is used.
                    if (order.has("foodieTotal")) {
                        totalAmount.setText("Rs. " + Integer.toString(order.optInt("foodieTotal")));
                    } else {
                        totalAmount.setText("Rs. " + Integer.toString(order.optInt("totalprice")));
                    }

                    // Only the exact value "cod" gets its own label. Any other method, including a
                    // missing one, shows "Other".
                    if (order.optString("paymentmethod").equals("cod")) {
                        paymentDetails.setText("Cash on Delivery");
                    } else {
                        paymentDetails.setText("Other");
                    }

                    deliveryDate.setText(order.optString("deliverydate"));
                    deliveryTime.setText(order.optString("deliverytime"));
                    // getJSONObject throws when "deliveryaddress" is absent. Fields filled above
                    // keep their values, but the dish rows and subtotal are then never set.
                    JSONObject address = order.getJSONObject("deliveryaddress");
                    deliveryAddress.setText(address.optString("address"));
                    deliveryZone.setText(address.optString("zone"));
                    deliveryLandmark.setText(address.optString("landmark"));
                    deliveryCity.setText(address.optString("city"));
                    contactNumber.setText(address.optString("phone"));
                    orderNotes.setText(order.optString("ordernotes"));

                    // Dish rows are appended to this container, after whatever it already holds;
                    // nothing is cleared first.
                    final LinearLayout dishListLayout = (LinearLayout) findViewById(R.id.sixth);


                    // The subtotal is summed here from each dish's price times quantity, not read
                    // from the response. For example, 120 x 2 plus 80 x 1 gives 240 + 80 = 320.
                    int subtotalAmount = 0;
                    for (int j=0; j < dishes.length(); j++) {
                        final JSONObject dish = dishes.getJSONObject(j);

                        final LinearLayout dishRow = new LinearLayout(getApplicationContext());
                        dishRow.setOrientation(LinearLayout.HORIZONTAL);

                        final LinearLayout separatorRow = new LinearLayout(getApplicationContext());
                        separatorRow.setOrientation(LinearLayout.HORIZONTAL);

                        // This one params object is used for both the dish row and its separator
                        // row, so each gets the same 20-pixel top margin.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // Zero width with weight 1 lets the dish name take all leftover width,
                        // which pushes the price to the right edge.
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                // The separator line is one pixel tall and spans the full width.
                                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, 1
                                );
                        layoutParams.setMargins(0, 20, 0, 0);
                        dishRow.setLayoutParams(layoutParams);
                        separatorRow.setLayoutParams(layoutParams);

                        final TextView dishName = new TextView(getApplicationContext());
                        dishName.setLayoutParams(textParams);
                        // The name is prefixed with " x " so that, placed after the quantity view,
                        // the row reads like "2 x Name".
                        dishName.setText(" x " + dish.optString("name"));
                        dishName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

                        final TextView qty = new TextView(getApplicationContext());
                        qty.setText(String.valueOf(dish.optInt("quantity")));
                        qty.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

                        View spacer = new View(getApplicationContext());
                        spacer.setLayoutParams(textParams);
                        int quantity = dish.optInt("quantity");
                        // A missing price or quantity becomes 0 through optInt, so that dish adds
                        // nothing to the subtotal and shows "Rs. 0".
                        int dishTotal = dish.optInt("price")*quantity;
                        subtotalAmount += dishTotal;
                        final TextView priceText = new TextView(getApplicationContext());
                        priceText.setText("Rs. " + dishTotal);
                        priceText.setLayoutParams(priceParam);
                        priceText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));
                        priceText.setTypeface(null, Typeface.BOLD);
                        // Thin separator line below each dish row
                        View separator = new View(getApplicationContext());
                        separator.setLayoutParams(separatorParams);


                        separator.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.saperator));

                        // The order in which the views are added sets the row layout: quantity,
                        // then name, then price.
                        dishRow.addView(qty);
                        dishRow.addView(dishName);
                        dishRow.addView(priceText);


                        separatorRow.addView(separator);
                        dishListLayout.addView(dishRow);
                        dishListLayout.addView(separatorRow);

                    }

                    // This runs only after every dish has been processed. A JSONException partway
                    // through the loop leaves the subtotal field unchanged.
                    subtotal.setText("Rs. " + String.valueOf(subtotalAmount));

                } catch (JSONException e) {
                    // This catches a JSONException thrown anywhere in the callback. Views set
                    // before the failure keep what they were given.
                    e.printStackTrace();
                    Toast.makeText(DetailOrder.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String response) {
                // Every fetch failure shows the same generic toast; the response body is not read.
                Toast.makeText(DetailOrder.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a confirmed order no request is sent. The popup only refuses and gives the
                // support number stored under "supportnumber_display" in AppState.keyValues.
                if (orderStatus.equals("Confirmed")) {
                    DialogHelper.showConfirmPopup(DetailOrder.this, "Sorry",
                            "Sorry, your order is already confirmed and the chef is preparing your order.\n" +
                                    "Unfortunately you cannot cancel your order at this time.\n" +
                                    "\n" +
                                    "Call SoldaZo support on " +  AppState.keyValues.get("supportnumber_display")+ " for further " +
                                    "assistance.");
                } else {

                    // Any other status opens a custom dialog with no title bar, built from the
                    // delete_popup layout and retitled "Cancel".
                    final Dialog dialog = new Dialog(DetailOrder.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.delete_popup);

                    TextView closeDialog = (TextView) dialog.findViewById(R.id.close);
                    TextView msg = (TextView) dialog.findViewById(R.id.msg);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
                    Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);

                    title.setText("Cancel");
                    msg.setText("Are you sure you want to cancel your order?");

                    // The close control and the No button only dismiss the dialog, so the order is
                    // left untouched.
                    closeDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Setting a click listener again on the same view replaces the earlier one, so
                    // this is the one that runs.
                    closeDialog.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btnNo.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btnYes.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            // The dialog closes at once, before the request is sent. The result is
                            // then reported through a popup or a toast.
                            dialog.dismiss();

                            RequestParams params = new RequestParams();
                            // The cancel request carries the logged-in user's id from
                            // AppState.profile together with this screen's order id.
                            params.add("userid", AppState.profile.getUserId());
                            params.add("orderid", orderId);

                            apiClient.post(DetailOrder.this, "api/v1/cancelorder", params, new ApiCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    DialogHelper.showConfirmPopup(DetailOrder.this, "Cancelled",
                                            "Your order has been cancelled.\n" +
                                                    "We may call you to reconfirm the\n" +
                                                    "cancellation");
                                    // A background thread sleeps 3000 ms so the "Cancelled" popup
                                    // stays visible for about three seconds. The finally block
                                    // opens MainSelection and finishes this activity even if the
                                    // sleep is interrupted.
                                    final Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(3000);
                                            } catch (InterruptedException ie) {
                                                ie.printStackTrace();
                                            } finally {
                                                Intent intent = new Intent(DetailOrder.this, MainSelection.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    };
                                    thread.start();
                                }

                                @Override
                                public void onFailure(String response) {
                                    try {
                                        // The error text is read from the "message" field of a
                                        // JSON body. A non-JSON body or a missing "message" throws
                                        // and falls back to "Connection issue".
                                        JSONObject res = new JSONObject(response);
                                        String errorMessage = res.getString("message");
                                        Toast.makeText(DetailOrder.this, errorMessage, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException je) {
                                        Toast.makeText(DetailOrder.this, "Connection issue", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });

                    // The dialog is shown only after all its buttons have their listeners
                    // attached.
                    dialog.show();

                }

            }
        });

    }
}

/*
 * Shows one subscription order's details and lets the user cancel it. onCreate reads the order id
 * from the launching Intent, requests the order detail endpoint, and fills the views from the JSON
 * reply inside the asynchronous success callback. The status from that reply is kept in a field.
 * The cancel button reads it at tap time: "Confirmed" gets a refusal popup, and anything else gets
 * a yes/no dialog that posts a cancellation. After a successful cancellation a background thread
 * waits three seconds, then opens MainSelection and finishes this screen.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class SubscriptionOrderDetails extends BaseActivity {
    /**
     * Read from the "id" extra and sent as "orderid" by both the detail request and the cancel
     * request.
     */
    private String orderId;
    /**
     * Starts as the empty string and is replaced only when the detail reply is parsed, so a tap on
     * cancel before the reply arrives always opens the yes/no dialog.
     */
    private String status ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_history_details);
        NavBars.setupToolbar(this, "Weekly Menu", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        // These locals are each assigned once, which keeps them effectively final so the anonymous
        // ApiCallback below can capture them.
        TextView orderdate, orderno, orderStatus, chefName, totalAmount, paymentdetails, deliveryDate, deliveryTime, deliveryAddr, deliveryZone, deliveryLandmark, deliveryCity, customerCall;
        TextView subName, subtotal, promoCodeText, discountText;

        LinearLayout tenthLayout, promocodeLayout, promoSaperator;
        orderdate = (TextView) findViewById(R.id.orderdate);
        orderno = (TextView) findViewById(R.id.ordernum);
        orderStatus = (TextView) findViewById(R.id.orderstatus);
        chefName = (TextView) findViewById(R.id.chefname);
        totalAmount = (TextView) findViewById(R.id.totalamount);
        paymentdetails = (TextView) findViewById(R.id.paymentdetails);

        deliveryDate = (TextView) findViewById(R.id.deliverydate);
        deliveryTime = (TextView) findViewById(R.id.deliverytime);
        deliveryAddr = (TextView) findViewById(R.id.deliveryaddress);
        deliveryZone = (TextView) findViewById(R.id.deliveryzone);
        deliveryLandmark = (TextView) findViewById(R.id.deliverylandmark);
        deliveryCity = (TextView) findViewById(R.id.deliverycity);
        customerCall = (TextView) findViewById(R.id.c_number);
        subName = (TextView) findViewById(R.id.sub_name);

        subtotal = (TextView) findViewById(R.id.subtotal);
        promoCodeText = (TextView) findViewById(R.id.discount_code);
        discountText = (TextView) findViewById(R.id.discounted_price);

        tenthLayout = (LinearLayout) findViewById(R.id.tenth);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promoSaperator = (LinearLayout) findViewById(R.id.promo_saperator);

        Button btnCancelOrder = (Button) findViewById(R.id.cancel_order);

        // getStringExtra returns null when the extra is absent, and that null is then passed on to
        // both requests.
        orderId = getIntent().getStringExtra("id");

        Log.e("REQUEST ID ", orderId + "");

        RequestParams params = new RequestParams("orderid", orderId);

        // The call returns at once; the views are filled only later, when onSuccess runs with the
        // reply body.
        apiClient.get(SubscriptionOrderDetails.this, "api/v1/subscriptionOrderDetail", params, new ApiCallback() {
            @Override
            public void onSuccess(String jsonString) {

                try {
                    Log.e("RESPONSE", jsonString + "");
                    JSONObject objResponse = new JSONObject(jsonString);

                    // A String passed to Joda's DateTime constructor is parsed as an ISO-8601
                    // instant and then printed with the app-wide date formatter.
                    DateTime orderDateTime = new DateTime(objResponse.optString("orderdate"));
                    orderdate.setText(AppState.DATE_FORMATTER.print(orderDateTime));
                    orderno.setText(objResponse.optString("ordernum"));
                    orderStatus.setText(objResponse.optString("status"));
                    // Saved to the field because the cancel button's listener decides on this
                    // value long after this callback returns.
                    status = objResponse.optString("status");
                    Log.e("STEP", "6");
                    if (!status.equals("Order Received")) {
                        if (status.equals("Confirmed")) {
                        } else {
                        }
                    }


                    subName.setText(objResponse.optString("subtype"));
                    // Uses has() rather than optString so that a missing key shows "NA"; for
                    // example chefname "A" and quantity "5" give "by A with quantity of 5".
                    if (objResponse.has("chefname")) {
                        chefName.setText("by " + objResponse.optString("chefname")+" with quantity of "+objResponse.optString("quantity") );
                    } else {
                        chefName.setText("NA");
                    }

                    // optString returns "" for a missing key, so the three promo layouts become
                    // visible only for a non-empty coupon code; otherwise they keep their
                    // visibility from the layout file. With discount 50 and totalprice 400 the
                    // rows read "Rs. -50" and " Rs. 400".
                    if (!objResponse.optString("couponcode").equals("")) {
                        tenthLayout.setVisibility(View.VISIBLE);
                        promocodeLayout.setVisibility(View.VISIBLE);
                        promoSaperator.setVisibility(View.VISIBLE);
                        promoCodeText.setText("(" + objResponse.optString("couponcode") + ")");
                        discountText.setText("Rs. " + "-" + Integer.toString(objResponse.optInt("discount")));
                        subtotal.setText(" Rs. " + Integer.toString(objResponse.optInt("totalprice")));
                    }

                    // foodieTotal wins when the key is present; optInt yields 0 if its value is
                    // not numeric, and the totalprice fallback applies only when the key is
                    // absent.
                    if (objResponse.has("foodieTotal")) {
                        totalAmount.setText("Rs. " + Integer.toString(objResponse.optInt("foodieTotal")));
                    } else {
                        totalAmount.setText("Rs. " + Integer.toString(objResponse.optInt("totalprice")));
                    }
                    if (objResponse.optString("paymentmethod").equals("cod")) {
                        paymentdetails.setText("Cash on Delivery");
                    } else {
                        paymentdetails.setText("Cash on Delivery");
                    }

                    // getJSONArray throws when deliverydates is missing, which jumps to the outer
                    // catch and also leaves every address field unfilled.
                    JSONArray deliverydates = objResponse.getJSONArray("deliverydates");
                    // This inner catch takes any exception from date parsing or slot formatting,
                    // so the address block below still runs if those fail.
                    try {
                        String deliveryDatesText = "";
                        // Each date is prefixed with a comma and the first character is stripped
                        // afterwards; two dates build ",d1,d2" and show "d1,d2". An empty array
                        // leaves "", and the isEmpty check skips substring(1), which would throw
                        // on an empty string.
                        for (int i = 0; i < deliverydates.length(); i++) {
                            DateTime deliverydateTime = new DateTime(((JSONObject) deliverydates.get(i)).optString("deliv_date"));

                            deliveryDatesText = deliveryDatesText + "," + AppState.SHORT_DATE_FORMATTER.print(deliverydateTime);
                        }
                        deliveryDate.setText(deliveryDatesText.isEmpty() ? deliveryDatesText : deliveryDatesText.substring(1));
                        String deliverySlot = objResponse.optString("deliveryslot");
                        // These patterns contain no regex metacharacters, so replaceAll acts as a
                        // literal replace; for example "A-7AM-9AM" becomes "A: 7AM - 9AM".
                        deliverySlot = deliverySlot.replaceAll("A-", "A: ");
                        deliverySlot = deliverySlot.replaceAll("B-", "B: ");
                        deliverySlot = deliverySlot.replaceAll("C-", "C: ");
                        deliverySlot = deliverySlot.replaceAll("PM-", "PM - ");
                        deliverySlot = deliverySlot.replaceAll("AM-", "AM - ");

                        deliveryTime.setText(deliverySlot);
                    } catch (Exception e) {

                    }


                    // Missing deliveryaddress makes getJSONObject throw into the outer catch; the
                    // optString reads below show "" for any missing sub-field.
                    JSONObject deliveryAddress = objResponse.getJSONObject("deliveryaddress");
                    deliveryAddr.setText(deliveryAddress.optString("address"));
                    deliveryZone.setText(deliveryAddress.optString("zone"));
                    deliveryLandmark.setText(deliveryAddress.optString("landmark"));
                    deliveryCity.setText(deliveryAddress.optString("city"));
                    customerCall.setText(deliveryAddress.optString("phone"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errResponse) {
                // On failure every view keeps its layout default, and status stays empty.
                Toast.makeText(SubscriptionOrderDetails.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the status from the most recent detail reply, or "" if none has
                // arrived.
                if ( status.equals("Confirmed")){
                    DialogHelper.showConfirmPopup(SubscriptionOrderDetails.this, "Sorry", "Sorry, your order is already confirmed and the chef is preparing your order.\nUnfortunately you cannot cancel your order at this time.\n\nCall Dinerly support on "+ AppState.keyValues.get("supportnumber_display") +" for further assistance.");
                } else {

                    // A new dialog is built on each tap. requestWindowFeature must come before
                    // setContentView, or Android throws.
                    final Dialog dialog = new Dialog(SubscriptionOrderDetails.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.delete_popup);


                    TextView btnClose = (TextView) dialog.findViewById(R.id.close);
                    TextView msg = (TextView) dialog.findViewById(R.id.msg);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText("Cancel");
                    msg.setText("Are you sure you want to cancel your order?");

                    btnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog closes before the request is sent; the outcome is shown
                            // separately through a popup or a toast.
                            dialog.dismiss();
                            RequestParams cancelParams = new RequestParams();
                            // The cancel request carries the profile's user id along with the same
                            // order id used for the detail request.
                            cancelParams.add("userid", AppState.profile.getUserId());
                            cancelParams.add("orderid", orderId);

                            apiClient.post(SubscriptionOrderDetails.this, "api/v1/cancelorder", cancelParams, new ApiCallback() {
                                @Override
                                public void onSuccess(String jsonString) {
                                    DialogHelper.showConfirmPopup(SubscriptionOrderDetails.this, "Cancelled", "Your order has been cancelled.\nWe may call you to reconfirm the\ncancellation");

                                    // Return to the main screen after a short pause
                                    Thread returnHomeThread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(3000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The finally block runs after the sleep whether or
                                                // not it was interrupted, so navigation always
                                                // happens; finish() takes this screen off the back
                                                // stack.
                                                Intent startIntent = new Intent(SubscriptionOrderDetails.this, MainSelection.class);
                                                startActivity(startIntent);
                                                finish();
                                            }
                                        }
                                    };
                                    returnHomeThread.start();
                                    return;
                                }

                                @Override
                                public void onFailure(String errResponse) {
                                    try {
                                        // The error body is expected to be JSON with a "message"
                                        // string. A body that is not JSON, or has no such key,
                                        // throws JSONException and falls back to the generic
                                        // toast.
                                        JSONObject errorObj = new JSONObject(errResponse);

                                        String message = errorObj.getString("message");

                                        Toast.makeText(SubscriptionOrderDetails.this, message, Toast.LENGTH_SHORT).show();

                                    } catch (JSONException e) {
                                        Toast.makeText(SubscriptionOrderDetails.this, "Connection issue", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

}

/*
 * Shows the review screen for a subscription order, applies an optional promo code and submits the
 * order. onCreate copies the subscription details from AppState.cart into fields and wires the
 * promo add and remove buttons. onResume fills the summary from those fields and from
 * Cart.getInstance(), works out the payable amount, and wires the place-order button. couponCode
 * and discountAmount are shared by the promo dialog, the remove handler, applyCoupon and the order
 * request. subtotal and originalSubtotal carry the discounted and undiscounted totals that the
 * order sends. A successful order opens ThankYou with the order number returned by the server.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionConfirmation extends BaseActivity {

    private TextView quantityView;
    private TextView totalView;
    private TextView addressView;
    private TextView noteView;
    private List<String> itemNames;
    /**
     * Raw delivery dates, sent in the order request as a JSON array.
     */
    private List<String> deliveryDates;
    /**
     * Dates shown to the user, joined with commas in onResume.
     */
    private List<String> displayDates;
    TextView subTotalView, discountLabel;
    Button addButton, removeButton;
    String subId, chefId, summaryText, chefName, sessionLabel, deliveryTime;
    String region;
    /**
     * unitPrice is set only once, to basePrice, so the per-unit price shown and used is the cart
     * price.
     */
    int quantity, basePrice, unitPrice;
    /**
     * Amount payable after any discount, kept at zero or above both in onResume and in
     * applyCoupon.
     */
    int subtotal;
    /**
     * Total before the discount, sent as totalprice and used by the remove handler to restore the
     * total.
     */
    int originalSubtotal;
    LinearLayout eightCBox;
    /**
     * Rupee amount deducted by the current coupon, 0 when none is applied.
     */
    int discountAmount = 0;
    /**
     * An empty string means no coupon; it is sent as-is in the order request.
     */
    String couponCode = "";
    TextView promoCodeView, discountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        quantityView = (TextView) findViewById(R.id.delivery_charges);
        TextView deliveryLabel = (TextView) findViewById(R.id.del_label);
        deliveryLabel.setText("Number of Subscriptions");
        totalView = (TextView) findViewById(R.id.totalamount);
        TextView label = (TextView) findViewById(R.id.dish_name);
        label.setText("Subscription Order Summary");
        addressView = (TextView) findViewById(R.id.address1);
        noteView = (TextView) findViewById(R.id.notetext);
        subTotalView = (TextView) findViewById(R.id.sub_tot);
        discountLabel = (TextView) findViewById(R.id.discount_label);
        eightCBox = (LinearLayout) findViewById(R.id.eight_c_box);
        eightCBox.setVisibility(View.VISIBLE);

        // These values are read once when the screen is created, and onResume reuses the fields
        // rather than reading the cart again.
        subId = AppState.cart.getSubscriptionId();
        chefId = AppState.cart.getChefId();
        summaryText = AppState.cart.getSubscriptionType();
        chefName = AppState.cart.getChefName();
        displayDates = AppState.cart.getAvailableDays();
        deliveryDates = AppState.cart.getDeliveryDates();
        deliveryTime = AppState.cart.getDeliverySlot();
        quantity = AppState.cart.getQuantity();
        basePrice = AppState.cart.getPrice();
        unitPrice = basePrice;

        promoCodeView = (TextView) findViewById(R.id.promo_code_tv);
        discountView = (TextView) findViewById(R.id.discount);

        removeButton = (Button) findViewById(R.id.removeButton);
        addButton = (Button) findViewById(R.id.addButton);

        // Opens a dialog where the user types a promo code; the request only goes out from its OK
        // button.
        addButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(SubscriptionConfirmation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.promo_popup);

                final Button cancel = (Button) dialog.findViewById(R.id.cancel);
                // if button is clicked, close the custom dialog
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Button ok = (Button) dialog.findViewById(R.id.ok);
                // apply the entered code, or show the error if it is empty
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText code = (EditText) dialog.findViewById(R.id.promoCode);
                        TextView errorView = (TextView) dialog.findViewById(R.id.errormsg);

                        // The field is set before the length check so that applyCoupon can read
                        // it. An empty entry leaves couponCode as "" and keeps the dialog open
                        // with the error shown.
                        couponCode = code.getText().toString();
                        if(couponCode.length() > 0){
                            applyCoupon();
                            // The dialog closes as soon as the request is sent, before the server
                            // answers, so any rejection from applyCoupon appears as a toast.
                            dialog.dismiss();
                        }else{
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                dialog.show();
            }
        });

        // Undoes an applied coupon by restoring the add button, hiding the coupon views and adding
        // the discount back to the total.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButton.setVisibility(View.VISIBLE);
                promoCodeView.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
                // If the discount had pushed the total down to the zero floor, adding it back
                // would overshoot, so the saved pre-discount total is used instead. For example,
                // 500 less 600 clamps to 0, and 0 plus 600 would give 600, not 500. Otherwise, 400
                // plus a discount of 100 gives 500.
                if(subtotal == 0)
                    subtotal = originalSubtotal;
                else
                    subtotal = subtotal + discountAmount;

                totalView.setText("Rs. "+subtotal);
                discountLabel.setText("Got a Promo Code? ");
                // Clearing both fields makes the next order send no coupon and a discount of 0,
                // and lets onResume rebuild the total without a discount.
                couponCode = "";
                discountAmount = 0;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        NavBars.setupToolbar(this, "Review Order",
                EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        // The address and note come from Cart.getInstance() and are read again on every resume.
        final Cart cart = Cart.getInstance();

        addressView.setText(cart.getAddress().format());
        noteView.setText(cart.getNote());
        TextView nameView, dateView, timeView, unitPriceView, subLabelView;

        // For example, ["Mon", "Tue"] becomes "Mon, Tue".
        String datesText = StringUtils.join(displayDates, ", ");

        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.date);
        timeView = (TextView) findViewById(R.id.deltime);
        unitPriceView = (TextView) findViewById(R.id.subtotal);
        subLabelView = (TextView) findViewById(R.id.sub_label);
        nameView.setText(chefName);
        subLabelView.setText(summaryText);
        // Tapping the chef name opens that chef's profile and finishes this screen, so Back does
        // not return here.
        nameView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChefProfileActivity.class);
                intent.putExtra("chefid",chefId);
                startActivity(intent);
                finish();
            }
        });

        dateView.setText(datesText);
        timeView.setText(deliveryTime);
        unitPriceView.setText("Rs. "+unitPrice);
        subTotalView.setText("Rs. " + unitPrice * quantity);
        // The totals are recomputed on every resume. For example, 250 × 2 = 500, and with a
        // discount of 100 the payable amount is 400.
        originalSubtotal = unitPrice * quantity;
        subtotal = Math.max(originalSubtotal - discountAmount, 0); // a coupon applied before the screen paused stays applied
        totalView.setText("Rs. " + subtotal);
        quantityView.setText("x " + quantity);
        Button placeOrderButton = (Button) findViewById(R.id.order);
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the JSON array by hand. Each date becomes {"deliv_date": "..."} followed
                // by a comma, the trailing comma is then cut off and "]" is appended. Two dates
                // give [{"deliv_date": "d1"},{"deliv_date": "d2"}].
                String deliveryDatesJson = "[";
                for (int i=0;i<deliveryDates.size();i++){
                    deliveryDatesJson += "{";
                    deliveryDatesJson += "\"deliv_date\": \""+deliveryDates.get(i)+"\"";
                    deliveryDatesJson += "}";
                    deliveryDatesJson += ",";
                }

                deliveryDatesJson = deliveryDatesJson.substring(0, deliveryDatesJson.length() - 1);
                deliveryDatesJson += "]";

                // Normalises the slot text by turning ": " and " - " into "-", so "A - B" becomes
                // "A-B". The field itself is overwritten, and on a second tap these replacements
                // find nothing left to change.
                deliveryTime = deliveryTime.replaceAll(": ", "-");
                deliveryTime = deliveryTime.replaceAll(" - ", "-");

                final RequestParams params = new RequestParams();
                params.add("userid", AppState.profile.getUserId());
                params.add("username", cart.getAddress().getName());
                // The payment method is always the fixed value "cod".
                params.add("paymentmethod", "cod");
                // totalprice carries the undiscounted total and foodieTotal carries the amount
                // payable after the coupon.
                params.add("totalprice", "" + originalSubtotal);
                params.add("foodieTotal", "" + subtotal);
                params.add("sub_id", subId);
                params.add("chef_id", chefId);
                params.add("address", cart.getAddress().getAddressLine1());
                params.add("address2", cart.getAddress().getAddressLine2());
                params.add("zone", cart.getAddress().getZone());
                params.add("city", cart.getAddress().getCity());
                params.add("landmark", cart.getAddress().getLandmark());
                params.add("zip", cart.getAddress().getZip());
                params.add("country", cart.getAddress().getCountry());
                params.add("deliverydate", deliveryDatesJson);
                params.add("deliverytime", deliveryTime);
                params.add("quantity", "" + quantity);
                params.add("phone", cart.getAddress().getPhone());
                params.add("couponcode", couponCode);
                params.add("discount", "" + discountAmount);

                Log.e("userid", AppState.profile.getUserId());
                Log.e("username",  cart.getAddress().getName());
                Log.e("paymentmethod", "cod");
                Log.e("totalprice", "->" + originalSubtotal);
                Log.e("foodieTotal", "->" + subtotal);
                Log.e("sub_id",  subId);
                Log.e("chef_id", chefId);
                Log.e("address", cart.getAddress().getAddressLine1());
                Log.e("address2", cart.getAddress().getAddressLine2());
                Log.e("zone",cart.getAddress().getZone());
                Log.e("city", cart.getAddress().getCity());
                Log.e("landmark", cart.getAddress().getLandmark());
                Log.e("zip", cart.getAddress().getZip());
                Log.e("country", cart.getAddress().getCountry());
                Log.e("deliverydate", deliveryDatesJson);
                Log.e("Slot", deliveryTime);
                Log.e("quantity", "" + quantity);
                Log.e("phone", cart.getAddress().getPhone());
                Log.e("couponcode", couponCode);
                Log.e("discount", "" + discountAmount);

                    // Sends the order. The success body must be JSON with an ordernum; if it is
                    // missing, getString throws, a toast appears and the screen stays open.
                    apiClient.post(SubscriptionConfirmation.this, "api/v1/subscriptionOrder", params, new ApiCallback() {
                        @Override
                        public void onSuccess(final String response) {
                            Log.e("RES SUB", "" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String ordernum = jsonObject.getString("ordernum");
                                Intent intent = new Intent(getApplicationContext(), ThankYou.class);
                                intent.putExtra("ordernum", ordernum);
                                // The last_page value "subs" tells ThankYou which kind of order
                                // was placed.
                                intent.putExtra("last_page", "subs");
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(final String response) {
                            Log.e("FAILED SUB", "YES " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            }
        });
    }

    /**
     * Sends the entered code to submitCoupon with the user id, the chef id and discountfor "1". On
     * success it turns the returned amount into discountAmount, lowers subtotal and switches the
     * views to show the applied coupon.
     */
    private void applyCoupon(){
        RequestParams params = new RequestParams();

        params.add("foodieid", AppState.profile.getUserId());
        params.add("chefid", chefId);
        params.add("couponcode", couponCode);
        params.add("discountfor", "1");

        Log.e("foodieid", AppState.profile.getUserId());
        Log.e("chefid", chefId);
        Log.e("couponcode", couponCode);
        Log.e("discountfor", "1");



        apiClient.post(this, "api/v1/submitCoupon", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("STEP", "1");
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("STEP", "2");
                    // getInt throws JSONException if amount or discounttype is missing, which
                    // leads to the error toast with no change to the totals.
                    int amount = jsonObject.getInt("amount");
                    Log.e("STEP", "3");
                    int discountType = jsonObject.getInt("discounttype"); // 0 -> Rs. , otherwise %

                    Log.e("STEP", "4");
                    Log.e("STEP", "5");

                    if (discountType == 0) {
                        Log.e("DICOUNT_TYPE", "AMOUNT");
                        discountAmount = amount;
                        Log.e("STEP", "6");

                    } else {
                        Log.e("DICOUNT_TYPE", "PERCENTAGE");
                        // The percentage is turned into a fraction, so an amount of 10 gives 0.1.
                        double percent = amount * 0.01;
                        Log.e("PERCENT IS ", "" + percent);

                        // The discount is taken from the current subtotal and truncated by the int
                        // cast. For example, 15% of 333 is 49.95, which gives 49.
                        discountAmount = (int) (percent * subtotal);
                        Log.e("SUBTOT - DEDUCT", "" + subtotal + " - " +  discountAmount);
                        Log.e("STEP", "7");
                    }
                    Log.e("STEP", "8");



                    Log.e("DEDUCT", "" + discountAmount);
                    // The total before this discount is saved so that the remove handler can
                    // restore it when the subtraction below hits the zero floor.
                    originalSubtotal = subtotal;
                    // For example, 500 − 600 = −100, which is then clamped to 0.
                    subtotal = subtotal - discountAmount;
                    if (subtotal < 0)
                        subtotal = 0;
                    Log.e("STEP", "9");

                    totalView.setText("Rs. "+subtotal);
                    discountView.setText("Rs. -"+discountAmount);
                    promoCodeView.setText(couponCode + "");
                    promoCodeView.setVisibility(View.VISIBLE);
                    discountView.setVisibility(View.VISIBLE);
                    // Showing the remove button and hiding the add button means a second coupon
                    // can only be entered after the first is removed.
                    removeButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    Log.e("STEP", "10");

                    discountLabel.setText("Promo Code: ");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String response) { try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
            }
            }
        });
    }

}

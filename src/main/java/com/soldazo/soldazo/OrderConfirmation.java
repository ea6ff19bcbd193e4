/*
 * Shows the cart's order summary, fetches a delivery charge, lets the user apply or remove a promo
 * code, and posts the order. onResume builds one row per cart item, sums the subtotal and calls
 * fetchDeliveryCharge. Its callbacks set subtotal, deliveryCharge, totalBeforeDiscount and
 * finalTotal, using the server's price or the value cached in AppState.keyValues. applyCoupon and
 * the remove button then change discount and finalTotal from those same fields, so their results
 * depend on whether the delivery charge reply has already arrived. The order button sends the
 * totals, discount and promoCode as they stand when it is tapped.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmation extends BaseActivity {

    private TextView addressText, noteText, subtotalText;
    private TextView deliveryChargeText, totalText;
    /**
     * Amount the user pays: totalBeforeDiscount minus discount, clamped at zero. It is shown in
     * totalText and sent as foodieTotal.
     */
    private int finalTotal;

    TextView promoCodeText,discountText,discountLabel;
    Button addButton, removeButton;

    /**
     * subtotal and deliveryCharge are written by fetchDeliveryCharge's callbacks.
     * totalBeforeDiscount is their sum and is sent as totalprice.
     */
    int subtotal,deliveryCharge,totalBeforeDiscount;
    /**
     * Current coupon deduction in rupees. It is zero while no code is applied and is reset by the
     * remove button.
     */
    int discount = 0;
    /**
     * Code typed in the promo dialog; an empty string means no code. It is sent as couponcode with
     * the order.
     */
    String promoCode = "";
    /**
     * Chef of the first cart item, passed to submitCoupon as chefid.
     */
    String chefId;

    /**
     * Asks the server for the delivery charge for the cart's address, delivery time and chef, then
     * computes the totals. The subtotal argument is the item sum from onResume, and it is copied
     * into the field only when one of the callbacks runs. A checked-out cart pays no delivery
     * charge on either path.
     */
    private void fetchDeliveryCharge(final Cart cart, final int subtotal) {
        RequestParams params = new RequestParams();
        params.add("id", AppState.profile.getUserId());
        params.add("address", cart.getAddress().getAddressLine1());

        params.add("address2", cart.getAddress().getAddressLine2());
        params.add("city", cart.getAddress().getCity());
        params.add("zone",  cart.getAddress().getZone());
        params.add("deliverytimestamp", cart.getDeliveryTime());

        // Only the first item's chef is sent, so the charge is computed for that chef alone.
        // get(0) needs a non-empty cart, which onResume checks before calling this method.
        params.add("chef_id", cart.getItems().get(0).getDish().getChefId());
        chefId = cart.getItems().get(0).getDish().getChefId();

        Log.e("id",AppState.profile.getUserId());
        Log.e("address", cart.getAddress().getAddressLine1());

        Log.e("address2", cart.getAddress().getAddressLine2());
        Log.e("city", cart.getAddress().getCity());
        Log.e("zone",  cart.getAddress().getZone());
        Log.e("deliverytimestamp", cart.getDeliveryTime());

        Log.e("chef_id", cart.getItems().get(0).getDish().getChefId());


        apiClient.get(this, "api/v1/deliverycharges", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int deliverycharges = json.getInt("price");
                    // A zero or negative price falls back to the last charge cached under
                    // "deliverycharges". Integer.parseInt throws if that entry is missing or not
                    // numeric.
                    if (deliverycharges <= 0) {
                        deliverycharges= Integer.parseInt(AppState.keyValues.get("deliverycharges"));
                    }
                    deliveryChargeText.setText("Rs. " + deliverycharges);
                    // Caches the charge so that the failure path and the order request can reuse
                    // it.
                    AppState.keyValues.put("deliverycharges", deliverycharges + "");
                    int total;
                    // The label above still shows the fetched charge for a checked-out cart, while
                    // the total leaves it out.
                    if(cart.isCheckedOut())
                        total = subtotal;
                    else
                        total = subtotal + deliverycharges;

                    OrderConfirmation.this.subtotal = subtotal;
                    deliveryCharge = cart.isCheckedOut() ? 0 : deliverycharges;
                    // Example: subtotal 500, charge 100 and discount 50 give total 600 and
                    // finalTotal 550. A discount of 700 is clamped to 0.
                    OrderConfirmation.this.finalTotal = Math.max(total - discount, 0);

                    totalText.setText("Rs. " + finalTotal);
                    totalBeforeDiscount = total;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                // Uses the cached charge. With no cache entry the label reads "Rs. null", and for
                // a cart that is not checked out parseInt throws below.
                deliveryChargeText.setText("Rs. " + AppState.keyValues.get("deliverycharges"));
                String deliverycharges = AppState.keyValues.get("deliverycharges");
                int total;
                if(cart.isCheckedOut()) {
                    total = subtotal + 0;
                    deliveryCharge = 0;
                }
                else {
                    total = subtotal + Integer.parseInt(deliverycharges);
                    deliveryCharge = Integer.parseInt(deliverycharges);

                }

                OrderConfirmation.this.subtotal = subtotal;
                OrderConfirmation.this.finalTotal = Math.max(total - discount, 0);

                totalText.setText("Rs. " + finalTotal);
                totalBeforeDiscount = total;
            }

        });
    }
    /**
     * Submits promoCode for the current user and chef, then turns the reply into a discount. A
     * discounttype of 0 means a fixed amount. Any other type treats amount as a percentage, taken
     * of subtotal when target is 0 and of deliveryCharge otherwise. The totals are rebuilt from
     * the subtotal and deliveryCharge fields, so they must already be set by fetchDeliveryCharge.
     */
    private void applyCoupon()
    {
        RequestParams params = new RequestParams();
        params.add("foodieid",AppState.profile.getUserId());
        params.add("chefid",chefId);
        params.add("couponcode",promoCode);
        params.add("discountfor","0");


        Log.e("foodieid",AppState.profile.getUserId());
        Log.e("chefid",chefId);
        Log.e("couponcode",promoCode);
        Log.e("discountfor","0");


        apiClient.post(this, "api/v1/submitCoupon", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int amount = jsonObject.getInt("amount");
                    int target = jsonObject.getInt("target");
                    int type = jsonObject.getInt("discounttype");
                    Boolean isAmountDiscount=type==0;
                    Boolean isTargetSubtotal=target==0;
                    double percentage;

                    if(isAmountDiscount)
                    {
                        Log.e("DICOUNT_TYPE","AMOUNT");
                        discount = amount;
                    }
                    else {
                        Log.e("DICOUNT_TYPE","PERCENTAGE");
                        // Example: amount 15 gives 0.15, and a subtotal of 400 gives a discount of
                        // 60. The int cast truncates, so 15% of 333 (49.95) becomes 49.
                        percentage=amount*0.01;
                        Log.e("PERCENT IS ",""+percentage);
                        if(isTargetSubtotal) {
                            discount = (int) (subtotal * percentage);
                            Log.e("SUBTOT - DEDUCT",subtotal+" - "+discount);
                        }
                        else {
                            discount = (int) (deliveryCharge * percentage);
                            Log.e("DELIV - DEDUCT",deliveryCharge+" - "+discount);
                        }
                    }
                    Log.e("DEDUCT",""+discount);
                    // Example: subtotal 400 plus charge 100 minus discount 60 gives finalTotal
                    // 440. deliveryCharge is 0 for a checked-out cart, so this sum matches the
                    // total from fetchDeliveryCharge.
                    totalBeforeDiscount = subtotal+deliveryCharge;
                    finalTotal = subtotal+deliveryCharge-discount;

                    // Clamped so that a discount larger than the total never yields a negative
                    // amount due.
                    if(finalTotal < 0)
                        finalTotal = 0;

                    totalText.setText("Rs. " + finalTotal);
                    discountText.setText("Rs. -"+discount);
                    promoCodeText.setText(""+promoCode);
                    // Shows the code and the deduction, and swaps the add button for the remove
                    // button.
                    promoCodeText.setVisibility(View.VISIBLE);
                    discountText.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    discountLabel.setText("Promo Code: ");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                // The failure body is expected to be JSON with a message field. If it is not, only
                // the stack trace is printed and the user sees nothing.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    Toast.makeText(OrderConfirmation.
                            this.getApplicationContext(),message,
                            Toast.LENGTH_LONG).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });



    }


    /**
     * Binds the views and wires up the promo dialog and the remove button. The totals are filled
     * in later, by onResume and the delivery charge callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);

        deliveryChargeText = (TextView) findViewById(R.id.delivery_charges);
        totalText = (TextView) findViewById(R.id.totalamount);
        addressText = (TextView) findViewById(R.id.address1);
        noteText = (TextView) findViewById(R.id.notetext);
        promoCodeText = (TextView) findViewById(R.id.promo_code_tv);
        discountLabel = (TextView) findViewById(R.id.discount_label);
        discountText = (TextView) findViewById(R.id.discount);
        removeButton = (Button) findViewById(R.id.removeButton);
        addButton = (Button) findViewById(R.id.addButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh dialog from promo_popup.
                final Dialog dialog = new Dialog(OrderConfirmation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.promo_popup);


                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button ok = (Button) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText promoCodeInput = (EditText) dialog.findViewById(R.id.promoCode);
                        TextView errormsg = (TextView ) dialog.findViewById(R.id.errormsg);
                        promoCode = promoCodeInput.getText().toString();
                        // An empty entry shows the dialog's error text and keeps the dialog open.
                        // A non-empty code is submitted, and the dialog closes before the reply
                        // arrives.
                        if(promoCode.length()>0)
                        {
                            applyCoupon();
                            dialog.dismiss();

                        }
                        else
                            errormsg.setVisibility(View.VISIBLE);

                    }
                });

                dialog.show();

            }
        });

        removeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                addButton.setVisibility(View.VISIBLE);
                promoCodeText.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);

                // Restores the total before the discount. A finalTotal of 0 may have been clamped,
                // so adding the discount back could give the wrong figure; totalBeforeDiscount is
                // used in that case instead. Examples: total 600 with discount 700 gives 0, which
                // is restored to 600; total 600 with discount 50 gives 550, and 550 + 50 = 600.
                if(finalTotal == 0)
                    finalTotal = totalBeforeDiscount;
                else
                    finalTotal = finalTotal + discount;

                totalText.setText("Rs. "+ finalTotal);
                discountLabel.setText("Got a Promo Code? ");
                // Cleared only after the total is restored, because that step needs the old
                // discount.
                promoCode = "";
                discount = 0;

            }

        });

    }

    /**
     * Runs on every return to this screen, so the summary is rebuilt and the delivery charge is
     * fetched again each time. An empty cart shows a dialog for about one second, then opens
     * MainSelection and finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NavBars.setupToolbar(this, "Order Confirmation", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CLEARBUTTON));

        final Cart cart = Cart.getInstance();

        /* If Cart is empty redirect to MainSelection */
        if (cart.getItemCount() == 0) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cartdialogue);
            dialog.show();
            // The background thread sleeps one second, then dismisses and navigates inside
            // finally, so an interruption still moves on.
            Thread timer = new Thread(){
                public void run(){
                    try{
                        sleep(1000);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }finally {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(),MainSelection.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            timer.start();

        } else { /* If Cart is not empty display order details  */

            addressText.setText(cart.getAddress().format());
            noteText.setText(cart.getNote());
            int itemCount = cart.getItemCount();
            String deliverySlot = cart.getDeliverySlot();
            String deliveryDate = cart.getDeliveryDate();
            String chefname = cart.getItems().get(0).getDish().getChefName();
            TextView name = (TextView) findViewById(R.id.name);
            TextView date = (TextView) findViewById(R.id.date);
            TextView time = (TextView) findViewById(R.id.deltime);
            subtotalText = (TextView) findViewById(R.id.subtotal);
            // Set here too, so applyCoupon has a chef id even before the delivery charge reply
            // arrives.
            chefId = cart.getItems().get(0).getDish().getChefId();
            name.setText(chefname);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent chefintent = new Intent(getApplicationContext(),ChefProfileActivity.class);
                    chefintent.putExtra("chefid", cart.getItems().get(0).getDish().getChefId());
                    startActivity(chefintent);
                    finish();
                }
            });
            date.setText(deliveryDate);
            time.setText(deliverySlot);
            LinearLayout summaryLayout = (LinearLayout) findViewById(R.id.loop);
            // Clears rows from an earlier onResume so that items are not listed twice.
            summaryLayout.removeAllViews();
            //For Order Summary
            int total = 0;
            for (int i = 0; i < itemCount; i++) {
                LinearLayout itemRow = new LinearLayout(getApplicationContext());
                itemRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout separatorRow = new LinearLayout(getApplicationContext());
                separatorRow.setOrientation(LinearLayout.HORIZONTAL);
                // Item rows get a 20px top margin. textParms gives the dish name a zero width with
                // weight 2, so it fills the space left beside the quantity and the price.
                final LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                LinearLayout.LayoutParams priceParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams viewParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lparms.setMargins(0, 20, 0, 0);
                priceParms.setMargins(10, 0, 0, 0);
                itemRow.setLayoutParams(lparms);
                separatorRow.setLayoutParams(lparms);

                TextView dishName = new TextView(this);
                // The quantity view is added before this one, so a row reads as the count, then "
                // x ", then the dish name.
                dishName.setText(" x " + cart.getItems().get(i).getDish().getName());
                dishName.setTextColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.bb_darkBackgroundColor));
                dishName.setLayoutParams(textParms);

                TextView dishquantity = new TextView(this);
                dishquantity.setText(String.valueOf(cart.getItems().get(i).getQuantity()));
                dishquantity.setTextColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.bb_darkBackgroundColor));

                View spacer = new View(this);
                spacer.setLayoutParams(textParms);

                int quantity = cart.getItems().get(i).getQuantity();
                // Example: price 150 and quantity 2 give a dishTotal of 300, which is added to the
                // running subtotal.
                int dishTotal = cart.getItems().get(i).getDish().getPrice() * quantity;
                TextView dishPrice = new TextView(this);
                dishPrice.setText("Rs. " + dishTotal);
                dishPrice.setLayoutParams(priceParms);
                dishPrice.setTextColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.bb_darkBackgroundColor));
                dishPrice.setTypeface(null ,Typeface.BOLD);

                View separator = new View(this);
                separator.setLayoutParams(viewParms);
                separator.setBackgroundColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.saperator));

                itemRow.addView(dishquantity);
                itemRow.addView(dishName);
                itemRow.addView(dishPrice);

                separatorRow.addView(separator);

                summaryLayout.addView(itemRow);
                summaryLayout.addView(separatorRow);
                total = total + dishTotal;
            }
            subtotalText.setText("Rs. " + String.valueOf(total));
            // Only the subtotal label is set here. The total label and the total fields are set
            // once the delivery charge callback runs.
            fetchDeliveryCharge(cart, total);


            /* Place order button click event */

            Button orderButton = (Button) findViewById(R.id.order);

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // totalprice and foodieTotal take totalBeforeDiscount and finalTotal as last
                    // set by fetchDeliveryCharge, applyCoupon or the remove button. If the button
                    // is tapped before the delivery charge reply, both are still 0. The payment
                    // method is always sent as "cod".
                    RequestParams params = new RequestParams();
                    params.add("userid", AppState.profile.getUserId());
                    params.add("username", AppState.profile.getUsername());
                    params.add("paymentmethod", "cod");
                    params.add("totalprice", totalBeforeDiscount +"");
                    params.add("foodieTotal", finalTotal+"");
                    // The charge is read from the cache that fetchDeliveryCharge fills, not from
                    // the deliveryCharge field, so a checked-out cart also sends the cached value.
                    params.add("deliverycharges", AppState.keyValues.get("deliverycharges"));
                    params.add("address", cart.getAddress().getAddressLine1());

                    params.add("address2", cart.getAddress().getAddressLine2());
                    params.add("zone", cart.getAddress().getZone());
                    params.add("city", cart.getAddress().getCity());
                    params.add("province", cart.getAddress().getProvince());
                    params.add("landmark",  cart.getAddress().getLandmark());
                    params.add("zip", cart.getAddress().getZip());
                    params.add("country", cart.getAddress().getCountry());

                    params.add("deliverydate", cart.getDeliveryDate());
                    params.add("deliverytime", cart.getDeliverySlot());
                    params.add("deliverytimestamp", cart.getDeliveryTime());

                    params.add("ordernotes", cart.getNote());
                    params.add("phone", cart.getAddress().getPhone());
                    params.add("dishes", cart.toJson());
                    params.add("couponcode", promoCode);
                    params.add("discount", discount  +"");

                    Log.e("userid", AppState.profile.getUserId());
                    Log.e("username", AppState.profile.getUsername());
                    Log.e("paymentmethod", "cod");
                    Log.e("totalprice", totalBeforeDiscount  +"");
                    Log.e("foodieTotal", finalTotal +"");
                    Log.e("deliverycharges", AppState.keyValues.get("deliverycharges"));
                    Log.e("address", cart.getAddress().getAddressLine1());

                    Log.e("address2", cart.getAddress().getAddressLine2());
                    Log.e("zone", cart.getAddress().getZone());
                    Log.e("city", cart.getAddress().getCity());
                    Log.e("province", cart.getAddress().getProvince());
                    Log.e("landmark",  cart.getAddress().getLandmark());
                    Log.e("zip", cart.getAddress().getZip());
                    Log.e("country", cart.getAddress().getCountry());

                    Log.e("deliverydate", cart.getDeliveryDate());
                    Log.e("deliverytime", cart.getDeliverySlot());
                    Log.e("deliverytimestamp", cart.getDeliveryTime());
                    Log.e("phone", cart.getAddress().getPhone());
                    Log.e("dishes", cart.toJson());
                    Log.e("couponcode", promoCode);
                    Log.e("discount", discount  +"");


                    // Logs a checkout_progress analytics event for step 2 before the order request
                    // goes out.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OrderConfirmation.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("checkout_step", "2");
                    bundle.putString("checkout_option", "order_confirmed");
                    mFirebaseAnalytics.logEvent("checkout_progress", bundle);

                    apiClient.post(OrderConfirmation.this, "api/v1/order", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                // On success, ThankYou receives the order number. This screen is
                                // not finished, so it stays on the back stack.
                                String ordernum = json.getString("ordernum");
                                Intent thankyou = new Intent(getApplicationContext(), ThankYou.class);
                                thankyou.putExtra("ordernum", ordernum);
                                thankyou.putExtra("last_page", "order");
                                startActivity(thankyou);

                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(String response) {
                            try {
                                // The failure body is parsed for a message field. A body that is
                                // not JSON only prints a stack trace.
                                Toast.makeText(getApplicationContext(), new JSONObject(response).getString("message"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });

                }
            });
        }
    }
}

/*
 * Renders the shared Cart singleton: chef name, delivery date and slot, order note, one row per
 * item with its line total, the subtotal, and a total that adds a delivery charge fetched from the
 * server. The screen is rebuilt in onResume, so changes made on the edit, notes, date or add-more
 * screens appear when the user comes back. An empty cart shows a dialog for about a second and
 * then moves to MainSelection. The delivery charge is cached in AppState.keyValues under
 * "deliverycharges" and reused when the server returns no positive value or the request fails. The
 * order button leads on to ConfirmOrderAddress.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.OrderDialogs;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity
{

    /**
     * subtotalView, totalView and deliveryChargesView are bound in onCreate; dateView and
     * deliveryTimeView are bound in onResume, and only when the cart has items.
     */
    private TextView deliveryTimeView, dateView, subtotalView, totalView, deliveryChargesView;
    /**
     * Holds the last computed total and is written only by the two delivery-charge callbacks.
     */
    private int total ;
    /**
     * The cart must have at least one item, because the chef id sent to the server is taken from
     * the first item only.
     */
    private void loadDeliveryCharges(final Cart cart, final int subTotal) {
        final RequestParams params = new RequestParams();
        params.add("id", AppState.profile.getUserId());
        params.add("deliverytimestamp", cart.getDeliveryTime());
        params.add("chef_id",cart.getItems().get(0).getDish().getChefId());
        apiClient.get(this, "api/v1/deliverycharges", params, new ApiCallback() {
            @Override
            public void onSuccess(String response){
                try
                {

                    JSONObject json=new JSONObject(response);
                    // getInt throws JSONException when "price" is absent, which skips every view
                    // update below and leaves the charge and total as they were.
                    int deliveryCharges = json.getInt("price");
                    // Fall back to the last known delivery charge
                    if(deliveryCharges <= 0 ){
                        deliveryCharges = Integer.parseInt(AppState.keyValues.get("deliverycharges"));
                    }
                    deliveryChargesView.setText("Rs. " + deliveryCharges);
                    // Caching the charge lets a later failed or non-positive response fall back to
                    // it.
                    AppState.keyValues.put("deliverycharges",""+deliveryCharges);
                    // A checked-out cart is totalled without the charge: with subtotal 500 and
                    // charge 40 the total is 500 if checked out, and 540 otherwise.
                    total =  cart.isCheckedOut() ? subTotal : subTotal + deliveryCharges;
                    totalView.setText("Rs. " + total);

                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(String res) {

                Toast.makeText(getApplicationContext(),"Connection issue",Toast.LENGTH_SHORT).show();
                // On failure the cached charge from an earlier response is used, so the total can
                // still be shown.
                int charges = Integer.parseInt(AppState.keyValues.get("deliverycharges"));
                deliveryChargesView.setText("Rs. " + charges);
                total =  cart.isCheckedOut() ? subTotal : subTotal + charges;
                totalView.setText("Rs. " + total);

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        subtotalView = (TextView)findViewById(R.id.subtotal);
        totalView =(TextView)findViewById(R.id.totalamount);
        deliveryChargesView = (TextView)findViewById(R.id.delivery_charges);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavBars.setupToolbar(this, "Shopping Cart", EnumSet.of(NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.CLEARBUTTON));
        // The cart is read again on every resume, so edits made on other screens are picked up
        // here.
        final Cart cart = Cart.getInstance();
        final int itemCount = cart.getItemCount();
        final String deliveryTime = cart.getDeliverySlot();
        final String date = cart.getDeliveryDate();
        final String note = cart.getNote();
        if(cart.getItemCount() == 0) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cartdialogue);
            dialog.show();
            // The wait runs on its own thread so the dialog stays visible for about a second
            // without blocking the UI thread; the finally block dismisses it and navigates even if
            // the sleep is interrupted.
            Thread t = new Thread() {
                public void run() {
                    try {
                        sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), MainSelection.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            t.start();
        }
        else {

            // The chef name shown comes from the first item only.
            final String chefName = cart.getItems().get(0).getDish().getChefName();
            final TextView name = (TextView) findViewById(R.id.name);
            dateView = (TextView) findViewById(R.id.date);
            deliveryTimeView = (TextView) findViewById(R.id.deltime);
            final TextView orderNotesButton = (TextView) findViewById(R.id.ordernotes);
            final TextView notetext = (TextView) findViewById(R.id.notetext);
            name.setText(chefName);
            dateView.setText(date);
            deliveryTimeView.setText(deliveryTime);
            notetext.setText(note);

            LinearLayout loop = (LinearLayout) findViewById(R.id.loop);
            // Clears the rows built on an earlier resume, so returning to this screen does not
            // duplicate them.
            loop.removeAllViews();
            int subTotalAmount = 0;
            for (int i = 0; i < itemCount; i++) {
                LinearLayout itemRow = new LinearLayout(getApplicationContext());
                itemRow.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout separatorRow = new LinearLayout(getApplicationContext());
                separatorRow.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Zero width with weight 2 lets the dish name take the free width of the row,
                // while the amount keeps its own wrapped width at the right.
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The separator is a line one pixel high that spans the full width.
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                rowParams.setMargins(0, 20, 0, 0);
                amountParams.setMargins(10, 0, 0, 0);


                itemRow.setLayoutParams(rowParams);
                // The separator rows share rowParams, so they also get the 20-pixel top margin.
                separatorRow.setLayoutParams(rowParams);


                TextView itemName = new TextView(this);
                itemName.setLayoutParams(nameParams);
                itemName.setText(cart.getItems().get(i).getQuantity() + " x " + cart.getItems().get(i).getDish().getName());
                itemName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));
                View spacer = new View(this);
                spacer.setLayoutParams(nameParams);
                int dishQuantity = cart.getItems().get(i).getQuantity();
                // For example, 3 of a dish priced 120 gives 360, shown as "Rs.360" and added to
                // the running subtotal.
                int dishTotal = dishQuantity * cart.getItems().get(i).getDish().getPrice();
                TextView amount = new TextView(this);
                amount.setText("Rs." + dishTotal);
                amount.setLayoutParams(amountParams);
                amount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));
                amount.setTypeface(null, Typeface.BOLD);

                View separator = new View(this);
                separator.setLayoutParams(separatorParams);
                separator.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.saperator));


                itemRow.addView(itemName);
                itemRow.addView(amount);
                separatorRow.addView(separator);
                loop.addView(itemRow);
                loop.addView(separatorRow);
                subTotalAmount = subTotalAmount + dishTotal;

            }
            subtotalView.setText("Rs. " + String.valueOf(subTotalAmount));
            // The subtotal is shown at once, but the delivery charge and total appear only when
            // this request returns.
            loadDeliveryCharges(cart, subTotalAmount);
            final TextView editDeliveryTime = (TextView) findViewById(R.id.edit_address);
            Button order = (Button) findViewById(R.id.order);

            order.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Logs the standard "begin_checkout" analytics event with no parameters before
                    // moving to the address step.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShoppingCartActivity.this);
                    mFirebaseAnalytics.logEvent("begin_checkout",null);
                    Intent intent = new Intent(getApplicationContext(), ConfirmOrderAddress.class);

                    startActivity(intent);


                }
            });
            editDeliveryTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the date and time picker for the first item's dish; the date and slot
                    // views here are refreshed from the cart only on the next onResume.
                    OrderDialogs.showDateTimeDialog(ShoppingCartActivity.this,cart.getItems().get(0).getDish(), 0, false, 0);
                }
            });
            TextView addMore = (TextView) findViewById(R.id.addmore);
            addMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ChefProfileActivity.class);
                    // The chef id is taken from the first cart item and passed under the key
                    // "chefid".
                    intent.putExtra("chefid", cart.getItems().get(0).getDish().getChefId());
                    startActivity(intent);
                }
            });
            TextView editQuantity = (TextView) findViewById(R.id.editquantity1);
            editQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quantities are edited on a separate screen, and the rows and totals are
                    // rebuilt when this screen resumes.
                    Intent intent = new Intent(getApplicationContext(), EditOrderActivity.class);
                    startActivity(intent);
                }
            });
            orderNotesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(ShoppingCartActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.addnotes);
                    final EditText noteInput = (EditText) dialog.findViewById(R.id.name_dialogue);
                    // The input is prefilled with the cart's current note so the user edits it
                    // rather than retyping it.
                    noteInput.setText(cart.getNote());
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
                            // The note is written to the cart and mirrored on screen at once,
                            // without waiting for a resume; cancel leaves both unchanged.
                            cart.setNote(String.valueOf(noteInput.getText()));
                            notetext.setText(String.valueOf(noteInput.getText()));
                            dialog.dismiss();

                        }
                    });
                    dialog.show();

                }
            });

        }
    }
}

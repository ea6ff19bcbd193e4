/*
 * Builds one row for each item in the shared cart, showing the chef, dish name, line price, a
 * delete button and minus/plus quantity controls, so the user can adjust quantities before
 * confirming. Quantity changes are kept in the quantities array, which uses the same indices as
 * the cart's item list, and reach the cart items only when the order button is pressed.
 * updateTotals recomputes the subtotal and total from that array after every change. Deleting an
 * item removes it from the cart at once and relaunches this screen, so rows and indices are
 * rebuilt.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.CartItem;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

public class EditOrderActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners can build the delete dialog against this activity rather
     * than against the listener object.
     */
    private final Context context = this;
    private final Cart cart = Cart.getInstance();


    /**
     * Sized from the cart's item count when the activity object is constructed, before onCreate
     * runs; slot i holds the pending quantity for cart item i and is filled from the cart in
     * onCreate's loop.
     */
    int[] quantities = new int[cart.getItems().size()];

    /**
     * Adds unit price times pending quantity over every cart item; e.g. items at 150 x 2 and 200 x
     * 1 give a subtotal of 500, and a delivery charge of "50" makes the total "Rs. 550". It reads
     * the pending array, not the cart items' stored quantities, so the totals include unsaved
     * edits.
     */
    private void updateTotals(){
        int subtotal = 0;

        for(int i = 0; i < cart.getItemCount(); i++)
        {
            int itemprice = cart.getItems().get(i).getDish().getPrice() * quantities[i];
            subtotal += itemprice;
        }

        TextView subtotalText = (TextView) findViewById(R.id.subtotal);
        TextView totalText = (TextView) findViewById(R.id.totalamount);

        subtotalText.setText("Rs. " + String.valueOf(subtotal));
        // The delivery charge is stored as a string in AppState.keyValues; Integer.parseInt throws
        // if it is absent or not a whole number.
        totalText.setText("Rs. " + String.valueOf(subtotal + Integer.parseInt(AppState.keyValues.get("deliverycharges"))));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        NavBars.setupToolbar(this, "Edit Order Quantity", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        TextView deliveryChargesText = (TextView) findViewById(R.id.delivery_charges);
        // Set once here; only the subtotal and total change when quantities change.
        deliveryChargesText.setText("Rs. " + AppState.keyValues.get("deliverycharges"));

        LinearLayout maincontainer = (LinearLayout) findViewById(R.id.maincontainer);

        // One block per cart item, appended to maincontainer in cart order, so the row position
        // matches the cart index.
        for (int ind = 0; ind < cart.getItemCount(); ind++) {
            // Final copy of the loop index so the click listeners below can capture it; it picks
            // both the cart item and its quantities slot.
            final int position = ind;

            LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams wrapparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Width 300 with weight 2, so the view also takes a share of the row's leftover space;
            // used for the dish name and the spacer.
            LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Gives the delete button a fixed height of 100 pixels.
            LinearLayout.LayoutParams deletebtnparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100);

            LinearLayout itemContainer = new LinearLayout(getApplicationContext());
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            itemContainer.setPadding(5, 5, 5, 5);
            itemContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            itemContainer.setLayoutParams(fullWidthParams);

            LinearLayout chefRow = new LinearLayout(getApplicationContext());
            chefRow.setOrientation(LinearLayout.HORIZONTAL);
            chefRow.setPadding(0, 0, 0, 4);
            itemContainer.setLayoutParams(fullWidthParams);
            chefRow.setLayoutParams(fullWidthParams);

            final TextView byLabel = new TextView(this);
            byLabel.setText("by ");
            byLabel.setTextSize(14);
            byLabel.setLayoutParams(wrapparams);
            byLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.button_grey));

            final TextView chefName = new TextView(this);
            chefName.setText(Cart.getInstance().getItems().get(ind).getDish().getChefName());
            chefName.setLayoutParams(wrapparams);
            chefName.setTextSize(14);
            chefName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary));

            chefRow.addView(byLabel);
            chefRow.addView(chefName);

            itemContainer.addView(chefRow);

            LinearLayout dishRow = new LinearLayout(getApplicationContext());
            dishRow.setOrientation(LinearLayout.HORIZONTAL);
            dishRow.setLayoutParams(fullWidthParams);

            final TextView dishname = new TextView(this);
            dishname.setText(cart.getItems().get(ind).getDish().getName());
            dishname.setLayoutParams(weightedParams);
            dishname.setTextSize(16);
            dishname.setTypeface(dishname.getTypeface(), Typeface.BOLD);
            dishname.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

            final TextView currency = new TextView(this);
            currency.setText("Rs.");
            currency.setTextSize(16);
            currency.setTypeface(currency.getTypeface(), Typeface.BOLD);
            currency.setLayoutParams(wrapparams);
            currency.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

            final TextView price = new TextView(this);
            // Seeds the pending quantity from the cart before the price text below and
            // updateTotals read it.
            quantities[ind] = cart.getItems().get(ind).getQuantity();
            // Shows the line total, unit price times quantity, not the unit price; e.g. price 120
            // with quantity 3 shows 360.
            price.setText(String.valueOf(cart.getItems().get(ind).getDish().getPrice() * quantities[ind]));
            price.setLayoutParams(wrapparams);
            price.setTextSize(16);
            price.setTypeface(price.getTypeface(), Typeface.BOLD);
            price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

            dishRow.addView(dishname);
            dishRow.addView(currency);
            dishRow.addView(price);
            itemContainer.addView(dishRow);


            LinearLayout controlsRow = new LinearLayout(getApplicationContext());
            controlsRow.setOrientation(LinearLayout.HORIZONTAL);
            controlsRow.setLayoutParams(fullWidthParams);

            final Button deletebutton = new Button(this);
            deletebutton.setText("Delete");
            deletebutton.setBackgroundResource(R.drawable.hcbuttonred);
            deletebutton.setTextSize(10);
            deletebutton.setLayoutParams(deletebtnparams);
            deletebutton.setPadding(0, 0, 0, 0);
            deletebutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            deletebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap, and its buttons close over it.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.delete_popup);

                    TextView close = (TextView) dialog.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    TextView msg = (TextView) dialog.findViewById(R.id.msg);
                    msg.setText("Are you sure you want to delete " + cart.getItems().get(position).getDish().getName());

                    Button noButton = (Button) dialog.findViewById(R.id.btn_no);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal shifts later cart items down one index, so the positions
                            // captured by the existing rows no longer match; finishing and
                            // relaunching with the same intent rebuilds the screen with fresh
                            // indices and a new quantities array. When the cart is empty the
                            // screen just closes. The relaunched screen reseeds from the cart, so
                            // pending edits not confirmed with the order button do not carry over.
                            cart.removeItem(EditOrderActivity.this, position);
                            finish();
                            if(cart.getItemCount() > 0)
                                startActivity(getIntent());
                        }
                    });

                    dialog.show();
                }
            });

            controlsRow.addView(deletebutton);

            // An empty view with the weighted params acts as a spacer, pushing the quantity
            // controls toward the end of the row.
            final TextView dummy = new TextView(this);
            dummy.setLayoutParams(weightedParams);
            controlsRow.addView(dummy);

            TextView quantity = new TextView(this);
            quantity.setText(String.valueOf(cart.getItems().get(ind).getQuantity()));
            quantity.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));
            quantity.setPadding(0, 70, 0, 0);
            quantity.setLayoutParams(wrapparams);

            ImageButton reduceImgBtn = new ImageButton(this);
            reduceImgBtn.setImageResource(R.drawable.icon_minus);
            reduceImgBtn.setLayoutParams(wrapparams);
            reduceImgBtn.setPadding(0,40,0,0);
            reduceImgBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));
            controlsRow.addView(reduceImgBtn);

            // The cart item itself, kept for its minimum quantity; the minus and plus buttons
            // never change its stored quantity.
            final CartItem trackingItem = Cart.getInstance().getItems().get(ind);
            reduceImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("QUANTITY IS: ", "" + trackingItem.getQuantity());
                    Log.e("MINIMUM IS: ", "" + trackingItem.getMinQuantity());

                    // Decrements only while above the item's minimum, so the pending quantity
                    // never drops below it: with a minimum of 2, a tap at 3 goes to 2, and a tap
                    // at 2 shows the toast instead.
                    if(EditOrderActivity.this.quantities[position] > trackingItem.getMinQuantity()) {
                        EditOrderActivity.this.quantities[position]--;
                        quantity.setText(String.valueOf(EditOrderActivity.this.quantities[position]));

                        // Totals are recomputed before this row's own price text is updated; both
                        // read the same pending array.
                        updateTotals();

                        int itemprice = cart.getItems().get(position).getDish().getPrice() * EditOrderActivity.this.quantities[position];

                        price.setText(String.valueOf(itemprice));
                    }
                    else {
                        Toast.makeText(EditOrderActivity.this, "The minimum quantity you can order for this dish is " + trackingItem.getMinQuantity(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            controlsRow.addView(quantity);

            ImageButton increaseImgBtn = new ImageButton(this);
            increaseImgBtn.setImageResource(R.drawable.icon_plus);
            increaseImgBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));
            increaseImgBtn.setLayoutParams(wrapparams);
            increaseImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No upper limit is applied; each tap adds one and refreshes the quantity, the
                    // totals and the line price.
                    EditOrderActivity.this.quantities[position]++;
                    quantity.setText(String.valueOf(EditOrderActivity.this.quantities[position]));

                    updateTotals();

                    int itemprice = cart.getItems().get(position).getDish().getPrice() * EditOrderActivity.this.quantities[position];

                        price.setText(String.valueOf(itemprice));
                }
            });
            increaseImgBtn.setPadding(0,40,0,0);
            controlsRow.addView(increaseImgBtn);

            itemContainer.addView(controlsRow);

            // Separator

            LinearLayout separatorRow = new LinearLayout(getApplicationContext());
            separatorRow.setOrientation(LinearLayout.HORIZONTAL);
            separatorRow.setLayoutParams(fullWidthParams);

            View separator = new View(this);
            separator.setLayoutParams(separatorParams);
            separator.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.saperator));

            separatorRow.addView(separator);

            itemContainer.addView(separatorRow);

            maincontainer.addView(itemContainer);
        }

        updateTotals();

        Button order = (Button) findViewById(R.id.order);
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes each pending quantity into the cart item at the same index, then closes;
                // this is the only place the minus/plus edits reach the cart. The indices line up
                // because a delete relaunches the screen with an array sized from the new cart.
                for(int i = 0; i < cart.getItems().size(); i++)
                    cart.getItems().get(i).setQuantity(quantities[i]);

                finish();
            }
        });
    }
}

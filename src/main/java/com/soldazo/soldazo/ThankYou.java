/*
 * Confirmation screen shown after an order is placed, with text and analytics chosen by the
 * "last_page" extra. The value "subs" gives the subscription wording and layout. Any other value
 * gives the dish-order wording. Both paths log a step-3 checkout event and a purchase event, then
 * empty the cart and show the order number passed in the "ordernum" extra.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.AvailableFonts.OpenSansboldTextView;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

public class ThankYou extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        TextView number = (TextView) findViewById(R.id.number);
        LinearLayout bottomlayout = (LinearLayout) findViewById(R.id.bottomtext);
        Button historyButton = ((Button) findViewById(R.id.button2));
        View myspace = findViewById(R.id.myspace);
        Bundle params;
        FirebaseAnalytics mFirebaseAnalytics;

        // The "last_page" extra is read here and again in the history button's click handler, so
        // both must see the same value.
        if (getIntent().getStringExtra("last_page").equals("subs")) {
            NavBars.setupToolbar(this, "Subscription Order Placed", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));


            number.setText("Subscription Order Number");
            historyButton.setText("View Subscription Orders");
            // The subscription layout shows the spacer and hides the bottom text block.
            myspace.setVisibility(View.VISIBLE);
            bottomlayout.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.thankyou_text)).setText("Thank you for your order. We hope you enjoy your weekly subscription.");

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            params = new Bundle();
            // Both branches log the same step and differ only in the checkout option string.
            params.putString("checkout_step", "3");
            params.putString("checkout_option", "subscription_order_placed");
            mFirebaseAnalytics.logEvent("checkout_progress", params);
            mFirebaseAnalytics.logEvent("ecommerce_purchase", null);
        }
        else {
            NavBars.setupToolbar(this, "Order Placed", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            params = new Bundle();
            params.putString("checkout_step", "3");
            params.putString("checkout_option", "dish_order_placed");
            mFirebaseAnalytics.logEvent("checkout_progress", params);
            mFirebaseAnalytics.logEvent("ecommerce_purchase", null);
        }

        // Clears the cart singleton's items and drops the cart reference held in app state, so the
        // next order starts empty.
        Cart.getInstance().clearItems();
        AppState.cart  = null;
        OpenSansboldTextView ordernum = (OpenSansboldTextView) findViewById(R.id.ordernum);
        ordernum.setText(getIntent().getStringExtra("ordernum"));
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the main selection screen without finishing this one.
                Intent intent = new Intent(getApplicationContext(), MainSelection.class);
                startActivity(intent);
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Dish orders open the order history; "subs" swaps the target to the subscription
               // history.
               Intent intent = new Intent(getApplicationContext(), OrderHistory.class);

                if (getIntent().getStringExtra("last_page").equals("subs")) {
                    intent =  new Intent(getApplicationContext(), SubscriptionHistory.class);
                }
                startActivity(intent);
            }
        });
    }
}

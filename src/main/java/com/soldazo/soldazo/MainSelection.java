/*
 * Builds the home screen: it sets the layout and a toolbar with cart and more buttons, then wires
 * four tiles so a tap on each starts its own activity, and on every resume it refreshes the
 * toolbar's cart count.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

/**
 * Home screen for signed-in users and guests: opens dishes,
 * subscriptions, party catering and deals.
 */
public class MainSelection extends BaseActivity {

    /**
     * Each tap builds a new explicit Intent from this activity to the target class; the view id
     * must exist in the current layout, or findViewById gives null and setting the listener
     * throws.
     */
    private void openOnClick(int viewId, final Class<?> target) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainSelection.this, target);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the openOnClick calls below, because findViewById finds nothing
        // until the layout is set.
        setContentView(R.layout.activity_main_selection);
        NavBars.setupToolbar(this, "SoldaZo", EnumSet.of(NavBars.ToolbarButton.CARTBUTTON,
                NavBars.ToolbarButton.MOREBUTTON));

        openOnClick(R.id.dishes, AllDishes.class);
        openOnClick(R.id.subscriptions, SubscriptionsActivity.class);
        openOnClick(R.id.catering, Catering.class);
        openOnClick(R.id.deals, DealsAndPromotions.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on the first show and on each return to this screen, so the count is read
        // again every time the screen becomes visible.
        NavBars.updateCartCount(this);
    }
}

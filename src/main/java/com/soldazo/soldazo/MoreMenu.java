/*
 * Builds the More screen, where each row opens another screen. onCreate reads once from shared
 * preferences whether the session is a guest's, builds every target intent up front and hands each
 * to openOnClick together with a flag that says whether the screen needs a signed-in user. When a
 * guest taps a row that needs a user, the click shows the login popup instead of starting
 * anything. Customer support is the only row that passes false, so it is the only one a guest can
 * open.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

/**
 * The toolbar's More menu: history, addresses, reviews, support and password.
 */
public class MoreMenu extends BaseActivity {
    /**
     * Set in onCreate before any listener can run, and never updated afterwards, so the clicks see
     * the session as it was when the screen was created.
     */
    private boolean isGuest;

    /** Opens the intent on click; a guest gets the login popup for items that need a user. */
    private void openOnClick(int viewId, final Intent intent, final boolean needsUser) {
        // The same intent object is started on every click of this view.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold to block the row; a signed-in user, or a row with
                // needsUser false, goes straight to startActivity.
                if (needsUser && isGuest) {
                    DialogHelper.showGuestPopup(MoreMenu.this);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_menu);
        NavBars.setupToolbar(this, "More", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CARTBUTTON));
        // A missing key reads as "", which does not equal "yes", so the session is treated as a
        // user's; the comparison ignores case, so "YES" also counts as a guest.
        isGuest = getSharedPreferences("SoldaZo", MODE_PRIVATE).getString("is_guest", "").equalsIgnoreCase("yes");

        Intent addresses = new Intent(this, DeliveryAddressesActivity.class);
        // The address screen is the only one that gets extras: "lastpage" set to "more" and
        // "sub_cart" set to "no".
        addresses.putExtra("lastpage", "more");
        addresses.putExtra("sub_cart", "no");

        openOnClick(R.id.order_history, new Intent(this, OrderHistory.class), true);
        openOnClick(R.id.subscription_history, new Intent(this, SubscriptionHistory.class), true);
        openOnClick(R.id.delivery_addresses, addresses, true);
        openOnClick(R.id.rate_review, new Intent(this, RateableDishesActivity.class), true);
        // The only call with needsUser false, so guests get no login popup here.
        openOnClick(R.id.customer_support, new Intent(this, CustomerSupportActivity.class), false);
        openOnClick(R.id.change_password, new Intent(this, ChangePasswordActivity.class), true);
    }
}

/*
 * Sets up the toolbar and bottom bar shared by the app's activities. Each static method looks up
 * views by ID in the activity's inflated layout, then wires their visibility and click handlers to
 * start other screens. setupToolbar shows only the buttons listed in its EnumSet and, for the cart
 * button, calls updateCartCount so the badge matches the Cart singleton. Both setup methods read
 * the same guest flag from the "SoldaZo" preferences and send guests to
 * DialogHelper.showGuestPopup instead of favorites or the cart. Callers must set their content
 * view first, because every looked-up view is used without a null check.
 */
package com.soldazo.soldazo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldazo.soldazo.AllDishes;
import com.soldazo.soldazo.FavoriteActivity;
import com.soldazo.soldazo.FeaturedDishes;
import com.soldazo.soldazo.FilterActivity;
import com.soldazo.soldazo.MainSelection;
import com.soldazo.soldazo.MoreMenu;
import com.soldazo.soldazo.PopularDishes;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.ShoppingCartActivity;
import com.soldazo.soldazo.booking.Cart;

import java.util.EnumSet;

/**
 * This class contains frequently used UI functions
 * for various activities.
 */

public class NavBars {

    /**
     * This function updates cart icon and
     * corresponding cart value in toolbar.
     * @param activity activity value
     */
    public static void updateCartCount(Activity activity) {
        // Reads the count from the shared Cart instance on each call, so it must be called again
        // after the cart changes to keep the badge current. The layout must contain txtCount.
        Cart cart = Cart.getInstance();
        TextView txtCount = (TextView) activity.findViewById(R.id.txtCount);
        // Integer.toString shows the raw item count, so 3 items show "3" and an empty cart shows
        // "0" rather than hiding the badge.
        txtCount.setText(Integer.toString(cart.getItemCount()));
    }

    /**
     * This function sets up bottom bar according to menu buttons
     * Pass id for selected bottom bar button to make it filled.
     * @param activity activity value
     */
    public static void setupBottomBar(final Activity activity, int menuid) {
        // All four bottom-bar buttons must exist in the layout, because each one gets a listener.
        ImageButton btn_alldish = (ImageButton) activity.findViewById(R.id.bottombar_alldishes);
        ImageButton btn_populardish = (ImageButton) activity.findViewById(R.id.bottombar_popular);
        ImageButton btn_featureddish = (ImageButton) activity.findViewById(R.id.bottombar_featured);
        ImageButton btn_myfavorites = (ImageButton) activity.findViewById(R.id.bottombar_favorite);
        SharedPreferences preferences = activity.getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
        // A missing "is_guest" key yields "", which counts as a signed-in user; only "yes", in any
        // letter case, marks a guest.
        String guestuser = preferences.getString("is_guest","");
        final boolean isGuest = guestuser.equalsIgnoreCase("yes");

        // Setting dark icon for selected menu button
        if (menuid == 1){
            btn_alldish.setImageResource(R.drawable.all_dish_act);
        }
        if (menuid == 3){
            btn_populardish.setImageResource(R.drawable.popular_act);
        }
        if (menuid == 4){
            btn_myfavorites.setImageResource(R.drawable.my_fav_act);
        }

        if (menuid == 6){
            btn_featureddish.setImageResource(R.drawable.featured_act);
        }
        if (menuid == 4){
            btn_myfavorites.setImageResource(R.drawable.my_fav_act);
        }

        // Manage setOnClickListener to catch events from other menus
        btn_alldish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab starts a new activity without finishing the current one, so repeated
                // taps stack screens. The fade pair replaces the default transition.
                Intent intent = new Intent(activity, AllDishes.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        btn_populardish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PopularDishes.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        btn_featureddish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FeaturedDishes.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        btn_myfavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isGuest was captured when the bar was set up, so a sign-in after that is not
                // seen until setupBottomBar runs again.
                if (isGuest) {

                    DialogHelper.showGuestPopup(activity);

                } else {

                    Intent intent = new Intent(activity, FavoriteActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }

            }
        });
    }


    /**
     * Buttons used in toolbar
     */
    public enum ToolbarButton {
        /**
         * Flags for setupToolbar; each one makes its matching toolbar view visible, and most also
         * attach a click action.
         */
        SEARCHBUTTON, FILTERBUTTON, BACKBUTTON, CARTBUTTON,REFRESHBUTTON,CLEARBUTTON,SHAREBUTTON,MOREBUTTON,HOMEBUTTON
    }

    /**
     * Toolbar use customized toolbar layout
     * @param activity activity value
     * @param title title for current activity
     */
    public static void setupToolbar(final android.support.v7.app.AppCompatActivity activity, String title,EnumSet<ToolbarButton> buttons) {
        // The toolbar becomes the support action bar before its child views are configured, so the
        // layout must include tool_bar.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        activity.setSupportActionBar(toolbar);

            // Same guest check as setupBottomBar, captured once for the cart icon listener.
            SharedPreferences preferences = activity.getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
            String guestuser = preferences.getString("is_guest","");
            final boolean isGuest = guestuser.equalsIgnoreCase("yes");


        // Get components for toolbar
        final TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        final ImageButton btn_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
        final ImageButton btn_search = (ImageButton) toolbar.findViewById(R.id.toolbar_search_button);
        final ImageButton btn_filter = (ImageButton) toolbar.findViewById(R.id.toolbar_filter_button);
        final ImageButton btn_refresh= (ImageButton) toolbar.findViewById(R.id.toolbar_refresh_button);
        final ImageButton btn_clear_cart= (ImageButton) toolbar.findViewById(R.id.toolbar_clear_cart);
        final ImageButton btn_share= (ImageButton) toolbar.findViewById(R.id.share);
        final ImageButton btn_home= (ImageButton) toolbar.findViewById(R.id.toolbar_home_button);
        final RelativeLayout btn_cart = (RelativeLayout) toolbar.findViewById(R.id.toolbar_cart_button);
        final ImageButton btn_more = (ImageButton) toolbar.findViewById(R.id.bottombar_more);

        // Make button visible according to requires setting
        if (buttons.contains(ToolbarButton.HOMEBUTTON)) {
            btn_home.setVisibility(View.VISIBLE);
            btn_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Home opens MainSelection and finishes this activity, so pressing back does
                    // not return to it.
                    Intent intent = new Intent(activity, MainSelection.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
        if (buttons.contains(ToolbarButton.SEARCHBUTTON)) {
            btn_search.setVisibility(View.VISIBLE);
        }

        if (buttons.contains(ToolbarButton.FILTERBUTTON)) {
            btn_filter.setVisibility(View.VISIBLE);
        }
        if (buttons.contains(ToolbarButton.BACKBUTTON)) {
            btn_back.setVisibility(View.VISIBLE);
        }
        if (buttons.contains(ToolbarButton.CARTBUTTON)) {
            btn_cart.setVisibility(View.VISIBLE);
        }
        if (buttons.contains(ToolbarButton.REFRESHBUTTON)) {
            btn_refresh.setVisibility(View.VISIBLE);
        }

        if (buttons.contains(ToolbarButton.CLEARBUTTON)) {
            btn_clear_cart.setVisibility(View.VISIBLE);
        }

        if (buttons.contains(ToolbarButton.SHAREBUTTON)) {
            btn_share.setVisibility(View.VISIBLE);
        }
        if (buttons.contains(ToolbarButton.MOREBUTTON)) {
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // More opens MoreMenu without finishing this activity, so pressing back
                    // returns here.
                    Intent intent = new Intent(activity, MoreMenu.class);
                    activity.startActivity(intent);
                }
            });
        }




        txtTitle.setText(title);

        // The badge count and the cart icon listener are set only when CARTBUTTON is requested.
        if (buttons.contains(ToolbarButton.CARTBUTTON)) {
            // set number of food item in the cart
        updateCartCount(activity);
        // The listener goes on the icon image inside the cart layout, not on the RelativeLayout
        // whose visibility was set above.
        ImageView cartIcon = (ImageView) toolbar.findViewById(R.id.toolbar_carticon);
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest) {

                    DialogHelper.showGuestPopup(activity);

                }else {
                    // An empty cart shows a title-less notice dialog for three seconds instead of
                    // opening the cart screen. Any other count opens ShoppingCartActivity.
                    if (Cart.getInstance().getItemCount() == 0) {
                        final Dialog cartdialog = new Dialog(activity);
                        cartdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        cartdialog.setContentView(R.layout.cartdialogue);
                        cartdialog.show();
                        // A plain thread sleeps 3000 ms and then dismisses the dialog; the finally
                        // block dismisses it even if the sleep is interrupted.
                        Thread dismissTimer = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    cartdialog.dismiss();
                                }
                            }
                        };

                        dismissTimer.start();
                    } else {
                        Intent intent = new Intent(activity, ShoppingCartActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });




    }


        // Back finishes the activity and returns to whatever is beneath it in the task.
        if (buttons.contains(ToolbarButton.BACKBUTTON)) {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        }
        // One listener serves both search and filter, so either button opens FilterActivity. It is
        // attached only to the buttons whose flags are set.
        View.OnClickListener filtersearch =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FilterActivity.class);
                activity.startActivity(intent);

            }
        };


        // This listener is attached whether or not CLEARBUTTON is in the set. The button can only
        // be tapped when the flag makes it visible or the layout already shows it.
        btn_clear_cart.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                final Dialog clr_cart_dialog;
                clr_cart_dialog = new Dialog(activity);
                clr_cart_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                clr_cart_dialog.setContentView(R.layout.clear_cart_dialog);
                TextView btn_no = (TextView) clr_cart_dialog.findViewById(R.id.btn_no);
                TextView btn_yes = (TextView) clr_cart_dialog.findViewById(R.id.btn_yes);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clr_cart_dialog.dismiss();
                    }
                });

                // Confirming empties the Cart singleton, then returns to MainSelection and
                // finishes this activity so the cleared screen is not kept in the back stack.
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Cart.getInstance().reset();
                        clr_cart_dialog.dismiss();
                        Intent intent = new Intent(activity, MainSelection.class);
                        activity.startActivity(intent);
                        activity.finish();

                    }
                });

                 clr_cart_dialog.show();

            }
        });


        if (buttons.contains(ToolbarButton.SEARCHBUTTON)) {
            btn_search.setOnClickListener(filtersearch);
        }
        if (buttons.contains(ToolbarButton.FILTERBUTTON)) {
            btn_filter.setOnClickListener(filtersearch);
        }


    }


    /**
     * To hide top bar itself
     * @param activity activity
     */
    public static void hideTopBar(Activity activity) {
        // GONE hides the top_bar container and also removes the space it took in the layout. The
        // layout must contain that ID.
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.top_bar);
        container.setVisibility(View.GONE);
    }
}

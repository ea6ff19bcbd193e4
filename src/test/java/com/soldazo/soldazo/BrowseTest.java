/*
 * Robolectric tests that drive the browsing screens: home and menus, dish lists, search, dish
 * details, favourites, chef profile, deals and deep links. Each test opens activities with the
 * AppTest helpers, clicks views, and uses waitFor to idle the main looper until answers from other
 * threads fill lists or dialogs. Started screens are read back with nextStarted and often opened
 * for real with open, so each test walks through several activities in turn. The DishFilter and
 * Cart singletons outlive the activities, so tests that search reset the filter first and rely on
 * values carried from one screen to the next. The expected names, ids and counts are those of the
 * seeded backend data.
 */
package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.CartItem;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.filter.DishFilter;
import com.soldazo.soldazo.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

/** Issue 7: home and menus, dish lists, search and filter, dish details, chef profile, deals, deep links. */
public class BrowseTest extends AppTest {

    /** Clicks the view and returns the class name of the activity that this starts. */
    static String click(Activity activity, int id) {
        // performClick runs the listener right away, and nextStarted waits for a recorded start.
        // Each started intent is taken off the queue once, so a start that a test never reads
        // would be returned by the next call instead.
        activity.findViewById(id).performClick();
        return nextStarted(activity).getComponent().getClassName();
    }

    /** Waits until the list holds at least n rows and returns its dishes. */
    static List<Dish> dishes(Activity activity, int listId, int n) {
        ListView list = activity.findViewById(listId);
        // The adapter fills when the answer arrives from another thread, so the test waits for the
        // count. The returned list holds every row present at that moment, which may be more than
        // n.
        waitFor(() -> list.getAdapter().getCount() >= n);
        List<Dish> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((Dish) list.getAdapter().getItem(i));
        return out;
    }

    static List<String> names(List<Dish> dishes) {
        List<String> out = new ArrayList<>();
        for (Dish d : dishes) out.add(d.getName());
        return out;
    }

    /**
     * A direction of 1 checks that keys never decrease, and -1 that they never increase. For
     * example, keys 5 then 3 with direction 1 give 1*1 > 0, which fails; with -1 they give 1*-1 =
     * -1, which passes. Equal neighbours pass in both directions.
     */
    static boolean sorted(List<Dish> dishes, ToIntFunction<Dish> key, int direction) {
        for (int i = 1; i < dishes.size(); i++)
            if (Integer.compare(key.applyAsInt(dishes.get(i - 1)), key.applyAsInt(dishes.get(i))) * direction > 0) return false;
        return true;
    }

    static int minutes(Dish d) {
        // Turns a preparation time such as "45 mins" into 45; any other format makes parseInt
        // throw, and the test fails.
        return Integer.parseInt(d.getPreparationTime().replace(" mins", ""));
    }

    /** Taps the row and returns the intent it starts. */
    static Intent tapRow(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
        // performItemClick goes through the list's item click listener with the row as both
        // position and id, so the screen starts its detail intent as if the row had been tapped.
        return nextStarted(activity);
    }

    /** Picks an entry of the list screens' "More" sort menu. */
    static void sortMenu(Activity activity, int radioId) {
        // The sort menu is a dialog, so the radio button is looked up in the dialog once it shows,
        // not in the activity.
        activity.findViewById(R.id.more_bt).performClick();
        dialogShowing(radioId).findViewById(radioId).performClick();
    }

    static Dialog waitForDialog(String text) {
        // The latest dialog must be showing and must contain the text, so an older dialog that was
        // dismissed, or a dialog with other text, does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    static Dialog dialogShowing(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static DishDetails dishDetails(String dishId) {
        // The dish is named only by the dish_id extra. A non-empty name is the sign that the dish
        // answer has arrived and been shown.
        DishDetails details = open(new Intent(RuntimeEnvironment.getApplication(), DishDetails.class).putExtra("dish_id", dishId));
        waitFor(() -> text(details, R.id.dish_name).length() > 0);
        return details;
    }

    // ---------------------------------------------------------------- home and menus

    @Test
    public void homeOpensTheTopLevelScreensAndMoreOpensTheAccountScreens() {
        // The account rows need a signed-in user; a guest would get the login popup instead of a
        // started screen.
        signIn(false);
        MainSelection home = open(MainSelection.class);
        assertEquals(AllDishes.class.getName(), click(home, R.id.dishes));
        assertEquals(SubscriptionsActivity.class.getName(), click(home, R.id.subscriptions));
        assertEquals(Catering.class.getName(), click(home, R.id.catering));
        assertEquals(DealsAndPromotions.class.getName(), click(home, R.id.deals));
        home.findViewById(R.id.bottombar_more).performClick();
        // The intent started by the bottom bar is opened as a real MoreMenu, so its own rows can
        // be clicked.
        MoreMenu more = open(nextStarted(home));
        assertEquals(OrderHistory.class.getName(), click(more, R.id.order_history));
        assertEquals(SubscriptionHistory.class.getName(), click(more, R.id.subscription_history));
        // Clicked directly rather than through click, because this intent's extras are checked and
        // not just its class.
        more.findViewById(R.id.delivery_addresses).performClick();
        Intent addresses = nextStarted(more);
        assertEquals(DeliveryAddressesActivity.class.getName(), addresses.getComponent().getClassName());
        assertEquals("more", addresses.getStringExtra("lastpage"));
        assertEquals("no", addresses.getStringExtra("sub_cart"));
        assertEquals(RateableDishesActivity.class.getName(), click(more, R.id.rate_review));
        assertEquals(CustomerSupportActivity.class.getName(), click(more, R.id.customer_support));
        assertEquals(ChangePasswordActivity.class.getName(), click(more, R.id.change_password));
        // The back button only finishes the screen; it starts nothing.
        more.findViewById(R.id.toolbar_back_button).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void toolbarAndBottomBarMoveBetweenTheListsHomeSearchAndCart() {
        signIn(false);
        AllDishes all = open(AllDishes.class);
        assertEquals(PopularDishes.class.getName(), click(all, R.id.bottombar_popular));
        assertEquals(FeaturedDishes.class.getName(), click(all, R.id.bottombar_featured));
        assertEquals(FavoriteActivity.class.getName(), click(all, R.id.bottombar_favorite));
        PopularDishes popular = open(PopularDishes.class);
        assertEquals(AllDishes.class.getName(), click(popular, R.id.bottombar_alldishes));
        assertEquals(MoreMenu.class.getName(), click(popular, R.id.bottombar_more));
        assertEquals(MainSelection.class.getName(), click(popular, R.id.toolbar_home_button));
        // The home button both starts MainSelection and finishes the list screen it was pressed
        // on.
        assertTrue(popular.isFinishing());

        DealsAndPromotions deals = open(DealsAndPromotions.class);
        assertEquals(FilterActivity.class.getName(), click(deals, R.id.toolbar_search_button));
        deals.findViewById(R.id.toolbar_carticon).performClick();
        // With an empty cart, the cart icon shows a dialog and starts no screen; the dialog is
        // dismissed so the next click is not blocked.
        waitForDialog("Your cart is empty").dismiss();
        Cart.getInstance().addItem(deals, new Dish("d1", "c1", "Ayesha's Kitchen", "Chicken Karahi", "Plate", "2", 850, "", "", 0, 0), 1, 1);
        // After one item is added, the same icon starts the cart screen.
        assertEquals(ShoppingCartActivity.class.getName(), click(deals, R.id.toolbar_carticon));
    }

    @Test
    public void aGuestIsAskedToLogInForTheAccountScreensButMayOpenSupport() {
        // A guest session is stored, so every row except customer support should open the login
        // popup.
        signIn(true);
        MoreMenu more = open(MoreMenu.class);
        for (int id : new int[]{R.id.order_history, R.id.subscription_history, R.id.delivery_addresses, R.id.rate_review, R.id.change_password}) {
            more.findViewById(id).performClick();
            dialogShowing(R.id.btn_login).dismiss();
            // null means this click recorded no start, because the popup took its place.
            assertNull(shadowOf(more).getNextStartedActivity());
        }
        assertEquals(CustomerSupportActivity.class.getName(), click(more, R.id.customer_support));
    }

    // ---------------------------------------------------------------- dish lists

    @Test
    public void allDishesSortsByTimeAndPriceBothWaysLoadsTheNextPageAndOpensADish() {
        MainSelection home = open(MainSelection.class);
        home.findViewById(R.id.dishes).performClick();
        AllDishes all = open(nextStarted(home));
        // The first answer is one page of 20, sorted by preparation time in ascending order.
        List<Dish> byTime = dishes(all, R.id.listview_product, 20);
        assertEquals(20, byTime.size());                                         // a page
        assertTrue(sorted(byTime, BrowseTest::minutes, 1));
        // Switching to price keeps the ascending direction, so the cheapest dish comes first.
        all.findViewById(R.id.byprice).performClick();
        List<Dish> byPrice = dishes(all, R.id.listview_product, 20);
        assertTrue(sorted(byPrice, Dish::getPrice, 1));
        assertEquals("Veg Chow Mein", byPrice.get(0).getName());
        // asc_desc only flips the direction and keeps the current key.
        all.findViewById(R.id.asc_desc).performClick();
        List<Dish> byPriceDown = dishes(all, R.id.listview_product, 20);
        assertTrue(sorted(byPriceDown, Dish::getPrice, -1));
        assertEquals("Daily Special 18", byPriceDown.get(0).getName());
        // Back to time with the direction still descending, hence the check with -1.
        all.findViewById(R.id.bytime).performClick();
        assertTrue(sorted(dishes(all, R.id.listview_product, 20), BrowseTest::minutes, -1));

        ((ListView) all.findViewById(R.id.listview_product)).setSelection(19);   // scroll to the end: the next page
        List<Dish> both = dishes(all, R.id.listview_product, 24);
        assertEquals(24, both.size());
        assertEquals("Quinoa Salad Bowl", both.get(23).getName());
        // Row 23 is the last row of the second page, and its dish id travels in the dish_id extra.
        Intent details = tapRow(all, R.id.listview_product, 23);
        assertEquals(DishDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("d5", details.getStringExtra("dish_id"));

        // The direction is set back to ascending first, and the rows are awaited, before the sort
        // menu is used.
        all.findViewById(R.id.asc_desc).performClick();                          // back to ascending, then "Recently added"
        dishes(all, R.id.listview_product, 20);
        sortMenu(all, R.id.radio4);                                              // comes newest first, as its icon says
        assertEquals("Daily Special 18", dishes(all, R.id.listview_product, 20).get(0).getName());
    }

    @Test
    public void popularAndFeaturedDishesListTheirsAndOpenOne() {
        PopularDishes popular = open(PopularDishes.class);
        // The popular list has to reach 24 rows before its first dish is read; tapping that row
        // sends d1.
        assertEquals("Chicken Karahi", dishes(popular, R.id.popular_list, 24).get(0).getName());
        assertEquals("d1", tapRow(popular, R.id.popular_list, 0).getStringExtra("dish_id"));
        FeaturedDishes featured = open(FeaturedDishes.class);
        // The featured list holds exactly these three dishes in this order, and row 1 is d4.
        assertEquals(List.of("Mutton Biryani", "Grilled Chicken Steak", "Quinoa Salad Bowl"), names(dishes(featured, R.id.featured_list, 3)));
        assertEquals("d4", tapRow(featured, R.id.featured_list, 1).getStringExtra("dish_id"));
    }

    // ---------------------------------------------------------------- search and filter

    /** Opens the search from the deals' toolbar once the option lists have arrived. */
    static FilterActivity openSearch() {
        DealsAndPromotions deals = open(DealsAndPromotions.class);
        DishFilter f = DishFilter.getInstance();
        // The screen draws its option lists only in showFilter, at creation or reset, so the
        // singleton's type, cuisine and feature lists must already be loaded before it opens.
        waitFor(() -> f.dishTypes.size() > 0 && f.cuisines.size() > 0 && f.features.size() > 0);
        deals.findViewById(R.id.toolbar_search_button).performClick();
        return open(nextStarted(deals));
    }

    /** The view showing exactly this text (the filter's options, the -/+ buttons). */
    static TextView withText(Activity activity, String label) {
        // findViewsWithText matches substrings regardless of case, so "Free" would also find
        // "Gluten Free"; the loop keeps only a view whose whole text equals the label.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) return (TextView) v;
        throw new AssertionError("nothing shows " + label);
    }

    /**
     * Both prices are set as text, the same way a user types them; they are read only when search
     * is pressed.
     */
    static void prices(FilterActivity filter, String min, String max) {
        ((EditText) filter.findViewById(R.id.min_price)).setText(min);
        ((EditText) filter.findViewById(R.id.max_price)).setText(max);
    }

    static FilterResults search(FilterActivity filter) {
        // Search commits the filter, starts FilterResults and finishes the filter screen, and the
        // results screen is then opened from that intent.
        filter.findViewById(R.id.btn_search).performClick();
        return open(nextStarted(filter));
    }

    @Test
    public void searchAppliesKeywordTypesCuisinesFeaturesAndPricesThenSortsAndPagesTheResults() {
        // The singleton keeps earlier tests' values, so it is cleared before the screen draws
        // them.
        DishFilter.getInstance().reset();
        FilterActivity filter = openSearch();
        ((EditText) filter.findViewById(R.id.keyword)).setText("chicken");
        // One dish type, two cuisines and one feature are ticked by their visible labels.
        for (String label : new String[]{"Main Course", "Pakistani", "Continental", "Gluten Free"}) withText(filter, label).performClick();
        prices(filter, "800", "1200");
        FilterResults results = search(filter);
        assertEquals(List.of("Grilled Chicken Steak"), names(dishes(results, R.id.listview_product, 1)));
        // The summary lists the cuisines, dish types, features, keyword and price range, joined by
        // "; ".
        assertEquals("Pakistani, Continental; Main Course; Gluten Free; matching chicken;  Rs. 800 to 1200", text(results, R.id.textView64));
        assertEquals("d4", tapRow(results, R.id.listview_product, 0).getStringExtra("dish_id"));

        // The filter bar reopens the search, which still shows the keyword because the singleton
        // kept it.
        results.findViewById(R.id.filterbar).performClick();                    // change the search: reset it
        filter = open(nextStarted(results));
        assertEquals("chicken", text(filter, R.id.keyword));
        filter.findViewById(R.id.btn_reset).performClick();
        results = search(filter);
        // After reset the price fields are empty, so search falls back to 0 and 5000, and only the
        // price range is shown.
        assertEquals(" Rs. 0 to 5000", text(results, R.id.textView64));
        results.findViewById(R.id.byprice).performClick();
        assertTrue(sorted(dishes(results, R.id.listview_product, 20), Dish::getPrice, 1));
        results.findViewById(R.id.asc_desc).performClick();
        assertTrue(sorted(dishes(results, R.id.listview_product, 20), Dish::getPrice, -1));
        ((ListView) results.findViewById(R.id.listview_product)).setSelection(19);
        // The second page is loaded in descending price order, so its last row, 23, is the
        // cheapest dish.
        assertEquals("Veg Chow Mein", dishes(results, R.id.listview_product, 24).get(23).getName());
        results.findViewById(R.id.asc_desc).performClick();
        dishes(results, R.id.listview_product, 20);
        // The direction was set back to ascending above, and the test expects the "Recently added"
        // entry to put the newest dish first.
        sortMenu(results, R.id.radio4);                                          // "Recently added" comes newest first
        assertEquals("Daily Special 18", dishes(results, R.id.listview_product, 20).get(0).getName());
    }

    @Test
    public void theDeliveryDayKeepsDishesServedThatDayAndUnappliedTicksAreDropped() {
        DishFilter.getInstance().reset();
        FilterActivity filter = openSearch();
        withText(filter, "Gluten Free").performClick();
        // This price range leaves two gluten-free dishes whose serving days differ.
        prices(filter, "600", "700");                                           // the salad (Mon-Fri) and the kabab (Wed-Sun)
        filter.findViewById(R.id.day_tomorrow).performClick();
        FilterResults results = search(filter);
        // getValue runs from Monday 1 to Sunday 7. For example, if tomorrow is Thursday (4) both
        // dishes are expected, Saturday (6) leaves only the kabab, and Tuesday (2) only the salad.
        DayOfWeek tomorrow = LocalDate.now().plusDays(1).getDayOfWeek();
        List<String> expected = new ArrayList<>();
        if (tomorrow.getValue() <= 5) expected.add("Quinoa Salad Bowl");
        if (tomorrow.getValue() >= 3) expected.add("Beef Seekh Kabab");
        assertEquals(expected, names(dishes(results, R.id.listview_product, 1)));

        filter = openSearch();                                                   // tick BBQ, then leave without searching
        withText(filter, "BBQ").performClick();
        // The screen is finished without pressing search, so commitAll is never called for the BBQ
        // tick.
        filter.finish();
        filter = openSearch();
        // The day chosen in the earlier committed search is still set when the screen opens again.
        assertTrue(((RadioButton) filter.findViewById(R.id.day_tomorrow)).isChecked());
        results = search(filter);
        // The summary has no BBQ, so the tick that was never searched did not reach the results.
        assertEquals("Gluten Free;  Rs. 600 to 700", text(results, R.id.textView64));
    }

    // ---------------------------------------------------------------- dish details

    @Test
    public void addToCartTakesTheMinimumQuantityADeliveryTimeAndOffersToClearAnotherChefsCart() {
        signIn(false);
        // Dish d2 starts its quantity at its minimum order of 2.
        DishDetails biryani = dishDetails("d2");                                // minimum order 2
        assertEquals("2", text(biryani, R.id.integer_number));
        withText(biryani, "-").performClick();
        assertEquals("The minimum quantity you can order for this dish is 2", latestToast());
        // Pressing minus below the minimum shows a toast and leaves the quantity unchanged.
        assertEquals("2", text(biryani, R.id.integer_number));
        withText(biryani, "+").performClick();
        assertEquals("3", text(biryani, R.id.integer_number));
        biryani.findViewById(R.id.addcart_bttn).performClick();
        Dialog time = dialogShowing(R.id.date_picker);                           // dishavailability's dates and times
        NumberPicker date = time.findViewById(R.id.date_picker);
        // The last date the picker offers is chosen; the cart date below is that many days after
        // today.
        date.setValue(date.getMaxValue());
        time.findViewById(R.id.done).performClick();
        Dialog congrats = dialogShowing(R.id.yes);
        Cart cart = Cart.getInstance();
        assertEquals(1, cart.getItemCount());
        assertEquals(3, ((CartItem) cart.getItems().get(0)).getQuantity());
        // For example, a max value of 3 makes the expected date three days from today, formatted
        // like "Thu, 05 Jun 2025".
        assertEquals(LocalDate.now().plusDays(date.getMaxValue()).format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.US)), cart.getDeliveryDate());
        // The cart badge counts cart items (1), not the quantity of 3.
        assertEquals("1", text(biryani, R.id.txtCount));
        congrats.findViewById(R.id.no).performClick();
        // Pressing "no" in the dialog after adding starts the cart screen.
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted(biryani).getComponent().getClassName());

        DishDetails karahi = dishDetails("d1");                                 // same chef: straight in
        karahi.findViewById(R.id.addcart_bttn).performClick();
        // A second dish from the chef already in the cart shows no date picker; "yes" starts a
        // screen with that chef's id in "chefid".
        dialogShowing(R.id.yes).findViewById(R.id.yes).performClick();
        assertEquals(2, cart.getItemCount());
        assertEquals("c1", nextStarted(karahi).getStringExtra("chefid"));

        DishDetails kabab = dishDetails("d3");                                  // another chef: clear the cart first
        kabab.findViewById(R.id.addcart_bttn).performClick();
        // A dish from another chef first asks whether to clear the cart, and ok clears it.
        waitForDialog("You already have some items in your cart from Ayesha's Kitchen. Do you want to clear your cart and continue?")
                .findViewById(R.id.ok).performClick();
        dialogShowing(R.id.date_picker).findViewById(R.id.done).performClick();
        dialogShowing(R.id.yes);
        // Only the new dish is left after clearing: one item, d3.
        assertEquals(1, cart.getItemCount());
        assertEquals("d3", ((CartItem) cart.getItems().get(0)).getDish().getId());
    }

    @Test
    public void detailsShowPhotosReviewsTheShareLinkAndTheChefAndADishWithoutPhotosOpens() {
        DishDetails karahi = dishDetails("d1");
        assertEquals("850", text(karahi, R.id.dish_price));
        // "1/2" is the photo position out of the photo count, and "(2)" is the number of ratings.
        assertEquals("1/2", text(karahi, R.id.count));
        assertEquals("(2)", text(karahi, R.id.num_ratings));
        ((ViewPager) karahi.findViewById(R.id.pager)).getChildAt(0).performClick();   // full-screen photo
        // Tapping the first pager page opens a full-screen photo dialog, and cancel closes it.
        dialogShowing(R.id.cancel).findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView preview = karahi.findViewById(R.id.list_two);
        // The reviews preview fills in later, so the test waits for its two rows.
        waitFor(() -> preview.getAdapter().getCount() == 2);

        karahi.findViewById(R.id.share).performClick();
        // Share starts a chooser; the share intent itself is carried in its EXTRA_INTENT extra.
        Intent share = nextStarted(karahi).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://platewise.example/ayeshas-kitchen/chicken-karahi"));

        // The rating bar reacts to an ACTION_UP touch event, so a touch is dispatched instead of
        // performClick.
        karahi.findViewById(R.id.ratingBar1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent reviewsIntent = nextStarted(karahi);
        assertEquals("Chicken Karahi", reviewsIntent.getStringExtra("dish_name"));
        DishReviews reviews = open(reviewsIntent);
        waitForText(reviews, "Best karahi in town!");
        assertTrue(visibleText(reviews.getWindow().getDecorView()).contains("Tasty but quite spicy."));

        // d7 has no usable photo, yet the screen still loads and shows the dish name.
        assertEquals("Daily Special 1", text(dishDetails("d7"), R.id.dish_name));   // no usable photo
    }

    /** The drawable resource the favourite star shows (Picasso loads it on the fake clock: advance it). */
    static int star(Activity details) {
        // The main looper's clock is moved forward by 100 ms so that image loads posted with a
        // delay can finish before the drawable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable d = ((ImageView) details.findViewById(R.id.favourite_floating_button)).getDrawable();
        // 0 means no drawable has been set yet, which matches neither star.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void favouriteOnAndOffShowsInFavouritesAndAGuestIsAskedToLogIn() {
        signIn(false);
        DishDetails chowMein = dishDetails("d6");
        assertEquals(R.drawable.not_fav, star(chowMein));
        chowMein.findViewById(R.id.favourite_floating_button).performClick();
        // The star changes only once the favourite answer has arrived, so the test waits for it.
        waitFor(() -> star(chowMein) == R.drawable.fav);
        assertEquals("Favorites have been updated", latestToast());
        FavoriteActivity favourites = open(FavoriteActivity.class);
        assertEquals(List.of("Veg Chow Mein"), names(dishes(favourites, R.id.popular_list, 1)));
        assertEquals("d6", tapRow(favourites, R.id.popular_list, 0).getStringExtra("dish_id"));

        // A fresh details screen for the same dish must show the stored favourite state.
        DishDetails again = dishDetails("d6");                                  // it opens as a favourite
        waitFor(() -> star(again) == R.drawable.fav);
        again.findViewById(R.id.favourite_floating_button).performClick();
        waitFor(() -> star(again) == R.drawable.not_fav);
        TextView none = open(FavoriteActivity.class).findViewById(R.id.nofavs);
        // After the dish is unfavourited, the favourites screen has nothing to list and shows its
        // empty message.
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        signIn(true);
        // The cached profile is cleared so the screen does not use the signed-in user's profile
        // after the session became a guest's.
        AppState.profile = null;
        DishDetails asGuest = dishDetails("d6");
        asGuest.findViewById(R.id.favourite_floating_button).performClick();
        dialogShowing(R.id.btn_login).dismiss();
        asGuest.findViewById(R.id.addcart_bttn).performClick();
        dialogShowing(R.id.btn_login);
        // The guest's add-to-cart click also ends at the login popup, and the cart stays empty.
        assertEquals(0, Cart.getInstance().getItemCount());
    }

    @Test
    public void favouriteAddToCartAndShareDoNothingWhileTheDishHasNotLoaded() {
        signIn(false);
        // Only the opening request goes to the closed port; the address is restored after open
        // returns, yet the dish is never loaded.
        DishDetails details = unreachable(() ->                                 // the dish request fails
                open(new Intent(RuntimeEnvironment.getApplication(), DishDetails.class).putExtra("dish_id", "d1")));
        waitFor(() -> ShadowToast.showedToast("Connection issue"));
        // With no dish loaded, each of these three clicks must start nothing and change nothing.
        for (int id : new int[]{R.id.favourite_floating_button, R.id.addcart_bttn, R.id.share}) details.findViewById(id).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(0, Cart.getInstance().getItemCount());
    }

    // ---------------------------------------------------------------- chef profile

    @Test
    public void chefProfileShowsTheChefItsDishesAndTheAboutText() {
        DishDetails karahi = dishDetails("d1");
        karahi.findViewById(R.id.chef_name).performClick();
        // Only onCreate has run at this point, so the click below happens before the dish list has
        // been asked for.
        ActivityController<ChefProfileActivity> started = Robolectric.buildActivity(ChefProfileActivity.class, nextStarted(karahi)).create();
        ChefProfileActivity chef = started.get();
        chef.findViewById(R.id.dishesserved).performClick();                    // before the list has come: no second load
        // The rest of the lifecycle runs after the early click.
        started.start().postCreate(null).resume().visible();
        waitFor(() -> text(chef, R.id.chef_name).equals("Ayesha's Kitchen"));
        List<Dish> served = dishes(chef, R.id.listview_product, 8);
        // Exactly 8 rows means the early click did not load the list a second time.
        assertEquals(8, served.size());
        for (Dish d : served) assertEquals("c1", d.getChefId());
        assertEquals(served.get(1).getId(), tapRow(chef, R.id.listview_product, 1).getStringExtra("dish_id"));

        // About shows the chef's text section and hides the dish list.
        chef.findViewById(R.id.about).performClick();
        assertEquals("Home-style Pakistani cooking.\nI learnt to cook from my grandmother in Lahore.\nSlow-cooked curries\nPakistani, Mughlai\n",
                visibleText(chef.findViewById(R.id.aboutsection)));
        assertEquals(View.GONE, chef.findViewById(R.id.listview_product).getVisibility());
        // Dishes served switches back: the about section is hidden again and the list still holds
        // 8 rows.
        chef.findViewById(R.id.dishesserved).performClick();
        assertEquals(View.GONE, chef.findViewById(R.id.aboutsection).getVisibility());
        assertEquals(8, dishes(chef, R.id.listview_product, 8).size());
    }

    // ---------------------------------------------------------------- deals

    @Test
    public void dealsShowEachDealsLabelAndOpenTheDishWithItsDeal() {
        DealsAndPromotions deals = open(DealsAndPromotions.class);
        ListView list = deals.findViewById(R.id.deal_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> labels = new ArrayList<>();
        // getView builds each row's view, and the label is read from its discount field.
        for (int i = 0; i < 2; i++) labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.discount)).getText().toString());
        assertEquals(List.of("10% Off", "Free Delivery"), labels);
        Intent steak = tapRow(deals, R.id.deal_list, 1);
        // A tapped deal starts DishDetails with is_deal set, and the details screen then shows the
        // deal's banner.
        assertTrue(steak.getBooleanExtra("is_deal", false));
        DishDetails details = open(steak);
        waitForText(details, "Free Delivery");
        assertEquals(View.VISIBLE, details.findViewById(R.id.offbanner).getVisibility());
    }

    // ---------------------------------------------------------------- deep links

    /** Opens the link in DeepLinkActivity and returns "screen extra" of what it opens. */
    static String follow(String link, String extra) {
        // The class is set explicitly, so the ACTION_VIEW intent with the link's URI goes straight
        // to DeepLinkActivity.
        DeepLinkActivity deepLink = open(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
        Intent next = nextStarted(deepLink);
        // The deep link screen finishes itself once it has passed the link on.
        assertTrue(deepLink.isFinishing());
        // getShortClassName gives ".DishDetails" relative to the package, and removing the dots
        // leaves "DishDetails". A missing extra is joined as "null".
        return next.getComponent().getShortClassName().replace(".", "") + " " + next.getStringExtra(extra);
    }

    @Test
    public void deepLinksOpenTheDishChefReviewAndSubscriptionScreens() {
        // Query links carry the id in the query, while name-style paths are matched to a dish or a
        // chef.
        assertEquals("DishDetails d2", follow("http://platewise.example/mdishpreview?d=d2", "dish_id"));
        assertEquals("ChefProfileActivity c2", follow("http://platewise.example/chefprofile?u=c2", "chefid"));
        assertEquals("RateableDishesActivity null", follow("https://platewise.example/mdishreview?dishreview=d1", "x"));
        assertEquals("SubscriptionsActivity null", follow("https://platewise.example/subscription", "x"));
        assertEquals("DishDetails d1", follow("http://platewise.example/ayeshas-kitchen/chicken-karahi", "dish_id"));
        assertEquals("ChefProfileActivity c2", follow("http://platewise.example/bilals-grill", "chefid"));
        // An unknown path falls back to the splash screen and shows a "Connection issue" toast.
        assertEquals("SplashScreen null", follow("http://platewise.example/nobody", "x"));
        assertEquals("Connection issue", latestToast());
    }
}

/*
 * Exercises the cart, delivery addresses, checkout with zone delivery charges and promo codes,
 * order history with cancelling, and dish rating, all through the real screens. What an order
 * placed is checked by reading backend.SoldaZoBackend.orders directly. The Cart singleton carries
 * items, slot, note and address between screens, and the helpers fill it directly or through
 * DishDetails. call posts forms straight to the API, newUser registers and signs in a fresh user,
 * and order places an order and forces its status. dialogWith waits for a showing dialog, row
 * builds list rows from the adapter, and views collects child views in layout order, so tests can
 * pick buttons by index. The worked totals use zone charges of 150 for DHA and 100 for Clifton.
 */
package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.util.AppState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Cart, delivery addresses, checkout, order history and rating dishes, against the stand-in backend. */
public class OrderTest extends AppTest {

    // ------------------------------------------------------------ helpers

    /** Posts a form to the backend directly, as another session or the kitchen's side would. */
    static JSONObject call(String endpoint, String... kv) throws Exception {
        // Prefixes the api/v1/ path and parses the reply as a single JSON object; kv is passed on
        // as alternating keys and values.
        return new JSONObject(backend("api/v1/" + endpoint, kv));
    }

    /** Registers and signs in a new user with the given "Name:Zone" addresses (the first is the default). */
    static String newUser(String... addresses) throws Exception {
        // Builds "04" plus nine digits from the clock in microseconds. A nanoTime of
        // 123456789012345 gives 123456789012, then 456789012 after the modulo, so the mobile is
        // "04456789012". A fresh number each run keeps register from meeting a taken mobile.
        String mobile = String.format("04%09d", System.nanoTime() / 1000 % 1_000_000_000L);
        String uid = call("register", "mobile", mobile, "password", "pw", "name", "Test Foodie").getString("uid");
        // Each "Name:Zone" string is split on the colon, and every address is added with isdefault
        // false; the checkout test still shows the first one ("Home") offered first.
        for (String a : addresses)
            call("addaddress", "userid", uid, "name", a.split(":")[0], "address", "House 1", "address2", "Street 2",
                    "zone", a.split(":")[1], "city", "Karachi", "landmark", "Park", "phone", "03000000000", "isdefault", "false");
        // Signs in as the new user with a token derived from its uid.
        signIn(uid, "t-" + uid);
        return uid;
    }

    static String order(String uid, String dish, int qty, String status) throws Exception {
        // Sends a one-dish order in zone DHA, then overwrites the status in the backend's map,
        // which sets an order state without any other step.
        String id = call("order", "userid", uid, "zone", "DHA", "dishes", "[{\"dish\":\"" + dish + "\",\"quantity\":" + qty + "}]").getString("_id");
        backend.SoldaZoBackend.orders.get(id).put("status", status);
        return id;
    }

    /** Puts a dish into the cart as DishDetails builds it, with a delivery slot tomorrow. */
    static void fill(String id, String chef, String name, int price, int qty, int min) {
        Cart cart = Cart.getInstance();
        // The kitchen name is built from the chef id, qty is the starting quantity and min is the
        // minimum the edit screen enforces.
        cart.addItem(null, new Dish(id, chef, chef + " Kitchen", name, "Plate", "1", price, "30 mins", "Every day", 0, 0), qty, min);
        cart.setDeliveryDate("Tomorrow");
        cart.setDeliverySlot("01:00 PM-02:00 PM");
        // Slot index 1 matches the slot text set just above.
        cart.setDeliveryTime(1, "01:00 PM-02:00 PM");
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The showing dialog that holds the view. */
    static Dialog dialogWith(int id) {
        // A one-element array lets the lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Every shown dialog is checked and later matches overwrite earlier ones, so the last
            // showing dialog holding the view wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static View row(ListView list, int i) {
        // A fresh row is built with no recycled view, so it reflects the adapter's current data
        // and carries the click listeners set in getView.
        return list.getAdapter().getView(i, null, list);
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        // Depth-first and parent before children, so the list follows layout order; with one item,
        // index 1 is the second image button.
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    static Map<String, Object> backendOrder(String ordernum) {
        // Orders are matched by the displayed order number rather than the map key. get() throws
        // NoSuchElementException when nothing matches.
        return backend.SoldaZoBackend.orders.values().stream().filter(o -> o.get("ordernum").equals(ordernum)).findFirst().get();
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void cartShowsItemsAndTotalsTakesADateANoteAndQuantitiesAndGoesToCheckout() {
        signIn("u1", "demo-token");
        DishDetails dish = open(intent(DishDetails.class).putExtra("dish_id", "d1"));
        waitForText(dish, "Chicken Karahi");
        dish.findViewById(R.id.addcart_bttn).performClick();
        // The two dialogs after adding are closed with done and then no, after which the cart
        // screen is started.
        click(dialogWith(R.id.done), R.id.done);
        click(dialogWith(R.id.no), R.id.no);
        // Built through a controller so the test can pause and resume the same cart later.
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class, nextStarted(dish)).setup();
        ShoppingCartActivity cart = controller.get();
        // 1000 is the 850 dish plus the 150 delivery charge.
        waitForText(cart, "Rs. 1000");
        assertEquals("1 x Chicken Karahi\nRs.850\n", visibleText(cart.findViewById(R.id.loop)));
        assertEquals("Rs. 850", text(cart, R.id.subtotal));
        assertEquals("Rs. 150", text(cart, R.id.delivery_charges));

        cart.findViewById(R.id.edit_address).performClick();
        Dialog when = dialogWith(R.id.date_picker);
        NumberPicker date = when.findViewById(R.id.date_picker);
        // Picks the last offered day.
        date.setValue(date.getMaxValue());
        click(when, R.id.done);
        // The shown label is at index value minus minimum in the displayed values, which for the
        // last day is max minus min.
        assertEquals(date.getDisplayedValues()[date.getMaxValue() - date.getMinValue()], text(cart, R.id.date));
        assertEquals("12:00 PM-01:00 PM", text(cart, R.id.deltime));
        assertEquals(text(cart, R.id.date), Cart.getInstance().getDeliveryDate());

        cart.findViewById(R.id.ordernotes).performClick();
        Dialog note = dialogWith(R.id.name_dialogue);
        ((EditText) note.findViewById(R.id.name_dialogue)).setText("Ring the bell");
        click(note, R.id.ok);
        assertEquals("Ring the bell", text(cart, R.id.notetext));
        assertEquals("Ring the bell", Cart.getInstance().getNote());

        cart.findViewById(R.id.editquantity1).performClick();
        EditOrderActivity edit = open(nextStarted(cart));
        // The second image button raises the only dish to 2, giving 2 × 850 = 1700.
        views(edit.findViewById(R.id.maincontainer), ImageButton.class, new ArrayList<>()).get(1).performClick();
        assertEquals("Rs. 1700", text(edit, R.id.subtotal));
        edit.findViewById(R.id.order).performClick();
        // Saving finishes the edit screen instead of starting a new cart, so the old cart must
        // refresh on resume.
        assertTrue(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Pausing and resuming makes the cart re-read Cart, showing 1700 + 150 = 1850.
        controller.pause().resume();
        waitForText(cart, "Rs. 1850");
        assertEquals("2 x Chicken Karahi\nRs.1700\n", visibleText(cart.findViewById(R.id.loop)));

        cart.findViewById(R.id.order).performClick();
        assertEquals(ConfirmOrderAddress.class.getName(), nextStarted(cart).getComponent().getClassName());
    }

    @Test
    public void addressesListTheDefaultFirstAndAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        // No addresses, so the list starts on the empty notice.
        newUser();
        Intent more = intent(DeliveryAddressesActivity.class).putExtra("lastpage", "more").putExtra("sub_cart", "no");
        ActivityController<DeliveryAddressesActivity> controller = Robolectric.buildActivity(DeliveryAddressesActivity.class, more).setup();
        DeliveryAddressesActivity list = controller.get();
        waitFor(() -> list.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        for (String[] a : new String[][]{{"Home", "DHA"}, {"Office", "Clifton"}}) {
            list.findViewById(R.id.add_new_address).performClick();
            // The form indexes AppState.zoneNames when saving, so the names must be loaded before
            // it opens.
            waitFor(() -> AppState.zoneNames != null);
            AddEditDeliveryAddressActivity form = open(nextStarted(list));
            save(form, a[0], "House 1", a[1]);
            waitFor(form::isFinishing);
            // Pausing and resuming makes the list reload after each save.
            controller.pause().resume();
        }
        ListView rows = list.findViewById(R.id.listview_product);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.norecord).getVisibility());
        // The address saved last is listed first under the default heading.
        assertTrue(visibleText(row(rows, 0)).startsWith("Default Delivery Address\nOffice\nHouse 1\nClifton\n"));
        assertTrue(visibleText(row(rows, 1)).startsWith("Home\n"));

        // Making Home the default restarts the list as a new screen, so later rows come from the
        // started activity.
        row(rows, 1).findViewById(R.id.check1).performClick();
        DeliveryAddressesActivity again = open(nextStarted(list));
        ListView rows2 = again.findViewById(R.id.listview_product);
        waitFor(() -> rows2.getAdapter().getCount() == 2);
        assertTrue(visibleText(row(rows2, 0)).startsWith("Default Delivery Address\nHome\n"));

        row(rows2, 1).findViewById(R.id.edit).performClick();
        AddEditDeliveryAddressActivity form = open(nextStarted(again));
        assertEquals("Office", text(form, R.id.name));
        save(form, "Office", "Floor 3, Tower B", "Clifton");
        waitFor(form::isFinishing);

        // Deleting the default Home leaves Office, with its edited first line, as the new default.
        row(rows2, 0).findViewById(R.id.delete).performClick();
        click(dialogWith(R.id.btn_yes), R.id.btn_yes);
        DeliveryAddressesActivity last = open(nextStarted(again));
        ListView rows3 = last.findViewById(R.id.listview_product);
        waitFor(() -> rows3.getAdapter().getCount() == 1);
        assertTrue(visibleText(row(rows3, 0)).startsWith("Default Delivery Address\nOffice\nFloor 3, Tower B\n"));
    }

    static void save(AddEditDeliveryAddressActivity form, String name, String line1, String zone) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.a_line1)).setText(line1);
        Spinner zones = form.findViewById(R.id.spinner_zone);
        // The +1 skips position 0, which comes before the zone names. An unknown zone gives
        // indexOf -1 and so lands on position 0, which the form rejects with "Please Select Area".
        zones.setSelection(AppState.zoneNames.indexOf(zone) + 1);
        form.findViewById(R.id.save).performClick();
    }

    @Test
    public void theAddressFormKeepsTheUsersEditsWhenItResumes() throws Exception {
        newUser();
        DeliveryAddressesActivity list = open(intent(DeliveryAddressesActivity.class).putExtra("lastpage", "more").putExtra("sub_cart", "no"));
        list.findViewById(R.id.add_new_address).performClick();
        waitFor(() -> AppState.zoneNames != null);
        ActivityController<AddEditDeliveryAddressActivity> controller = Robolectric.buildActivity(AddEditDeliveryAddressActivity.class, nextStarted(list)).setup();
        AddEditDeliveryAddressActivity form = controller.get();
        ((EditText) form.findViewById(R.id.contact_number)).setText("03111111111");
        ((Spinner) form.findViewById(R.id.spinner_zone)).setSelection(AppState.zoneNames.indexOf("Clifton") + 1);
        // Runs a full stop and restart; the typed number and the chosen zone must both survive it.
        controller.pause().stop().restart().start().resume();
        assertEquals("03111111111", text(form, R.id.contact_number));
        assertEquals("Clifton", ((Spinner) form.findViewById(R.id.spinner_zone)).getSelectedItem());
    }

    @Test
    public void checkoutTakesTheChosenAddressAndItsZoneChargeAPromoCodeOnAndOffAndPlacesTheOrder() throws Exception {
        String uid = newUser("Home:DHA", "Office:Clifton");
        // Two plates at 950 with a minimum of 2 give a subtotal of 1900.
        fill("d2", "c1", "Mutton Biryani", 950, 2, 2);
        ConfirmOrderAddress confirm = open(ConfirmOrderAddress.class);
        waitForText(confirm, "Home");
        assertTrue(text(confirm, R.id.address).startsWith("Home\nHouse 1\nStreet 2\nDHA\nKarachi\n"));

        confirm.findViewById(R.id.edit_address).performClick();
        DeliveryAddressesActivity list = open(nextStarted(confirm));
        ListView rows = list.findViewById(R.id.listview_product);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Choosing a row here goes straight on to the order summary.
        row(rows, 1).findViewById(R.id.select).performClick();
        OrderConfirmation summary = open(nextStarted(list));
        // The Clifton charge is 100, so the total is 1900 + 100 = 2000.
        waitForText(summary, "Rs. 2000");
        assertEquals("Rs. 100", text(summary, R.id.delivery_charges));
        assertTrue(text(summary, R.id.address1).startsWith("Office\n"));

        summary.findViewById(R.id.addButton).performClick();
        Dialog promo = dialogWith(R.id.promoCode);
        ((EditText) promo.findViewById(R.id.promoCode)).setText("SAVE10");
        click(promo, R.id.ok);
        // SAVE10 takes 10% of the 1900 food subtotal, which is 190, and leaves the charge alone:
        // 2000 − 190 = 1810.
        waitForText(summary, "Rs. 1810");
        assertEquals("Rs. -190", text(summary, R.id.discount));
        summary.findViewById(R.id.removeButton).performClick();
        assertEquals("Rs. 2000", text(summary, R.id.totalamount));

        // The code was removed before ordering, so the recorded total is the full 2000 with the
        // Clifton address.
        summary.findViewById(R.id.order).performClick();
        ThankYou thanks = open(nextStarted(summary));
        String number = text(thanks, R.id.ordernum);
        Map<String, Object> placed = backendOrder(number);
        assertEquals(uid, placed.get("user"));
        assertEquals(2000, placed.get("foodieTotal"));
        assertEquals("Clifton", ((Map<?, ?>) placed.get("deliveryaddress")).get("zone"));
        assertEquals(0, Cart.getInstance().getItemCount());
        thanks.findViewById(R.id.button1).performClick();
        assertEquals(MainSelection.class.getName(), nextStarted(thanks).getComponent().getClassName());
        thanks.findViewById(R.id.button2).performClick();
        assertEquals(OrderHistory.class.getName(), nextStarted(thanks).getComponent().getClassName());
    }

    @Test
    public void aPromoCodeStaysOnTheTotalWhenTheSummaryResumes() throws Exception {
        newUser();
        fill("d2", "c1", "Mutton Biryani", 950, 2, 2);
        // Sets the delivery address on the cart directly, so the summary can open without the
        // address screens.
        Cart.getInstance().setAddress(new com.soldazo.soldazo.booking.Address("Office", "House 1", "", "Clifton", "Karachi", "", "", "a1", true));
        ActivityController<OrderConfirmation> controller = Robolectric.buildActivity(OrderConfirmation.class).setup();
        OrderConfirmation summary = controller.get();
        waitForText(summary, "Rs. 2000");
        summary.findViewById(R.id.addButton).performClick();
        Dialog promo = dialogWith(R.id.promoCode);
        ((EditText) promo.findViewById(R.id.promoCode)).setText("SAVE10");
        click(promo, R.id.ok);
        waitForText(summary, "Rs. 1810");
        ((TextView) summary.findViewById(R.id.delivery_charges)).setText("");
        controller.pause().resume();
        waitFor(() -> text(summary, R.id.delivery_charges).length() > 0);
        assertEquals("Rs. 1810", text(summary, R.id.totalamount));
        summary.findViewById(R.id.removeButton).performClick();
        assertEquals("Rs. 2000", text(summary, R.id.totalamount));
    }

    @Test
    public void orderHistoryListsTheOrdersAndOneIsShownAndCancelled() throws Exception {
        // Two Chicken Karahi delivered to DHA make 1700 + 150 = 1850.
        String id = order(newUser("Home:DHA"), "d1", 2, "Order Received");
        OrderHistory history = open(OrderHistory.class);
        ListView rows = history.findViewById(R.id.listview_order);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        String number = (String) backend.SoldaZoBackend.orders.get(id).get("ordernum");
        // The pattern accepts any order date text but fixes every other line.
        assertTrue(visibleText(row(rows, 0)), visibleText(row(rows, 0)).matches(
                "Order No: " + number + "\nOrdered on: .*\nTotal: 1850\nOrder Status: Order Received\n"));

        rows.performItemClick(row(rows, 0), 0, 0);
        DetailOrder detail = open(nextStarted(history));
        waitForText(detail, "Chicken Karahi");
        assertEquals("Rs. 1700", text(detail, R.id.subtotal));
        assertEquals("Rs. 1850", text(detail, R.id.totalamount));
        detail.findViewById(R.id.cancel_order).performClick();
        click(dialogWith(R.id.btn_yes), R.id.btn_yes);
        // Confirming the cancel updates the order's status in the backend, and the screen then
        // goes home.
        waitFor(() -> "Cancelled".equals(backend.SoldaZoBackend.orders.get(id).get("status")));
        assertEquals(MainSelection.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void rateDishesListsDeliveredUnratedDishesAndARatedDishLeavesTheList() throws Exception {
        String uid = newUser("Home:DHA");
        // Only the delivered order's dish can be rated, so the list holds one row.
        order(uid, "d6", 1, "Delivered");
        order(uid, "d1", 1, "Order Received");
        RateableDishesActivity rateable = open(RateableDishesActivity.class);
        ListView rows = rateable.findViewById(R.id.listing_review);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(visibleText(row(rows, 0)).contains("Veg Chow Mein"));

        rows.performItemClick(row(rows, 0), 0, 0);
        RateDishActivity rate = open(nextStarted(rateable));
        assertEquals("Green Bowl", text(rate, R.id.chef_name));
        // Submitting before any rating is set must show a toast and stay on the screen.
        rate.findViewById(R.id.submit).performClick();
        waitFor(() -> "Connection issue".equals(latestToast()));
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
        // A rating of 4 is labelled "Good".
        assertEquals("Good", text(rate, R.id.rating_desc));
        ((EditText) rate.findViewById(R.id.text_rating)).setText("Crunchy and fresh");
        rate.findViewById(R.id.submit).performClick();
        assertEquals("Thank You", ((TextView) dialogWith(R.id.ok).findViewById(R.id.title)).getText().toString());

        // After the thank-you dialog the list reopens, and the rated dish has left it, so the
        // empty view shows.
        RateableDishesActivity after = open(nextStarted(rate));
        waitFor(() -> after.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, after.findViewById(R.id.dishes).getVisibility());
    }

    // ------------------------------------------------------------ rules

    @Test
    public void checkoutWithoutAnAddressAsksForOneAndGoesOnWithTheNewOne() throws Exception {
        newUser();
        fill("d2", "c1", "Mutton Biryani", 950, 2, 2);
        ConfirmOrderAddress confirm = open(ConfirmOrderAddress.class);
        waitFor(() -> confirm.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.address1).getVisibility());
        // Without an address the order button is disabled.
        assertFalse(confirm.findViewById(R.id.order).isEnabled());

        confirm.findViewById(R.id.add_address).performClick();
        waitFor(() -> AppState.zoneNames != null);
        AddEditDeliveryAddressActivity form = open(nextStarted(confirm));
        form.findViewById(R.id.save).performClick();
        // The name is checked before anything else.
        assertEquals("Name is required", ((EditText) form.findViewById(R.id.name)).getError().toString());
        ((EditText) form.findViewById(R.id.name)).setText("Flat");
        ((EditText) form.findViewById(R.id.a_line1)).setText("Block 5");
        form.findViewById(R.id.save).performClick();
        // The zone spinner is still on its first entry, so the form refuses to save.
        assertEquals("Please Select Area", latestToast());
        // Saving from checkout goes straight on to the summary: 1900 + 100 for Clifton = 2000.
        save(form, "Flat", "Block 5", "Clifton");
        OrderConfirmation summary = open(nextStarted(form));
        waitForText(summary, "Rs. 2000");
        assertTrue(text(summary, R.id.address1).startsWith("Flat\nBlock 5\n"));
    }

    @Test
    public void anAddressAddedMeanwhileShowsOnCheckoutWhenItResumesAndCanBeOrdered() throws Exception {
        String uid = newUser();
        fill("d2", "c1", "Mutton Biryani", 950, 2, 2);
        ActivityController<ConfirmOrderAddress> controller = Robolectric.buildActivity(ConfirmOrderAddress.class).setup();
        ConfirmOrderAddress confirm = controller.get();
        waitFor(() -> confirm.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        // The address is added behind the open screen through the API.
        call("addaddress", "userid", uid, "name", "Home", "address", "House 1", "zone", "DHA", "city", "Karachi", "isdefault", "true");
        // Resuming reloads the addresses, which replaces the empty notice and enables ordering.
        controller.pause().resume();
        waitFor(() -> text(confirm, R.id.address).startsWith("Home\n"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.address1).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.norecord).getVisibility());
        assertTrue(confirm.findViewById(R.id.order).isEnabled());
    }

    @Test
    public void editingKeepsTheMinimumAndRemovesAfterConfirmingAndClearEmptiesTheCart() {
        signIn("u1", "demo-token");
        // The two dishes give 1900 + 850 = 2750.
        fill("d2", "c1", "Mutton Biryani", 950, 2, 2);
        fill("d1", "c1", "Chicken Karahi", 850, 1, 1);
        EditOrderActivity edit = open(EditOrderActivity.class);
        List<ImageButton> steps = views(edit.findViewById(R.id.maincontainer), ImageButton.class, new ArrayList<>());
        // Minus on a dish already at its minimum of 2 shows a toast and leaves the total
        // unchanged.
        steps.get(0).performClick();
        assertEquals("The minimum quantity you can order for this dish is 2", latestToast());
        assertEquals("Rs. 2750", text(edit, R.id.subtotal));
        // The buttons come in minus, plus pairs per dish. Adding one Mutton Biryani and then one
        // Chicken Karahi and taking that one away gives 2850 + 850 = 3700.
        steps.get(1).performClick();
        steps.get(3).performClick();
        steps.get(2).performClick();
        assertEquals("Rs. 3700", text(edit, R.id.subtotal));

        // Button index 1 is the remove button of the second dish; answering no keeps both dishes.
        views(edit.findViewById(R.id.maincontainer), Button.class, new ArrayList<>()).get(1).performClick();
        click(dialogWith(R.id.btn_no), R.id.btn_no);
        assertEquals(2, Cart.getInstance().getItemCount());
        views(edit.findViewById(R.id.maincontainer), Button.class, new ArrayList<>()).get(1).performClick();
        click(dialogWith(R.id.btn_yes), R.id.btn_yes);
        assertEquals(1, Cart.getInstance().getItemCount());
        EditOrderActivity again = open(nextStarted(edit));
        views(again.findViewById(R.id.maincontainer), ImageButton.class, new ArrayList<>()).get(1).performClick();
        again.findViewById(R.id.order).performClick();
        // Quantity 3, with 3000 = 2850 + 150 on the cart below, shows Chicken Karahi was removed
        // and the first screen's changes were not kept, since its order button was never pressed.
        assertEquals(3, Cart.getInstance().getItems().get(0).getQuantity());

        ShoppingCartActivity cart = open(ShoppingCartActivity.class);
        waitForText(cart, "Rs. 3000");
        // Clearing after confirming empties the cart and goes home.
        cart.findViewById(R.id.toolbar_clear_cart).performClick();
        click(dialogWith(R.id.btn_yes), R.id.btn_yes);
        assertEquals(0, Cart.getInstance().getItemCount());
        assertEquals(MainSelection.class.getName(), nextStarted(cart).getComponent().getClassName());
    }

    @Test
    public void anEmptyCartIsAnEmptyListAndItsScreensGoHomeAndFinish() {
        signIn("u1", "demo-token");
        // An empty cart serialises to an empty JSON array.
        assertEquals("[]", Cart.getInstance().toJson());
        ShoppingCartActivity cart = open(ShoppingCartActivity.class);
        // Both screens redirect home and finish when the cart is empty.
        assertEquals(MainSelection.class.getName(), nextStarted(cart).getComponent().getClassName());
        waitFor(cart::isFinishing);
        OrderConfirmation summary = open(OrderConfirmation.class);
        assertEquals(MainSelection.class.getName(), nextStarted(summary).getComponent().getClassName());
        waitFor(summary::isFinishing);
    }

    @Test
    public void onlyTheFreeDeliveryDealsCartSkipsTheChargeInTotalsAndCoupons() {
        signIn("u1", "demo-token");
        DealsAndPromotions deals = open(DealsAndPromotions.class);
        // Waits for the deals list to load before any cart total is checked.
        waitFor(() -> ((ListView) deals.findViewById(R.id.deal_list)).getAdapter().getCount() == 2);
        fill("d1", "c1", "Chicken Karahi", 850, 1, 1);
        // An ordinary dish still carries the charge: 850 + 150 = 1000.
        waitForText(open(ShoppingCartActivity.class), "Rs. 1000");
        Cart.getInstance().reset();

        // d4 opened as a deal costs 1100 with no delivery charge.
        addFromDishDetails(intent(DishDetails.class).putExtra("dish_id", "d4").putExtra("is_deal", true));
        waitForText(open(ShoppingCartActivity.class), "Rs. 1100");
        com.soldazo.soldazo.booking.Address home = new com.soldazo.soldazo.booking.Address("Home", "House 12", "", "DHA", "Karachi", "", "", "a1", true);
        Cart.getInstance().setAddress(home);
        ActivityController<OrderConfirmation> controller = Robolectric.buildActivity(OrderConfirmation.class).setup();
        OrderConfirmation summary = controller.get();
        waitForText(summary, "Rs. 1100");
        controller.pause().resume();
        // Two children after the resume show the rows were not appended a second time.
        assertEquals(2, ((ViewGroup) summary.findViewById(R.id.loop)).getChildCount());
        summary.findViewById(R.id.addButton).performClick();
        Dialog promo = dialogWith(R.id.promoCode);
        click(promo, R.id.ok);
        // An empty code shows the inline error and sends nothing.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.errormsg).getVisibility());
        ((EditText) promo.findViewById(R.id.promoCode)).setText("NOPE");
        click(promo, R.id.ok);
        waitFor(() -> "Invalid promo code".equals(latestToast()));
        summary.findViewById(R.id.addButton).performClick();
        promo = dialogWith(R.id.promoCode);
        ((EditText) promo.findViewById(R.id.promoCode)).setText("SAVE10");
        click(promo, R.id.ok);
        // 10% of 1100 is 110, giving 990 with no charge added.
        waitForText(summary, "Rs. 990");
        Map<String, Object> placed = place(summary);
        assertEquals(List.of(0, 990), List.of(placed.get("deliverycharges"), placed.get("foodieTotal")));

        // The same dish opened without is_deal is charged delivery: 1100 + 150 = 1250.
        addFromDishDetails(intent(DishDetails.class).putExtra("dish_id", "d4"));
        waitForText(open(ShoppingCartActivity.class), "Rs. 1250");
        Cart.getInstance().setAddress(home);
        OrderConfirmation charged = open(OrderConfirmation.class);
        waitForText(charged, "Rs. 1250");
        placed = place(charged);
        assertEquals(List.of(150, 1250), List.of(placed.get("deliverycharges"), placed.get("foodieTotal")));
    }

    /** Places the order from its summary and returns what the backend recorded. */
    static Map<String, Object> place(OrderConfirmation summary) {
        // Clearing earlier started intents makes the next one read the thank-you screen from this
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        summary.findViewById(R.id.order).performClick();
        return backendOrder(text(open(nextStarted(summary)), R.id.ordernum));
    }

    /** Adds the dish through its screen, clearing another chef's cart when asked. */
    static void addFromDishDetails(Intent intent) {
        DishDetails dish = open(intent);
        waitFor(() -> text(dish, R.id.dish_price).length() > 0);
        dish.findViewById(R.id.addcart_bttn).performClick();
        // A non-empty cart makes DishDetails ask first, and accepting clears the cart before the
        // add dialogs appear.
        if (Cart.getInstance().getItemCount() > 0) click(dialogWith(R.id.main_text), R.id.ok);
        click(dialogWith(R.id.done), R.id.done);
        click(dialogWith(R.id.no), R.id.no);
    }

    @Test
    public void aConfirmedOrderShowsTheSupportPopupAndADeliveredOneCannotBeCancelled() throws Exception {
        String uid = newUser("Home:DHA");
        String confirmed = order(uid, "d1", 1, "Confirmed");
        DetailOrder detail = open(intent(DetailOrder.class).putExtra("id", confirmed));
        waitForText(detail, "Confirmed");
        detail.findViewById(R.id.cancel_order).performClick();
        // Cancelling a confirmed order only shows a popup with the support number and leaves the
        // status unchanged.
        assertTrue(((TextView) dialogWith(R.id.ok).findViewById(R.id.msg)).getText().toString().contains("021-111-765-329"));
        assertEquals("Confirmed", backend.SoldaZoBackend.orders.get(confirmed).get("status"));

        String received = order(uid, "d1", 1, "Order Received");
        DetailOrder stale = open(intent(DetailOrder.class).putExtra("id", received));
        waitForText(stale, "Order Received");
        // The order is delivered behind the open screen, so the cancel request is refused with a
        // toast.
        backend.SoldaZoBackend.orders.get(received).put("status", "Delivered");
        stale.findViewById(R.id.cancel_order).performClick();
        click(dialogWith(R.id.btn_yes), R.id.btn_yes);
        waitFor(() -> "Sorry, this order can no longer be cancelled".equals(latestToast()));
        DetailOrder delivered = open(intent(DetailOrder.class).putExtra("id", received));
        waitForText(delivered, "Delivered");
        // Reopened as delivered, the order hides its cancel button.
        assertEquals(View.GONE, delivered.findViewById(R.id.cancel_order).getVisibility());
    }
}

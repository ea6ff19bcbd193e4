package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.soldazo.soldazo.booking.Cart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Subscriptions: browse the offers, subscribe to one, see and cancel subscription orders. */
public class SubscriptionTest extends AppTest {

    /** The rows the list shows, each as the text of its views. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row is built by getView with no view to reuse. visibleText gives each shown text
        // followed by a newline.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(visibleText(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** Clicks the view that shows the text (the quantity buttons are wired with android:onClick and have no id). */
    static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches every view whose text contains the label, ignoring case, and
        // the first one in the view tree is clicked. If nothing matches, get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The signed-in user's newest subscription order, as the backend keeps it. */
    static JSONObject lastOrder() throws Exception {
        // Relies on the backend listing the newest order first.
        return new JSONArray(backend("api/v1/subscriptionOrders?userid=u1")).getJSONObject(0);
    }

    /** A subscription order of two days for two, placed straight at the backend: its _id and ordernum. */
    static JSONObject orderAtTheBackend() throws Exception {
        // The order covers two days from Monday 7 January, at quantity 2, for s2. History shows
        // its total as 2400, which equals 3000 × 2 / 5 × 2.
        return new JSONObject(backend("api/v1/subscriptionOrder", "userid", "u1", "sub_id", "s2", "quantity", "2",
                "deliverytime", "A-07:00 PM-08:00 PM", "address", "House 12, Street 4", "city", "Karachi",
                "deliverydate", "[{\"deliv_date\": \"2030-01-07T12:00:00.000Z\"},{\"deliv_date\": \"2030-01-08T12:00:00.000Z\"}]"));
    }

    /** MakeSubscription as SubscriptionDetail starts it, once the subscription has loaded. */
    static MakeSubscription makeSubscription(int skipMode) {
        // backdata is the skip mode: 0 offers the whole week, and 1 hides it and skips Monday.
        MakeSubscription make = open(new Intent(RuntimeEnvironment.getApplication(), MakeSubscription.class)
                .putExtra("id", "s1").putExtra("backdata", skipMode).putExtra("holidays", ""));
        waitFor(() -> ((ListView) make.findViewById(R.id.slot_list)).getAdapter() != null);
        return make;
    }

    /** Picks a slot, subscribes, keeps the default address and returns the summary screen. */
    static SubscriptionConfirmation summaryOf(MakeSubscription make, int slot) {
        ListView slots = make.findViewById(R.id.slot_list);
        // The slot is chosen on a row built fresh by getView, not on one attached to the list.
        slots.getAdapter().getView(slot, null, slots).findViewById(R.id.r_button).performClick();
        make.findViewById(R.id.subscribe).performClick();
        ConfirmSubscriptionAddress where = open(nextStarted(make));
        // The default address arrives asynchronously. Ordering before it is set would leave the
        // cart without an address.
        waitFor(() -> Cart.getInstance().getAddress() != null);
        where.findViewById(R.id.order).performClick();
        return open(nextStarted(where));
    }

    /** The text the dialog on top shows, if it is showing. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing, so text checks fail instead of throwing on an absent or
        // dismissed dialog.
        return d != null && d.isShowing() ? visibleText(d.getWindow().getDecorView()) : "";
    }

    static Dialog promo(SubscriptionConfirmation summary, String code) {
        summary.findViewById(R.id.addButton).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.promoCode)).setText(code);
        promo.findViewById(R.id.ok).performClick();
        return promo;
    }

    @Test
    public void browseFiltersByTabAndMoreOpensTheWeeklyMenuAndPromptsAGuest() {
        // Signs in as a guest, so Subscribe later asks to log in instead of opening the form.
        signIn(true);
        SubscriptionsActivity offers = open(SubscriptionsActivity.class);
        ListView list = offers.findViewById(R.id.listview_subscriptions);
        waitFor(() -> list.getAdapter().getCount() == 3 && text(offers, R.id.tv1).equals("Lunch (1)"));
        assertEquals("All (3)", text(offers, R.id.all));

        offers.findViewById(R.id.tv1).performClick();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).matches("Weekday Lunch Box\nby Ayesha's Kitchen\nMon .* to Fri .*\nRs. 2500\n"));

        offers.findViewById(R.id.more_bt).performClick();
        // The More dialog lists one entry per further category, with its count.
        LinearLayout more = ShadowDialog.getLatestDialog().findViewById(R.id.main_ll);
        assertEquals("Healthy (1)\n", visibleText(more.getChildAt(0)));
        more.getChildAt(0).performClick();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("Healthy Dinner Week\n"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.mail_layout).performClick();
        SubscriptionDetail menu = open(nextStarted(offers));
        waitForText(menu, "Rs. 3000");
        assertEquals("by Green Bowl", text(menu, R.id.chefname));
        assertEquals("Quinoa Salad Bowl", text(menu, R.id.mon_short_text));
        assertEquals("Lentil Soup", text(menu, R.id.fri_short_text));
        assertTrue(text(menu, R.id.availability).matches("Mon .* to Fri .*"));

        menu.findViewById(R.id.subscribe).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.btn_login));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void anOfferClosedForBookingIsMarkedClosedAndItsMenuHasNoSubscribe() {
        signIn(false);
        SubscriptionsActivity offers = open(SubscriptionsActivity.class);
        ListView list = offers.findViewById(R.id.listview_subscriptions);
        waitFor(() -> list.getAdapter().getCount() == 3 && text(offers, R.id.tv3).equals("Family (1)"));
        offers.findViewById(R.id.tv1).performClick();
        assertFalse(rows(list).get(0).contains("Closed"));
        offers.findViewById(R.id.tv3).performClick();
        assertTrue(rows(list).get(0).startsWith("Family BBQ Week\n"));
        assertTrue(rows(list).get(0).endsWith("Closed\n"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.mail_layout).performClick();
        // A closed offer opens SubscriptionDetailOld, which hides Subscribe once loaded.
        SubscriptionDetailOld menu = open(nextStarted(offers));
        waitFor(() -> menu.findViewById(R.id.subscribe).getVisibility() == View.GONE);
    }

    @Test
    public void subscribeForTheWholeWeekWithASlotQuantityAndPromoPlacesTheOrder() throws Exception {
        signIn(false);
        SubscriptionDetail menu = open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionDetail.class).putExtra("id", "s1"));
        waitForText(menu, "Rs. 2500");
        menu.findViewById(R.id.subscribe).performClick();
        MakeSubscription make = open(nextStarted(menu));
        waitFor(() -> text(make, R.id.fee).equals("Rs. 2500"));
        assertTrue(((RadioButton) make.findViewById(R.id.whole_week)).isChecked());
        // Two clicks raise the quantity from 1 to 3, the first tier with a lower fee.
        click(make, "+");
        click(make, "+");
        assertEquals("Rs. 2250", text(make, R.id.fee));

        SubscriptionConfirmation summary = summaryOf(make, 1);
        assertEquals("Weekday Lunch Box", text(summary, R.id.sub_label));
        assertEquals("Ayesha's Kitchen", text(summary, R.id.name));
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(summary, R.id.date));
        assertEquals("B: 01:00 PM - 02:00 PM", text(summary, R.id.deltime));
        assertEquals("x 3", text(summary, R.id.delivery_charges));
        // The total is the fee times the quantity, 2250 × 3 = 6750. SAVE10 takes 10%, which is
        // 675, leaving 6075.
        assertEquals("Rs. 6750", text(summary, R.id.totalamount));
        promo(summary, "SAVE10");
        waitFor(() -> text(summary, R.id.totalamount).equals("Rs. 6075"));
        assertEquals("Rs. -675", text(summary, R.id.discount));

        summary.findViewById(R.id.order).performClick();
        ThankYou thanks = open(nextStarted(summary));
        JSONObject order = lastOrder(), placed = order.getJSONObject("deliveryaddress");
        assertEquals(order.getString("ordernum"), text(thanks, R.id.ordernum));
        assertEquals(6075, order.getInt("foodieTotal"));
        // The whole week orders five delivery dates.
        assertEquals(5, order.getJSONArray("deliverydates").length());
        // The slot is stored with dashes where the summary shows a colon and spaces.
        assertEquals("B-01:00 PM-02:00 PM", order.getString("deliveryslot"));
        // The order must carry the user's first saved address, the default that summaryOf keeps.
        JSONObject home = new JSONArray(backend("api/v1/useraddresses?userid=u1")).getJSONObject(0)
                .getJSONObject("foodieprofile").getJSONArray("deliveryaddress").getJSONObject(0);
        assertEquals(home.getString("landmark"), placed.getString("landmark"));
        assertEquals(home.getString("phone"), placed.getString("phone"));
    }

    @Test
    public void theFeeFollowsTheQuantityTierAndTheDaysChosen() {
        signIn(false);
        MakeSubscription make = makeSubscription(0);
        // The quantity cannot go below 1.
        click(make, "-");
        assertEquals("The minimum quantity you can order for this dish is 1", latestToast());
        // The asserted fees give the quantity tiers: 1 to 2 pay Rs. 2500, 3 to 8 Rs. 2250, 9 to 15
        // Rs. 2000, and 16 or more Rs. 1800.
        int[] quantities = {2, 3, 8, 9, 15, 16};
        String[] fees = {"Rs. 2500", "Rs. 2250", "Rs. 2250", "Rs. 2000", "Rs. 2000", "Rs. 1800"};
        for (int i = 0; i < quantities.length; i++) {
            while (!text(make, R.id.integer_number).equals("" + quantities[i])) click(make, "+");
            assertEquals("quantity " + quantities[i], fees[i], text(make, R.id.fee));
        }

        make.findViewById(R.id.specific_day).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((CheckBox) days.findViewById(R.id.monday)).setChecked(false);
        ((CheckBox) days.findViewById(R.id.friday)).setChecked(false);
        days.findViewById(R.id.button).performClick();
        assertEquals("Skip Mon, Fri", text(make, R.id.specific_day));
        // The fee scales with the days kept out of five. For Tue, Wed and Thu at quantity 16, 1800
        // × 3 / 5 = 1080.
        assertEquals("Rs. 1080", text(make, R.id.fee));

        // Skip mode 1 hides the whole-week choice and skips Monday, so the fee is 2500 × 4 / 5 =
        // 2000.
        MakeSubscription fromTuesday = makeSubscription(1);
        waitFor(() -> text(fromTuesday, R.id.fee).equals("Rs. 2000"));
        assertEquals(View.GONE, fromTuesday.findViewById(R.id.whole_week).getVisibility());
        assertEquals("Skip Mon", text(fromTuesday, R.id.specific_day));
    }

    @Test
    public void daysToSkipMustLeaveThreeASlotIsNeededAndOnlyTheChosenDaysAreOrdered() throws Exception {
        signIn(false);
        MakeSubscription make = makeSubscription(0);
        make.findViewById(R.id.subscribe).performClick();
        assertEquals("Please select a delivery time slot", latestToast());
        assertNull(shadowOf(make).getNextStartedActivity());

        make.findViewById(R.id.specific_day).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Unchecking three of five days leaves two, so the dialog refuses and stays open.
        // Re-checking Tuesday makes three.
        for (int day : new int[]{R.id.monday, R.id.tuesday, R.id.friday}) ((CheckBox) days.findViewById(day)).setChecked(false);
        days.findViewById(R.id.button).performClick();
        assertEquals("Please select atleast 3 days", latestToast());
        assertTrue(days.isShowing());
        ((CheckBox) days.findViewById(R.id.tuesday)).setChecked(true);
        days.findViewById(R.id.button).performClick();

        SubscriptionConfirmation summary = summaryOf(make, 0);
        assertEquals("Tue, Wed, Thu", text(summary, R.id.date));
        // Three of five days at quantity 1 give 2500 × 3 / 5 = 1500.
        assertEquals("Rs. 1500", text(summary, R.id.totalamount));
        summary.findViewById(R.id.order).performClick();
        open(nextStarted(summary));
        JSONObject order = lastOrder();
        assertEquals(1500, order.getInt("foodieTotal"));
        assertEquals(3, order.getJSONArray("deliverydates").length());
        // The first ten characters are the yyyy-MM-dd date. The first delivery must fall on the
        // first day not skipped.
        String tuesday = order.getJSONArray("deliverydates").getJSONObject(0).getString("deliv_date").substring(0, 10);
        assertEquals(DayOfWeek.TUESDAY, LocalDate.parse(tuesday).getDayOfWeek());
    }

    @Test
    public void aPromoCodeMustBeGivenAndValidAndRemovingItRestoresTheFullPrice() throws Exception {
        signIn(false);
        SubscriptionConfirmation summary = summaryOf(makeSubscription(0), 0);
        // An empty code shows an inline error and sends no request.
        Dialog empty = promo(summary, "");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.errormsg).getVisibility());
        empty.findViewById(R.id.cancel).performClick();
        promo(summary, "NOSUCHCODE");
        waitFor(() -> "Invalid promo code".equals(latestToast()));
        // A refused code leaves the total at the full price.
        assertEquals("Rs. 2500", text(summary, R.id.totalamount));

        promo(summary, "SAVE10");
        waitFor(() -> text(summary, R.id.totalamount).equals("Rs. 2250"));
        Instrumentation screen = new Instrumentation();                 // leave the summary briefly and come back
        screen.callActivityOnPause(summary);
        screen.callActivityOnResume(summary);
        // The applied discount must survive a pause and resume.
        assertEquals("Rs. 2250", text(summary, R.id.totalamount));
        summary.findViewById(R.id.removeButton).performClick();
        assertEquals("Rs. 2500", text(summary, R.id.totalamount));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.addButton).getVisibility());
        summary.findViewById(R.id.order).performClick();
        open(nextStarted(summary));
        // After removal, the order carries no coupon and the full price.
        assertEquals("", lastOrder().getString("couponcode"));
        assertEquals(2500, lastOrder().getInt("foodieTotal"));
    }

    @Test
    public void aSubscriptionThatFailsToLoadLeavesItsScreensUsable() {
        signIn(false);
        MakeSubscription make = open(new Intent(RuntimeEnvironment.getApplication(), MakeSubscription.class)
                .putExtra("id", "nosuch").putExtra("backdata", 0).putExtra("holidays", ""));
        // The failed load must still close its progress dialog, and the quantity and day choices
        // keep working.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(make, "+");
        assertEquals("2", text(make, R.id.integer_number));
        make.findViewById(R.id.whole_week).performClick();
        make.findViewById(R.id.specific_day).performClick();
        // Without a loaded subscription, no day picker with checkboxes opens.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.monday));

        SubscriptionDetailOld menu = open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionDetailOld.class).putExtra("id", "nosuch"));
        waitFor(() -> menu.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Connection issue", latestToast());
    }

    @Test
    public void historyListsTheOrderItsDetailsShowItAndItCanBeCancelled() throws Exception {
        signIn(false);
        JSONObject placed = orderAtTheBackend();
        String id = placed.getString("_id"), number = placed.getString("ordernum");
        SubscriptionHistory history = open(SubscriptionHistory.class);
        ListView list = history.findViewById(R.id.listview_order);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(rows(list).get(0), rows(list).get(0).matches(
                "Order No: " + number + "\nOrdered on: .*\nTotal: 2400\nOrder Status: Order Received\n"));

        // performItemClick fires the list's item listener as a tap on row 0 would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SubscriptionOrderDetails details = open(nextStarted(history));
        waitForText(details, number);
        assertEquals("Healthy Dinner Week", text(details, R.id.sub_name));
        assertEquals("by Green Bowl with quantity of 2", text(details, R.id.chefname));
        assertEquals("Mon 07 Jan,Tue 08 Jan", text(details, R.id.deliverydate));
        assertEquals("A: 07:00 PM - 08:00 PM", text(details, R.id.deliverytime));
        assertEquals("Rs. 2400", text(details, R.id.totalamount));

        details.findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> dialogText().contains("Your order has been cancelled."));
        assertEquals(MainSelection.class.getName(), nextStarted(details).getComponent().getClassName());
        assertEquals("Cancelled", new JSONObject(backend("api/v1/subscriptionOrderDetail?orderid=" + id)).getString("status"));
    }

    @Test
    public void aConfirmedOrderPointsToSupportAndACancelledOneIsRefused() throws Exception {
        signIn(false);
        SubscriptionOrderDetails confirmed = open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionOrderDetails.class).putExtra("id", "so1"));
        waitForText(confirmed, "Confirmed");
        confirmed.findViewById(R.id.cancel_order).performClick();
        // A confirmed order cannot be cancelled in the app. The dialog points to support, and the
        // backend status stays Confirmed.
        assertTrue(dialogText().contains("Call Dinerly support on 021-111-765-329"));
        assertEquals("Confirmed", new JSONObject(backend("api/v1/subscriptionOrderDetail?orderid=so1")).getString("status"));

        String id = orderAtTheBackend().getString("_id");
        // Cancelled at the backend first, so the app's own cancel is refused.
        backend("api/v1/cancelorder", "userid", "u1", "orderid", id);
        SubscriptionOrderDetails cancelled = open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionOrderDetails.class).putExtra("id", id));
        waitForText(cancelled, "Cancelled");
        cancelled.findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "Sorry, this order can no longer be cancelled".equals(latestToast()));
    }
}

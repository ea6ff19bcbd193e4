/*
 * Drives the catering request flow, the customer support screen and push notification handling
 * through the real screens under Robolectric. Each test checks its outcome through toasts, started
 * intents, posted notifications and the party requests the backend object recorded. signIn logs
 * the seeded user in through the login screen, and the tests that need a loaded profile reuse it.
 * receive clears the notification manager, hands a data map to the messaging service and returns
 * the first notification posted, and tap reads the intent behind that notification.
 * AppState.profile is shared state, so the review test builds up its sign-in in a fixed order.
 */
package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;
import com.soldazo.soldazo.booking.ChefProfile;
import com.soldazo.soldazo.io.SoldaZoFirebaseMessagingService;
import com.soldazo.soldazo.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CateringSupportNotificationTest extends AppTest {

    /** Signs the seeded user in on the login screen and waits until loadProfile has answered. */
    static void signIn() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_number)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the home selection screen, so any other target here means the
        // credentials were refused.
        assertEquals(MainSelection.class.getName(), nextStarted(login).getComponent().getClassName());
        // Later checks compare against the username, such as the prefilled contact name and the
        // review recipient, so the profile must have arrived first.
        waitFor(() -> AppState.profile.getUsername() != null);
    }

    @Test
    public void partyCateringRequestIsSentWithTheFormAndTheSignedInContact() {
        // The catering contact screen prefills only from a loaded profile, which is why this flow
        // signs in first.
        signIn();
        MainSelection home = open(MainSelection.class);
        home.findViewById(R.id.catering).performClick();
        Catering form = open(nextStarted(home));

        ((EditText) form.findViewById(R.id.preferred_cuisine)).setText("Mughlai");
        // The recorded "guests" value of "15-19" shows which guest band this button selects.
        form.findViewById(R.id.radio3).performClick();
        // Submitting with no event date must stop on a toast and start no screen.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your event date", latestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The same pattern and Locale.US are used for the picker's minimum and the shown field, so
        // all three strings compare equal for the same day.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        String day = format.format(tomorrow.getTime());
        form.findViewById(R.id.event_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(day, format.format(date.getDatePicker().getMinDate()));            // no earlier day can be picked
        // Accepting without changing the picker keeps its preselected day, which the next
        // assertion shows is tomorrow.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog posted, so the field is updated before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day, text(form, R.id.event_date));

        form.findViewById(R.id.event_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 19:30 is recorded as "19:30", so the time is sent in 24-hour form.
        time.updateTime(19, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.event_type)).setSelection(2);
        ((EditText) form.findViewById(R.id.occasion)).setText("Birthday");
        ((EditText) form.findViewById(R.id.budget)).setText("40000");
        ((EditText) form.findViewById(R.id.cost_per_person)).setText("2000");
        ((EditText) form.findViewById(R.id.specific_requirements)).setText("No nuts");
        form.findViewById(R.id.submit).performClick();

        CateringConfirmation contact = open(nextStarted(form));
        assertEquals("Demo Foodie", text(contact, R.id.name));
        assertEquals(MOBILE, text(contact, R.id.number));
        assertEquals("demo@soldazo.example", text(contact, R.id.email));
        // The request list is shared across tests, so its size before submitting gives the index
        // where this request lands.
        int before = backend.SoldaZoBackend.partyRequests.size();
        contact.findViewById(R.id.submit).performClick();
        CateringThankYou thanks = open(nextStarted(contact));
        Map<String, Object> sent = backend.SoldaZoBackend.partyRequests.get(before);
        // The expected values are alternating key and value pairs. The keys are spelled exactly as
        // the form sends them, and "persons" carries the cost per person.
        String[] expected = {"name", "Demo Foodie", "number", MOBILE, "email", "demo@soldazo.example", "cusines", "Mughlai",
                "guests", "15-19", "dateofparty", day, "time", "19:30", "typeofevent", "Dinner", "occasion", "Birthday",
                "budget", "40000", "persons", "2000", "anyspecificreq", "No nuts"};
        // The key is passed as the assertion message, so a mismatch names the field that differs.
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i], expected[i + 1], sent.get(expected[i]));

        thanks.findViewById(R.id.explore).performClick();
        assertEquals(MainSelection.class.getName(), nextStarted(thanks).getComponent().getClassName());
    }

    @Test
    public void cateringContactIsCheckedBeforeTheRequestIsSent() {
        CateringConfirmation contact = open(CateringConfirmation.class);                // a guest: nothing prefilled
        assertEquals("", text(contact, R.id.name));
        int[] ids = {R.id.name, R.id.number, R.id.email};
        // Each case breaks exactly one field, and case c breaks field c: a short name, a different
        // number, then a mail domain without a dot.
        String[][] cases = {{"Al", MOBILE, "al@mail.example"}, {"Alia", "0300123456", "al@mail.example"}, {"Alia", MOBILE, "al@mail"}};
        for (int c = 0; c < cases.length; c++) {
            for (int i = 0; i < ids.length; i++) ((EditText) contact.findViewById(ids[i])).setText(cases[c][i]);
            contact.findViewById(R.id.submit).performClick();
            // cases[c][c] is the bad value, used as the failure message, and only the field at
            // index c is required to show an error.
            assertNotNull(cases[c][c], ((EditText) contact.findViewById(ids[c])).getError());
        }
        String[] valid = {"Alia", MOBILE, "alia@my-mail.example"};                     // a hyphen in the mail domain
        for (int i = 0; i < ids.length; i++) ((EditText) contact.findViewById(ids[i])).setText(valid[i]);
        contact.findViewById(R.id.submit).performClick();
        assertEquals(CateringThankYou.class.getName(), nextStarted(contact).getComponent().getClassName());
    }

    @Test
    public void supportShowsTheFaqAndStartsMailAndCall() {
        MoreMenu more = open(MoreMenu.class);
        more.findViewById(R.id.customer_support).performClick();
        CustomerSupportActivity support = open(nextStarted(more));
        ExpandableListView faq = support.findViewById(R.id.expandableListView);
        // The FAQ needs both its adapter and AppState.keyValues before its text can be checked.
        waitFor(() -> faq.getExpandableListAdapter() != null && AppState.keyValues != null);
        waitForText(support, "Which areas do you deliver to?");
        String answer = "We deliver to DHA and Clifton in Karachi.";
        // An answer stays hidden while its question's group is collapsed.
        assertFalse(visibleText(support.getWindow().getDecorView()).contains(answer));
        // Clicking flat position 1 expands the second question.
        faq.performItemClick(faq.getChildAt(1), 1, 1);
        waitForText(support, answer);
        String shown = visibleText(faq);
        // The answer sits between its own question and the next one, which shows it is that
        // group's child row.
        assertTrue(shown, shown.contains("Which areas do you deliver to?\n" + answer + "\nHow do I pay?"));

        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "ComposeActivityGmail";
        // Registering an activity that handles text/html ACTION_SEND gives the mail button a
        // resolvable target.
        shadowOf(support.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), gmail);
        support.findViewById(R.id.list_image).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the package and recipient
        // are read from the inner intent.
        Intent mail = nextStarted(support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("support@soldazo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        support.findViewById(R.id.call).performClick();
        Intent call = nextStarted(support);
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+922111765329", call.getDataString());
    }

    /** Hands the service a message and returns the notification it posted, or null. */
    static Notification receive(String... keyValues) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first leaves only this message's notification in the manager, so get(0) below
        // is the one it posted.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        // The arguments are read as alternating key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(SoldaZoFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null means the service posted nothing for this message.
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The intent a notification's tap starts. */
    static Intent tap(Notification n) {
        // The PendingIntent's saved intent is what a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void subscriptionAndPromotionNotificationsOpenTheirScreens() {
        Notification sub = receive("notification_type", "new_subscription_posted", "title", "New", "body", "Weekly lunch");
        assertEquals("New", sub.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SubscriptionsActivity.class.getName(), tap(sub).getComponent().getClassName());

        // The image URL is built from the soldazo.api system property so the service can fetch the
        // picture; EXTRA_PICTURE below shows the fetch succeeded.
        String picture = System.getProperty("soldazo.api") + "images/chef-c1.png";
        Notification chef = receive("notification_type", "promotion", "title", "Meet", "body", "A new chef",
                "image_link", picture, "is_checked", "chef", "link_id", "c1");
        assertNotNull(chef.extras.get(Notification.EXTRA_PICTURE));
        // The tap first opens an intermediate screen, which forwards to the target. is_checked
        // picks the target, and link_id becomes its chefid or dish_id extra.
        Intent profile = nextStarted(open(tap(chef)));
        assertEquals(ChefProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("c1", profile.getStringExtra("chefid"));

        Notification dish = receive("notification_type", "promotion", "title", "Deal", "body", "10% off",
                "image_link", picture, "is_checked", "dish", "link_id", "d1");
        Intent details = nextStarted(open(tap(dish)));
        assertEquals(DishDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("d1", details.getStringExtra("dish_id"));
    }

    @Test
    public void aMessageWithNoNotificationTypePostsNothing() {
        // notification_type decides what is posted, and without it nothing is posted.
        assertNull(receive("title", "Hello", "body", "No type"));
    }

    @Test
    public void reviewNotificationIsShownOnlyToTheSignedInUserItNames() {
        // Index 7 holds the "foodie" value, which the steps below rewrite.
        String[] review = {"notification_type", "dishreview", "title", "Rate", "body", "How was it?", "foodie", "Demo Foodie"};
        assertNull(receive(review));                                                     // signed out
        // A profile with only a user id and no username must still post nothing.
        AppState.profile = new ChefProfile();                                           // restored session, profile not loaded yet
        AppState.profile.setUserId("u1");
        assertNull(receive(review));
        signIn();
        review[7] = "Someone Else";
        assertNull(receive(review));
        // A lower-case name still matches the signed-in user, so the comparison ignores case.
        review[7] = "demo foodie";
        Intent rate = nextStarted(open(tap(receive(review))));
        assertEquals(RateableDishesActivity.class.getName(), rate.getComponent().getClassName());
    }
}

/*
 * Lets the user set up a Monday-to-Friday subscription fetched by id, pick a quantity and choose
 * weekdays to skip, then hands the result to the address-confirmation screen. onCreate wires the
 * controls, clears any cart and the saved delivery slot, and requests the subscription. The
 * response fills the identifiers, the tier price table and the list of dates, and the day buttons
 * do nothing until that list exists. The day buttons and the day-selector dialog rewrite
 * availableDays, skippedDays and selectedDates together, and updateFee turns the day count and
 * quantity into a price. confirmSubscription requires at least three days and a saved slot, stores
 * a DishDetail in AppState.cart, logs an add-to-cart analytics event and starts
 * ConfirmSubscriptionAddress.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.DeliveryWindow;
import com.soldazo.soldazo.booking.DishDetail;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeSubscription extends BaseActivity {

    private Typeface typeface;
    private TextView nameView, feeView;
    private Button subscribeButton;
    /**
     * Order count chosen by the user; it only picks the price tier in updateFee, and
     * decreaseInteger keeps it at or above minQuantity.
     */
    private int quantity;
    /**
     * Fee for the current selection, shown in feeView and sent to the cart; it starts as the
     * unscaled lowest tier when the response arrives.
     */
    private int price;
    private int minQuantity = 1;
    /**
     * Number of delivered weekdays, recomputed from availableDays on every updateFee call; the
     * initial 5 matches the default five-day list.
     */
    int totalDays = 5;
    private RadioButton wholeWeekButton, specificDayButton;
    /**
     * The day handlers rebuild skippedDays, availableDays and selectedDates together;
     * selectedDates holds one timestamp string per delivered day, in Monday-to-Friday order.
     */
    private List<String> skippedDays = new ArrayList<>(), selectedDates;
    private DeliveryWindow subscription;
    private JSONObject prices = new JSONObject(); // no tier prices until the subscription has loaded
    private String subscriptionType, itemId, chefId, chefName, subscriptionStartDate, subscriptionEndDate, availStartDate, availEndDate;
    /**
     * May be replaced by a fixed-size Arrays.asList list, so the handlers assign a fresh list
     * rather than adding to the current one.
     */
    private List<String> availableDays = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri");
    /**
     * Every calendar day from the availability start to its end, inclusive; null until the
     * response arrives, and indices 0 to 4 are read as Monday to Friday, so it needs at least five
     * entries.
     */
    List<LocalDate> dates;
    /**
     * From the launching intent: 1 removes Monday and 2 removes Monday and Tuesday from the
     * choice, and any value above zero hides the whole-week option.
     */
    int skipMode;

    /**
     * Picks the tier price for the quantity (1-2, 3-8, 9-15, above 15), scales it from a five-day
     * week to the selected days and shows fee and quantity; quantity selects the tier but does not
     * multiply the price. A missing key, as with the empty prices object before the response,
     * leaves price and the fee text unchanged.
     */
    private void updateFee() {
        TextView quantityText = (TextView)findViewById(R.id.integer_number);
        totalDays = availableDays.size();
        Log.e("totalDays", totalDays+"");
        // tier prices cover a five-day week; scale them to the selected days
        if (quantity <= 2) {
            try {
                Log.e("TRY", "1:Quantity is " + quantity);
                price = prices.getInt("1to2orders");
                // Integer division comes first: a tier of 1003 for a three-day selection becomes
                // 1003/5 = 200, then 200 * 3 = 600.
                price = (price/5) * totalDays;
                feeView.setText("Rs. " + price);
            } catch (JSONException e) {
                Log.e("EXCEPTION", "1");
                e.printStackTrace();
            }
        } else if (quantity > 2 && quantity <= 8) {
            try {
                Log.e("TRY", "2:Quantity is " + quantity);
                price = prices.getInt("3to8orders");
                price = (price/5) * totalDays;
                feeView.setText("Rs. " + price);
            } catch (JSONException e) {
                Log.e("EXCEPTION", "2");
                e.printStackTrace();
            }
        } else if (quantity > 8 && quantity <= 15) {
            try {
                Log.e("TRY", "3:Quantity is " + quantity);
                price = prices.getInt("9to15orders");
                price = (price/5) * totalDays;
                feeView.setText("Rs. " + price);
            } catch (JSONException e) {
                Log.e("EXCEPTION", "3");
                e.printStackTrace();
            }
        } else if (quantity > 15) {
            try {
                Log.e("TRY", "4:Quantity is " + quantity);
                price = prices.getInt("15tomoreorders");
                price = (price/5) * totalDays;
                feeView.setText("Rs. " + price);
            } catch (JSONException e) {
                Log.e("EXCEPTION", "4");
                e.printStackTrace();
            }
        }
        // Runs even when the tier lookup failed, so the quantity display always follows the field.
        quantityText.setText("" + quantity);
    }

    /**
     * Lowers quantity by one but not below minQuantity, warning instead; the fee is refreshed in
     * both cases.
     */
    public void decreaseInteger(View v) {
        if (quantity > minQuantity)
            quantity--;
        else
            Toast.makeText(MakeSubscription.this, "The minimum quantity you can order for this dish is " + minQuantity, Toast.LENGTH_LONG).show();

        updateFee();
    }

    /**
     * No upper limit; above 15 the last tier applies.
     */
    public void increaseInteger(View v) {
    quantity++;
        updateFee();
    }

    /**
     * Checks the selection and, if it passes, copies the screen state into a DishDetail in
     * AppState.cart; the next screen gets nothing through the Intent itself.
     */
    public void confirmSubscription() {
        SharedPreferences sharedPreferences = getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
        // onCreate clears this key, so an empty value means no slot has been chosen since this
        // screen opened.
        String checkedSlot = sharedPreferences.getString("checkedslot","");
        // Both counts must pass: skip mode 1 gives 1 skipped and 4 available, which passes; three
        // unchecked boxes in the dialog give 3 skipped and fail.
        if (skippedDays.size() <= 2 && availableDays.size() >= 3) {
            if (checkedSlot.equalsIgnoreCase("")) {
                Toast.makeText(MakeSubscription.this, "Please select a delivery time slot", Toast.LENGTH_LONG).show();
            } else {
                DishDetail subscriptionCart = new DishDetail();
                subscriptionCart.setSubscriptionId(itemId);
                subscriptionCart.setChefId(chefId);
                subscriptionCart.setSubscriptionType(subscriptionType);
                subscriptionCart.setChefName(chefName);
                subscriptionCart.setStartDate(subscriptionStartDate);
                subscriptionCart.setEndDate(subscriptionEndDate);
                subscriptionCart.setAvailableDays(availableDays);
                subscriptionCart.setDeliveryDates(selectedDates);
                subscriptionCart.setSkippedDays(skippedDays);
                subscriptionCart.setDeliverySlot(checkedSlot);
                subscriptionCart.setQuantity(quantity);
                subscriptionCart.setPrice(price);
                // Replaces any previous cart.
                AppState.cart = subscriptionCart;

                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subscriptionType);
                bundle.putString("chef_name", chefName);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "subscription");
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
                // Reports the same id, type, price and quantity as an add-to-cart event in the
                // subscription category.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

                Log.e("SKIP COUNT", ""+skippedDays.size());
                Log.e("AVAI  DAYS", ""+availableDays.size());
                Log.e("AVAI  DATES", ""+selectedDates.size());
                Log.e("PRICE SEND", ""+price);

                startActivity(new Intent(MakeSubscription.this, ConfirmSubscriptionAddress.class));
            }
        } else {
            Toast.makeText(MakeSubscription.this, "Please select at least 3 days", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows one checkbox per weekday and, on Done, rebuilds the three day lists from the boxes; it
     * is only opened once dates is set, because Done indexes dates and reads availStartDate.
     */
    public void showDaySelector() {
        final Dialog dlg = new Dialog(MakeSubscription.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.subscription_days_selector);

        final CheckBox monday = (CheckBox)dlg.findViewById(R.id.monday);
        final CheckBox tuesday = (CheckBox)dlg.findViewById(R.id.tuesday);
        final CheckBox wednesday = (CheckBox)dlg.findViewById(R.id.wednesday);
        final CheckBox thursday = (CheckBox)dlg.findViewById(R.id.thursday);
        final CheckBox friday = (CheckBox)dlg.findViewById(R.id.friday);

        monday.setTypeface(typeface);
        tuesday.setTypeface(typeface);
        wednesday.setTypeface(typeface);
        thursday.setTypeface(typeface);
        friday.setTypeface(typeface);

        // Days removed by skipMode are unchecked and locked so they stay skipped.
        if (skipMode == 1) {
            monday.setChecked(false);
            monday.setEnabled(false);
        }
        if (skipMode == 2) {
            monday.setChecked(false);
            monday.setEnabled(false);
            tuesday.setChecked(false);
            tuesday.setEnabled(false);
        }

        Log.e("SIZE OF LIST", "" + availableDays.size());
        // Boxes for days not currently delivered start unchecked; boxes for delivered days keep
        // their initial state.
        if (!availableDays.contains("Mon")) {
            monday.setChecked(false);
        }

        if (!availableDays.contains("Tue")) {
            tuesday.setChecked(false);
        }

        if (!availableDays.contains("Wed")) {
            wednesday.setChecked(false);
        }

        if (!availableDays.contains("Thu")) {
            thursday.setChecked(false);
        }

        if (!availableDays.contains("Fri")) {
            friday.setChecked(false);
        }

        LinearLayout doneButton = (LinearLayout)dlg.findViewById(R.id.button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fresh lists are needed because the current ones may be fixed-size Arrays.asList
                // lists that reject add.
                skippedDays = new ArrayList<>();
                availableDays = new ArrayList<>();
                selectedDates = new ArrayList<>();
                // Choosing days here drops the whole-week choice.
                wholeWeekButton.setChecked(false);
                if (!monday.isChecked()) {
                    skippedDays.add("Mon");
                } else {
                    availableDays.add("Mon");
                    // Box order maps to dates indices 0 to 4 as Monday to Friday; each date is
                    // joined with availStartDate from character 10 on, so entries keep the start
                    // value's suffix after yyyy-MM-dd.
                    selectedDates.add(dates.get(0).toString() +availStartDate.substring(10));
                }
                if (!tuesday.isChecked()) {
                    skippedDays.add("Tue");
                } else {
                    availableDays.add("Tue");
                    selectedDates.add(dates.get(1).toString() + availStartDate.substring(10));
                }
                if (!wednesday.isChecked()) {
                    skippedDays.add("Wed");
                } else {
                    availableDays.add("Wed");
                    selectedDates.add(dates.get(2).toString() + availStartDate.substring(10));
                }
                if (!thursday.isChecked()) {
                    skippedDays.add("Thu");
                } else {
                    availableDays.add("Thu");
                    selectedDates.add(dates.get(3).toString() + availStartDate.substring(10));
                }
                if (!friday.isChecked()) {
                    skippedDays.add("Fri");
                } else {
                    availableDays.add("Fri");
                    selectedDates.add(dates.get(4).toString() + availStartDate.substring(10));
                }

                // The lists are already rewritten at this point, so after a rejection they hold
                // the rejected choice while the dialog stays open for another try.
                if (skippedDays.size() <= 2) {

                    if (skippedDays.size() == 0) {
                        specificDayButton.setText("Skip no days");
                    } else {
                        // Unchecking Monday and Friday, for example, labels the button Skip Mon,
                        // Fri.
                        specificDayButton.setText("Skip " + StringUtils.join(skippedDays, ", "));
                    }
                    updateFee();
                    dlg.dismiss();
                } else {
                    Toast.makeText(MakeSubscription.this, "Please select atleast 3 days", Toast.LENGTH_LONG).show();
                }
            }
        });


        dlg.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_subscription);
        // Starts with no cart; confirmSubscription fills it again.
        AppState.cart = null;

        subscribeButton = (Button) findViewById(R.id.subscribe);
        feeView = (TextView) findViewById(R.id.fee);
        nameView = (TextView) findViewById(R.id.subscription_name);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        // A missing backdata value reads as 0, leaving all five days selectable.
        skipMode = getIntent().getExtras().getInt("backdata");

        SharedPreferences sharedPreferences = getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the remembered delivery slot so confirmSubscription needs a choice made on this
        // screen.
        editor.putString("checkedslot","");
        editor.commit();

        selectedDates = new ArrayList<>();

        wholeWeekButton = (RadioButton)findViewById(R.id.whole_week);
        specificDayButton = (RadioButton)findViewById(R.id.specific_day);

        wholeWeekButton.setTypeface(typeface);
        specificDayButton.setTypeface(typeface);

        // Any positive skipMode hides whole week and forces specific-day mode; the lists are
        // emptied here and refilled below only for modes 1 and 2.
        if (skipMode > 0) {
            Log.e("CUTOFF TIME", "YES");
            wholeWeekButton.setEnabled(false);
            wholeWeekButton.setVisibility(View.GONE);

            availableDays = new ArrayList<>();
            skippedDays = new ArrayList<>();

            specificDayButton.setChecked(true);
        }

        if(skipMode == 1) {
            // Fixed-size lists; the dialog and whole-week handlers replace them instead of adding
            // to them.
            availableDays = Arrays.asList("Tue", "Wed", "Thu", "Fri");
            skippedDays = Arrays.asList("Mon");
            Log.e("SKIP", "MON");
        }

        if(skipMode == 2) {
            Log.e("SKIP", "MON & TUE");
            availableDays = Arrays.asList("Wed", "Thu", "Fri");
            skippedDays = Arrays.asList("Mon", "Tue");
        }

        if (skipMode > 0) {
            // Mode 2, for example, gives Skip Mon and Tue.
            specificDayButton.setText("Skip " + StringUtils.join(skippedDays, " and "));
        }



        specificDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the selector only once dates exists, since its Done handler reads dates
                // and availStartDate.
                if (specificDayButton.isChecked() && dates != null) { // the days come with the subscription
                    showDaySelector();
                }
            }
        });

        wholeWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the response has set dates and availStartDate.
                if (dates == null) return; // the days come with the subscription
                specificDayButton.setChecked(false);
                availableDays = new ArrayList<>();
                skippedDays = new ArrayList<>();
                selectedDates = new ArrayList<>();
                // Restores all five days with nothing skipped, and five dates from dates indices 0
                // to 4.
                availableDays = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri");
                specificDayButton.setText("Yes, let me select days to skip");
                selectedDates = Arrays.asList(dates.get(0).toString() +availStartDate.substring(10), dates.get(1).toString() + availStartDate.substring(10), dates.get(2).toString() + availStartDate.substring(10), dates.get(3).toString() + availStartDate.substring(10), dates.get(4).toString() + availStartDate.substring(10));
                updateFee();
            }
        });
        // Set before the request so the updateFee call in the response shows the minimum quantity.
        quantity = minQuantity;

        String id = getIntent().getExtras().getString("id");

        Log.e("SUBID", id);

        RequestParams params = new RequestParams("id", id);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("CONFIRM", "CLICKED");
                confirmSubscription();
            }
        });
        // Everything that depends on the subscription happens in this callback, so the screen is
        // usable before data arrives; the day buttons guard on dates for that reason.
        apiClient.get(this, "api/v1/subscription/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("JSONResponse: ", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dateArray = jsonObject.getJSONArray("subscriptiondetails");
                    Boolean isEmpty;
                    // Tells DeliveryWindow whether the response listed any subscription details.
                    if (dateArray.length() > 0) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    NavBars.setupToolbar(MakeSubscription.this, "Subscription Info", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

                    Log.e("STEP", "1");

                    subscription = new DeliveryWindow(jsonObject.getString("_id"), jsonObject.getString("name"), jsonObject.getString("subscriptionstartdate"),
                            jsonObject.getString("subscriptionenddate"), jsonObject.getString("subscriptionmode"), jsonObject.getString("mainimg"),
                            jsonObject.getString("detailimg"), jsonObject.getJSONArray("deliveryslots"), jsonObject.getString("subscriptioncategory"),
                            jsonObject.getString("chef_id"), jsonObject.getString("price"), isEmpty,jsonObject.getString("availstartdate"), jsonObject.getString("availenddate"), jsonObject.getInt("remainingdays"));

                    // The prices field is itself JSON text, parsed into the tier table updateFee
                    // reads.
                    prices = new JSONObject(jsonObject.getString("prices"));

                    Log.e("STEP", "2");
                    itemId = jsonObject.getString("_id");
                    chefId = jsonObject.getString("chef_id");
                    subscriptionType = jsonObject.getString("type");
                    chefName = jsonObject.getString("chefname");
                    subscriptionEndDate = jsonObject.getString("subscriptionenddate");
                    subscriptionStartDate = jsonObject.getString("subscriptionstartdate");
                    // Starts at the lowest tier, unscaled, until updateFee at the end rescales it.
                    price = prices.getInt("1to2orders");
                    availStartDate = jsonObject.getString("availstartdate");
                    availEndDate = jsonObject.getString("availenddate");
                    nameView.setText(jsonObject.getString("type"));

                    Log.e("STEP", "3 " + availStartDate.substring(0, 10));
                    Log.e("STEP", "3a " + availEndDate.substring(0, 10));

                    // Only the first ten characters, the yyyy-MM-dd part, are parsed.
                    LocalDate startDate = LocalDate.parse(availStartDate.substring(0,10));
                    LocalDate endDate = LocalDate.parse(availEndDate.substring(0,10));

                    Log.e("STEP", "4");
                    int counter = 1;

                    dates = new ArrayList<>();
                    // Collects each day from start to end inclusive; a Monday start and Friday end
                    // give five entries, indices 0 to 4.
                    while (!startDate.isAfter(endDate)) {
                        dates.add(startDate);
                        Log.e("DATE " + counter, " " + startDate);
                        startDate = startDate.plusDays(1);
                        counter++;
                    }
                    Log.e("STEP", "4a");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date now = null;
                    try {
                        now = new Date();
                        Calendar cal = Calendar.getInstance();
                        // SimpleDateFormat.parse reads the leading yyyy-MM-dd and ignores the
                        // rest, so cal is midnight of the start day in the device time zone, then
                        // moved one day on.
                        cal.setTime(dateFormat.parse(availStartDate));
                        cal.add(Calendar.DATE, 1);
                        // Once the current time reaches the day after the start, whole week can no
                        // longer be chosen; with a Monday start it is disabled from Tuesday 00:00.
                        if (now.after(cal.getTime()) || now.equals(cal.getTime())) {
                            wholeWeekButton.setEnabled(false); // disable
                        }
                        // A checked whole-week button takes dates 0 to 4; skip modes 1 and 2 then
                        // override this with dates 1 to 4 and 2 to 4, matching the lists set in
                        // onCreate.
                        if (wholeWeekButton.isChecked()) {
                            selectedDates = Arrays.asList(dates.get(0).toString() + availStartDate.substring(10), dates.get(1).toString() + availStartDate.substring(10), dates.get(2).toString() + availStartDate.substring(10), dates.get(3).toString() + availStartDate.substring(10), dates.get(4).toString() + availStartDate.substring(10));
                        }
                        if (skipMode == 1) {
                            selectedDates = Arrays.asList(dates.get(1).toString() + availStartDate.substring(10), dates.get(2).toString() + availStartDate.substring(10), dates.get(3).toString() + availStartDate.substring(10), dates.get(4).toString() + availStartDate.substring(10));
                        } else if (skipMode == 2) {
                            selectedDates = Arrays.asList(dates.get(2).toString() + availStartDate.substring(10), dates.get(3).toString() + availStartDate.substring(10), dates.get(4).toString() + availStartDate.substring(10));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    feeView.setText("Rs. " + price);
                    // Binds the parsed delivery slots to this activity.
                    subscription.bindSlots(MakeSubscription.this);
                    // Rescales the fee to the days chosen so far, such as 4 days in skip mode 1.
                    updateFee();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                Log.e("SUBS API", "FAILED");
                // Only a toast is shown; the screen stays without subscription data and the day
                // buttons stay inactive.
                Toast.makeText(MakeSubscription.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

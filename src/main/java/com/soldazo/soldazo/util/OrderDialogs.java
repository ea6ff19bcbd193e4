/*
 * Builds the delivery date and time picker for ordering a dish and stores the choice in the Cart.
 * showDateTimeDialog asks the server which dates and times are possible for the dish's notice
 * hours, then fills two NumberPickers. Dates start at date_limit_index; times start at
 * time_limit_index only while that first date is selected, and later dates offer the full time
 * list. Done writes the slot to Cart and either shows the congrats dialog and adds the dish, or
 * copies the choice into the calling screen's date and time views, then refreshes the cart count.
 * styleNumberPicker recolours the pickers through private fields, and toStringArray turns JSON
 * arrays into picker labels.
 */
package com.soldazo.soldazo.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.soldazo.soldazo.ApiCallback;
import com.soldazo.soldazo.ApiClient;
import com.soldazo.soldazo.BaseActivity;
import com.soldazo.soldazo.DishDetails;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.Dish;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDialogs {
    public static void showDateTimeDialog(final BaseActivity activity, final Dish dish, final int quantity,
                                          final boolean congrats, final int minQuantity) {

        // The dialog is built before the request but shown only in onSuccess, so a failed request
        // or a parse error never displays it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.timedialog);

        RequestParams params = new RequestParams();
        params.put("id", dish.getId());
        params.put("noticehours", dish.getOrderNoticeHours());

        Log.e("DISH ID", dish.getId() + "");
        Log.e("DISH noticehours", dish.getOrderNoticeHours() + "");

        ApiClient.getInstance().post(activity, "api/v1/dishavailability/", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    final JSONArray possibleTimes = response.getJSONArray("possible_times");
                    final JSONArray possibleDates = response.getJSONArray("possible_dates");
                    // Server-given indexes: the first selectable entry of possible_dates, and the
                    // first selectable entry of possible_times on that first date.
                    final int dateLimitIndex = response.getInt("date_limit_index");
                    final int timeLimitIndex = response.getInt("time_limit_index");

                    JSONArray displayDates = new JSONArray();
                    final JSONArray displayTimes = new JSONArray();

                    final NumberPicker timePick = (NumberPicker) dialog.findViewById(R.id.time_picker);
                    styleNumberPicker(activity, timePick);
                    final NumberPicker datePick = (NumberPicker) dialog.findViewById(R.id.date_picker);
                    styleNumberPicker(activity, datePick);

                    // setup date picker
                    datePick.setMinValue(dateLimitIndex);
                    // Picker values are direct indexes into possibleDates. For example, 5 dates
                    // with dateLimitIndex 1 give values 1 to 4.
                    datePick.setMaxValue(possibleDates.length() - 1);
                    datePick.setWrapSelectorWheel(false);

                    // One label per value from dateLimitIndex to the end: index 0 is "Today",
                    // index 1 is "Tomorrow", the rest are the raw date strings. This keeps the
                    // label count equal to max - min + 1, which setDisplayedValues needs.
                    int i = dateLimitIndex;
                    while (i < possibleDates.length()) {
                        if (i == 0) {
                            displayDates.put("Today");
                        } else if (i == 1) {
                            displayDates.put("Tomorrow");
                        } else {
                            displayDates.put(possibleDates.get(i));
                        }
                        i++;
                    }

                    datePick.setDisplayedValues(toStringArray(displayDates));

                    // Copies only the times from timeLimitIndex onward. For example, 6 times with
                    // timeLimitIndex 2 give 4 labels.
                    int j = timeLimitIndex;
                    while (j < possibleTimes.length()) {
                        displayTimes.put(possibleTimes.get(j));
                        j++;
                    }

                    // setup time picker
                    final String[] timeStrings = toStringArray(displayTimes);
                    // On the first date, time values index timeStrings and not possibleTimes:
                    // value 0 means possibleTimes[timeLimitIndex].
                    timePick.setMinValue(0);
                    timePick.setMaxValue(timeStrings.length - 1);
                    timePick.setDisplayedValues(timeStrings);
                    timePick.setWrapSelectorWheel(false);


                    datePick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                            // Labels are cleared before the range changes so the old label array
                            // and the new range never mismatch. The first date restores the
                            // trimmed list; any other date gets the full list, where the value
                            // equals the possibleTimes index.
                            if (newVal == dateLimitIndex) {
                                timePick.setDisplayedValues(null);
                                timePick.setMinValue(0);
                                timePick.setMaxValue(timeStrings.length - 1);
                                timePick.setDisplayedValues(timeStrings);
                            } else {
                                timePick.setDisplayedValues(null);
                                timePick.setMinValue(0);
                                timePick.setMaxValue(possibleTimes.length() - 1);
                                timePick.setDisplayedValues(toStringArray(possibleTimes));
                            }
                        }
                    });

                    Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
                    Button btnDone = (Button) dialog.findViewById(R.id.done);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Cart cart = Cart.getInstance();
                            // The date picker value is read directly as an index into
                            // possibleDates.
                            cart.setDeliveryDate(possibleDates.optString(datePick.getValue()));
                            Log.e("Date Picker Val", datePick.getValue() + "");
                            Log.e("Date Picker Str", possibleDates.optString(datePick.getValue()));
                            // The time value means different things by date. With timeLimitIndex 2
                            // and time value 1, the first date gives timeStrings[1], which is
                            // possibleTimes[3], while any later date gives possibleTimes[1].
                            if(datePick.getValue() == dateLimitIndex) {
                                cart.setDeliverySlot(timeStrings[timePick.getValue()]);
                                cart.setDeliveryTime(datePick.getValue(), timeStrings[timePick.getValue()]);
                                Log.e("Step 1 Time ", timeStrings[timePick.getValue()]);
                            }
                            else {
                                cart.setDeliverySlot(possibleTimes.optString(timePick.getValue()));
                                cart.setDeliveryTime(datePick.getValue(),possibleTimes.optString(timePick.getValue()));
                                Log.e("Step 2 Time ", possibleTimes.optString(timePick.getValue()));
                            }

                            // The congrats path casts the activity to DishDetails, so it must be
                            // one; only this branch adds the dish to the cart.
                            if (congrats) {
                                ((DishDetails) activity).showCongratsDialog();
                                cart.addItem(activity, dish, quantity, minQuantity);
                            } else {
                                // Otherwise the choice is only shown in the calling activity's
                                // date and deltime views, which that activity must contain.
                                TextView date = (TextView) activity.findViewById(R.id.date);
                                TextView dateTime = (TextView) activity.findViewById(R.id.deltime);
                                Log.e("Step 3 Time ", possibleTimes.optString(timePick.getValue()));
                                if(datePick.getValue() == dateLimitIndex)
                                    dateTime.setText(timeStrings[timePick.getValue()]);
                                else
                                    dateTime.setText(possibleTimes.optString(timePick.getValue()));
                                date.setText(possibleDates.optString(datePick.getValue()));
                            }

                            if (dialog.isShowing())
                                dialog.dismiss();

                            // Runs in both branches, after the dialog is closed.
                            NavBars.updateCartCount(activity);
                        }
                    });

                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or a wrong type in the reply ends here with a short toast, and
                    // the picker is never shown.
                    Toast.makeText(activity, "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }
    /**
     * Uses reflection on the private NumberPicker fields mSelectionDivider and mSelectorWheelPaint
     * to colour the divider with ColorPrimary and the wheel text with colorAccent. The field
     * changes repeat on each pass of the loop, while the EditText cast recolours that child. If a
     * field is absent, a warning is logged and that pass stops.
     */
    private static void styleNumberPicker(Activity activity, NumberPicker picker) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            try {
                Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                //set Divider(line) color
                dividerField.set(picker, new ColorDrawable(activity.getApplicationContext().getResources().getColor(R.color.ColorPrimary)));
                Field paintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                paintField.setAccessible(true);
                ((Paint) paintField.get(picker)).setColor(activity.getApplicationContext().getResources().getColor(R.color.colorAccent));
                // numberpicker text color
                ((EditText) child).setTextColor(activity.getApplicationContext().getResources().getColor(R.color.colorAccent));
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("setNumberPickerTxtClr", e);
            } catch (IllegalAccessException e) {
                Log.w("setNumberPickerTxtClr", e);
            } catch (IllegalArgumentException e) {
                Log.w("setNumberPickerTxtClr", e);
            }
        }
    }
    /**
     * Null input returns null. Entries that are missing or JSON null become empty strings through
     * optString, and the output keeps the array's order and length.
     */
    private static String[] toStringArray(JSONArray array) {
        if (array == null)
            return null;

        String[] strings = new String[array.length()];
        int i = 0;
        while (i < strings.length) {
            strings[i] = array.optString(i);
            i++;
        }

        return strings;
    }

}

/*
 * Models one bookable delivery window built from server data: its dates, booking mode, chef and
 * dish details, and a list of time slots parsed from a JSON array. The constructor parses the
 * dates, builds a short display range from the ISO strings and loads the slots. bindSlots then
 * shows those slots in an activity's list. A tap stores the chosen slot's text both in a static
 * field shared by every instance and in shared preferences. isOpenForBooking combines the booking
 * mode with the parsed start and end dates.
 */
package com.soldazo.soldazo.booking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.soldazo.soldazo.R;
import com.soldazo.soldazo.adapters.SlotAdapter;
import com.soldazo.soldazo.util.AppState;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryWindow {
    private String id;
    private String name;
    private DateTime startDate;
    private DateTime endDate;
    private String rangeText;
    private String bookingMode;
    private String startIso;
    private String endIso;
    private String chefImage;
    private String detailImage;
    private String category;
    private String chefName;
    private String price;
    private Boolean detailsEmpty;
    /**
     * Filled only by loadSlots during construction; bindSlots reads it in this order.
     */
    private ArrayList<SlotEntry> slots = new ArrayList<>();
    /**
     * Static, so the last slot tapped in any window overwrites the value for every instance.
     */
    private static String selectedSlot;
    private int remainingDays;

    /**
     * One time slot as read from JSON; its toString is the label shown in the slot list, e.g.
     * "Lunch: 12:00 - 14:00".
     */
    private class SlotEntry {
        private String slotName;
        private String startTime;
        private String endTime;

        public SlotEntry(String slotName, String startTime, String endTime) {
            this.slotName = slotName;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String toString() {
            return slotName + ": " + startTime + " - " + endTime;
        }
    }

    /**
     * Each element must carry slotname, starttime and endtime. A missing key throws on that
     * element and ends the loop, so the slots before it stay loaded and the rest are dropped.
     */
    private void loadSlots(JSONArray slotArray) {
        try {
            for (int i = 0; i < slotArray.length(); i ++) {
                JSONObject slot = slotArray.getJSONObject(i);
                slots.add(new SlotEntry(
                        slot.getString("slotname"),
                        slot.getString("starttime"),
                        slot.getString("endtime")
                ));
            }
        } catch (JSONException e) {

        }
    }

    /**
     * start and end feed isOpenForBooking, while startIso and endIso only feed the displayed range
     * text.
     */
    public DeliveryWindow(String id, String name, String start, String end, String bookingMode, String chefImage, String detailImage, JSONArray slots, String category, String chefName, String price, Boolean detailsEmpty, String startIso, String endIso, int remainingDays) {
        this.id = id;
        this.name = name;
        this.startDate = DateTime.parse(start);
        this.endDate = DateTime.parse(end);
        this.bookingMode = bookingMode;
        this.chefImage = chefImage;
        this.detailImage = detailImage;
        this.category = category;
        this.chefName = chefName;
        this.remainingDays = remainingDays;
        this.price = price;
        this.detailsEmpty = detailsEmpty;
        this.startIso = startIso;
        this.endIso = endIso;

        DateTime availStart = new DateTime(startIso);
        DateTime availEnd = new DateTime(endIso);
        // The range reads "<start> to <end>", with both ends printed by the shared short-date
        // formatter.
        rangeText = AppState.SHORT_DATE_FORMATTER.print(availStart) + " to " + AppState.SHORT_DATE_FORMATTER.print(availEnd);
        loadSlots(slots);
    }
    public int getRemainingDays() {
        return remainingDays;
    }

    /**
     * Needs a layout with R.id.slot_list and rows holding R.id.r_button. Each slot becomes a
     * TimeSlot whose id is its list index as a string ("0", "1", ...).
     */
    public void bindSlots(final Activity activity) {
        final ListView slotList = (ListView) activity.findViewById(R.id.slot_list);
        List<TimeSlot> timeSlots = new ArrayList<>();
        for (int i=0; i<slots.size(); i++)
        {
            timeSlots.add(new TimeSlot("" + i, slots.get(i).toString()));
        }

        SlotAdapter adapter = new SlotAdapter(activity, timeSlots);
        slotList.setAdapter(adapter);
        slotList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
               RadioButton slotButton = (RadioButton) view.findViewById(R.id.r_button);
                // The radio button's text is the slot label, not the index id, so the saved value
                // is the full "name: start - end" string.
                selectedSlot = slotButton.getText().toString();
                SharedPreferences.Editor editor = activity.getSharedPreferences("SoldaZo", Context.MODE_PRIVATE).edit();
                editor.putString("checkedslot",selectedSlot);
                // commit writes synchronously, so the "checkedslot" key holds the new value as
                // soon as this returns.
                editor.commit();
                Log.e("Check Slot is ", selectedSlot + "");
            }
        });
    }

    public String getId() {
        return id;
    }
    public String getChefImage() {
        return chefImage;
    }
    public String getCategory(){ return category;}

    public String getDetailImage()
    {
        return detailImage;
    }

    /**
     * "Open" is always bookable. "Auto" is bookable only while the current time is after startDate
     * and before endDate. Any other mode is never bookable.
     */
    public boolean isOpenForBooking() {
        return (bookingMode.equals("Auto") && startDate.isBeforeNow() && endDate.isAfterNow()) || bookingMode.equals("Open");
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Boolean isDetailsEmpty() {
        return detailsEmpty;
    }

    public String getChefName() {
        return chefName;
    }

    public String getRangeText() {
        return rangeText;
    }
}

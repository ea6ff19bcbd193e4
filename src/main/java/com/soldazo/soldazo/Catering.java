/*
 * Collects a catering request and hands it to CateringConfirmation as intent extras. The request
 * covers cuisine, guest range, event date and time, event type, occasion, budget, cost per person
 * and requirements. Widget listeners store choices in fields as they happen: the guest radios set
 * guestCount, the spinner sets eventType, and the date and time dialogs write into eventCalendar
 * and the two text views. submitRequest reads the text inputs at submit time and will not continue
 * while the date text is empty.
 */
package com.soldazo.soldazo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.soldazo.soldazo.util.NavBars;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class Catering extends BaseActivity implements View.OnClickListener {

    EditText cuisineInput;
    RadioButton guestRadio1;
    RadioButton guestRadio2;
    RadioButton guestRadio3;
    RadioButton guestRadio4;
    RadioButton guestRadio5;
    TextView eventDateView;
    TextView eventTimeView;
    Spinner eventTypeSpinner;
    EditText occasionInput;
    EditText budgetInput;
    EditText costInput;
    EditText requirementsInput;

    /**
     * Shared by both pickers. It starts at the current moment plus one day and then takes the
     * chosen date and time, but only the formatted view texts are sent on.
     */
    Calendar eventCalendar;
    DatePickerDialog.OnDateSetListener dateSetListener;
    TimePickerDialog.OnTimeSetListener timeSetListener;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;


    Button submitButton;

    String cuisine;
    /**
     * Guest range text, empty until a radio is clicked. It is sent as is, so an untouched choice
     * reaches the confirmation screen as an empty string.
     */
    String guestCount;
    String eventDateText;
    String eventTimeText;
    String eventType;
    String occasion;
    String budget;
    String costPerPerson;
    String specificRequirements;

    /**
     * Formats a two-digit day, a short month name and a four-digit year. Locale.US keeps the month
     * name in English whatever the device language.
     */
    private void updateDateText()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
        eventDateView.setText(dateFormat.format(eventCalendar.getTime()));
    }

    /**
     * Unchecks all five guest radios, then checks only the requested one, which keeps the choice
     * exclusive. Any option outside 1 to 5 leaves all five unchecked.
     */
    public void selectGuestOption(int option)
    {
        guestRadio1.setChecked(false);
        guestRadio2.setChecked(false);
        guestRadio3.setChecked(false);
        guestRadio4.setChecked(false);
        guestRadio5.setChecked(false);

        if(option==1)
        {
            guestRadio1.setChecked(true);
        }
        else if(option==2)
        {
            guestRadio2.setChecked(true);
        }
        else if(option==3)
        {
            guestRadio3.setChecked(true);
        }
        else if(option==4)
        {
            guestRadio4.setChecked(true);
        }
        else if(option==5)
        {
            guestRadio5.setChecked(true);
        }
    }

    public void submitRequest()
    {
        cuisine = cuisineInput.getText().toString();
        eventTimeText = eventTimeView.getText().toString();
        eventDateText = eventDateView.getText().toString();
        occasion = occasionInput.getText().toString();
        budget = budgetInput.getText().toString();
        costPerPerson = costInput.getText().toString();
        specificRequirements = requirementsInput.getText().toString();

        // Only the date is required. In this code the date view gets text only through
        // updateDateText, so an empty value means no date was picked. Every other field may be
        // empty, and eventType stays null if the spinner never reports a selection.
        if(TextUtils.isEmpty(eventDateText))
        {
            Toast.makeText(this, "Please enter your event date", Toast.LENGTH_SHORT).show();
        }

        else {
            Intent intent = new Intent(this, CateringConfirmation.class);
            intent.putExtra("cuisine_choices_txt", cuisine);
            intent.putExtra("guests_txt", guestCount);
            intent.putExtra("event_date_txt", eventDateText);
            intent.putExtra("event_time_txt", eventTimeText);
            intent.putExtra("event_type_txt", eventType);
            intent.putExtra("occasion_txt", occasion);
            intent.putExtra("budget_txt", budget);
            intent.putExtra("cost_person_txt", costPerPerson);
            intent.putExtra("specific_requirements_txt", specificRequirements);

            startActivity(intent);
        }
    }

    /**
     * Handles the five guest radios registered in onCreate and maps each to a range label; for
     * example, radio3 gives 15-19. Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.radio1:
                selectGuestOption(1);
                guestCount = "5-9";
                break;
            case R.id.radio2:
                selectGuestOption(2);
                guestCount = "10-14";
                break;
            case R.id.radio3:
                selectGuestOption(3);
                guestCount = "15-19";
                break;
            case R.id.radio4:
                selectGuestOption(4);
                guestCount = "20-29";
                break;
            case R.id.radio5:
                selectGuestOption(5);
                guestCount = "30-40";
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catering);

        NavBars.setupToolbar(this, "Party Catering", EnumSet.of(NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.HOMEBUTTON, NavBars.ToolbarButton.MOREBUTTON));

        if(this.getCurrentFocus()!=null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        cuisineInput = (EditText) findViewById(R.id.preferred_cuisine);
        guestRadio1 = (RadioButton) findViewById(R.id.radio1);
        guestRadio2 = (RadioButton) findViewById(R.id.radio2);
        guestRadio3 = (RadioButton) findViewById(R.id.radio3);
        guestRadio4 = (RadioButton) findViewById(R.id.radio4);
        guestRadio5 = (RadioButton) findViewById(R.id.radio5);
        guestCount = "";

        eventDateView = (TextView) findViewById(R.id.event_date);
        eventTimeView = (TextView) findViewById(R.id.event_time);
        eventTypeSpinner = (Spinner) findViewById(R.id.event_type);
        occasionInput = (EditText) findViewById(R.id.occasion);
        budgetInput = (EditText) findViewById(R.id.budget);
        costInput = (EditText) findViewById(R.id.cost_per_person);
        requirementsInput = (EditText) findViewById(R.id.specific_requirements);

        eventDateText = "";

        List<String> eventTypes = new ArrayList<String>();
        // The blank first entry is the initial selection, so the event type is empty unless the
        // user picks one.
        eventTypes.add("");
        eventTypes.add("Lunch");
        eventTypes.add("Dinner");
        eventTypes.add("Tea/Coffee Party");
        eventTypes.add("Office Party");
        eventTypes.add("Picnic");
        eventTypes.add("Other");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, eventTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        eventTypeSpinner.setAdapter(dataAdapter);

        eventTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                eventType = eventTypeSpinner.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        guestRadio1.setOnClickListener(this);
        guestRadio2.setOnClickListener(this);
        guestRadio3.setOnClickListener(this);
        guestRadio4.setOnClickListener(this);
        guestRadio5.setOnClickListener(this);

        eventCalendar = Calendar.getInstance();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based like Calendar.MONTH, so it can be stored directly.
                eventCalendar.set(Calendar.YEAR, year);
                eventCalendar.set(Calendar.MONTH, monthOfYear);
                eventCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateText();
            }
        };

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                eventCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                eventCalendar.set(Calendar.MINUTE, minute);

                // Shows 24-hour time with zero padding; for example, hour 9 and minute 5 become
                // 09:05.
                eventTimeView.setText(String.format("%02d:%02d", hourOfDay, minute));
            }
        };


        // Events can be booked from tomorrow onwards
        eventCalendar.add(Calendar.DATE, 1);
        // Both dialogs are built once and reused on every tap. The date dialog opens first at
        // tomorrow's date, and the time dialog at the current time of day, since adding a day
        // leaves the clock fields unchanged.
        datePickerDialog = new DatePickerDialog(this, R.style.Theme_AppCompat_DayNight_Dialog, dateSetListener, eventCalendar.get(Calendar.YEAR), eventCalendar.get(Calendar.MONTH), eventCalendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is tomorrow at the current time of day, so today and earlier dates cannot be
        // picked.
        datePickerDialog.getDatePicker().setMinDate(eventCalendar.getTimeInMillis());

        // The final false opens the picker in 12-hour mode, while the text view above still shows
        // the 24-hour form.
        timePickerDialog = new TimePickerDialog(this, R.style.Theme_AppCompat_DayNight_Dialog, timeSetListener, eventCalendar.get(Calendar.HOUR_OF_DAY), eventCalendar.get(Calendar.MINUTE), false);

        eventDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        eventTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitRequest();

            }
        });

        // Hides the soft keyboard if a view holds focus once setup is done, repeating the check
        // made near the top.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }
}

/*
 * Collects the user's contact details for a party catering request and posts them to the party
 * endpoint, together with the event choices brought in from the previous screen. onCreate prefills
 * the three contact fields from the stored profile, copies the event extras into fields, and wires
 * the submit button to submitOrder. submitOrder checks the contact fields in order and stops at
 * the first one that fails. Only when all pass does it build and post the request. A successful
 * post replaces this screen with the thank-you screen; a failure shows the server's message or a
 * generic connection notice.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CateringConfirmation extends BaseActivity {

    Button submitButton;
    EditText nameInput, numberInput, emailInput;
    /**
     * The event fields are filled once in onCreate from intent extras and hold null when an extra
     * is absent; submitOrder sends them as they are.
     */
    String fullName, phoneNumber, email, budget, specificRequirements, guests, costPerPerson, eventType, cuisines, occasion, eventDate, eventTime;

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Called from the submit button's click listener set in onCreate.
     */
    public void submitOrder() {

        // Get Values from Fields
        fullName = nameInput.getText().toString().trim();
        phoneNumber = numberInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();

        Log.e("MOB IS", "" + phoneNumber);
        Log.e("event_time_txt", "" + eventTime);

        // Checks run top to bottom and only the first failing field gets an error and focus, so
        // the user fixes one field per tap.
        if (TextUtils.isEmpty(fullName)) {
            nameInput.setError("Please enter your full name.");
            nameInput.requestFocus();
        } else if (fullName.length() < 3) {
            nameInput.setError("Please enter a valid name.");
            nameInput.requestFocus();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            numberInput.setError("Please enter your number.");
            numberInput.requestFocus();
        } else if (phoneNumber.length() < 11) {
            numberInput.setError("Please enter a valid number.");
            numberInput.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            emailInput.setError("Please enter your email.");
            emailInput.requestFocus();
        } else if (!isValidEmail(email)) {
            emailInput.setError("Please enter a valid email.");
            emailInput.requestFocus();
        } else {

            // These key names are what the request carries, including "cusines", and "persons" for
            // the cost per person; renaming a key changes what the endpoint receives.
            RequestParams params = new RequestParams();
            params.add("name", fullName);
            params.add("number", phoneNumber);
            params.add("email", email);
            params.add("budget", budget);
            params.add("anyspecificreq", specificRequirements);
            params.add("guests", guests);
            params.add("persons", costPerPerson);
            params.add("typeofevent", eventType);
            params.add("cusines", cuisines);
            params.add("dateofparty", eventDate);
            params.add("time", eventTime);
            params.add("occasion", occasion);

            Log.e("name", fullName);
            Log.e("number", phoneNumber);
            Log.e("email", email);
            Log.e("budget", budget);
            Log.e("anyspecificreq", ""+specificRequirements);
            Log.e("guests", guests);
            Log.e("persons", costPerPerson);
            Log.e("typeofevent", eventType);
            Log.e("cusines", cuisines);
            Log.e("dateofparty", eventDate);
            Log.e("time", eventTime);
            Log.e("occasion", occasion);

            // The callbacks run after the response arrives, so submitOrder has already returned by
            // then.
            apiClient.post(this, "api/v1/party", params, new ApiCallback() {
                @Override
                public void onSuccess(String response) {

                    // Finishing after starting the thank-you screen removes this form from the
                    // back stack, so Back from the thank-you screen does not return to it.
                    Intent intent = new Intent(getApplicationContext(), CateringThankYou.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(String response) {
                    // The failure body is read as JSON with a "message" string; any other body,
                    // including an empty one, ends in the catch and shows "Connection issue".
                    try {
                        JSONObject json = new JSONObject(response);
                        String responseText = json.getString("message");
                        Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catering_confirmation);

        NavBars.setupToolbar(this, "Party Catering", EnumSet.of(
                NavBars.ToolbarButton.CARTBUTTON,
                NavBars.ToolbarButton.HOMEBUTTON,
                NavBars.ToolbarButton.MOREBUTTON
        ));

        nameInput = (EditText) findViewById(R.id.name);
        numberInput = (EditText) findViewById(R.id.number);
        emailInput = (EditText) findViewById(R.id.email);

        submitButton = (Button) findViewById(R.id.submit);

        // Prefill is best effort: a NullPointerException from the stored profile is swallowed and
        // the fields stay empty for the user to type.
        try {
            nameInput.setText(AppState.profile.getUsername());
            numberInput.setText(AppState.profile.getMobile());
            emailInput.setText(AppState.profile.getEmail());
        } catch (NullPointerException e) {
        }

        // Get Values from Previous Page
        cuisines=getIntent().getStringExtra("cuisine_choices_txt");
        guests=getIntent().getStringExtra("guests_txt");
        eventDate=getIntent().getStringExtra("event_date_txt");
        eventTime=getIntent().getStringExtra("event_time_txt");
        eventType=getIntent().getStringExtra("event_type_txt");
        occasion=getIntent().getStringExtra("occasion_txt");
        budget=getIntent().getStringExtra("budget_txt");
        costPerPerson=getIntent().getStringExtra("cost_person_txt");
        specificRequirements=getIntent().getStringExtra("specific_requirements_txt");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }
}

/*
 * Collects a mobile number, and an email when the social sign-in supplied none, then registers
 * them with the social identity passed in the intent and logs the user in. The social details
 * arrive as extras. The button validates the input and posts everything to api/v1/submitMobile. On
 * success it logs in with the mobile number and the password the server returns. A failure shows
 * the server's message, or a connection notice when the reply is not JSON with a message field.
 */
package com.soldazo.soldazo;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberActivity extends BaseActivity {
    /**
     * Social sign-in details from the launching intent, sent unchanged with the number; email is
     * overwritten on submit with whatever the email field holds.
     */
    private String mobileNumber, email, username, socialId, socialToken, signupSource;
    private EditText mobileInput, emailInput;
    private TableRow emailRow;
    private Button loginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number);
        Bundle extras = getIntent().getExtras();
        username = extras.getString("username");
        email = extras.getString("email");
        socialId = extras.getString("id");
        socialToken = extras.getString("token");
        signupSource = extras.getString("signupsource");

        mobileInput = (EditText) findViewById(R.id.input_number);
        emailInput = (EditText) findViewById(R.id.email_address);
        emailRow = (TableRow) findViewById(R.id.email_row);
        // The email row is shown only when the intent's email is empty; otherwise the field is
        // pre-filled.
        if(email.equals("") || email.isEmpty()){
            emailRow.setVisibility(View.VISIBLE);
        }else{
            emailInput.setText(email);
        }
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileInput.getText().toString();
                email = emailInput.getText().toString();
                // Checks run in order and stop at the first failure, marking only that field.
                if (TextUtils.isEmpty(mobileNumber)) {
                    mobileInput.setError(getString(R.string.number_required));
                }else if(mobileNumber.length() != 11){
                    mobileInput.setError("Number should be in the format 03001234567");
                }else if (TextUtils.isEmpty(email)) {
                    emailInput.setError("Email Address Required");
                }else{
                    RequestParams params = new RequestParams();
                    params.add("mobile", mobileNumber);
                    params.add("email", email);
                    params.add("socialID", socialId);
                    params.add("socialToken", socialToken);
                    params.add("username", username);
                    params.add("signupsource", signupSource);
                    try {
                        // Sends the device's Android ID; any exception here is swallowed, so the
                        // request still goes out without it.
                        params.add("device_id", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception e) { }

                    Log.e("mobile", ""+mobileNumber);
                    Log.e("email", ""+email);
                    Log.e("socialID", ""+socialId);
                    Log.e("username", ""+username);
                    Log.e("signupsource", ""+signupSource);
                    apiClient.post(MobileNumberActivity.this, "api/v1/submitMobile", params,
                            new ApiCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject responseJson = new JSONObject(response);
                                        // The server replies with a password for this account,
                                        // passed with the mobile number to AppState.login.
                                        String pwd = responseJson.getString("password");
                                        AppState.login(mobileNumber, pwd, MobileNumberActivity.this, getApplicationContext());

                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(String response) {
                                    try {
                                        // Error replies are expected as JSON carrying a message to
                                        // show.
                                        JSONObject responseJson = new JSONObject(response);

                                        DialogHelper.showConfirmPopup(MobileNumberActivity.this, "Sorry", responseJson.getString("message"));

                                    } catch (JSONException e) {
                                        DialogHelper.showConfirmPopup(MobileNumberActivity.this, "Sorry", "Connection issue");
                                    }
                                }
                            });
                }
            }
        });
    }
}

/*
 * Screen where a user enters the SMS code sent to their mobile number, or skips that step. It
 * reads the mobile, password and user id from the launch intent. When a password is present, both
 * verifying and continuing log in with the mobile and password; when it is absent, they mark the
 * profile verified or unverified and open the main selection. A countdown timer keeps the resend
 * link disabled for 30 seconds; when it finishes, the link becomes clickable, and a successful
 * resend restarts the same timer.
 */
package com.soldazo.soldazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyNumber extends BaseActivity {

    private CountDownTimer countDownTimer;
    /**
     * 30 seconds between resend requests, counted down in one-second ticks.
     */
    private final long resendDelayMillis = 30 * 1000;
    private final long tickIntervalMillis = 1000;

    private String password, userId, mobile;
    private TextView timerText;
    private LinearLayout numberEditLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);

        timerText = (TextView) findViewById(R.id.timer);

        // The countdown starts as soon as the screen opens, before any resend request.
        countDownTimer = new ResendTimer(resendDelayMillis, tickIntervalMillis);
        countDownTimer.start();
        // Sets the opening text before the first tick arrives; 30000 / 1000 shows 30.
        timerText.setText("Ask for the code again in " + resendDelayMillis / 1000 + " second");

        // The extras bundle must exist; "password" may be absent, which selects the path without
        // login.
        mobile = getIntent().getExtras().getString("mobile");
        password = getIntent().getExtras().getString("password");
        userId = getIntent().getExtras().getString("userid");

        TextView message = (TextView) findViewById(R.id.message);
        message.setText("We've sent you an SMS code to " + mobile + " to verify and complete your account");

        TextView wrongnumber = (TextView) findViewById(R.id.wrongnumber);
        Button continueButton = (Button) findViewById(R.id.continueon);
        Button verify = (Button) findViewById(R.id.verify);
        final EditText code = (EditText) findViewById(R.id.code);

        numberEditLayout = (LinearLayout) findViewById(R.id.edit_number);
        // The edit-number layout is shown only on the path with a password.
        if (password != null) {
            numberEditLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        // Touching the background hides the keyboard; returning true consumes the touch.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user id from the intent together with the typed code.
                RequestParams params = new RequestParams();
                params.add("userid", userId);
                params.add("code", code.getText().toString());
                apiClient.post(VerifyNumber.this, "api/v1/verifysms", params, new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(getApplicationContext(), "Number verified!", Toast.LENGTH_LONG).show();
                        // Without a password, an existing AppState.profile is required here.
                        if (password == null) {
                            AppState.profile.setVerified(true);
                            Intent intent = new Intent(getApplicationContext(), MainSelection.class);
                            startActivity(intent);
                        } else {
                            AppState.login(mobile, password, VerifyNumber.this, getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        // The server's "message" field is shown when the body is JSON; an empty
                        // body from a network error fails to parse and shows "Connection issue".
                        try {
                            JSONObject json = new JSONObject(response);
                            String message = json.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping verification follows the same two paths as a successful verification,
                // but marks the profile unverified.
                if (password == null) {
                    AppState.profile.setVerified(false);
                    Intent intent = new Intent(getApplicationContext(), MainSelection.class);
                    startActivity(intent);
                } else {
                    AppState.login(mobile, password, VerifyNumber.this, getApplicationContext());
                }
            }
        });
        wrongnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen to return to the previous one, where the number was entered.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks or finish callbacks touch this screen's views.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Drives the resend text: onTick counts down and onFinish turns the text into a clickable
     * "Resend Code" link.
     */
    private class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerText.setText("Resend Code");
            timerText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ColorPrimary));
            // The click handler is attached only after the countdown ends, so the link cannot be
            // used while the countdown is running.
            timerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestParams params = new RequestParams();
                    params.add("mobile", mobile);
                    apiClient.post(VerifyNumber.this, "api/v1/sendverificationcode", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Removes the click handler before restarting, so another resend
                            // cannot be sent until the next finish.
                            timerText.setOnClickListener(null);
                            // start() counts down again from the full 30 seconds given to the
                            // constructor.
                            countDownTimer.start();
                            timerText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.button_grey));
                            timerText.setText("Ask for the code again in " + resendDelayMillis / 1000 + " second");
                        }

                        @Override
                        public void onFailure(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String message = json.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 29400 ms left shows 29.
            timerText.setText("Ask for the code again in " + millisUntilFinished / 1000 + " seconds");
        }
    }
}

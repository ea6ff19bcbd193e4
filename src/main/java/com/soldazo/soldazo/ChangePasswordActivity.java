/*
 * Lets a signed-in user change their password or request a reset. The change button compares the
 * new password with its retyped copy on the device. Only on a match does it post the mobile
 * number, current password and new password to the change endpoint. Success shows a toast and
 * closes the screen; failure shows the server's message. The forgot link posts the mobile number
 * to the reset-request endpoint and, on success, shows a popup saying a link goes to the
 * registered email. Both actions read the mobile number from the shared AppState profile, which
 * must be set before either is tapped.
 */
package com.soldazo.soldazo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private EditText newPasswordInput;
    private EditText retypeInput;
    private EditText currentPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changepass);
        NavBars.setupToolbar(this, "Change Password", EnumSet.of(
                NavBars.ToolbarButton.BACKBUTTON
        ));

        newPasswordInput = (EditText) findViewById(R.id.new_password);
        retypeInput = (EditText) findViewById(R.id.retype);
        currentPasswordInput = (EditText) findViewById(R.id.current_password);

        Button changepassword = (Button) findViewById(R.id.change_password);
        changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are not trimmed, so leading or trailing spaces are sent as part of the
                // password.
                String new_password = newPasswordInput.getText().toString();
                String retype = retypeInput.getText().toString();
                String current_password = currentPasswordInput.getText().toString();


                // Equality is the only check made here; two empty fields match and are sent,
                // leaving any length or content rules to the server.
                if (new_password.equals(retype)) {

                    RequestParams params = new RequestParams();
                    // The account is identified by the stored mobile number, not by a value typed
                    // on this screen.
                    params.add("mobile", AppState.profile.getMobile());
                    params.add("password", current_password);
                    params.add("newpassword", new_password);

                    Log.e("Mobile", ""+AppState.profile.getMobile());

                    // The outer activity is passed as context because inside the listener "this"
                    // is the listener itself.
                    apiClient.post(ChangePasswordActivity.this, "api/v1/changepassword", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Toast.makeText(ChangePasswordActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFailure(String response) {
                            // A body that is not JSON or has no "message" ends in the catch and
                            // shows "Connection issue".
                            try {
                                JSONObject json = new JSONObject(response);
                                String responseText = json.getString("message");
                                Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "Password Not Matched", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView forgetPassword = (TextView) findViewById(R.id.forget);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The single key-value constructor builds a request that carries only the mobile
                // number.
                RequestParams params = new RequestParams("mobile", AppState.profile.getMobile());

                apiClient.post(ChangePasswordActivity.this, "api/v1/passwordresetrequest", params, new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        DialogHelper.showConfirmPopup(ChangePasswordActivity.this, "Forgot Password?", "We will send a link to your registered email address.");
                    }

                    // A failed request leaves the screen as it is, with no message shown.
                    @Override
                    public void onFailure(String response) {}
                });
            }
        });

    }
}

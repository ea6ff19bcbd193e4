/*
 * Runs the sign-up screen, which offers a form registration plus Google and Facebook sign-in. The
 * form path checks the fields in a fixed order, posts them to the register endpoint and passes the
 * new user id to a number verification screen. Both social paths take an id, name, email and token
 * from the provider and set signupSource. They then call registerSocialUser, which either asks for
 * a mobile number next or saves the returned session and opens the main screen. onActivityResult
 * sends the Google request code to the Google handler and every other result to the Facebook
 * callback manager.
 */
package com.soldazo.soldazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.soldazo.soldazo.booking.ChefProfile;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends BaseActivity {
    /**
     * Form values are read when the sign-up button is clicked. mobileNumber may be rewritten with
     * a leading zero before sending, and the register success callback reads that rewritten value.
     */
    private String mobileNumber;
    private String password;
    private String confirmPassword;
    private String fullName;
    private String email;

    private EditText mobileNumberField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText fullNameField;
    private EditText emailField;
    private TextView whyText;
    /**
     * Static and left unset until a social sign-in succeeds; registerSocialUser assigns both prefs
     * and prefsEditor just before writing to them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    Button facebookLoginButton;
    GoogleApiClient googleApiClient;
    CallbackManager callbackManager;
    /**
     * Tags the Google sign-in launch so onActivityResult can tell its result apart from the
     * results Facebook uses.
     */
    private int signInRequestCode = 30;
    /**
     * Empty until a social flow sets it to "google" or "facebook". It must be set before
     * registerSocialUser runs, because that method sends it and forwards it to the next screen.
     */
    String signupSource = "";

    /**
     * On success the Google account id, display name, email and ID token become the social
     * registration input. On failure only the status is logged and the user stays on this screen.
     */
    private void handleGoogleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            signupSource = "google";

            GoogleSignInAccount account = result.getSignInAccount();
            registerSocialUser(account.getId(), account.getDisplayName(), account.getEmail(), account.getIdToken());
        } else {
            Log.e("Google Failed", "Here" + result.getStatus());
        }
    }

    /**
     * Asks the server whether this social account can go straight in. The id, name, email and
     * token are captured so they can be passed on if a mobile number is still needed.
     */
    private void registerSocialUser(final String id, final String name, final String email, final String token) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("socialID", id);
        params.add("socialToken", token);
        params.add("signupsource", signupSource);
        Log.e("email", "" + email);
        Log.e("socialID", "" + id);
        // Only logs whether a token is present, not the token itself.
        Log.e("socialToken", TextUtils.isEmpty(token) ? "empty" : "present");
        Log.e("signupsource", "" + signupSource);
        apiClient.post(this, "api/v1/auth/social/isMobile", params, new ApiCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    Log.e("STEP", "1");

                    prefs = getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    Log.e("STEP", "2");
                    JSONObject response = new JSONObject(responseString);
                    Log.e("STEP", "2a");

                    // The presence of a "message" key in a success body decides the route: it
                    // means collect a mobile number, otherwise the body must carry a session token
                    // and uid.
                    if (response.has("message")) {
                        Intent mobileNumberIntent = new Intent(SignUp.this, MobileNumberActivity.class);
                        mobileNumberIntent.putExtra("email", email);
                        mobileNumberIntent.putExtra("username", name);
                        mobileNumberIntent.putExtra("id", id);
                        mobileNumberIntent.putExtra("token", token);
                        mobileNumberIntent.putExtra("signupsource", signupSource);


                        SignUp.this.startActivity(mobileNumberIntent);
                        // Finishing removes the sign-up screen from the back stack, so Back does
                        // not return here.
                        finish();
                    } else {
                        // getString throws if "token" or "uid" is missing, which jumps to the
                        // catch and shows a generic toast instead of logging in.
                        String sessionToken = response.getString("token");
                        String uid = response.getString("uid");

                        AppState.profile = new ChefProfile();
                        AppState.profile.setSessionToken(sessionToken);
                        AppState.profile.setUserId(uid);

                        prefsEditor.putString("userid", uid);
                        prefsEditor.putString("token", sessionToken);
                        prefsEditor.putString("is_guest", "no");
                        // commit writes synchronously, so the session is saved before the profile
                        // load and the screen change that follow.
                        prefsEditor.commit();

                        AppState.loadProfile(SignUp.this);
                        Intent mainIntent = new Intent(SignUp.this, MainSelection.class);
                        startActivity(mainIntent);
                        finish();
                    }
                    Log.e("STEP", "3");


                } catch (JSONException error) {
                    Log.e("STEP", "ERR");
                    error.printStackTrace();
                    Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String responseString) {
                try {
                    Log.e("STEP", "FAILURE");

                    JSONObject response = new JSONObject(responseString);
                    String errMsg = response.getString("message");
                    // A failure whose message is the literal string "false" takes the same route
                    // as a success with a message: the mobile number screen. Any other message is
                    // shown in a popup.
                    if(errMsg.equals("false")){
                        Intent mobileNumberIntent = new Intent(SignUp.this, MobileNumberActivity.class);
                        mobileNumberIntent.putExtra("email", email);
                        mobileNumberIntent.putExtra("username", name);
                        mobileNumberIntent.putExtra("id", id);
                        mobileNumberIntent.putExtra("token", token);
                        mobileNumberIntent.putExtra("signupsource", signupSource);


                        SignUp.this.startActivity(mobileNumberIntent);
                        finish();
                    }
                    else{
                        DialogHelper.showConfirmPopup(SignUp.this, "Sorry", errMsg);
                    }




                } catch (JSONException error) {
                    // Reached when the failure body is not JSON or has no "message" key.
                    DialogHelper.showConfirmPopup(SignUp.this, "Sorry", "Connection issue");
                }

            }
        });

    }


    private boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only Google results come back with this code. Facebook login results fall to the else
        // branch.
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwarding to callbackManager is what makes the LoginManager callback registered in
            // onCreate fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        NavBars.setupToolbar(this, "Sign Up", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        mobileNumberField = (EditText) findViewById(R.id.mobile_number);
        passwordField = (EditText) findViewById(R.id.pass);
        fullNameField = (EditText) findViewById(R.id.c_name);
        emailField = (EditText) findViewById(R.id.email);
        confirmPasswordField = (EditText) findViewById(R.id.c_pas);
        whyText = (TextView) findViewById(R.id.why);

        Button googleSignInButton = (Button) findViewById(R.id.sign_in_button);
        // requestEmail is needed for getEmail to return the address used in social registration.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
                ;

        // Logs out any Facebook session still active, so each visit starts a fresh login.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = (Button) findViewById(R.id.login_button);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LoginManager.getInstance().logInWithReadPermissions(SignUp.this, Arrays.asList("email"));
            }
        });

        // On success a Graph "me" request fetches the profile, and its callback hands the result
        // to registerSocialUser.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject user,
                                    GraphResponse response) {
                                try {
                                    // Set before the null check, so a failed Graph result still
                                    // leaves the source as "facebook".
                                    signupSource = "facebook";
                                    if (user == null) {
                                        Toast.makeText(SignUp.this, "failed", Toast.LENGTH_SHORT).show();
                                    } else if (user.has("email")) {
                                        registerSocialUser(user.getString("id"), user.getString("name"), user.getString("email"), AccessToken.getCurrentAccessToken().getToken());
                                    } else {
                                        // Accounts that share no email are registered with an
                                        // empty email string.
                                        registerSocialUser(user.getString("id"), user.getString("name"), "", AccessToken.getCurrentAccessToken().getToken());

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to the three fields read in the callback.
                parameters.putString("fields", "email, name, id");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Toast.makeText(SignUp.this, "cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FB FAILED", "" + error.toString());
                Toast.makeText(SignUp.this, "failed" + error.toString(), Toast.LENGTH_SHORT).show();
            }

        });

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        Button signUpButton = (Button) findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            // Held on the listener and reset on each click, so a stale view from an earlier click
            // is never focused.
            View focusView = null;

            @Override
            public void onClick(View view) {
                focusView = null;
                mobileNumber = mobileNumberField.getText().toString().trim();
                // Passwords are not trimmed, unlike the other fields, so spaces count in the match
                // check.
                password = passwordField.getText().toString();
                fullName = fullNameField.getText().toString().trim();
                email = emailField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString();


                // Only the first failing check sets an error and focus. For example, with an empty
                // name and a bad email, only the name field is flagged on this click.
                if (TextUtils.isEmpty(mobileNumber)) {
                    mobileNumberField.setError(getString(R.string.number_required));
                    focusView = mobileNumberField;
                } else if (mobileNumber.length() != 11 && mobileNumber.length() != 10) {
                    mobileNumberField.setError("Number should be in the format 03001234567");
                    focusView = mobileNumberField;
                } else if (TextUtils.isEmpty(fullName)) {
                    fullNameField.setError(getString(R.string.name_required));
                    focusView = fullNameField;
                } else if (TextUtils.isEmpty(email) || !isValidEmail(email)) {
                    emailField.setError(getString(R.string.error_invalid_email));
                    focusView = emailField;
                } else if (TextUtils.isEmpty(password)) {
                    passwordField.setError(getString(R.string.password_required));
                    focusView = passwordField;
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    confirmPasswordField.setError(getString(R.string.password_required));
                    focusView = confirmPasswordField;
                } else if (!password.equals(confirmPassword)) {
                    confirmPasswordField.setError(getString(R.string.not_match));
                    focusView = confirmPasswordField;


                } else {
                    // Adds the missing leading zero to 10-digit input: "3001234567" becomes
                    // "03001234567", which is both sent and passed to verification.
                    if(mobileNumber.length()==10){
                        mobileNumber = "0"+ mobileNumber;
                    }
                    RequestParams params = new RequestParams();
                    params.add("mobile", mobileNumber);
                    params.add("password", password);
                    params.add("email", email);
                    params.add("name", fullName);
                    apiClient.post(SignUp.this, "api/v1/register", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The verification screen gets the server uid plus the normalized
                            // mobile number and password. This screen is not finished, so Back
                            // returns to the form.
                            Intent otpIntent = new Intent(getApplicationContext(), VerifyNumber.class);
                            JSONObject responseJson = null;
                            try {
                                responseJson = new JSONObject(response);
                                otpIntent.putExtra("userid", responseJson.getString("uid"));
                                otpIntent.putExtra("mobile", mobileNumber);
                                otpIntent.putExtra("password", password);
                                otpIntent.putExtra("source", "android");
                                startActivity(otpIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String response) {
                            // Shows the server message when the body parses, otherwise a generic
                            // connection toast.
                            try {
                                JSONObject errorJson = new JSONObject(response);
                                String error = errorJson.getString("message");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                if (focusView != null) {
                    focusView.requestFocus();
                }
            }

        });
        whyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmPopup(SignUp.this, "Why?", "We need your phone number to verify you as a real person. This will keep every thing safe and secure");

            }
        });
        TextView terms = (TextView) findViewById(R.id.terms);

        Spannable spans = new SpannableString("By signing up with MealMate you agree to our terms and conditions");
        // Characters 45..65 are "terms and conditions"
        spans.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mealmate.example/termspolicy"));
                SignUp.this.startActivity(i);
            }
        }, 45, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same 45 to 65 range as the clickable span, so the tappable words stand out.
        spans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ColorPrimary)), 45, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        terms.setText(spans);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        terms.setMovementMethod(LinkMovementMethod.getInstance());


        TextView loginTextView = (TextView) findViewById(R.id.link_signup);

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                SignUp.this.startActivity(intent);
            }
        });
    }

}

/*
 * Login screen with three ways in: mobile number and password, which are handed to AppState.login,
 * plus Google sign-in and Facebook login. Both social routes end in socialLogin, which posts the
 * account id, token, email and device id to the server. Depending on the reply, it either opens
 * MobileNumberActivity to collect a number or stores the session in the "SoldaZo" preferences and
 * AppState.profile and then opens MainSelection. Google results return through onActivityResult
 * under RC_SIGN_IN, and every activity result is also passed to the Facebook callbackManager that
 * onCreate builds. A forgot-password dialog posts a reset request for a mobile number.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.soldazo.soldazo.AvailableFonts.OpenSansExtraBoldTextView;
import com.soldazo.soldazo.booking.ChefProfile;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    Button facebookLoginButton;
    CallbackManager callbackManager;
    /**
     * Static, so one preferences handle and editor are shared by every instance; socialLogin
     * reassigns both before it writes, so they are never used while unset there.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefsEditor;

    private EditText numberInput;
    private EditText passwordInput;
    private Button loginBtn;
    private String mobileNumber;
    private String password;
    private OpenSansExtraBoldTextView contactNumberView;

    /**
     * Request code that marks the Google sign-in result in onActivityResult; the same value is
     * passed to startActivityForResult in startGoogleSignIn.
     */
    private int RC_SIGN_IN=30;
    /**
     * Kept so anonymous listeners, such as the forgot-password handler, can build a Dialog with
     * the activity, since inside them this refers to the listener.
     */
    private final Context context = this;

    GoogleApiClient googleApiClient;

    /**
     * On success the Google account id, display name, email and ID token go to socialLogin; on
     * failure the status is only logged and the user sees no message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("signin function","step3");
            socialLogin(acct.getId(),acct.getDisplayName(),acct.getEmail(),acct.getIdToken());
        } else {
            Log.e("signin function","step4"+result.getStatus().toString());
        }
    }
/**
 * Shared by the Google and Facebook paths; socialId, username, email and token are final so the
 * response callbacks can copy them into the intent for MobileNumberActivity.
 */
private void socialLogin(final String socialId , final  String username , final String email , final String token){
    RequestParams params = new RequestParams();
    params.add("email", email);
    params.add("socialID", socialId);
    params.add("socialToken", token);
    try{
        // Wrapped in a try so that failing to read the device id only leaves device_id out of the
        // request instead of aborting the login.
        params.add("device_id", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    } catch (Exception e){

    }
    apiClient.post(LoginActivity.this, "api/v1/auth/social/isMobile", params, new ApiCallback() {

        @Override
        public void onSuccess(String responseString) {

            try {
                sharedPrefs = getSharedPreferences("SoldaZo", MODE_PRIVATE);
                prefsEditor = sharedPrefs.edit();
                JSONObject responseJSON = new JSONObject(responseString);
                // Any reply containing a "message" key, whatever its value, is read as the account
                // having no mobile number yet.
                if (responseJSON.has("message")) {
                    // no mobile number on record yet, ask for one
                    Intent intent = new Intent(LoginActivity.this, MobileNumberActivity.class);
                    intent.putExtra("email",email);
                    intent.putExtra("username",username);
                    intent.putExtra("id",socialId);
                    intent.putExtra("token",token);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                } else {
                    // store the session and go to main selection directly
                    String sessionToken = responseJSON.getString("token");
                    String userId = responseJSON.getString("uid");
                    ChefProfile profile = new ChefProfile();
                    profile.setSessionToken(sessionToken);
                    profile.setUserId(userId);
                    AppState.profile = profile;
                    prefsEditor.putString("userid", userId);
                    prefsEditor.putString("token", sessionToken);
                    prefsEditor.putString("is_guest", "no");
                    // commit writes synchronously, so the stored userid and token are on disk
                    // before AppState.loadProfile runs on the next line.
                    prefsEditor.commit();
                    AppState.loadProfile(LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, MainSelection.class);
                    startActivity(intent);
                    finish();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void onFailure(String responseString) {

            try {

                JSONObject responseJSON = new JSONObject(responseString);
                String message = responseJSON.getString("message");
                // A failure reply whose message is exactly "false" is also treated as a missing
                // mobile number. Unlike the success path, this activity is not finished, so Back
                // returns to the login screen.
                if (message.equals("false")) {
                    // no mobile number on record yet, ask for one
                    Intent intent = new Intent(LoginActivity.this, MobileNumberActivity.class);
                    intent.putExtra("email",email);
                    intent.putExtra("username",username);
                    intent.putExtra("id",socialId);
                    intent.putExtra("token",token);
                    startActivity(intent);
                }
                else {
                    // Any other server message is shown to the user verbatim.
                    DialogHelper.showConfirmPopup(LoginActivity.this, "Sorry", message);
                }

            } catch (JSONException e) {
                // Reached when the failure body is not JSON or has no "message" key.
                DialogHelper.showConfirmPopup(LoginActivity.this, "Sorry", "Connection issue");
            }
        }
    });
}
    /**
     * Opens the Google account picker; its result arrives in onActivityResult tagged with
     * RC_SIGN_IN.
     */
    private void startGoogleSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
        Log.e("signin function","step1");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Log.e("signin function","step2a");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.e("signin function","step2b");
            handleSignInResult(result);
            Log.e("signin function","step2c");
        }

        // Every result, Google's included, is forwarded to callbackManager, so the manager must
        // already exist; onCreate creates it before either login button can be pressed.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        numberInput = (EditText)findViewById(R.id.input_number);
        passwordInput = (EditText)findViewById(R.id.input_password);

        contactNumberView=(OpenSansExtraBoldTextView)findViewById(R.id.contact_number);


        Button googleSignInButton =(Button)findViewById(R.id.sign_in_button);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client only wraps the sign-in API with the email-requesting options; it is used
        // solely to build the sign-in intent.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Any Facebook session left from an earlier run is logged out, so each Facebook login goes
        // through the login dialog again.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // Created before registerCallback below, which attaches the login result handler to it.
        callbackManager = CallbackManager.Factory.create();


        facebookLoginButton = (Button) findViewById( R.id.login_button);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the "email" permission is requested, and the user may refuse it; the Graph
                // callback handles the no-email case.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email"));

            }
        });


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After Facebook login succeeds, a Graph "me" request fetches the user's email,
                // name and id, and its callback passes them to socialLogin together with the
                // current access token.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject user,
                                    GraphResponse response) {
                                try {
                                    System.out.println(user);
                                    // user is null when the Graph request failed, so only a toast
                                    // is shown and socialLogin is not called.
                                    if (user == null) {
                                        Toast.makeText(LoginActivity.this, "failed", Toast.LENGTH_SHORT).show();
                                    } else if(user.has("email")) {
                                        socialLogin(user.getString("id"), user.getString("name"), user.getString("email"), AccessToken.getCurrentAccessToken().getToken());
                                    }
                                    else {
                                        // With no email in the profile, an empty string is sent as
                                        // the email, and the server decides what to do with it.
                                        socialLogin(user.getString("id"), user.getString("name"), "", AccessToken.getCurrentAccessToken().getToken());

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                Bundle parameters = new Bundle();
                // These fields name what the Graph request returns; the callback reads "id",
                // "name" and, when present, "email".
                parameters.putString("fields", "email, name, id");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginActivity.this, "failed", Toast.LENGTH_SHORT).show();

            }
        });

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        // The support number is shown only when AppState.keyValues has been loaded; otherwise the
        // view keeps the text from the layout.
        if (AppState.keyValues!=null) {
            contactNumberView.setText(AppState.keyValues.get("supportnumber_display"));

        }
        contactNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until keyValues is loaded. When it is, the dialer opens
                // with the raw "supportnumber" value and this screen is closed.
                if (AppState.keyValues!=null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppState.keyValues.get("supportnumber")));
                    startActivity(intent);
                    finish();
                }
            }
        });

        loginBtn = (Button)findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberInput.getText().toString();
                password = passwordInput.getText().toString();
                // The number is checked before the password, so at most one field shows an error
                // per tap.
                if (TextUtils.isEmpty(mobileNumber)) {
                    numberInput.setError(getString(R.string.number_required));
                } else if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(getString(R.string.password_required));
                } else {
                    // AppState.login performs the request and whatever navigation follows; this
                    // screen does nothing more after the call.
                    AppState.login(mobileNumber, password,LoginActivity.this, getApplicationContext());
                }
            }
        });

        TextView linkSignUp = (TextView)findViewById(R.id.link_signup);
        linkSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up screen opens on top without finishing this one, so Back returns to
                // login.
                Intent intent = new Intent(getApplicationContext(), SignUp.class);
                startActivity(intent);
            }
        });

        TextView forgotPass = (TextView) findViewById(R.id.forget);
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.forgotpassword);

                Button cancel= (Button) dialog.findViewById(R.id.cancel);
                // if button is clicked, close the custom dialog
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        dialog.dismiss();


                    }
                });

                // if button is clicked, close the custom dialog
                ((TextView)dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button ok=(Button)dialog.findViewById(R.id.ok);
                // send a password reset request for the entered mobile number
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText mobile=(EditText)dialog.findViewById(R.id.f_mobile);
                        String mobileNum=mobile.getText().toString();
                        // The entered mobile is sent as typed, with no empty check, and the server
                        // decides whether it is valid.
                        RequestParams params = new RequestParams("mobile",mobileNum);
                        LoginActivity.this.apiClient.post(LoginActivity.this, "api/v1/passwordresetrequest", params, new ApiCallback() {

                            @Override
                            public void onSuccess(String responseString) {
                                dialog.dismiss();
                                // The support line is appended only when keyValues is loaded. For
                                // example, with keyValues null the message ends after the note
                                // about junk and spam folders.
                                DialogHelper.showConfirmPopup(LoginActivity.this, "Check Your Email",
                                        "We have sent an email to your registered account. Click the link in the email to reset your password.\n\n" +
                                                "If you don't see the email, check other places it might be, like your junk, spam, social, or other folders." +
                                        (AppState.keyValues!=null ? "\n\nPlease call "+AppState.keyValues.get("supportnumber_display")+" for further assistance." : ""));
                            }

                            @Override
                            public void onFailure(String responseString) {
                                dialog.dismiss();
                                try {

                                    JSONObject responseJSON = new JSONObject(responseString);
                                    // The server's message is read only to confirm the key exists.
                                    // Any failure body with a "message" key shows the fixed
                                    // not-registered text, while a body with no such key or with
                                    // invalid JSON falls to "Connection issue".
                                    responseJSON.getString("message");
                                    DialogHelper.showConfirmPopup(LoginActivity.this, "Sorry", "This is not a registered mobile address.");

                                } catch (JSONException e) {
                                    DialogHelper.showConfirmPopup(LoginActivity.this, "Sorry", "Connection issue");
                                }
                            }
                        });
                    }

                });

                // The dialog appears only after all three buttons have listeners attached.
                dialog.show();
            }
        });

    }
    /**
     * Only calls through to the superclass, so resuming the screen changes no state here.
     */
    @Override
    protected void onResume(){
        super.onResume();

    }


}

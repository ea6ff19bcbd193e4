/*
 * Entry screen that offers login, sign-up, guest access and a tap-to-dial support number. Each
 * navigation starts the next activity and then finishes this one, so Back does not return here.
 * The guest path first stores an is_guest flag in the SoldaZo preferences.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldazo.soldazo.AvailableFonts.OpenSansExtraBoldTextView;
import com.soldazo.soldazo.util.AppState;

public class BeforeLoginActivity extends BaseActivity {
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor prefsEditor = null;
    private Button loginButton;
    private OpenSansExtraBoldTextView contactNumberView;


    private TextView guestLinkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes before
        // setContentView. The full-screen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_before_login);

        contactNumberView = (OpenSansExtraBoldTextView) findViewById(R.id.contact_number);
        guestLinkView = (TextView) findViewById(R.id.link_guest);

        // AppState.keyValues may still be null. In that case the view keeps its layout text and
        // the click below does nothing.
        if (AppState.keyValues != null) {
            contactNumberView.setText(AppState.keyValues.get("supportnumber_display"));
        }

        contactNumberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppState.keyValues != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. The dialed number comes from supportnumber, while the label shows
                    // supportnumber_display.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppState.keyValues.get("supportnumber")));
                    startActivity(intent);
                    finish();
                }
            }
        });


        guestLinkView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                Log.e("GUEST", "yes");

                prefs = getSharedPreferences("SoldaZo", MODE_PRIVATE);
                prefsEditor = prefs.edit();

                prefsEditor.putString("is_guest", "yes");
                // commit writes synchronously, so the flag is stored before MainSelection starts.
                prefsEditor.commit();

                Intent intent = new Intent(BeforeLoginActivity.this, MainSelection.class);
                startActivity(intent);
                finish();
            }
        });


        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("Clicked from Before", "Yes");

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button signupButton = (Button) findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SignUp.class);
                startActivity(intent);
                finish();
            }
        });
    }
}

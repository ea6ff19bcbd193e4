/*
 * Shows the thank-you screen after a catering request, with the standard toolbar. Tapping the root
 * layout closes it, and the explore button opens the main selection screen.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.soldazo.soldazo.AvailableFonts.OpenSansboldButton;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

public class CateringThankYou extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catering_thanks);

        NavBars.setupToolbar(this, "Party Catering", EnumSet.of(
                NavBars.ToolbarButton.CARTBUTTON,
                NavBars.ToolbarButton.HOMEBUTTON,
                NavBars.ToolbarButton.MOREBUTTON
        ));

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll);
        // Closing returns to whatever sits below on the back stack; the confirmation form finished
        // itself before starting this screen, so it is not that form.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OpenSansboldButton exploreLink = (OpenSansboldButton) findViewById(R.id.explore);
        exploreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open main selection page
                Intent intent = new Intent(CateringThankYou.this, MainSelection.class);
                startActivity(intent);
            }
        });
    }
}

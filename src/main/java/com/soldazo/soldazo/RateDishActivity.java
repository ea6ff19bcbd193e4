/*
 * Shows one dish's name and chef from the launching intent's extras, lets the user pick a star
 * rating and write a review, and posts both with the user's id to the dish-review endpoint. A
 * label beside the rating bar follows the chosen star count as it changes. A successful post shows
 * a thank-you popup and, about three seconds later, opens the list of rateable dishes and closes
 * this screen. A failed post only shows a toast and leaves the screen open so the user can submit
 * again.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

public class RateDishActivity extends BaseActivity {
    /**
     * Indexed by whole star count, so index 0 (no stars) gives an empty label and index 5 gives
     * "Excellent".
     */
    private final String[] ratingLabels = {"", "Very Poor", "Below Average", "Satisfactory", "Good", "Excellent"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_dish);
        NavBars.setupToolbar(this, "Rate & Review", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.MOREBUTTON));
        // The extras are read without a null check, so the launching intent must carry all four
        // keys; RateableDishesActivity puts them when one of its rows is tapped.
        final String dishId = getIntent().getExtras().getString("dish_id");
        String dishName = getIntent().getExtras().getString("dish_name");
        final String chefId = getIntent().getExtras().getString("chef_id");
        String chefName = getIntent().getExtras().getString("chef_name");

        TextView dishText = findViewById(R.id.dish_name);
        TextView chefText = (TextView) findViewById(R.id.chef_name);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
        final EditText reviewInput = (EditText) findViewById(R.id.text_rating);
        final TextView ratingDescription = findViewById(R.id.rating_desc);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates the float, so a rating of 4.0 or 4.5 both select index 4,
                // "Good".
                ratingDescription.setText(ratingLabels[(int) rating]);
            }
        });
        dishText.setText(dishName);
        chefText.setText(chefName);
        chefText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RateDishActivity.this, ChefProfileActivity.class);
                // The chef profile screen is given the id under the key "chefid", not "chef_id".
                intent.putExtra("chefid", chefId);
                startActivity(intent);
            }
        });

        Button notNowButton = findViewById(R.id.not);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDishActivity.this.finish();
            }
        });
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is read when submit is tapped, not when the bar changes, and is sent
                // as text such as "4.0".
                float rating = ratingBar.getRating();
                RequestParams params = new RequestParams();
                params.add("dish", dishId);
                params.add("review", reviewInput.getText().toString());
                // Requires AppState.profile to be set, as for any signed-in user.
                params.add("user", AppState.profile.getUserId());
                params.add("rating", String.valueOf(rating));

                apiClient.post(RateDishActivity.this, "api/v1/dishreview/", params, new ApiCallback() {
                    @Override
                    public void onSuccess(String res) {
                        DialogHelper.showConfirmPopup(RateDishActivity.this, "Thank You", "Thank you for reviewing a dish.\nYour feedback will help us to improve and move\nin the right direction.");
                        // Sleeping on a separate thread keeps the popup on screen for about three
                        // seconds without blocking the UI thread; the finally block navigates even
                        // if the sleep is interrupted.
                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    sleep(3000);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    Intent intent = new Intent(RateDishActivity.this, RateableDishesActivity.class);
                                    startActivity(intent);
                                    RateDishActivity.this.finish();
                                }
                            }
                        };
                        t.start();
                    }

                    @Override
                    public void onFailure(String res) {
                        Toast.makeText(RateDishActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


}

/*
 * Lists every review of one dish under a header showing the dish name, chef name and photo, all
 * passed in as intent extras. onCreate fills the header and attaches an adapter over the reviews
 * list. loadReviews then fetches the reviews and appends them before notifying the adapter.
 */
package com.soldazo.soldazo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.adapters.RatingAdapter;
import com.soldazo.soldazo.booking.Chef;
import com.soldazo.soldazo.util.NavBars;
import com.soldazo.soldazo.util.NavBars.ToolbarButton;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishReviews extends BaseActivity {

    private ListView reviewsListView;
    /**
     * Backing list shared with reviewAdapter; loadReviews only appends to it.
     */
    private List<Chef> reviews;
    private RatingAdapter reviewAdapter;

    /**
     * Rating is read with getInt, so a review without a numeric rating throws and ends the loop.
     * Reviews added before it still show, because the notify call runs after the catch. Empty
     * reviewer names are kept as they are.
     */
    private void loadReviews() {
        RequestParams params = new RequestParams("id", getIntent().getExtras().getString("dish_id"));
        apiClient.get(DishReviews.this, "api/v1/dishreviews/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONArray reviewsJSON = responseJson.getJSONArray("reviews");
                    for (int i = 0; i < reviewsJSON.length(); i++) {
                        JSONObject review = reviewsJSON.getJSONObject(i);
                        int rating = review.getInt("rating");
                        String reviewDate = review.optString("reviewdate");
                        String reviewText = review.optString("review");
                        JSONObject reviewer = review.optJSONObject("reviewer");
                        String reviewerName = "";
                        String reviewerProfilePhotoURL = "";
                        if (reviewer != null) {
                            reviewerName = reviewer.optString("name");
                            reviewerProfilePhotoURL = reviewer.optString("profilepic");
                        }
                        reviews.add(new Chef(rating, reviewDate, reviewText, reviewerName, reviewerProfilePhotoURL));
                    }
                    // An empty array reveals the no-reviews placeholder.
                    if (reviewsJSON.length() == 0) {
                        TextView noReviewsView = (TextView) findViewById(R.id.noreviews);
                        noReviewsView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reviewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String response) {
                // On failure the list stays empty and the placeholder stays hidden.
                Toast.makeText(DishReviews.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_reviews);
        NavBars.setupToolbar(this, "Dish Reviews", EnumSet.of(ToolbarButton.BACKBUTTON, ToolbarButton.CARTBUTTON, ToolbarButton.MOREBUTTON));

        reviewsListView = (ListView) findViewById(R.id.list_two);
        reviews = new ArrayList<>();
        // The adapter is attached before loadReviews runs, so the callback can notify it.
        reviewAdapter = new RatingAdapter(this, reviews, false);
        reviewsListView.setAdapter(reviewAdapter);

        TextView chefNameView = (TextView) findViewById(R.id.chefname);
        TextView dishNameView = (TextView) findViewById(R.id.dishname);
        chefNameView.setText(getIntent().getExtras().getString("chef_name"));
        dishNameView.setText(getIntent().getExtras().getString("dish_name"));

        ImageView dishView = (ImageView) findViewById(R.id.dish_image);
        // A missing "dish_image" extra falls back to the bundled default image. The detail screen
        // passes the dish's main photo, which may be null.
        if (getIntent().getExtras().getString("dish_image") != null)
            Picasso.with(getApplicationContext()).load(getIntent().getExtras().getString("dish_image")).into(dishView);
        else
            Picasso.with(getApplicationContext()).load(R.drawable.defaultimage).into(dishView);

        loadReviews();
    }
}

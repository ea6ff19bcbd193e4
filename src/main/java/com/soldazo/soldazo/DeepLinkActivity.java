/*
 * Routes an incoming link to the matching screen and then closes itself. onCreate checks the
 * link's path and query in a fixed order: dish review, dish preview, chef profile, subscription,
 * then a mobile link handed to an external viewer, and finally a chef or dish path that the server
 * must resolve. Only that last case is asynchronous. loadChefDishes sends the path segments stored
 * in chefUrl and dishUrl, opens the screen for the ids returned, and falls back to the splash
 * screen on any error.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkActivity extends BaseActivity {
    /**
     * Both fields default to empty, so when the path yields no usable segments the request still
     * goes out with empty values.
     */
    String chefUrl = "";
    String dishUrl = "";

    private void loadChefDishes() {
        Log.e("SENDING CHEF", chefUrl);
        Log.e("SENDING DISH", dishUrl);
        final RequestParams params = new RequestParams("chefurl", chefUrl);
        params.add("dishurl", dishUrl);
        apiClient.get(this, "api/v1/chefdishesfromurl", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                    Intent i = new Intent(getApplicationContext(), ChefProfileActivity.class);
                    // A dishId in the response wins and opens dish details. Otherwise the chef
                    // profile screen opens, with a chefid extra only if one was returned.
                    if (responseObject.has("dishId")) {
                        Log.e("DISH ID got", "" + responseObject.getString("dishId"));
                        i = new Intent(getApplicationContext(), DishDetails.class);
                        i.putExtra("dish_id", responseObject.getString("dishId"));
                    } else if (responseObject.has("chefId")) {
                        Log.e("CHEF Id got", "" + responseObject.getString("chefId"));
                        i.putExtra("chefid", responseObject.getString("chefId"));
                    }
                    startActivity(i);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable responses and failed requests both restart at the splash screen,
                    // so the user is not left on this content-less screen.
                    startActivity(new Intent(DeepLinkActivity.this, SplashScreen.class));
                    finish();
                }

            }

            @Override
            public void onFailure(String result) {
                Toast.makeText(getApplicationContext(), "Connection issue", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DeepLinkActivity.this, SplashScreen.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, because the framework rejects window feature
        // requests after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final Uri data = this.getIntent().getData();
        Log.e("URL IS: ", "" + data.getPath());
        String dishId = data.getQueryParameter("d");
        String chefId = data.getQueryParameter("u");
        String review = data.getQueryParameter("dishreview");
        String mobile = data.getQueryParameter("mobile");

        // Each branch needs its path and, where one is checked, its query parameter. For example,
        // /mdishpreview without d falls through to the later branches.
        if (review != null && data.getPath().equals("/mdishreview")) {
            Intent intent = new Intent(getApplicationContext(), RateableDishesActivity.class);
            startActivity(intent);
            finish();
        } else if (dishId != null && data.getPath().equals("/mdishpreview")) {
            Intent intent = new Intent(getApplicationContext(), DishDetails.class);
            intent.putExtra("dish_id", dishId);
            startActivity(intent);
            finish();
        } else if (chefId != null && data.getPath().equals("/chefprofile")) {
            Intent intent = new Intent(getApplicationContext(), ChefProfileActivity.class);
            intent.putExtra("chefid", chefId);
            startActivity(intent);
            finish();
        } else if (data.getPath().equals("/subscription")) {
            Intent intent = new Intent(getApplicationContext(), SubscriptionsActivity.class);
            startActivity(intent);
            finish();
        } else if (mobile != null) {
            // Any other path carrying a mobile parameter is rebuilt on a fixed https host with the
            // same path plus mobile and code, then opened externally.
            String code = data.getQueryParameter("code");
            Uri link = new Uri.Builder()
                    .scheme("https")
                    .authority("api.kitchen-app.example")
                    .path(data.getPath())
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("code", code)
                    .build();
            Log.e("OPEN WEB", "" + link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(link);
            startActivity(intent);
            finish();
        } else {
            //this is chef and dish
            String[] parts = data.getPath().split("/");
            Log.e("LENGTH", "" + parts.length);
            try {
                // The leading slash makes the first part empty. So /chef-a gives two parts,
                // /chef-a/dish-b gives three, and anything past the third part is ignored.
                if (parts.length == 2) {
                    Log.e("THIS IS ", "STEP 5");
                    chefUrl = parts[1];
                    dishUrl = "";
                } else if (parts.length >= 3) {
                    Log.e("THIS IS ", "STEP 6");
                    chefUrl = parts[1];
                    dishUrl = parts[2];
                }
                loadChefDishes();
            } catch (NullPointerException e) {

            }
        }
    }
}

/*
 * Shows one subscription's detail image from api/v1/subscription/ and lets a signed-in user go on
 * to MakeSubscription. The success callback parses the response, builds a DeliveryWindow, loads
 * that window's detail image with Glide, decides whether the subscribe button stays visible from
 * isOpenForBooking and remainingdays, and logs a view-item analytics event. dayCode is set in that
 * callback and read later by the click handler; the holidays extra is always sent empty. The
 * progress layout is hidden when the image arrives, when it fails, when parsing fails, and when
 * the request fails.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.DeliveryWindow;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDetailOld extends BaseActivity {

    private LinearLayout progressLayout;
    private ImageView chefImage;

    private DeliveryWindow subscription;
    /**
     * Stays 0 unless remainingdays is 4 (sets 1) or 3 (sets 2). It is forwarded to
     * MakeSubscription as "backdata".
     */
    int dayCode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);
        NavBars.setupToolbar(this, "Weekly Menu", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        progressLayout = (LinearLayout) findViewById(R.id.progress);

        //get the clicked subscription id
        Bundle bundle = getIntent().getExtras();
        final String id = bundle.getString("id");
        RequestParams params = new RequestParams("id",id);

        apiClient.get(this, "api/v1/subscription/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject deliveryObject = new JSONObject(response);

                    JSONObject priceObject=new JSONObject(deliveryObject.getString("prices"));
                    String price=priceObject.getString("1to2orders");

                    String chefName = "";
                    if (deliveryObject.has("chefname")) {
                        chefName = deliveryObject.getString("chefname");
                    }

                    // Only the entry count is used here: detailsEmpty is true when there are no
                    // entries. The entries themselves are not displayed.
                    JSONArray detailsArray = deliveryObject.getJSONArray("subscriptiondetails");
                    Boolean detailsEmpty = true;
                    if (detailsArray.length() > 0) {
                        detailsEmpty = false;
                    }
                    chefImage = (ImageView) findViewById(R.id.image);
                    final Button subscribeButton = (Button) findViewById(R.id.subscribe);

                    // mainimg is required here and fills the image slot, while detailimg fills the
                    // detail slot that is loaded below.
                    subscription = new DeliveryWindow(deliveryObject.getString("_id"),
                            deliveryObject.getString("name"),
                            deliveryObject.getString("subscriptionstartdate"),
                            deliveryObject.getString("subscriptionenddate"),
                            deliveryObject.getString("subscriptionmode"),
                            deliveryObject.getString("mainimg"),
                            deliveryObject.getString("detailimg"),
                            deliveryObject.getJSONArray("deliveryslots"),
                            deliveryObject.optString("subscriptioncategory"),
                            chefName,
                            price,
                            detailsEmpty,
                            deliveryObject.getString("availstartdate"),
                            deliveryObject.getString("availenddate"),
                                    deliveryObject.getInt("remainingdays")

                    );

                    // Glide loads into a SimpleTarget that sets the drawable by hand, so the image
                    // view becomes visible only once the drawable is ready. On failure a toast is
                    // shown, the progress layout is hidden, and the image stays hidden.
                    Glide.with(SubscriptionDetailOld.this)
                            .load(subscription.getDetailImage())
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    progressLayout.setVisibility(View.GONE);
                                    chefImage.setVisibility(View.VISIBLE);
                                    chefImage.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    Toast.makeText(SubscriptionDetailOld.this, "Error downloading menu, please try again", Toast.LENGTH_SHORT).show();
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });


                    // Traced cases: remainingdays 4 sets dayCode 1; 3 sets dayCode 2 with no
                    // further check; below 3 hides the button and leaves dayCode at 0; 5 or more
                    // keeps the button with dayCode 0.
                    if(subscription.isOpenForBooking()){
                        Log.e("SUBS", "OPEN");

                        int daysRemaining=deliveryObject.getInt("remainingdays");

                        if(daysRemaining==4){
                            //for sunday proceed
                            Log.e("Today is ", "SUNDAY");
                            dayCode=1;
                        }
                        else if(daysRemaining==3){
                            //for monday proceed
                            Log.e("Today is ", "MONDAY");
                            dayCode=2;
                        }
                        else if(daysRemaining<3){
                            //hide the button when fewer than 3 days remain
                            Log.e("REMAINING DAYS", "IS LESSER THAN 3 "+daysRemaining);
                           subscribeButton.setVisibility(View.GONE);
                        }

                        // The listener is attached even when the button was just hidden. Holidays
                        // are always sent as an empty string.
                        subscribeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A missing "is_guest" defaults to "", which counts as non-guest.
                                // Only a case-insensitive "yes" shows the guest popup.
                                SharedPreferences sharedPref = getSharedPreferences("SoldaZo", MODE_PRIVATE);
                                String is_guest = sharedPref.getString("is_guest", "");
                                if (is_guest.equalsIgnoreCase("yes")) {
                                    DialogHelper.showGuestPopup(SubscriptionDetailOld.this);
                                } else {
                                    Intent intent = new Intent(getBaseContext(), MakeSubscription.class);
                                    intent.putExtra("id", id);
                                    Log.e("sendInt",""+dayCode);
                                    intent.putExtra("backdata",dayCode);
                                    intent.putExtra("holidays","");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else{
                        Log.e("SUBS", "CLOSED"+ deliveryObject.getString("subscriptionmode"));
                        subscribeButton.setVisibility(View.GONE);
                    }

                    // The view-item event is logged only when every parse step above succeeded;
                    // the price string must be parseable as a double.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionDetailOld.this);
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, subscription.getId());
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subscription.getName());
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "subscription");
                    firebaseBundle.putString("chef_name",subscription.getChefName() );
                    firebaseBundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(subscription.getPrice()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error hides the progress and shows a toast. Whether the image load
                    // already started depends on which field failed.
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(SubscriptionDetailOld.this, "Error downloading menu, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String response) {
                // A request failure hides the progress and reports a connection issue; the
                // subscribe button keeps its layout state.
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(SubscriptionDetailOld.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows one weekly meal subscription and lets a signed-in user go on to subscribe to it. The
 * subscription is fetched from api/v1/subscription/ using the "id" extra. A single success
 * callback does all the work in order: it fills the price, title and chef labels, puts up to five
 * entries of subscriptiondetails into the Monday to Friday rows, builds a DeliveryWindow, loads
 * the chef image with Picasso, wires the terms popup, decides whether the subscribe button stays
 * visible, and logs a view-item analytics event. The fields dayCode and holidays are written
 * during that callback and read later by the subscribe click handler, so they reach
 * MakeSubscription only after the response has been parsed.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.booking.DeliveryWindow;
import com.soldazo.soldazo.filter.ImageTransform;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDetail extends BaseActivity {

    private LinearLayout progressLayout;
    private ImageView chefImage;

    private DeliveryWindow subscription;
    Button termsButton;

    /**
     * Each weekday has a short view for the dish title and a long view for its description. All
     * are bound in onCreate before the request is sent, so the response callback can write to them
     * directly.
     */
    TextView chefNameText,nameText,priceText,availabilityText,monShortText,monLongText,tueShortText,tueLongText,
            wedShortText,wedLongText,thuShortText,thuLongText,friShortText,friLongText;
    /**
     * Stays 0 unless the booking checks set it to 1 (remainingdays 4) or 2 (remainingdays 3). It
     * is sent to MakeSubscription as the "backdata" extra.
     */
    int dayCode=0;
    /**
     * A comma-terminated list of weekday abbreviations whose dish title is "No Dish Available".
     * For example, if entries 0 and 3 have that title, it becomes "Mon,Thu,". The callback only
     * ever appends to it, and it is sent as the "holidays" extra.
     */
    String holidays="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail2);
        NavBars.setupToolbar(this, "Weekly Menu", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        progressLayout = (LinearLayout) findViewById(R.id.progress);
        priceText=(TextView)findViewById(R.id.price);
        nameText=(TextView)findViewById(R.id.name);
        chefNameText=(TextView)findViewById(R.id.chefname);
        availabilityText=(TextView)findViewById(R.id.availability);

        monShortText=(TextView)findViewById(R.id.mon_short_text);
        monLongText=(TextView)findViewById(R.id.mon_long_text);
        tueShortText=(TextView)findViewById(R.id.tue_short_text);
        tueLongText=(TextView)findViewById(R.id.tue_long_text);
        wedShortText=(TextView)findViewById(R.id.wed_short_text);
        wedLongText=(TextView)findViewById(R.id.wed_long_text);
        thuShortText=(TextView)findViewById(R.id.thu_short_text);
        thuLongText=(TextView)findViewById(R.id.thu_long_text);
        friShortText=(TextView)findViewById(R.id.fri_short_text);
        friLongText=(TextView)findViewById(R.id.fri_long_text);
        termsButton=(Button)findViewById(R.id.tc);

        //get the clicked subscription id
        Bundle bundle = getIntent().getExtras();
        // The id is also captured by the subscribe click handler and forwarded unchanged to
        // MakeSubscription.
        final String id = bundle.getString("id");
        RequestParams params = new RequestParams("id",id);

        // The progress shown here is dismissed in onFailure and at the end of onSuccess. The
        // onSuccess call sits after the try/catch, so it also runs when parsing throws.
        AppState.showProgress(this);
        apiClient.get(this, "api/v1/subscription/", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject deliveryObject = new JSONObject(result);

                    // "prices" is read as a string and parsed again as its own JSON object. Only
                    // its "1to2orders" value is used, both for the label and later as the
                    // analytics price, where Double.parseDouble must accept it.
                    JSONObject priceObject=new JSONObject(deliveryObject.getString("prices"));
                    String price=priceObject.getString("1to2orders");

                    String chefName = "";
                    // chefname is optional; without it the label reads "by ". The other fields are
                    // read with getString or getJSONArray, which throw JSONException when the
                    // field is absent and skip the rest of the callback to the catch block.
                    if (deliveryObject.has("chefname")) {
                        chefName = deliveryObject.getString("chefname");
                    }

                    priceText.setText("Rs. "+price);
                    nameText.setText(""+deliveryObject.getString("type"));
                    chefNameText.setText("by "+chefName);

                    DateTime availStartDate = new DateTime(deliveryObject.getString("availstartdate"));
                    DateTime availEndDate = new DateTime(deliveryObject.getString("availenddate"));

                    JSONArray detailsArray = deliveryObject.getJSONArray("subscriptiondetails");
                    // True only when the array has no entries. It is passed into DeliveryWindow.
                    Boolean detailsEmpty = true;
                    if (detailsArray.length() > 0) {
                        detailsEmpty = false;
                    }
                    // The index picks the weekday row: 0 is Monday through 4 is Friday. Entries
                    // past index 4 are still read, so they too need "title" and "description", but
                    // they are not shown.
                    for (int i = 0; i < detailsArray.length(); i++) {
                        JSONObject detailsObject = detailsArray.getJSONObject(i);
                        final String shortDesc = detailsObject.getString("title");
                        final String longDesc = detailsObject.getString("description");

                        if (i == 0) {
                            //days without a dish are collected as holidays
                            monShortText.setText(shortDesc);
                            // This is an exact, case-sensitive comparison, so any other wording of
                            // the title is treated as a normal dish.
                            if(shortDesc.equals("No Dish Available")){holidays+="Mon,";}

                            //set truncated text as long desc and show full description on click
                            if (longDesc.length() < 200) {
                                monLongText.setText(longDesc);
                            } else {
                                // A description of 200 characters or more shows its first 200
                                // characters plus "...". For example, a 250-character text shows
                                // 200 characters and an ellipsis, and a tap replaces it with the
                                // full text. A text of exactly 200 characters is also cut this
                                // way. Shorter texts get no click listener.
                                monLongText.setText(longDesc.substring(0, 200) + "...");
                                monLongText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        monLongText.setText(longDesc);
                                    }
                                });
                            }
                        }
                        if (i == 1) {
                            // Tuesday repeats the Monday steps: title, holiday check, and the
                            // 200-character cut with tap-to-expand.
                            tueShortText.setText(shortDesc);
                            if(shortDesc.equals("No Dish Available")){holidays+="Tue,";}
                            if (longDesc.length() < 200) {
                                tueLongText.setText(longDesc);
                            } else {
                                tueLongText.setText(longDesc.substring(0, 200) + "...");
                                tueLongText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tueLongText.setText(longDesc);
                                    }
                                });
                            }                        }
                        if (i == 2) {
                            wedShortText.setText(shortDesc);
                            if(shortDesc.equals("No Dish Available")){holidays+="Wed,";}
                            if (longDesc.length() < 200) {
                                wedLongText.setText(longDesc);
                            } else {
                                wedLongText.setText(longDesc.substring(0, 200) + "...");
                                wedLongText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wedLongText.setText(longDesc);
                                    }
                                });
                            }
                        }
                        if (i == 3) {
                            thuShortText.setText(shortDesc);
                            if(shortDesc.equals("No Dish Available")){holidays+="Thu,";}
                            if (longDesc.length() < 200) {
                                thuLongText.setText(longDesc);
                            } else {
                                thuLongText.setText(longDesc.substring(0, 200) + "...");
                                thuLongText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        thuLongText.setText(longDesc);
                                    }
                                });
                            }                        }
                        if (i == 4) {
                            friShortText.setText(shortDesc);
                            if(shortDesc.equals("No Dish Available")){holidays+="Fri,";}
                            if (longDesc.length() < 200) {
                                friLongText.setText(longDesc);
                            } else {
                                friLongText.setText(longDesc.substring(0, 200) + "...");
                                friLongText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        friLongText.setText(longDesc);
                                    }
                                });
                            }

                        }
                    }
                    // Both dates are printed with the shared SHORT_DATE_FORMATTER, giving "start
                    // to end".
                    String availability=AppState.SHORT_DATE_FORMATTER.print(availStartDate)+" to "+AppState.SHORT_DATE_FORMATTER.print(availEndDate);
                    availabilityText.setText(availability);


                    chefImage = (ImageView) findViewById(R.id.image);
                    final Button subscribeButton = (Button) findViewById(R.id.subscribe);
                    String chefImageUrl = "";
                    if(deliveryObject.has("chefimg")) {
                        chefImageUrl = deliveryObject.getString("chefimg");
                    }

                    // DeliveryWindow receives chefImageUrl as it was read, before the default
                    // image is substituted below, so it can hold an empty string or "null".
                    subscription = new DeliveryWindow(deliveryObject.getString("_id"),
                            deliveryObject.getString("name"),
                            deliveryObject.getString("subscriptionstartdate"),
                            deliveryObject.getString("subscriptionenddate"),
                            deliveryObject.getString("subscriptionmode"),
                            chefImageUrl,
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

                    // An empty value, the literal text "null", or the relative default path is
                    // replaced by the absolute default chef image on the API host.
                    if(chefImageUrl.equalsIgnoreCase("") || chefImageUrl.equalsIgnoreCase("null") || chefImageUrl.equals("/images/chef.png")){
                        chefImageUrl="http://api.mealbox.example/"+"images/chef.png";
                    }
                    Log.e("IMAGE URL",""+chefImageUrl);
                    // Picasso applies ImageTransform before display. The progress layout is hidden
                    // and the image shown only in onSuccess; onError changes nothing, so the
                    // progress layout stays as it was.
                    Picasso.with(SubscriptionDetail.this)
                            .load(chefImageUrl)
                            .transform(new ImageTransform())
                            .into(chefImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressLayout.setVisibility(View.GONE);
                                    chefImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                }
                            });

                    //Terms and Conditions Popup
                    final JSONArray terms= deliveryObject.getJSONArray("terms");
                    // The terms array is captured when the response is parsed. The popup gets an
                    // empty message string alongside it.
                    termsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showTermsPopup(SubscriptionDetail.this,"Terms & Conditions","",terms);
                        }
                    });



                    // When booking is closed, the button is hidden and no click listener is
                    // attached.
                    if(subscription.isOpenForBooking()){

                        // This is the same remainingdays value passed to DeliveryWindow. Traced
                        // cases: 4 sets dayCode 1 and keeps the button; 3 sets dayCode 2 and hides
                        // the button if Wed, Thu or Fri is a holiday; 2 or less hides it with
                        // dayCode 0; 5 or more keeps it with dayCode 0.
                        int daysRemaining=deliveryObject.getInt("remainingdays");

                        if(daysRemaining==4){
                            //for sunday proceed
                            Log.e("Today is ", "SUNDAY");
                            dayCode=1;
                        }
                        else if(daysRemaining==3){
                            //for monday proceed unless a later day is a holiday
                            Log.e("Today is ", "MONDAY");
                            dayCode=2;
                            // holidays is complete by this point because the weekday loop has
                            // finished. A Monday or Tuesday holiday does not hide the button.
                            if(holidays.contains("Wed")||holidays.contains("Thu")||holidays.contains("Fri")){
                                Log.e("Remaining", " is 3 days but 1 is holiday in between");
                                subscribeButton.setVisibility(View.GONE);
                            }
                        }
                        else if(daysRemaining<3){
                            //hide the button when fewer than 3 days remain
                            Log.e("REMAINING DAYS", "IS LESSER THAN 3 "+daysRemaining);
                            subscribeButton.setVisibility(View.GONE);
                        }

                        // hide the button when the menu has fewer than 3 days
                        if(detailsArray.length()<3){
                            // This check runs after the remaining-days checks and regardless of
                            // their result, so a menu with 0 to 2 entries hides the button even
                            // when remainingdays is 4.
                            Log.e("DATABASE","WRONG DATA "+detailsArray.length());
                            subscribeButton.setVisibility(View.GONE);
                        }


                        // The listener is attached even when the button was hidden above. It reads
                        // the guest flag, dayCode and holidays at click time.
                        subscribeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If "is_guest" is missing, the default "" makes the user count as
                                // non-guest. Only a case-insensitive "yes" shows the guest popup
                                // instead of opening MakeSubscription.
                                SharedPreferences sharedPref = getSharedPreferences("SoldaZo", MODE_PRIVATE);
                                String is_guest = sharedPref.getString("is_guest", "");
                                if (is_guest.equalsIgnoreCase("yes")) {
                                    DialogHelper.showGuestPopup(SubscriptionDetail.this);
                                } else {
                                    Intent intent = new Intent(getBaseContext(), MakeSubscription.class);
                                    intent.putExtra("id", id);
                                    Log.e("sendInt",""+dayCode);
                                    Log.e("Holidays","YOYO "+holidays);
                                    intent.putExtra("backdata",dayCode);
                                    intent.putExtra("holidays",holidays);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else{
                        Log.e("SUBS", "CLOSED"+ deliveryObject.getString("subscriptionmode"));
                        subscribeButton.setVisibility(View.GONE);
                    }

                    // The event is logged for open and closed subscriptions alike, but only when
                    // every parse step above succeeded.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionDetail.this);
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, subscription.getId());
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subscription.getName());
                    firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "subscription");
                    firebaseBundle.putString("chef_name",subscription.getChefName() );
                    firebaseBundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(subscription.getPrice()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SubscriptionDetail.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
                // This runs after the try/catch, so the progress is dismissed after a successful
                // parse and after a JSONException.
                AppState.dismissProgress();
            }

            @Override
            public void onFailure(String response) {
                AppState.dismissProgress();
            }
        });
    }
}

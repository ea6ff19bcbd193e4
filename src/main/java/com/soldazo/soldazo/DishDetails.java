/*
 * Shows one dish, found by the "dish_id" intent extra, and lets the user order it, favourite it,
 * share it and read its reviews. onCreate wires every click handler at once and starts two
 * requests: dish details and reviews through loadReviews. A third request, for favourite status,
 * starts inside the dish callback and only after parsing succeeds. Until that reply arrives the
 * field dish is null, so the handlers that need it return early. Adding to the cart branches on
 * the shared Cart singleton: an empty cart opens the date-time dialog, a cart holding another
 * chef's dish asks to clear it first, and otherwise the item is added directly.
 */
package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldazo.soldazo.AvailableFonts.OpenSansSemiboldTextView;
import com.soldazo.soldazo.adapters.ImageSliderAdapter;
import com.soldazo.soldazo.adapters.RatingAdapter;
import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.booking.Chef;
import com.soldazo.soldazo.booking.Dish;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;
import com.soldazo.soldazo.util.NavBars.ToolbarButton;
import com.soldazo.soldazo.util.OrderDialogs;
import com.soldazo.soldazo.util.AppState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishDetails extends BaseActivity {

    private TextView dishName;
    private TextView chefName;
    private TextView description;
    private TextView servingType;
    private TextView price;
    private TextView servingQuantity;
    private TextView cuisine;
    private TextView bottomChefName;
    private TextView availability;
    private TextView preparationTime;
    private TextView features;
    private TextView dishType;
    private RatingBar ratingBar;
    private TextView numRatings;
    private TextView photoCounter;

    private FloatingActionButton favoriteButton;
    /**
     * Mirrors the server's favourite flag. It is set from the isfavoritedish reply and flipped
     * only after a successful favourite post, and it decides whether the next post sends unfav.
     */
    private boolean isFavorite;
    private ViewPager photoPager;

    /**
     * Photo URLs handed to the image slider adapter. They are filled once in the dish callback, in
     * the order Dish.getPhoto returns them.
     */
    private ArrayList<String> photos = new ArrayList<String>();

    /**
     * Stays null until the dish reply starts parsing. Handlers wired in onCreate that read it
     * check for null first.
     */
    private Dish dish;
    private String dishId;
    /**
     * Order quantity shown in the counter. It starts at minOrder, and decreaseInteger never takes
     * it below that value.
     */
    private int quantity;
    /**
     * Read with optInt("minorder"), so it is 0 when the key is absent or not numeric.
     */
    private int minOrder;
    private ListView reviewsListView;
    /**
     * Backing list shared with reviewAdapter. loadReviews appends to it and then notifies the
     * adapter.
     */
    private List<Chef> reviews;
    private RatingAdapter reviewAdapter;
    /**
     * Path segments from the dish reply that the share link is built from. They are null until
     * that reply is parsed.
     */
    String chefUrl;
    String dishUrl;
    /**
     * Read from the "is_guest" preference in onCreate. When true, the favourite and cart buttons
     * show a guest popup instead of acting.
     */
    private Boolean isGuest = false;
    /**
     * Set only for deals, from the free-delivery discount's isactive flag. showCongratsDialog
     * reads it to mark the cart checked out.
     */
    private boolean freeDelivery;
    /**
     * Called after every change to quantity so the counter view matches the field.
     */
    private void updateQuantityText() {
        ((TextView) findViewById(R.id.integer_number)).setText("" + quantity);
    }

    /**
     * Fetches reviews for the "dish_id" extra and appends each one to reviews as a Chef object. A
     * missing rating becomes 0 through optInt, and a missing or empty reviewer name becomes
     * "Anonymous".
     */
    private void loadReviews() {
        RequestParams params = new RequestParams("id", getIntent().getExtras().getString("dish_id"));
        apiClient.get(DishDetails.this, "api/v1/dishreviews/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONArray reviewsJSON = responseJson.getJSONArray("reviews");
                    for (int i = 0; i < reviewsJSON.length(); i++) {
                        JSONObject review = reviewsJSON.getJSONObject(i);
                        int rating = review.optInt("rating");
                        String reviewDate = review.optString("reviewdate");
                        String reviewText = review.optString("review");
                        JSONObject reviewer = review.optJSONObject("reviewer");
                        String reviewerName = "";
                        String reviewerProfilePhotoURL = "";
                        if (reviewer != null) {
                            reviewerName = reviewer.optString("name");
                            reviewerProfilePhotoURL = reviewer.optString("profilepic");
                        }
                        if (reviewerName.equals(""))
                            reviewerName = "Anonymous";
                        reviews.add(new Chef(rating, reviewDate, reviewText, reviewerName, reviewerProfilePhotoURL));
                    }
                    // An empty array reveals the no-reviews placeholder. A JSONException skips
                    // this check, so the placeholder then stays hidden.
                    if (reviewsJSON.length() == 0) {
                        TextView noReviewsView = (TextView) findViewById(R.id.noreviews);
                        noReviewsView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so reviews added before the failure are still
                // shown and the list is resized.
                ScrollView scrollView = (ScrollView) findViewById(R.id.scoller);
                scrollView.setEnabled(false);
                reviewsListView.setFocusable(false);
                reviewAdapter.notifyDataSetChanged();
                scrollView.setEnabled(true);
                // The list sits inside a scroll view, so its height is set to fit every row
                // instead of scrolling on its own.
                adjustListHeight();
            }

            @Override
            public void onFailure(String response) {
            }
        });
    }

    /**
     * Opens DishReviews with the id, names and main photo its header needs. It does nothing until
     * the dish has loaded.
     */
    private void openReviews() {
        if (dish == null) return;
        Intent intent = new Intent(getApplicationContext(), DishReviews.class);
        intent.putExtra("dish_id", getIntent().getExtras().getString("dish_id"));
        intent.putExtra("dish_name", dish.getName());
        intent.putExtra("chef_name", dish.getChefName());
        intent.putExtra("dish_image", dish.getMainPhoto());
        startActivity(intent);
    }

    /**
     * Measures every row through the adapter, passing the previous row view back as convertView.
     * It sets the list height to the sum of the rows plus one divider between each pair. For
     * example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
     */
    private void adjustListHeight() {
        // Set fixed height for listview
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(reviewsListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < reviewAdapter.getCount(); i++) {
            view = reviewAdapter.getView(i, view, reviewsListView);
            if (i == 0) {
                // Layout params are set only on the first row view. Later iterations pass that
                // view back to getView as convertView.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = reviewsListView.getLayoutParams();
        // Math.max keeps an empty adapter from adding a negative divider term, so 0 rows give
        // height 0.
        params.height = totalHeight + reviewsListView.getDividerHeight() * Math.max(0, reviewAdapter.getCount() - 1);
        reviewsListView.setLayoutParams(params);
    }

    /**
     * Refuses to go below minOrder. When quantity already equals minOrder, it shows the minimum in
     * a toast and leaves quantity unchanged.
     */
    public void decreaseInteger(View view) {
        if (quantity > minOrder) {
            quantity = quantity - 1;
        } else {
            Toast.makeText(this, "The minimum quantity you can order for this dish is " + minOrder, Toast.LENGTH_SHORT).show();
        }
        updateQuantityText();
    }

    /**
     * Has no upper limit here. Each call adds exactly one.
     */
    public void increaseInteger(View view) {
        quantity = quantity + 1;
        updateQuantityText();
    }

    /**
     * Shown after a dish is added to a cart that already held this chef's items. Each button
     * starts its screen and then finishes this activity.
     */
    public void showCongratsDialog() {
        // With an active free-delivery deal, the cart is flagged checked out before the dialog
        // appears.
        if (freeDelivery) Cart.getInstance().setCheckedOut(true);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.congratsdialogue);

        // In this layout the "no" id is the go-to-cart button and the "yes" id opens the chef's
        // profile.
        LinearLayout goToCartButton = (LinearLayout) dialog.findViewById(R.id.no);
        LinearLayout moreFromChefButton = (LinearLayout) dialog.findViewById(R.id.yes);

        goToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent displayCart = new Intent(getApplicationContext(), ShoppingCartActivity.class);
                startActivity(displayCart);
                // finish drops this screen, so Back from the cart does not return to the dish.
                finish();
            }
        });
        moreFromChefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent displayChef = new Intent(getApplicationContext(), ChefProfileActivity.class);
                // dish is set here, because this dialog opens only from the cart branch that
                // already checked it.
                displayChef.putExtra("chefid", dish.getChefId());
                startActivity(displayChef);
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Wires the screen and starts the dish and review requests. Their results arrive later in
     * callbacks, so code here that touches dish must cope with it being null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_details);

        NavBars.setupToolbar(this, "Dish Details", EnumSet.of(ToolbarButton.BACKBUTTON, ToolbarButton.CARTBUTTON, ToolbarButton.SHAREBUTTON, ToolbarButton.MOREBUTTON));
        favoriteButton = (FloatingActionButton) findViewById(R.id.favourite_floating_button);
        SharedPreferences preferences = getSharedPreferences("SoldaZo", MODE_PRIVATE);
        // Any stored value other than "yes", ignoring case, counts as a signed-in user; that
        // includes a missing value, which reads as "".
        String is_guest = preferences.getString("is_guest", "");
        Log.e("is_guest","first_"+is_guest);
        if (is_guest.equalsIgnoreCase("yes")) {
            isGuest = true;
        }

        // Used for the dish and favourite requests. loadReviews and openReviews read the same
        // extra again from the intent.
        dishId = getIntent().getStringExtra("dish_id");
        RequestParams params = new RequestParams("id", dishId);
        apiClient.get(DishDetails.this, "api/v1/dish/", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dishJson = new JSONObject(response);

                    // Views are looked up only on success, so these fields stay null if the
                    // request fails.
                    dishName = (TextView) findViewById(R.id.dish_name);
                    chefName = (TextView) findViewById(R.id.chef_name);
                    description = (TextView) findViewById(R.id.dish_description);
                    servingType = (TextView) findViewById(R.id.dish_serving_type);
                    price = (TextView) findViewById(R.id.dish_price);
                    servingQuantity = (TextView) findViewById(R.id.dish_serving_quantity);
                    cuisine = (TextView) findViewById(R.id.dish_cuisine);
                    bottomChefName = (TextView) findViewById(R.id.bottom_chef_name);
                    availability = (TextView) findViewById(R.id.dish_availability);
                    preparationTime = (TextView) findViewById(R.id.dish_preparation_time);
                    features = (TextView) findViewById(R.id.dish_features);
                    dishType = (TextView) findViewById(R.id.dish_type);
                    ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
                    numRatings = (TextView) findViewById(R.id.num_ratings);
                    photoCounter = (TextView) findViewById(R.id.count);

                    // getString throws JSONException on any missing key. That stops the rest of
                    // the parsing and skips the favourite check and the analytics event, while
                    // dish and the fields already set keep their values.
                    dish = new Dish(dishJson.getString("_id"));
                    dish.setDescription(dishJson.getString("description"));
                    description.setText(dishJson.getString("description"));
                    chefUrl = dishJson.getString("chefurl");
                    dishUrl = dishJson.getString("dishurl");
                    dish.setChefId(dishJson.getString("chef"));
                    dish.setChefName(dishJson.getString("chefname"));
                    chefName.setText(dishJson.getString("chefname"));
                    bottomChefName.setText(dishJson.getString("chefname"));
                    dish.setServingType(dishJson.getString("servingtype"));
                    servingType.setText(dishJson.getString("servingtype") + ": ");
                    // quantity starts at the minimum order, and the counter is updated right away.
                    minOrder = dishJson.optInt("minorder");
                    dish.setMinOrder(minOrder);
                    quantity = minOrder;
                    updateQuantityText();
                    // The "0" fallback applies when setServingQuantity throws
                    // NumberFormatException on the reply's text.
                    try {
                        dish.setServingQuantity(dishJson.optString("servingquantity"));
                        servingQuantity.setText(dishJson.optString("servingquantity"));
                    } catch (NumberFormatException ex) {
                        dish.setServingQuantity("0");
                        servingQuantity.setText("0");
                    }
                    dish.setCuisine(dishJson.getString("cuisine"));
                    cuisine.setText(dishJson.getString("cuisine"));
                    dish.setName(dishJson.getString("name"));
                    dishName.setText(dishJson.getString("name"));
                    // getInt truncates a decimal price, so 12.5 becomes 12 in both the model and
                    // the label.
                    dish.setPrice(dishJson.getInt("price"));
                    price.setText(String.valueOf(dishJson.getInt("price")));
                    dish.setAvailability(dishJson.getString("availability"));
                    availability.setText(dishJson.getString("availability"));
                    dish.setPreparationTime(dishJson.getString("preparationtime"));
                    preparationTime.setText(dishJson.getString("preparationtime"));
                    dish.setCurrentRating(dishJson.getInt("currentrating"));
                    ratingBar.setRating(dishJson.getInt("currentrating"));
                    // The rating bar is display-only: the handler consumes every touch so the
                    // rating never changes, and lifting the finger opens the reviews screen.
                    ratingBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP)
                                openReviews();
                            return true;
                        }
                    });
                    dish.setRatingCount(dishJson.getInt("ratingcount"));
                    numRatings.setText("(" + dishJson.getInt("ratingcount") + ")");
                    dish.setOrderNoticeHours(dishJson.optInt("ordernotice"));
                    dish.parseFeatures(dishJson.getJSONArray("features"));
                    features.setText(dish.getFeatures());
                    // An empty features string hides both the features section and the divider
                    // above it.
                    if (dish.getFeatures().equals("")) {
                        LinearLayout featuresDivider = (LinearLayout) findViewById(R.id.fourth);
                        featuresDivider.setVisibility(View.GONE);
                        LinearLayout featuresSection = (LinearLayout) findViewById(R.id.fifth);
                        featuresSection.setVisibility(View.GONE);
                    }
                    dish.setType(dishJson.getString("type"));
                    dishType.setText(dishJson.getString("type"));

                    // Each photo entry must have "photo" and "ismain", or getString and getBoolean
                    // throw. The main flag is passed on to Dish.addPhoto.
                    JSONArray photosJson = dishJson.getJSONArray("photos");

                    for (int i = 0; i < photosJson.length(); i++) {
                        JSONObject photoJson = photosJson.getJSONObject(i);
                        String photoUrl = photoJson.getString("photo");
                        boolean isMain = photoJson.getBoolean("ismain");
                        dish.addPhoto(photoUrl, isMain);
                    }
                    for (int i = 0; i < dish.getPhotoCount(); i++) {
                        photos.add(dish.getPhoto(i));
                    }
                    photoPager = (ViewPager) findViewById(R.id.pager);
                    ImageSliderAdapter adapter = new ImageSliderAdapter(DishDetails.this, photos);
                    photoPager.setAdapter(adapter);
                    photoPager.setPageMargin(10);
                    // The counter starts at "1/N". With no photos it reads "1/0".
                    photoCounter.setText((photoPager.getCurrentItem() + 1) + "/" + photoPager.getAdapter().getCount());

                    // With more than one photo, a right padding of 70 lets the next photo peek in.
                    if (photoPager.getAdapter().getCount() > 1) {
                        photoPager.setPadding(0, 0, 70, 0);
                    }
                    // Runs for pages as they scroll and is used only to adjust padding and refresh
                    // the counter. On the last page the padding moves to the left, so the previous
                    // photo shows instead.
                    photoPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                        @Override
                        public void transformPage(View page, float position) {
                            // Move the side padding so the neighbouring photo peeks in
                            if (photoPager.getCurrentItem() == (photoPager.getAdapter().getCount() - 1) && photoPager.getAdapter().getCount() > 1) {
                                photoPager.setPadding(70, 0, 0, 0);
                            } else {
                                photoPager.setClipToPadding(false);
                                photoPager.setPadding(0, 0, 70, 0);
                            }
                            photoCounter.setText((photoPager.getCurrentItem() + 1) + "/" + photoPager.getAdapter().getCount());

                        }
                    });
                    // Both chef name views open the chef profile for the dish's chef id.
                    View.OnClickListener chefClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ChefProfileActivity.class);
                            intent.putExtra("chefid", dish.getChefId());
                            startActivity(intent);
                        }
                    };
                    chefName.setOnClickListener(chefClickListener);
                    bottomChefName.setOnClickListener(chefClickListener);

                    // The banner shows only when the caller flagged a deal and the reply has a
                    // discounts object. Percent-off text wins over free delivery when both are
                    // active; for example, a percentage of 20 shows "20% off".
                    if (getIntent().getExtras().getBoolean("is_deal")) {
                        JSONObject discounts = dishJson.optJSONObject("discounts");
                        if (discounts != null) {
                            TextView offView = (TextView) findViewById(R.id.off);
                            LinearLayout banner = (LinearLayout) findViewById(R.id.offbanner);
                            // Both "percoff" and "freedelivery" must be present, or getJSONObject
                            // throws and the rest of parsing is skipped.
                            JSONObject percentOff = discounts.getJSONObject("percoff");
                            JSONObject freeDeliveryJson = discounts.getJSONObject("freedelivery");
                            boolean percOffActive = percentOff.getBoolean("isactive");
                            boolean freeDeliveryActive = freeDeliveryJson.getBoolean("isactive");
                            // freeDelivery is set from its own flag, even when percent-off text is
                            // the one shown.
                            freeDelivery = freeDeliveryActive;
                            banner.setVisibility(View.VISIBLE);
                            if (percOffActive)
                                offView.setText(percentOff.getString("percentage") + "% off");
                            else if (freeDeliveryActive)
                                offView.setText("Free Delivery");
                        }
                    }

                    // Guests, and users whose profile lookup throws, send the query without a
                    // userid.
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("dishid", dishId);
                    if (!isGuest) {
                        try {
                            requestParams.add("userid", AppState.profile.getUserId());
                        } catch (Exception ignore) {
                        }
                    }
                    // Only a true isfav swaps the icon. A false reply leaves the icon from the
                    // layout.
                    apiClient.get(DishDetails.this, "api/v1/isfavoritedish/", requestParams, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject favoriteJson = new JSONObject(response);
                                isFavorite = favoriteJson.getBoolean("isfav");
                                if (isFavorite)
                                    Picasso.with(getApplicationContext()).load(R.drawable.fav).into(favoriteButton);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String response) {}
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only when parsing finished, so dish is fully filled. It logs a standard
                // view-item event with the price as a double.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(DishDetails.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, dish.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, dish.getName());
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "dish");
                bundle.putString("chef_name", dish.getChefName());
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, dish.getPrice());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }

            @Override
            public void onFailure(String response) {
                // On failure, every view keeps its layout default and dish stays null, so the
                // guarded handlers do nothing.
                Toast.makeText(DishDetails.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

        // Builds a plain-text share message whose link joins chefUrl and dishUrl. It waits until
        // the dish has loaded.
        ImageView shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dish == null) return;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + dishName.getText() + " on Platewise!");
                String message = "\nCheck out " + dishName.getText() + " on Platewise!" + "\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message + "http://platewise.example/" + chefUrl + "/" + dishUrl + "\n\n");
                startActivity(Intent.createChooser(shareIntent, "Choose one"));
            }
        });

        // Guests get a popup. Otherwise it posts the toggle, adding unfav=true when the dish is
        // already a favourite.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGuest) {
                    DialogHelper.showGuestPopup(DishDetails.this);
                } else {
                    if (dish == null) return;
                    RequestParams params = new RequestParams();
                    params.add("userid", AppState.profile.getUserId());
                    params.add("dishid", dish.getId());
                    if (isFavorite)
                        params.add("unfav", "true");
                    apiClient.post(DishDetails.this, "api/v1/favoritedish", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The icon is chosen from the old flag, which is why isFavorite is
                            // flipped only afterwards, and only on success.
                            if (isFavorite) {
                                Picasso.with(getApplicationContext()).load(R.drawable.not_fav).into(favoriteButton);
                            } else {
                                Picasso.with(getApplicationContext()).load(R.drawable.fav).into(favoriteButton);
                            }
                            Toast.makeText(DishDetails.this, "Favorites have been updated", Toast.LENGTH_SHORT).show();
                            isFavorite = !isFavorite;
                        }

                        @Override
                        public void onFailure(String response) {
                            Toast.makeText(DishDetails.this, "Unexpected network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The adapter is attached before loadReviews runs, so the callback can notify it.
        reviewsListView = (ListView) findViewById(R.id.list_two);
        reviews = new ArrayList<>();
        reviewAdapter = new RatingAdapter(this, reviews, true);
        reviewsListView.setAdapter(reviewAdapter);

        // Tapping any review row opens the full reviews screen.
        reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openReviews();
            }
        });

        loadReviews();
        ImageButton addCartButton = (ImageButton) findViewById(R.id.addcart_bttn);
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest) {
                    DialogHelper.showGuestPopup(DishDetails.this);
                }
                else {
                    if (dish == null) return;
                    // Cart is a singleton shared across screens, so this check sees items added
                    // from any dish.
                    Cart cart = Cart.getInstance();
                    if (cart.getItemCount() == 0) {
                        Log.e("STEP", "1");
                        // Empty cart: the dish, quantity and minOrder go to the date-time dialog.
                        OrderDialogs.showDateTimeDialog(DishDetails.this, dish, quantity, true, minOrder);
                    } else if (cart.hasOtherChef(dish.getChefName())) {
                        Log.e("STEP", "2");
                        final Dialog removingCartDialog = new Dialog(DishDetails.this);
                        removingCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        removingCartDialog.setContentView(R.layout.removing_previous_chef);
                        OpenSansSemiboldTextView mainText = (OpenSansSemiboldTextView) removingCartDialog.findViewById(R.id.main_text);
                        // Names the chef of the first cart item, which exists because the cart is
                        // non-empty in this branch.
                        mainText.setText("You already have some items in your cart from " + cart.getItems().get(0).getDish().getChefName() + ". Do you want to clear your cart and continue?");
                        TextView cancelText = (TextView) removingCartDialog.findViewById(R.id.cancel);
                        TextView okText = (TextView) removingCartDialog.findViewById(R.id.ok);
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removingCartDialog.dismiss();
                            }
                        });
                        okText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Cart.getInstance().clearItems();
                                NavBars.updateCartCount(DishDetails.this);
                                removingCartDialog.dismiss();
                                OrderDialogs.showDateTimeDialog(DishDetails.this, dish, quantity, true, minOrder);
                            }
                        });
                        removingCartDialog.show();
                    } else {
                        // Same chef: the item is added directly without the date-time dialog, then
                        // the congrats dialog opens and the toolbar count is refreshed.
                        Log.e("STEP", "3");
                        cart.addItem(DishDetails.this, dish, quantity, minOrder);
                        showCongratsDialog();
                        NavBars.updateCartCount(DishDetails.this);
                    }
                }
            }
        });
    }
}

package com.soldazo.soldazo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.DialogHelper;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailOrder extends BaseActivity {
    private String orderId;
    private String orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);

        /* NavBar */
        NavBars.setupToolbar(this, "Your Order", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON));

        final TextView orderDate = (TextView) findViewById(R.id.orderdate);
        final TextView orderNum = (TextView) findViewById(R.id.ordernum);
        final TextView orderStatusView = (TextView) findViewById(R.id.orderstatus);
        final TextView chefName = (TextView) findViewById(R.id.chefname);
        final TextView subtotal = (TextView) findViewById(R.id.subtotal);
        final TextView deliveryChargesView = (TextView) findViewById(R.id.deliverycharges);
        final TextView totalAmount = (TextView) findViewById(R.id.totalamount);
        final TextView paymentDetails = (TextView) findViewById(R.id.paymentdetails);
        final TextView deliveryDate = (TextView) findViewById(R.id.deliverydate);
        final TextView deliveryTime = (TextView) findViewById(R.id.deliverytime);
        final TextView deliveryAddress = (TextView) findViewById(R.id.deliveryaddress);
        final TextView deliveryZone = (TextView) findViewById(R.id.deliveryzone);
        final TextView deliveryLandmark = (TextView) findViewById(R.id.deliverylandmark);
        final TextView deliveryCity = (TextView) findViewById(R.id.deliverycity);
        final TextView orderNotes = (TextView) findViewById(R.id.ordernotes);
        final TextView cNumber = (TextView) findViewById(R.id.c_number);
        final Button cancelButton  = (Button) findViewById(R.id.cancel_order);
        final LinearLayout promoLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        final TextView discountCode = (TextView) findViewById(R.id.discount_code);
        final TextView discountedPrice = (TextView) findViewById(R.id.discounted_price);

        Intent i = getIntent();
        orderId = i.getStringExtra("id");
        RequestParams params = new RequestParams("id",orderId);

        apiClient.get(this, "api/v1/order", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final JSONObject res = new JSONObject(response);

                    DateTime oDate =  new DateTime(res.optString("orderdate"));
                    orderDate.setText(AppState.DATE_FORMATTER.print(oDate));
                    orderNum.setText(res.optString("ordernum"));
                    orderStatusView.setText(res.optString("status"));
                    orderStatus = res.optString("status");

                    if (orderStatus.equals("Order Received") || orderStatus.equals("Confirmed")) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                    final JSONArray orders = res.getJSONArray("dishes");
                    chefName.setText(((JSONObject) orders.get(0)).optString("chefname"));

                    if (!res.optString("couponcode").equals("")) {
                        promoLayout.setVisibility(View.VISIBLE);
                        discountCode.setText("("+res.optString("couponcode")+")");
                        discountedPrice.setText("Rs. -" + Integer.toString(res.optInt("discount")));
                    }

                    deliveryChargesView.setText("Rs. " + Integer.toString(res.optInt("deliverycharges")));

                    if (res.has("foodieTotal")) {
                        totalAmount.setText("Rs. " + Integer.toString(res.optInt("foodieTotal")));
                    } else {
                        totalAmount.setText("Rs. " + Integer.toString(res.optInt("totalprice")));
                    }

                    if (res.optString("paymentmethod").equals("cod")) {
                        paymentDetails.setText("Cash on Delivery");
                    } else {
                        paymentDetails.setText("Other");
                    }

                    deliveryDate.setText(res.optString("deliverydate"));
                    deliveryTime.setText(res.optString("deliverytime"));
                    JSONObject address = res.getJSONObject("deliveryaddress");
                    deliveryAddress.setText(address.optString("address"));
                    deliveryZone.setText(address.optString("zone"));
                    deliveryLandmark.setText(address.optString("landmark"));
                    deliveryCity.setText(address.optString("city"));
                    cNumber.setText(address.optString("phone"));
                    orderNotes.setText(res.optString("ordernotes"));

                    final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.sixth);


                    int sub = 0;
                    for (int j=0; j < orders.length(); j++) {
                        final JSONObject dish = orders.getJSONObject(j);

                        final LinearLayout categoryLayout = new LinearLayout(getApplicationContext());
                        categoryLayout.setOrientation(LinearLayout.HORIZONTAL);

                        final LinearLayout childLayout = new LinearLayout(getApplicationContext());
                        childLayout.setOrientation(LinearLayout.HORIZONTAL);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, 1
                                );
                        layoutParams.setMargins(0, 20, 0, 0);
                        categoryLayout.setLayoutParams(layoutParams);
                        childLayout.setLayoutParams(layoutParams);

                        final TextView dishName = new TextView(getApplicationContext());
                        dishName.setLayoutParams(textParams);
                        dishName.setText(" x " + dish.optString("name"));
                        dishName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

                        final TextView qty = new TextView(getApplicationContext());
                        qty.setText(String.valueOf(dish.optInt("quantity")));
                        qty.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));

                        View v = new View(getApplicationContext());
                        v.setLayoutParams(textParams);
                        int qunantities = dish.optInt("quantity");
                        int price = dish.optInt("price")*qunantities;
                        sub += price;
                        final TextView priceText = new TextView(getApplicationContext());
                        priceText.setText("Rs. " + price);
                        priceText.setLayoutParams(priceParam);
                        priceText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bb_darkBackgroundColor));
                        priceText.setTypeface(null, Typeface.BOLD);
                        // Thin separator line below each dish row
                        View view = new View(getApplicationContext());
                        view.setLayoutParams(lp3);


                        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.saperator));

                        categoryLayout.addView(qty);
                        categoryLayout.addView(dishName);
                        categoryLayout.addView(priceText);


                        childLayout.addView(view);
                        linearLayout.addView(categoryLayout);
                        linearLayout.addView(childLayout);

                    }

                    subtotal.setText("Rs. " + String.valueOf(sub));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DetailOrder.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(DetailOrder.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderStatus.equals("Confirmed")) {
                    DialogHelper.showConfirmPopup(DetailOrder.this, "Sorry",
                            "Sorry, your order is already confirmed and the chef is preparing your order.\n" +
                                    "Unfortunately you cannot cancel your order at this time.\n" +
                                    "\n" +
                                    "Call SoldaZo support on " +  AppState.keyValues.get("supportnumber_display")+ " for further " +
                                    "assistance.");
                } else {

                    final Dialog dialog = new Dialog(DetailOrder.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.delete_popup);

                    TextView closeDialog = (TextView) dialog.findViewById(R.id.close);
                    TextView msg = (TextView) dialog.findViewById(R.id.msg);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
                    Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);

                    title.setText("Cancel");
                    msg.setText("Are you sure you want to cancel your order?");

                    closeDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    closeDialog.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btnNo.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btnYes.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();

                            RequestParams params = new RequestParams();
                            params.add("userid", AppState.profile.getUserId());
                            params.add("orderid", orderId);

                            apiClient.post(DetailOrder.this, "api/v1/cancelorder", params, new ApiCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    DialogHelper.showConfirmPopup(DetailOrder.this, "Cancelled",
                                            "Your order has been cancelled.\n" +
                                                    "We may call you to reconfirm the\n" +
                                                    "cancellation");
                                    final Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(3000);
                                            } catch (InterruptedException ie) {
                                                ie.printStackTrace();
                                            } finally {
                                                Intent intent = new Intent(DetailOrder.this, MainSelection.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    };
                                    thread.start();
                                }

                                @Override
                                public void onFailure(String response) {
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        String errorMessage = res.getString("message");
                                        Toast.makeText(DetailOrder.this, errorMessage, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException je) {
                                        Toast.makeText(DetailOrder.this, "Connection issue", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });

                    dialog.show();

                }

            }
        });

    }
}

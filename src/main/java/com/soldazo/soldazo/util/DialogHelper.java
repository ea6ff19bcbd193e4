/*
 * Static builders for three modal dialogs; each creates a plain untitled Dialog from a layout,
 * wires its buttons and shows it at once. The guest popup sends the user to login or sign-up and
 * closes the current task. The confirm popup shows a title and message whose two buttons only
 * dismiss it. The terms popup reuses the confirm layout and adds one bullet row per term. The
 * guest popup casts its Context to Activity, so it must be given an Activity.
 */
package com.soldazo.soldazo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldazo.soldazo.LoginActivity;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.SignUp;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The static methods below each build a separate Dialog instance instead of using this class.
 */
public class DialogHelper extends Dialog {

    protected DialogHelper() {
        super(null);
    }

    public static void showGuestPopup(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // guest_popup must contain views with ids close, btn_login and btn_signup; otherwise
        // findViewById returns null and wiring the listener fails.
        dialog.setContentView(R.layout.guest_popup);

        TextView close = (TextView) dialog.findViewById(R.id.close);
        Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
        Button btn_signup = (Button) dialog.findViewById(R.id.btn_signup);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the login screen, then finishAffinity closes this activity and the ones
                // below it in the task, so Back does not return here.
                Intent i= new Intent(context, LoginActivity.class);
                context.startActivity(i);
                ((Activity) context).finishAffinity();
                dialog.dismiss();
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as login but opens SignUp.
                Intent i= new Intent(context, SignUp.class);
                context.startActivity(i);
                ((Activity) context).finishAffinity();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * The caller gets no result: both close and ok only dismiss the dialog.
     */
    public static void showConfirmPopup(final Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forget_confirm);

        TextView close = (TextView) dialog.findViewById(R.id.close);
        TextView txtmessage = (TextView) dialog.findViewById(R.id.msg);
        TextView txttitle = (TextView) dialog.findViewById(R.id.title);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        txttitle.setText(title);
        txtmessage.setText(message);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * termsList must be non-null because its length sizes the row arrays; the title is set and msg
     * is hidden or replaced depending on whether there are terms.
     */
    public static void showTermsPopup(final Context context, String Title, String Message, JSONArray termsList) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forget_confirm);

        TextView close = (TextView) dialog.findViewById(R.id.close);
        LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.parent_ll);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.msg);
        title.setText(Title);

        // With zero terms these arrays are empty, the loop is skipped and msg shows a fallback
        // text instead.
        final LinearLayout[] termRows = new LinearLayout[termsList.length()];
        TextView[] bullet = new TextView[termsList.length()];
        TextView[] text = new TextView[termsList.length()];

        if(termsList.length() > 0) {
            // msg is hidden so that only the bullet rows show below the title.
            message.setVisibility(View.GONE);
            for (int i = 0; i < termsList.length(); i++) {

                termRows[i] = new LinearLayout(context);
                // Baseline alignment is off so that each child's gravity sets its vertical place,
                // with the bullet at the top and the text at the bottom of the row; the 5 px
                // bottom padding spaces the rows.
                termRows[i].setBaselineAligned(false);
                termRows[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                termRows[i].setOrientation(LinearLayout.HORIZONTAL);
                termRows[i].setPadding(0, 0, 0, 5);

                LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                bulletParams.gravity = Gravity.TOP;

                bullet[i] = new TextView(context);
                bullet[i].setLayoutParams(bulletParams);
                bullet[i].setText("\u2022");
                bullet[i].setTextSize(13);
                bullet[i].setPadding(0,0,10,0);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.BOTTOM;

                text[i] = new TextView(context);
                text[i].setLayoutParams(textParams);
                // If reading entry i fails, the row keeps an empty text view but is still added.
                try {
                    text[i].setText(termsList.getString(i));
                } catch (JSONException e) {
                }
                text[i].setTextSize(13);

                termRows[i].addView(bullet[i]);
                termRows[i].addView(text[i]);
                // Rows are appended to parent_ll after the views the layout already holds, in
                // termsList order.
                parentLayout.addView(termRows[i]);
            }
        }
        else {
            message.setText("No Terms found.");
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // ok only dismisses, as close does.
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}

/*
 * Shows frequently asked questions fetched once from the server, plus buttons to email or phone
 * support using values from AppState.keyValues. Each question string is a group in the expandable
 * list and maps to a one-item answer list. loadFaqs relies on onCreate having created both
 * collections first.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldazo.soldazo.adapters.FaqAdapter;
import com.soldazo.soldazo.util.AppState;
import com.soldazo.soldazo.util.NavBars;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportActivity extends BaseActivity {
    private List<String> questions;
    /**
     * Keyed by the question text, so two questions with identical text share one entry. The later
     * answer replaces the earlier one, while the question list keeps both.
     */
    private HashMap<String, List<String>> answers;
    private ExpandableListAdapter faqAdapter;
    private ExpandableListView faqList;
    private TextView emailButton;
    private TextView callButton;

    private void loadFaqs() {
        apiClient.get(this, "api/v1/faq/", null, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject responseJSON;
                try {
                    responseJSON = new JSONObject(response);

                    // Each element needs question and answer fields holding strings; a missing
                    // field or a non-string value stops parsing at that element.
                    JSONArray allFaq = responseJSON.getJSONArray("questions");
                    for (int index = 0; index < allFaq.length(); index++) {
                        final JSONObject qa = allFaq.getJSONObject(index);
                        questions.add((String) qa.get("question"));
                        final List<String> tempAnswers = new ArrayList<>();
                        tempAnswers.add((String) qa.get("answer"));
                        answers.put((String) qa.get("question"), tempAnswers);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is built even after a parse error and shows whatever pairs were
                // added before it.
                faqAdapter = new FaqAdapter(CustomerSupportActivity.this, questions, answers);
                faqList.setAdapter(faqAdapter);
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(CustomerSupportActivity.this, "Connection issue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customersupport);
        NavBars.setupToolbar(this, "Customer Support", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON,
                NavBars.ToolbarButton.CARTBUTTON, NavBars.ToolbarButton.MOREBUTTON));

        faqList = (ExpandableListView) findViewById(R.id.expandableListView);
        emailButton = (TextView) findViewById(R.id.list_image);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sending email
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                // The recipient comes from the supportemail key of AppState.keyValues.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppState.keyValues.get("supportemail")});

                // Prefers the first installed handler whose package or class name contains the
                // checked substring. It then opens the chooser restricted to that package and
                // stops searching.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
                if (!matches.isEmpty()) {
                    for (final ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().contains("gmail")
                                || info.activityInfo.name.toLowerCase().contains("gmail")) {
                            emailIntent.setPackage(info.activityInfo.packageName);
                            CustomerSupportActivity.this.startActivity(Intent.createChooser(emailIntent, CustomerSupportActivity.this.getResources().getString(R.string.about)));
                            break;
                        }
                    }
                }
                // A package is only set when a preferred handler was found above. So this opens an
                // unrestricted chooser exactly when the loop found none, and never a second
                // chooser.
                if (emailIntent.getPackage() == null) {
                    CustomerSupportActivity.this.startActivity(Intent.createChooser(emailIntent, CustomerSupportActivity.this.getResources().getString(R.string.about)));
                }
            }
        });

        callButton = (TextView) findViewById(R.id.call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the supportnumber value; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + AppState.keyValues.get("supportnumber")));
                startActivity(intent);
            }
        });

        // Created before loadFaqs because onSuccess adds to them directly.
        answers = new HashMap<>();
        questions = new ArrayList<>();

        loadFaqs();
    }
}

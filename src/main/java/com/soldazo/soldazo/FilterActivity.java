/*
 * Lets the user edit the shared DishFilter singleton and then opens the results screen. onCreate
 * first finds the input views, then calls showFilter to copy the filter's keyword, prices and
 * delivery day into them and to draw its option lists into three containers. Reset clears the
 * filter and redraws the screen. Search copies the inputs back into the filter, fills empty prices
 * with defaults, calls commitAll, opens FilterResults and finishes this screen. The filter
 * outlives this activity, so its values are still there the next time the screen opens.
 */
package com.soldazo.soldazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldazo.soldazo.filter.DishFilter;
import com.soldazo.soldazo.util.NavBars;

import java.util.EnumSet;

/**
 * Edits the dish filter (keyword, dish types, cuisines, features,
 * price range, delivery day) and shows the matching dishes.
 */
public class FilterActivity extends BaseActivity {
    /**
     * The same instance that the results screen and later openings of this screen get from
     * getInstance, so values set here outlive this activity.
     */
    private DishFilter filters = DishFilter.getInstance();
    private EditText keywordInput;
    private EditText minPriceInput;
    private EditText maxPriceInput;
    private RadioGroup dayGroup;
    private LinearLayout typesContainer;
    private LinearLayout cuisinesContainer;
    private LinearLayout featuresContainer;

    /** Shows the filter's current values. */
    private void showFilter() {
        keywordInput.setText(filters.getKeyword());
        // Prices are kept as strings and go straight into the text fields without parsing.
        minPriceInput.setText(filters.getMinPrice());
        maxPriceInput.setText(filters.getMaxPrice());
        // the filter's delivery day: 0 any, 1 today, 2 tomorrow, 3 day after
        ((RadioButton) dayGroup.getChildAt(filters.getDeliveryDay())).setChecked(true);
        // The containers are emptied before redrawing, so each call, including the one after
        // reset, starts from empty containers.
        typesContainer.removeAllViews();
        cuisinesContainer.removeAllViews();
        featuresContainer.removeAllViews();
        filters.renderDishTypes(typesContainer, this);
        filters.renderCuisines(cuisinesContainer, this);
        filters.renderFeatures(featuresContainer, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        NavBars.setupToolbar(this, "Search", EnumSet.of(NavBars.ToolbarButton.BACKBUTTON, NavBars.ToolbarButton.CARTBUTTON));

        keywordInput = (EditText) findViewById(R.id.keyword);
        minPriceInput = (EditText) findViewById(R.id.min_price);
        maxPriceInput = (EditText) findViewById(R.id.max_price);
        dayGroup = (RadioGroup) findViewById(R.id.delivery_day);
        typesContainer = (LinearLayout) findViewById(R.id.dish_types);
        cuisinesContainer = (LinearLayout) findViewById(R.id.cuisines);
        featuresContainer = (LinearLayout) findViewById(R.id.features);
        // Has to run after every findViewById above, because showFilter writes into these fields
        // and would hit null before they are set.
        showFilter();

        Button resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reset is called here, with no commitAll; the screen is then redrawn from
                // the cleared filter.
                filters.reset();
                showFilter();
            }
        });

        Button searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prices are read and trimmed before the keyword is stored, so that the empty
                // check below sees "" for a field that holds only spaces.
                String minPrice = minPriceInput.getText().toString().trim();
                String maxPrice = maxPriceInput.getText().toString().trim();
                filters.setKeyword(keywordInput.getText().toString().trim());
                // An empty field falls back to a default: empty min and empty max give 0 to 5000,
                // and "" with "1200" gives 0 to 1200.
                filters.setMinPrice(minPrice.isEmpty() ? "0" : minPrice);
                filters.setMaxPrice(maxPrice.isEmpty() ? "5000" : maxPrice);
                // Stores the position of the checked button within the group, which is the same
                // index showFilter passes to getChildAt; for example, the third child gives 2.
                filters.setDeliveryDay(dayGroup.indexOfChild(findViewById(dayGroup.getCheckedRadioButtonId())));
                // commitAll is called only here on the search path; leaving the screen any other
                // way does not call it.
                filters.commitAll();

                // Replace an earlier results screen rather than stacking another one
                Intent intent = new Intent(FilterActivity.this, FilterResults.class);
                // With CLEAR_TOP, a FilterResults already in the task has the activities above it
                // finished instead of getting a second copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here means Back on the results screen does not return to this filter
                // screen.
                finish();
            }
        });
    }
}

/*
 * One selectable label in the dish filter, drawn as a TextView with a check icon and sized so
 * three fit across the screen. It holds a pending checked flag, flipped by taps, and a saved flag
 * that is set only by saveChecked. createView builds a new view and copies the saved flag into the
 * pending one. So a view always starts in the last saved state, and reset clears both flags.
 */
package com.soldazo.soldazo.filter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldazo.soldazo.R;

class FilterOption {
    private String label;
    private boolean checked = false;
    private boolean savedChecked = false;
    private TextView view;
    private int width;
    Activity activity;

    public FilterOption(String label, Activity activity) {
        this.label = label;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is a third of the screen width minus 80 px, e.g. 1080 px gives (1080-80)/3 = 333
        // px.
        width = (size.x - 80) / 3;
    }

    /**
     * The icon is picked from the state before the flip, so it always shows the new state.
     */
    private void toggle(Activity activity) {
        if (checked) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_mark, 0, 0, 0);
        }
        checked = !checked;
    }

    public TextView getView() {
        return view;
    }

    /**
     * Must run before getView returns a view.
     */
    public void createView(final Activity activity) {
        // Discards any pending taps made since the last saveChecked.
        checked = savedChecked;
        view = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Semibold.ttf");
        view.setTypeface(myTypeface);
        view.setText(label);
        view.setTextSize(11);
        view.setAllCaps(false);
        view.setCompoundDrawablePadding(10);
        view.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        this.activity = activity;
        if (savedChecked) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_mark, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle(activity);
            }
        });
    }

    public void reset() {
        checked = false;
        savedChecked = false;
        // Before createView has run, view is null; the catch skips the icon update while the flags
        // are still cleared.
        try {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheck, 0, 0, 0);
        } catch (Exception e) {

        }
    }

    public boolean isSavedChecked() {
        return savedChecked;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The only way a tap reaches isSavedChecked.
     */
    public void saveChecked() {
        savedChecked = checked;
    }

    public String toString() {
        return label;
    }
}

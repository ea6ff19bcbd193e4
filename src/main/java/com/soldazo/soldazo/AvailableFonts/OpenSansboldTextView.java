/*
 * Gives a text view the bundled OpenSans Bold font asset as it is built, so any layout using this
 * class shows bold text.
 */
package com.soldazo.soldazo.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OpenSansboldTextView extends AppCompatTextView {

    public OpenSansboldTextView(Context context) {
        super(context);
        this.applyTypeface();
    }

    public OpenSansboldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public OpenSansboldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyTypeface();
    }

    /**
     * Runs at the end of each constructor, so this typeface overrides any that super set from XML
     * attributes or style.
     */
    private void applyTypeface() {
        // In the layout editor preview, nothing is loaded from assets, so the preview draws the
        // view in the default font.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
            this.setTypeface(typeface);
        }
    }
}

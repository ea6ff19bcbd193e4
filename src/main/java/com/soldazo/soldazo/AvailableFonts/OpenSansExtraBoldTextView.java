/*
 * Swaps in the bundled OpenSans ExtraBold font asset on this text view, so layouts get the font by
 * using the class, with no code at the call site.
 */
package com.soldazo.soldazo.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OpenSansExtraBoldTextView extends AppCompatTextView {

    public OpenSansExtraBoldTextView(Context context) {
        super(context);
        this.applyTypeface();
    }

    public OpenSansExtraBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public OpenSansExtraBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyTypeface();
    }

    /**
     * Each of the three constructors calls this after super, so it runs once XML attributes are
     * applied and replaces any typeface they set.
     */
    private void applyTypeface() {
        // The layout editor preview runs views in edit mode. Skipping asset loading there lets the
        // preview render with the default font.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-ExtraBold.ttf");
            this.setTypeface(typeface);
        }
    }
}

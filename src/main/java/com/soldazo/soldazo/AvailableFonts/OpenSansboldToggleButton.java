/*
 * Makes a toggle button use the bundled OpenSans Bold font asset, set at construction, so both its
 * on and off labels use that font.
 */
package com.soldazo.soldazo.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class OpenSansboldToggleButton extends ToggleButton {

    public OpenSansboldToggleButton(Context context) {
        super(context);
        this.applyTypeface();
    }

    public OpenSansboldToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public OpenSansboldToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface();
    }

    /**
     * Every constructor calls this after super, so any typeface from the style or XML attributes
     * is replaced here.
     */
    private void applyTypeface() {
        // isInEditMode is true inside the layout editor preview, which then skips the asset and
        // draws the default font.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
            this.setTypeface(typeface);
        }
    }
}

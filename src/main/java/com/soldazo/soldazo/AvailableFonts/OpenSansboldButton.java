/*
 * Makes a button use the bundled OpenSans Bold font asset from construction on, so layouts get
 * bold button text by naming this class.
 */
package com.soldazo.soldazo.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class OpenSansboldButton extends AppCompatButton {

    public OpenSansboldButton(Context context) {
        super(context);
        this.applyTypeface();
    }

    public OpenSansboldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public OpenSansboldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface();
    }

    /**
     * Called after super in all three constructors, so it replaces the typeface that style and XML
     * attributes applied.
     */
    private void applyTypeface() {
        // In the layout editor preview, isInEditMode is true and no asset is read, so the preview
        // keeps the default font.
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
            this.setTypeface(typeface);
        }
    }
}

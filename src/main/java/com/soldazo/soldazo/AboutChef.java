/*
 * Shows a static about screen by loading its layout under the common base activity.
 */
package com.soldazo.soldazo;

import android.os.Bundle;

public class AboutChef extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_chef);
    }
}

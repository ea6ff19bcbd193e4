// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x, shrunk name e).
package com.facebook;

import android.content.Intent;

public class e {

    /** onActivityResult(int, int, Intent): the stand-in login answers at once, so no result is ever pending here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** CallbackManager.Factory */
    public static class a {

        /** create() */
        public static e a() {
            return new e();
        }
    }

    /** CallbackManager.Factory under its second shrunk spelling (LoginActivity). */
    public static class a_2 extends a {
    }
}

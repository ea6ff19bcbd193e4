// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x).
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /** The stand-in login answers at once, so no result is ever pending here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

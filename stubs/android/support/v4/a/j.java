// Stand-in for android.support.v4.app.FragmentActivity (support-v4, shrunk name j).
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {
    private final n fragmentManager = new n();

    /** getSupportFragmentManager() */
    public n f() {
        return fragmentManager;
    }
}

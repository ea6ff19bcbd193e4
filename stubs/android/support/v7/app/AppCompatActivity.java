// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7): the framework Activity, no action bar of its own.
// It extends Activity, not the FragmentActivity stand-in, since no screen uses its support fragments: image loads
// with Glide.with(activity) then go through the framework's fragments.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The app's screens hide the title bar; the toolbar is an ordinary view in the layout. */
    public void setSupportActionBar(Toolbar toolbar) {
    }
}

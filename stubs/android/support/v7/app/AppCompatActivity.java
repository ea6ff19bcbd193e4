// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7): the framework Activity, no action bar of its own.
package android.support.v7.app;

import android.support.v4.a.j;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends j {

    /** The app's screens hide the title bar; the toolbar is an ordinary view in the layout. */
    public void setSupportActionBar(Toolbar toolbar) {
    }
}

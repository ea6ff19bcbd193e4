// Stand-in for android.support.v4.content.ContextCompat under its shrunk name android.support.v4.b.b_2.
package android.support.v4.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class b_2 {

    /** getColor(Context, int) */
    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}

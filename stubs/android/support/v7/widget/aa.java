// Stand-in for android.support.v7.widget.AppCompatTextView (appcompat-v7, shrunk name aa): the framework TextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class aa extends TextView {

    public aa(Context context) {
        super(context);
    }

    public aa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public aa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

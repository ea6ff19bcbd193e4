// Stand-in for android.support.v7.widget.AppCompatEditText (appcompat-v7, shrunk name n): the framework EditText.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class n extends EditText {

    public n(Context context) {
        super(context);
    }

    public n(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public n(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

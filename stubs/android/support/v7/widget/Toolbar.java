// Stand-in for android.support.v7.widget.Toolbar (appcompat-v7): a plain container for the toolbar views of the layout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

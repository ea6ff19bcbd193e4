// Stand-in for de.hdodenhof.circleimageview.CircleImageView (CircleImageView 2.x): the framework ImageView, uncropped.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

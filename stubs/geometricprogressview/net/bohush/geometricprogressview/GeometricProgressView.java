// Stand-in for the GeometricProgressView library's progress view (not available here): a plain
// View for layouts, with no animation.
package net.bohush.geometricprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GeometricProgressView extends View {

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

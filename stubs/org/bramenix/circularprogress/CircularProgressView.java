/**
 * Stand-in for the CircularProgressView library: an indeterminate spinner for layouts,
 * which is what a ProgressBar's default style already draws.
 */
package org.bramenix.circularprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

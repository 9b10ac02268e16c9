/*
 * A TextView with only the constructor that XML layout inflation calls.
 */
package com.gotech.gtstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VectorSupportTextView extends TextView {
    public VectorSupportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

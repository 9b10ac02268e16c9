/*
 * An EditText with only the constructor that XML layout inflation calls.
 */
package com.gotech.gtstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class VectorSupportEditText extends EditText {
    public VectorSupportEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A text view with no behaviour beyond AppCompatTextView; one constructor serves creation from
 * code, the other inflation from layout XML.
 */
package com.soltadex.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view (a plain AppCompatTextView).
 */
public class SoltadexTextView extends AppCompatTextView {

    public SoltadexTextView(Context context) {
        super(context);
    }

    public SoltadexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

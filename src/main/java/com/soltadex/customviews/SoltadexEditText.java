package com.soltadex.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's edit text (a plain AppCompatEditText).
 */
public class SoltadexEditText extends AppCompatEditText {

    public SoltadexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

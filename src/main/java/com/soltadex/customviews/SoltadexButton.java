/*
 * A button that adds nothing to AppCompatButton; its one constructor lets layout XML inflate it.
 */
package com.soltadex.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button (a plain AppCompatButton).
 */
public class SoltadexButton extends AppCompatButton {

    public SoltadexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

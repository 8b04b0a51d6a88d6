/*
 * A radio button with no behaviour beyond AppCompatRadioButton; one constructor serves creation
 * from code, the other inflation from layout XML.
 */
package com.soltadex.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * The app's radio button (a plain AppCompatRadioButton).
 */
public class SoltadexRadioButton extends AppCompatRadioButton {

    public SoltadexRadioButton(Context context) {
        super(context);
    }

    public SoltadexRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

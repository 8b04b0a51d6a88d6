package com.smart.framework;

import android.content.DialogInterface;

/**
 * Buttons of the confirm dialog (SoltadexUtilities.getConfirmDialog).
 */
public interface AlertMagnatic {

    void PositiveMethod(DialogInterface dialog, int id);

    void NegativeMethod(DialogInterface dialog, int id);
}

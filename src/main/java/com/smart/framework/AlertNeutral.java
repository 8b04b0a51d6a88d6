package com.smart.framework;

import android.content.DialogInterface;

/**
 * Button of the OK dialog (SoltadexUtilities.getOKDialog).
 */
public interface AlertNeutral {

    void NeutralMathod(DialogInterface dialog, int which);
}

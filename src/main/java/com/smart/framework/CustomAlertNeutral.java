package com.smart.framework;

/**
 * Button of the custom OK dialog (SoltadexUtilities.getCustomOkDialog).
 */
public interface CustomAlertNeutral {

    void NeutralMethod();
}

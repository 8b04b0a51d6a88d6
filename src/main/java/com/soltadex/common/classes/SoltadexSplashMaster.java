package com.soltadex.common.classes;

import com.smart.framework.SmartActivity;

/**
 * Base of the splash screen. The splash itself (SoltadexSplashActivity) does the authentication.
 */
public abstract class SoltadexSplashMaster extends SmartActivity {
}

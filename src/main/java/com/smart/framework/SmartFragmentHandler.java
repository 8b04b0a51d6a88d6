package com.smart.framework;

import android.view.View;

/**
 * Hooks of SmartFragment. onCreateView takes the view from setLayoutView(), else inflates
 * setLayoutId(), then calls initComponents, prepareViews and setActionListeners with it.
 */
public interface SmartFragmentHandler {

    int setLayoutId();

    View setLayoutView();

    void initComponents(View currentView);

    void prepareViews(View currentView);

    void setActionListeners(View currentView);
}

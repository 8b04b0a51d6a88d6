package com.smart.framework;

import android.view.View;

import com.soltadex.common.classes.ViewHolder;

/**
 * Binds one row of a SmartListAdapterWithHolder. The adapter calls the four-argument form with the
 * row view and its holder.
 */
public interface ItemView {

    View setItemView(int position, View v, SmartListItem item);

    View setItemView(int position, View v, SmartListItem item, ViewHolder holder);
}

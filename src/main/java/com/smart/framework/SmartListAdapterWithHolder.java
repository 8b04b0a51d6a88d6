/*
 * Serves list rows by inflating each new row once and tagging it with a fresh ViewHolder. Recycled
 * rows then reuse their holder, and the ItemView callback fills both.
 */
package com.smart.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltadex.common.classes.ViewHolder;

import java.util.ArrayList;

/**
 * Adapter over the caller's own list (changes show after notifyDataSetChanged). Each row inflates
 * the layout given here and is bound by itemView with the row view's ViewHolder.
 */
public class SmartListAdapterWithHolder extends BaseAdapter {

    private Context context;
    private int layoutId;
    private ArrayList<SmartListItem> items;
    private ItemView itemView;

    public SmartListAdapterWithHolder(Context context, int layoutId, ArrayList<SmartListItem> items, ItemView itemView) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.itemView = itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With attachToRoot false, the list view adds the row itself, and passing the parent
            // keeps the layout's parameters.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder it was tagged with when inflated here.
            holder = (ViewHolder) convertView.getTag();
        }
        // The list shows whatever view the callback returns. Returning convertView keeps its
        // tagged holder for later reuse.
        return itemView.setItemView(position, convertView, items.get(position), holder);
    }
}

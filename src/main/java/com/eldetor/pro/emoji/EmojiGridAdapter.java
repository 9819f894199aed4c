/*
 * Shows emoji icons in a grid. Each list entry is an Integer that the panel's getEmojiDrawable
 * turns into the image for one cell, and the panel's context inflates each cell layout.
 */
package com.eldetor.pro.emoji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldetor.pro.mms.R;

import java.util.List;

final class EmojiGridAdapter extends BaseAdapter {

    List items;
    final EmojiPanel picker;

    public EmojiGridAdapter(EmojiPanel picker, List items) {
        this.picker = picker;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public final long getItemId(int i) {
        // Every item reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        // A new cell is inflated on every call, and the recycled view passed in is left unused.
        View view1 = LayoutInflater.from(picker.context).inflate(R.layout.griditem, null);
        ((ImageView) view1.findViewById(R.id.icon)).setImageDrawable(picker.getEmojiDrawable(((Integer) items.get(i)).intValue()));

        return view1;
    }

}

/*
 * Keeps the shared selection set HoudiniMmsActivity.selectedRowIds in step with a row checkbox.
 * The row's ContentValues must be stored as the checkbox tag; its rowid joins the set on check and
 * leaves it on uncheck.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.widget.CompoundButton;

final class SelectionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MessageListAdapter holder;

    SelectionToggleListener(MessageListAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ContentValues contentValues = ( ContentValues) compoundButton.getTag();
        if (isChecked) {
            HoudiniMmsActivity.selectedRowIds.add(contentValues.getAsLong("rowid"));
        } else {
            HoudiniMmsActivity.selectedRowIds.remove(contentValues.getAsLong("rowid"));
        }
    }
}

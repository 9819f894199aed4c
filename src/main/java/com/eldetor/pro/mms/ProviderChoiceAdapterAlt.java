/*
 * Same single-choice adapter as ProviderChoiceAdapter: each row is checked when its position
 * matches the activity's selectedIndex, has black text, and carries the matching entry of a
 * parallel items list as its tag.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

final class ProviderChoiceAdapterAlt extends ArrayAdapter
{
  final SelectProviderActivity activity;
  private final ArrayList items;

  ProviderChoiceAdapterAlt(SelectProviderActivity activity, Context context, List list, ArrayList items)
  {
    super(context, android.R.layout.simple_list_item_single_choice, list);
    this.activity = activity;
    this.items = items;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // The base adapter inflates or reuses a simple_list_item_single_choice row, so the cast to
    // CheckedTextView holds.
    CheckedTextView checkedView = (CheckedTextView)super.getView(position, convertView, parent);
    checkedView.setChecked(position == this.activity.selectedIndex);
    checkedView.setTextColor(-16777216);
    // items is indexed by the same position as the displayed list, so it must be at least as long.
    checkedView.setTag(this.items.get(position));
    return checkedView;
  }
}

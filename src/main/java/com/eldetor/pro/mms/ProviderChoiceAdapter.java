/*
 * Array adapter for a single-choice provider list. Each row's check state comes from the
 * activity's selectedIndex. A parallel items list supplies a tag for each row.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

final class ProviderChoiceAdapter extends ArrayAdapter
{
  final SelectProviderActivity activity;
  private final ArrayList items;

  ProviderChoiceAdapter(SelectProviderActivity activity, Context context, List list, ArrayList items)
  {
    super(context, android.R.layout.simple_list_item_single_choice, list);
    this.activity = activity;
    this.items = items;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    CheckedTextView checkedView = (CheckedTextView)super.getView(position, convertView, parent);
    // Only the row whose position equals selectedIndex is checked. When selectedIndex is -1, no
    // row is checked.
    checkedView.setChecked(position == this.activity.selectedIndex);
    // -16777216 is opaque black (Color.BLACK), which fixes the text colour whatever the theme.
    checkedView.setTextColor(-16777216);
    // items must have at least as many entries as the displayed list, or get throws
    // IndexOutOfBoundsException.
    checkedView.setTag(this.items.get(position));
    return checkedView;
  }
}

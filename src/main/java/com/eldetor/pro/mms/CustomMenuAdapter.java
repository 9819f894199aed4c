/*
 * Renders menu rows from three parallel lists indexed by position: left icon resource, title
 * string and signal icon resource. A null icon hides its image. The row whose title matches the
 * invite_call_free string also shows a blue extra line. A new row is inflated on each call.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class CustomMenuAdapter extends ArrayAdapter {
  private final Activity activity;
  private final List titles;
  /**
   * Entries must be Integer drawable IDs or null; any other type fails the cast in getView.
   */
  private final List leftIcons;
  private final List signalIcons;

  public CustomMenuAdapter(final Activity activity2, final List icons,
      final List titles, final List wifiIcons) {
    // titles is also the adapter's backing list, so its size sets the row count, and both icon
    // lists need at least that many entries.
    super(activity2, R.layout.custom_menu_list, titles);
    this.activity = activity2;
    this.titles = titles;
    this.leftIcons = icons;
    this.signalIcons = wifiIcons;
  }

  @Override
  public View getView(final int position, final View view, final ViewGroup parent) {
    final LayoutInflater inflater = activity.getLayoutInflater();
    final View customMenuView = inflater.inflate(R.layout.custom_menu_list, null, true);
    final ImageView imgLeftIcon = (ImageView) customMenuView
        .findViewById(R.id.img);
    final TextView txtTitle = customMenuView.findViewById(R.id.txtTitle);
    final ImageView imgSignalIcon = (ImageView) customMenuView
        .findViewById(R.id.imgSignal);
    final TextView txtInvite = (TextView) customMenuView
        .findViewById(R.id.txtInvite);

    if (leftIcons.get(position) == null) {
      imgLeftIcon.setVisibility(View.INVISIBLE);
    } else {
      imgLeftIcon.setImageResource((Integer) leftIcons.get(position));
    }
    txtTitle.setText((CharSequence) titles.get(position));
    // The comparison ignores case and uses the localized resource, so a label set from that same
    // resource matches.
    if (((String) titles.get(position)).equalsIgnoreCase(activity.getResources().getString(
        R.string.invite_call_free))) {
      txtInvite.setVisibility(View.VISIBLE);
      txtInvite.setText(R.string.invite_call_free_more);
      txtInvite.setTextColor(Color.BLUE);

    } else {
      txtInvite.setVisibility(View.GONE);
    }
    if (signalIcons.get(position) == null) {
      imgSignalIcon.setVisibility(View.INVISIBLE);
    } else {
      imgSignalIcon.setImageResource((Integer) signalIcons.get(position));
    }

    return customMenuView;
  }
}

/*
 * Builds the long-press menu for an inbox row from the row's ContentValues, the activity's
 * filterMode and the calling state held in NativeService. filterMode 0 offers group actions for
 * rows with isgroup 1, and call, chat and contact actions otherwise. filterMode 1 offers call,
 * chat and contact actions plus call history. Any other mode leaves the menu with only an empty
 * header. Items are told apart by their item id, and the same id is reused for the same action
 * across modes: 0 for open or chat, 2 for edit or add contact.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class InboxContextMenuListener implements View.OnCreateContextMenuListener
{
  InboxContextMenuListener(InboxActivity activity)
  {
    this.activity = activity;
  }

  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    menu.setHeaderTitle("");
    ListView listView = (ListView)v;
    final int listPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
    // The row's ContentValues is taken straight from the list's adapter at the pressed position.
    ContentValues values = (ContentValues)listView.getAdapter().getItem(listPosition);
    int accountIndex = values.getAsInteger("isgroup");
    String status = values.getAsString("msg");
    // If reading the registration status throws, the status stays Not Registered, which keeps the
    // call-by-phone item off the menu.
    String regStatus = "Not Registered";
    try
    {
      regStatus = NativeService.getPjThread().getRegStatusString();
    } catch (Exception ex) {
    }
    // Group rows get open, display images, mark all read, group info, leave group and delete
    // messages, with no call item.
    if (activity.filterMode == 0)
      if (accountIndex == 1)
      {
        menu.add(0, 0, 0, activity.getString(R.string.open_group));
        menu.add(0, 7, 0, activity.getString(R.string.display_images));
        menu.add(0, 1012, 0, activity.getString(R.string.markAllAsRead));
        menu.add(0, 4, 0, activity.getString(R.string.group_info));
        menu.add(0, 6, 0, activity.getString(R.string.leave_group));
        menu.add(0, 1, 0, activity.getString(R.string.delete_messages));
      } else {
        // With no active call and sendMethod other than 2, item 9 is offered when sendMethod is
        // nonzero, the status reads Registered and mediaReady is false; otherwise item 3 is
        // offered. An active call or sendMethod 2 offers item 5 instead. For example, sendMethod 1
        // with Registered and mediaReady false gives item 9.
        if ((!NativeService.callActive) && (NativeService.sendMethod != 2))
        {
          if ((NativeService.sendMethod != 0) && (regStatus.contentEquals("Registered")) && (!NativeService.mediaReady))
            menu.add(0, 9, 0, activity.getString(R.string.call_by_phone));
          else {
            menu.add(0, 3, 0, activity.getString(R.string.make_call));
          }
        }
        else
          menu.add(0, 5, 0, activity.getString(R.string.make_sip_call));
        menu.add(0, 0, 0, activity.getString(R.string.chat));
        // Rows whose msg equals the phonebook contact string, ignoring case, get only edit or add
        // contact after the call and chat items.
        if (!status.equalsIgnoreCase(activity.getString(R.string.phonebook_contact)))
        {
          menu.add(0, 7, 0, activity.getString(R.string.display_images));
          menu.add(0, 1012, 0, activity.getString(R.string.markAllAsRead));
          menu.add(0, 2, 0, activity.getString(R.string.edit_add_contact));
          menu.add(0, 1, 0, activity.getString(R.string.delete_messages));
        } else {
          menu.add(0, 2, 0, activity.getString(R.string.edit_add_contact));
        }
      }
    // Uses the same call-item choice as above. Conversation rows here also get delete with id 1
    // and call history with id 8.
    if (activity.filterMode == 1)
    {
      if ((!NativeService.callActive) && (NativeService.sendMethod != 2))
      {
        if ((NativeService.sendMethod != 0) && (regStatus.contentEquals("Registered")) && (!NativeService.mediaReady))
          menu.add(0, 9, 0, activity.getString(R.string.call_by_phone));
        else {
          menu.add(0, 3, 0, activity.getString(R.string.make_call));
        }
      }
      else
        menu.add(0, 5, 0, activity.getString(R.string.make_sip_call));
      menu.add(0, 0, 0, activity.getString(R.string.chat));
      if (!status.equalsIgnoreCase(activity.getString(R.string.phonebook_contact)))
      {
        menu.add(0, 2, 0, activity.getString(R.string.edit_add_contact));
        menu.add(0, 1, 0, activity.getString(R.string.delete));
        menu.add(0, 8, 0, activity.getString(R.string.call_history));
      } else {
        menu.add(0, 2, 0, activity.getString(R.string.edit_add_contact));
      }
    }
  }

  final InboxActivity activity;
}

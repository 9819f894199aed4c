/*
 * Dispatches taps on the attachment menu of HoudiniMmsManyActivity. The location item reads a
 * position through GPSTracker and saves its maps link into the activity. The contact, video,
 * music, camera and gallery items each call the matching opener on the activity. Item ids not
 * listed do nothing, and any exception is swallowed, so a failed item leaves the screen unchanged.
 */
package com.eldetor.pro.mms;

import android.view.MenuItem;
import android.widget.Toast;

import com.menu.OnMenuItemClickListener;

final class AttachMenuListener implements OnMenuItemClickListener {
    final HoudiniMmsManyActivity activity;

    AttachMenuListener(HoudiniMmsManyActivity houdiniMmsManyActivity) {
        activity = houdiniMmsManyActivity;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case R.id.itemLocation:
                    try {
                        GPSTracker tracker = new GPSTracker(HoudiniMmsManyActivity.context);
                        tracker.getLocation();
                        // If no location source is available, the settings prompt is shown, but
                        // the handler does not wait for it; the check is repeated on the next
                        // line.
                        if (!tracker.canGetLocation()) {
                            tracker.showSettingsAlert();
                        }
                        String location = tracker.canGetLocation() ? tracker.googleMapsLink : null;
                        // GPS is stopped before saving, so the tracker is released whether or not
                        // a link was obtained.
                        tracker.stopUsingGPS();
                        if (location != null) {
                            HoudiniMmsManyActivity.saveLocationFor(activity, location);
                        } else {
                            Toast.makeText(HoudiniMmsManyActivity.context, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
                        }
                        break;
                    } catch (Exception ignored) {
                    }
                    break;

                case R.id.itemContact:
                    activity.openContactPicker();
                    break;

                case R.id.itemVideo:
                    activity.openVideoPicker();
                    break;

                case R.id.itemMusic:
                    activity.openAudioPicker();
                    break;

                case R.id.itemCamera:
                    activity.openCamera();
                    break;

                case R.id.itemGallery:
                    activity.openGallery();
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}

/*
 * Dispatches attachment menu picks for an AttachmentListActivity. Each item id maps to one static
 * AttachmentListActivity helper. The location item first reads a position through GPSTracker and
 * shares its googleMapsLink only when one was obtained. Every exception, including any from the
 * GPS path, is swallowed, so a failed pick leaves no trace.
 */
package com.eldetor.pro.mms;

import android.view.MenuItem;

import com.menu.MenuItemClickListener;

final class AttachmentMenuListener implements MenuItemClickListener
{
    final AttachmentListActivity activity;
    
    AttachmentMenuListener(final AttachmentListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onMenuItemClick(final MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case R.id.itemLocation: {
                    String location = null;
                    try {
                        // The tracker is built on the static AttachmentListActivity.current, not
                        // on the activity field held here.
                        final GPSTracker gpsTracker = new GPSTracker(AttachmentListActivity.current);
                        gpsTracker.getLocation();
                        // showSettingsAlert gets one try before the second canGetLocation check.
                        if (!gpsTracker.canGetLocation()) {
                            gpsTracker.showSettingsAlert();
                        }
                        if (gpsTracker.canGetLocation()) {
                            location = gpsTracker.googleMapsLink;
                        }
                        // Runs before sharing, so a throw inside shareLocation cannot skip it; a
                        // throw earlier in the block does skip it.
                        gpsTracker.stopUsingGPS();
                        // Stays null when location is still unavailable after the settings alert,
                        // and then nothing is shared.
                        if (location != null) {
                            AttachmentListActivity.shareLocation(this.activity, location);
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case R.id.itemContact: {
                    AttachmentListActivity.pickContact(this.activity);
                    break;
                }
                case R.id.itemVideo: {
                    AttachmentListActivity.pickVideo(this.activity);
                    break;
                }
                case R.id.itemMusic: {
                    AttachmentListActivity.pickAudio(this.activity);
                    break;
                }
                case R.id.itemGallery: {
                    AttachmentListActivity.pickPhotos(this.activity);
                    break;
                }
                case R.id.itemCamera: {
                    AttachmentListActivity.takePhoto(this.activity);
                    break;
                }
                // Unknown item ids are ignored.
                default: {
                    break;
                }
            }
        }
        catch (Exception ex2) {}
    }
}

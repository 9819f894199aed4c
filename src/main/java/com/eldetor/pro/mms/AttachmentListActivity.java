/*
 * Builds a list of at most five attachments, each a ContentValues holding a type code and a file
 * path, and hands the list back to the caller when back is pressed. Static helpers launch pickers
 * (gallery, audio, video, camera, contacts) with request codes, or write a location file directly.
 * onActivityResult turns each result into a path and a type code and passes them to addAttachment,
 * which appends and redraws through MessageStore.refreshMessageView. The list and any pending
 * camera path are kept across recreation through the saved-state bundle. Type codes used: 0 image,
 * 1 video, 2 audio, 4 vCard, 5 location.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.luminous.pick.CustomGalleryActivity;
import com.menu.ContextMenuHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AttachmentListActivity extends MyActivity implements View.OnClickListener {

    /**
     * Static reference to the latest created instance. viewAttachment uses it as the context for
     * the player intent and MessageStore.
     */
    public static AttachmentListActivity current = null;

    private ListView attachmentList = null;
    private ImageView actionView = null;

    /**
     * Raw list of ContentValues, one per attachment, kept in insertion order. Row remove tags
     * index into it by position.
     */
    ArrayList attachments = new ArrayList();
    /**
     * File that takePhoto tells the camera to write. It is read back when request code 3 returns,
     * and the empty string means nothing is pending.
     */
    String pendingCameraPath = "";

    private ArrayAdapter adapter = null;
    private ImageButton positionButton = null;
    private ImageButton contactButton = null;
    private ImageButton videoButton = null;
    private ImageButton photoButton = null;
    private ImageButton cameraButton = null;
    private ImageButton audioButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Super

        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_list);

        // Applies the font size style from preferences. Any failure falls back to the small phone
        // style.
        try {
            this.getTheme().applyStyle((new Preferences(this)).getFontSize().getStyleRes(), true);
        } catch (Exception e) {
            this.getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
        }

        // Publishes this instance for the static helpers.
        current = this;

        // A fresh start takes the list from the launching intent's "attachments" extra. Recreation
        // restores both the list and the camera path instead. Null values become empty so that
        // later size, add and substring calls have an object to work on.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                attachments = extras.getParcelableArrayList("attachments");
                if (attachments == null) {
                    attachments = new ArrayList();
                }
            }
        } else {
            attachments = savedInstanceState.getParcelableArrayList("attachments");
            if (attachments == null) {
                attachments = new ArrayList();
            }
            // Restoring the path lets a camera result that arrives after recreation still find its
            // file.
            pendingCameraPath = savedInstanceState.getString("pendingCameraPath");
            if (pendingCameraPath == null) {
                pendingCameraPath = "";
            }
        }

        this.attachmentList = (ListView) this.findViewById(R.id.listView);

        positionButton = (ImageButton) this.findViewById(R.id.btnPosition);
        contactButton = (ImageButton) this.findViewById(R.id.btnContact);
        videoButton = (ImageButton) this.findViewById(R.id.btnVideo);
        photoButton = (ImageButton) this.findViewById(R.id.btnPhoto);

        cameraButton = (ImageButton) this.findViewById(R.id.btnCamera);
        audioButton = (ImageButton) this.findViewById(R.id.btnAudio);

        // Each button gets its own listener object, and each listener holds this activity.
        positionButton.setOnClickListener(new LocationShareClickListener(this));
        contactButton.setOnClickListener(new AttachmentListBackClickListener(this));
        videoButton.setOnClickListener(new AttachmentListDeleteClickListener(this));
        photoButton.setOnClickListener(new PhotoClickListener(this));

        cameraButton.setOnClickListener(new CameraClickListener(this));
        audioButton.setOnClickListener(new AttachmentListClickListener(this));

        // Action Button

        this.actionView = (ImageView) this.findViewById(R.id.imageViewAction);
        // Registering the action image routes its long press to onCreateContextMenu. A plain click
        // goes to ReturnAttachmentsClickListener.
        this.registerForContextMenu(this.actionView);
        this.actionView.setOnClickListener(new ReturnAttachmentsClickListener(this));

        // Click
        this.attachmentList.setOnItemClickListener(new AttachmentRowClickListener(this));
        refreshAttachmentList();
    }

    // Click

    @Override
    public void onClick(View v) {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values saved here are read back by the else branch in onCreate.
        outState.putParcelableArrayList("attachments", attachments);
        outState.putString("pendingCameraPath", pendingCameraPath);
    }

    // Context Menu

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Context Menu

        PreferenceManager.getDefaultSharedPreferences(this);
        // Only the action image opens the ContextMenuHelper menu, whose choices go to
        // AttachmentMenuListener. The platform menu passed in is left untouched.
        if(v.getId() == R.id.imageViewAction){

            // Create New Menu
            ContextMenuHelper contextMenu = new ContextMenuHelper(this);

            // Add the Listener
            contextMenu.setListener(new AttachmentMenuListener(this));

            // Show the Menu
            contextMenu.show();
        }
    }

    // Back

    @Override
    public void onBackPressed() {

        // The current list goes back under "attachments" with RESULT_OK, even when nothing
        // changed.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("attachments", attachments);
        setResult(RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }

    // -- Custom Methods

    // Pick a contact

    static void pickContact(AttachmentListActivity activity) {
        // Request code 18 brings the picked contact URI to onActivityResult, which saves it as a
        // vCard. If no app can start, a toast is shown instead.
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 18);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.An_error_occured, Toast.LENGTH_LONG).show();
        }
    }

    // Save the location to a file and add it as attachment

    static void shareLocation(AttachmentListActivity activity, String location) {
        // Writes the location text to a timestamped .vlo file in the sent-other directory and
        // attaches it as type 5. Inside the labelled block, success breaks out with the path set.
        // File errors show the check-sdcard toast and null the path. A null location, or an
        // exception of any other type, falls through to the unable-to-share toast.
        String path;
        share: {
            if (location != null) {
                new DateFormat();
                String timestamp = (String) DateFormat.format("yyyyMMdd_kkmmss", new Date());
                // With the yyyyMMdd_kkmmss pattern the name is the date, an underscore, the time,
                // then "My_Location.vlo", with no separator before "My".
                path = AppUtils.getSentOtherDirectory() + File.separator + timestamp + "My_Location.vlo";
                try {
                    FileOutputStream out = new FileOutputStream(path, false);
                    out.write(location.getBytes());
                    out.close();
                    // Breaking here skips the failure toast below and keeps the path.
                    break share;
                } catch (FileNotFoundException fe) {
                    Toast.makeText(activity, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
                    path = null;
                    break share;
                } catch (IOException ioe) {
                    Toast.makeText(activity, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
                    path = null;
                    break share;
                } catch (Exception e) {}
            }
            Toast.makeText(activity, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
            path = null;
        }
        if (path != null) {
            activity.addAttachment(5, path);
            activity.refreshAttachmentList();
        }
    }

    // Refresh Attachments

    final void refreshAttachmentList() {
        MessageStore messageStore = new MessageStore(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        messageStore.refreshMessageView(this, this.attachmentList, inflater, this.attachments);
    }

    // Pick photos from the gallery

    static void pickPhotos(AttachmentListActivity activity) {
        // The gallery is started with its multiple-pick action. Request code 2 returns the chosen
        // paths in "all_path".
        Intent intent = new Intent(activity.getBaseContext(), CustomGalleryActivity.class);
        intent.setAction("luminous.ACTION_MULTIPLE_PICK");
        activity.startActivityForResult(intent, 2);
    }

    // Pick an audio file

    static void pickAudio(AttachmentListActivity activity) {
        // Request code 9. The returned content URI is later resolved to a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        activity.startActivityForResult(intent, 9);
    }

    // Pick a video file

    static void pickVideo(AttachmentListActivity activity) {
        // Request code 4, handled by the same path and MIME checks as audio.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activity.startActivityForResult(intent, 4);
    }

    // Take a photo with the camera

    static void takePhoto(AttachmentListActivity activity) {
        // The target path is stored in pendingCameraPath before launch because case 3 reads the
        // file location from there, not from the result intent. The stored string and the
        // EXTRA_OUTPUT URI name the same file in the sent-images directory.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new DateFormat();
        String timestamp = (String) DateFormat.format("yyyyMMdd_kkmmss", new Date());
        activity.pendingCameraPath = AppUtils.getSentImagesDirectory() + "/" + timestamp + "_inchatcamera.jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(AppUtils.getSentImagesDirectory(), timestamp + "_inchatcamera.jpg")));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, 3);
    }

    // Add attachment

    final void addAttachment(int type, String path){
        // With five entries any further add shows a toast and is dropped. For example, four
        // entries plus one add makes five, and the next add is refused.
        if(attachments.size() >= 5){
            Toast.makeText(this, R.string.too_many_attachments, Toast.LENGTH_LONG).show();
        } else {

            // Create Content Values

            ContentValues file = new ContentValues();
            // Each entry holds the type code under "attachtype" and the file path under
            // "attachpath".
            file.put("attachtype", type);
            file.put("attachpath", path);
            this.attachments.add(file);

            // Refresh View

            refreshAttachmentList();
        }
    }

    // Remove attachment

    public void onRemoveAttachmentClick(View v) {
        // The remove control's tag is a ContentValues whose "index" is the row position. Views
        // without a tag do nothing.
        ContentValues file = (ContentValues) v.getTag();
        if ((file != null)) {

            // Get The Index

            int index = file.getAsInteger("index");

            // Remove Attachment

            this.attachments.remove(index);
            // Unboxing "index" into an int makes remove(int) run, so removal is by position, not
            // by object equality.
            this.refreshAttachmentList();
        }
    }

    // Activity Result

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the list unchanged. Any other result code goes on to the
        // switch.
        if(resultCode == RESULT_CANCELED) return;

        // Handle Activity Result

        String path;
        // An exception not caught inside a case, such as from a null data intent, ends in the
        // generic error toast.
        try {

            switch (requestCode) {

                // Handle selected photo

                case 2:

                    // A failure while reading "all_path" returns quietly, without the outer toast.
                    try {
                        String[] photos = data.getStringArrayExtra("all_path");
                        ArrayList dataArray = new ArrayList();
                        int count = photos.length;

                        // Each path goes through the five-entry cap. With an empty list and seven
                        // photos chosen, five are added and the last two each show the too-many
                        // toast.
                        for (int index = 0; index < count; ++index) {
                            String path1 = photos[index];
                            addAttachment(0, path1);
                        }
                    } catch (Exception pe) {
                        return;
                    }

                    break;

                // Handle photos taken from the camera

                case 3:

                    // The file name is the text after the last slash, so "/dir/X_inchatcamera.jpg"
                    // gives "X_inchatcamera.jpg".
                    path = pendingCameraPath;
                    String name = path.substring(pendingCameraPath.lastIndexOf("/") + 1);
                    Context context = NativeService.context;
                    Location location = new Location("");
                    // Registers the new photo as a media record with type image/jpeg before
                    // attaching it as an image.
                    AppUtils.insertMediaRecord(path, name, name, false, "image/jpeg");
                    addAttachment(0, path);

                    break;

                // Handle videos picked from the browser

                case 4:

                    // The URI becomes a file path through the "_data" column. An empty path, a
                    // missing file or an unmapped extension each show the unsupported-type toast
                    // and return.
                    path = resolveDataPath(data.getData());
                    if (path == null || path.length() <= 0) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = null;
                    try {
                        file = new File(path);
                    } catch (Exception e) {}

                    if (file.exists() == false) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The MIME type is guessed from the extension alone, and the first matching
                    // substring wins. For example, "clip.mp4" maps to video/mp4, which gives type
                    // 1.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mime == null || mime.length() <= 0) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Add the Attachment

                    if (mime.indexOf("audio") != -1) {
                        addAttachment(2, path);
                    } else if (mime.indexOf("video") != -1) {
                        addAttachment(1, path);
                    } else if (mime.indexOf("image") != -1) {
                        addAttachment(0, path);
                    } else if (mime.indexOf("vcard") != -1) {
                        addAttachment(4, path);
                    } else {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                    }

                    break;

                // Handle audios picked from the browser

                case 9:
                    // The audio result goes through the same checks, so any recognised type is
                    // kept with its own code, not forced to audio.
                    path =  resolveDataPath(data.getData());
                    if (path == null || path.length() <= 0) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    file = null;
                    try {
                        file = new File(path);
                    } catch (Exception e) {}

                    if (file.exists() == false) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mime == null || mime.length() <= 0) {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Add the Attachment

                    if (mime.indexOf("audio") != -1) {
                        addAttachment(2, path);
                    } else if (mime.indexOf("video") != -1) {
                        addAttachment(1, path);
                    } else if (mime.indexOf("image") != -1) {
                        addAttachment(0, path);
                    } else if (mime.indexOf("vcard") != -1) {
                        addAttachment(4, path);
                    } else {
                        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
                    }

                    break;

                // Save files

                case 11:

                    // Copies the file at FILE_PATH to RESULT_PATH in 1024-byte chunks, writing
                    // only the bytes each read returned. A 2500-byte file is written as 1024, 1024
                    // and 452 bytes.
                    String destPath = data.getStringExtra("RESULT_PATH");
                    String sourcePath = data.getStringExtra("FILE_PATH");

                    try {
                        FileInputStream in = new FileInputStream(sourcePath);
                        FileOutputStream out = new FileOutputStream(destPath);

                        byte[] buff = new byte[1024];
                        int read;

                        while((read = in.read(buff)) != -1){
                            out.write(buff, 0, read);
                        }

                        in.close();
                        out.close();
                    } catch (IOException ioe) {
                        // A failed copy returns before the success toast.
                        Toast.makeText(this, R.string.failed_to_save_the_attachment, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Toast.makeText(this, R.string.attachment_saved_to, Toast.LENGTH_LONG).show();

                    break;

                // Save contact vcard to file and add as attachment

                case 18:
                    Uri uri = data.getData();
                    // Turns the picked contact into a .vcf file path, or null.
                    path = saveContactAsVcard(uri);

                    // Handle path

                    if (path != null) {
                        // A null path means no file was written, so nothing is attached.
                        addAttachment(4, path);
                    }

                    break;

                // Default Case

                default:
                    // Unknown request codes are ignored.
                    return;
            }
        } catch (Exception e) {

            // An Error Occured

            Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the "_data" column of the first row for the URI. When the query returns no cursor, the
     * URI's own path is used. managedQuery ties the cursor's lifetime to this activity.
     */
    private String resolveDataPath(Uri uri) {
        Cursor cursor = this.managedQuery(uri, new String[] { "_data" }, null, null, null);

        // Handle path

        String path = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } else {
            path = uri.getPath();
        }

        // Return path

        return path;
    }

    /**
     * Reads the contact row's lookup key and display name, then streams the vCard the contacts
     * provider exports for that key into <sent-other>/<name>.vcf. Every character of the name
     * other than a letter or digit becomes an underscore, so "a b-c" gives "a_b_c.vcf". The file
     * is truncated if it already exists. The method returns the path, or null when there is no
     * row, no lookup key or any failure.
     */
    private String saveContactAsVcard(Uri contactUri){
        String vCardFilePath = null;

        // Handle The Query

        Cursor cursor = managedQuery(contactUri, null, null, null, null);
        if (cursor.moveToFirst()) {

            // Get The Look-up Key

            String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.DISPLAY_NAME)).replaceAll("[^0-9a-zA-Z]", "_");
            if(lookupKey != null){

                // Get The Uri With The Look-up Key

                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                vCardFilePath = AppUtils.getSentOtherDirectory() + File.separator + displayName + ".vcf";
                try {

                    // Get File Streams

                    FileOutputStream fos = new FileOutputStream(vCardFilePath, false);
                    AssetFileDescriptor vCardFile = null;
                    try {
                        vCardFile = HoudiniApplication.getResolver().openAssetFileDescriptor(uri, "r");
                        FileInputStream fis = vCardFile.createInputStream();

                        // Write Card File

                        String vCardStr = new String(AppUtils.readFully(fis));
                        fos.write(vCardStr.getBytes());
                    } finally {
                        try {
                            if (vCardFile != null) vCardFile.close();
                        } finally {
                            fos.close();
                        }
                    }
                } catch (FileNotFoundException fe) {
                    vCardFilePath = null;
                    Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
                } catch (IOException ioe) {
                    vCardFilePath = null;
                    Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    vCardFilePath = null;
                    Toast.makeText(this, R.string.unable_to_share_contact, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Return the Vcard Path

        return vCardFilePath;
    }

    // View an attachment

    static void viewAttachment(AttachmentListActivity activity, String path) {
        // Resolves the path with resolveDataPath first, then opens it by extension. .vlo files are
        // opened as the URI text they hold. Paths containing "audionote" go to the in-app player.
        // Anything else goes to a system viewer chosen by MIME type.
        new Intent(Intent.ACTION_VIEW);
        if (path != null) {
            activity.resolveDataPath(Uri.parse(path));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                // The extension comes from the file URI, so "/dir/t_My_Location.vlo" gives "vlo".
                if (extension.equals("vlo")) {

                    // Location files hold the location URI as text

                    StringBuffer buffer = new StringBuffer("");
                    // Each byte read is appended as one char.
                    FileInputStream in = new FileInputStream(file);
                    int read;
                    while ((read = in.read()) != -1) {
                        buffer.append((char) read);
                    }
                    in.close();
                    intent.setData(Uri.parse(buffer.toString()));
                } else {
                    // A path containing "audionote" anywhere opens AudioPlayer with the path in
                    // "filepath". CLEAR_TOP clears activities above an existing AudioPlayer in the
                    // task.
                    if (file.toString().contains("audionote")) {
                        Intent playerIntent = new Intent(current, AudioPlayer.class);
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playerIntent.putExtra("filepath", path);
                        activity.startActivity(playerIntent);
                        if (-1L > -1L) {
                            new MessageStore(current).markRead(-1L);
                            AppUtils.refreshChatState(true);
                        }
                        return;
                    }
                    // If the extension has no mapping the type is null. When no app handles the
                    // intent, startActivity throws and the catch shows the unable-to-view toast.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    intent.setDataAndType(Uri.fromFile(file), mime);
                }
                activity.startActivity(intent);
                if (-1L > -1L) {
                    new MessageStore(current).markRead(-1L);
                    AppUtils.refreshChatState(true);
                }
            } catch (Exception e) {
                Toast.makeText(activity, R.string.system_unable_to_view_attachment, Toast.LENGTH_LONG).show();
            }
        }
    }

}

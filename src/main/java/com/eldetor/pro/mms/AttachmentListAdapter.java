/*
 * Renders each row of an attachment list. getView either reuses a recycled row and its cached
 * ContactViewHolder or inflates a new row and stores the holder in the row's tag, then fills the
 * row from the ContentValues at the same position in items. The "attachtype" value picks a label,
 * a label colour and an icon; the row also shows the file name and a readable size. For images, a
 * scaled bitmap replaces the placeholder, and the size is recomputed from a JPEG re-encode. Each
 * failure is logged as a handled exception, and the row view built so far is returned.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AttachmentListAdapter extends ArrayAdapter
{
    /**
     * Only its own parent field is used, as the argument for each new ContactViewHolder.
     */
    final AttachmentListLoader parent;
    private final LayoutInflater inflater;
    /**
     * Rows read by getView; positions come from the list given to ArrayAdapter, so items needs at
     * least as many entries as that list.
     */
    private final ArrayList items;
    private final Context context;
    
    /**
     * getView inflates R.layout.attachmentlistitem itself, so the id handed to ArrayAdapter is
     * never used to inflate; context2 is the context used for resources.
     */
    AttachmentListAdapter(final AttachmentListLoader parent, final Context context, final List list, final LayoutInflater layoutInflater, final ArrayList items, final Context context2) {
        super(context, R.id.inboxListItemView, list);
        this.parent = parent;
        this.inflater = layoutInflater;
        this.items = items;
        this.context = context2;
    }
    
    @Override
    public final View getView(final int index, final View view, final ViewGroup viewGroup) {
        ContactViewHolder tag;
        View inflate;
        if (view == null) {
            inflate = null;
            try {
                inflate = this.inflater.inflate(R.layout.attachmentlistitem, (ViewGroup)null);
                // Each view lookup is done once per inflated row, and the holder is kept in the
                // row's tag so recycled rows skip findViewById.
                tag = new ContactViewHolder(this.parent.parent);
                tag.nameView = (TextView)inflate.findViewById(R.id.textView);
                tag.subjectView = (TextView)inflate.findViewById(R.id.textViewCount);
                tag.dateView = (TextView)inflate.findViewById(R.id.textViewStatus);
                tag.avatarView = (ImageView)inflate.findViewById(R.id.imageView);
                tag.countView = (TextView)inflate.findViewById(R.id.textViewDateTime);
                tag.badgeView = (ImageView)inflate.findViewById(R.id.btnClear);
                inflate.setTag(tag);
            }
            catch (Exception ex) {
                Crittercism.logHandledException(ex);
                // Returns whatever was inflated before the throw, which is null if inflation
                // itself failed.
                return inflate;
            }
        }
        else {
            inflate = view;
            try {
                // A recycled view whose tag is not a ContactViewHolder throws ClassCastException
                // here, which is logged.
                tag = (ContactViewHolder)view.getTag();
            }
            catch (Exception ex) {
                Crittercism.logHandledException(ex);
                return inflate;
            }
        }
        try {
            final ContentValues values = (ContentValues)this.items.get(index);
            tag.values = values;
            // Writes the position into the shared row values, so any code holding those values,
            // such as the badge view's tag below, can tell which row it belongs to.
            values.put("index", Integer.valueOf(index));
            final String asString = values.getAsString("attachpath");
            // Unboxed straight to int, so a missing "attachtype" throws a NullPointerException,
            // which the outer catch logs.
            final int intValue = values.getAsInteger("attachtype");
            tag.badgeView.setTag(values);
            // The placeholder is set first so a recycled row never keeps the previous row's
            // picture; types without their own icon, such as the default case, keep it.
            final Bitmap decodeBitmapResource = AppUtils.decodeBitmapResource(this.context.getResources(), R.drawable.administrator);
            tag.avatarView.setImageBitmap(decodeBitmapResource);
            final File file = new File(asString);
            // Size on disk by default; File.length gives 0 for a missing file.
            long length = file.length();
            switch (intValue) {
                case 0: {
                    tag.dateView.setText("Image");
                    tag.nameView.setText(file.getName());
                    tag.dateView.setTextColor(Color.rgb(47, 182, 230));
                    try {
                        final Uri fromFile = Uri.fromFile(file);
                        final Context context = this.context;
                        // Loaded twice, with the flag false and then true: the first bitmap is
                        // only used to measure the compressed size, and the second is the one
                        // displayed.
                        final Bitmap loadScaledBitmap = AppUtils.loadScaledBitmap(fromFile, asString, false);
                        if (loadScaledBitmap != null) {
                            // size shown is the size after the configured JPEG compression
                            final int int1 = Integer.parseInt(HoudiniMmsActivity.prefs.getString("image_compression", "75"));
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            loadScaledBitmap.compress(Bitmap.CompressFormat.JPEG, int1, byteArrayOutputStream);
                            length = byteArrayOutputStream.toByteArray().length;
                            final Context context2 = this.context;
                            final Bitmap loadScaledBitmap2 = AppUtils.loadScaledBitmap(fromFile, asString, true);
                            tag.avatarView.setImageBitmap(loadScaledBitmap2);
                        }
                    }
                    catch (Exception ex) {
                        // keep the placeholder picture and the file size
                    }
                    break;
                }
                case 1: {
                    // Type 1 paths containing "audionote" are shown as audio notes instead of
                    // video.
                    if (asString.contains("audionote")) {
                        tag.dateView.setText("Audio Note");
                        tag.avatarView.setImageResource(R.drawable.mic);
                        tag.dateView.setTextColor(Color.rgb(151, 203, 59));
                    }
                    else {
                        tag.dateView.setText("Video");
                        tag.avatarView.setImageResource(R.drawable.new_video);
                        tag.dateView.setTextColor(Color.rgb(238, 72, 74));
                    }
                    tag.nameView.setText(file.getName());
                    break;
                }
                case 2: {
                    tag.nameView.setText(file.getName());
                    // Checked before "audionote", so a path holding both substrings is labelled
                    // Voice Mail.
                    if (asString.contains("voicemail.wav")) {
                        tag.dateView.setText("Voice Mail");
                        tag.avatarView.setImageResource(R.drawable.ic_perm_group_voicemail);
                    }
                    else if (asString.contains("audionote")) {
                        tag.dateView.setText("Audio Note");
                        tag.avatarView.setImageResource(R.drawable.mic);
                    }
                    else {
                        tag.dateView.setText("Audio");
                        tag.avatarView.setImageResource(R.drawable.new_audio);
                    }
                    tag.dateView.setTextColor(Color.rgb(151, 203, 59));
                    break;
                }
                case 4: {
                    tag.nameView.setText(file.getName());
                    tag.dateView.setText("Contact");
                    tag.dateView.setTextColor(Color.rgb(238, 82, 84));
                    tag.avatarView.setImageResource(R.drawable.share_contact);
                    break;
                }
                case 5: {
                    tag.dateView.setText("Location");
                    tag.nameView.setText(file.getName());
                    tag.dateView.setTextColor(Color.rgb(253, 186, 53));
                    tag.avatarView.setImageResource(R.drawable.position_map);
                    break;
                }
                case 6: {
                    tag.dateView.setText("Audio note");
                    tag.nameView.setText(file.getName());
                    tag.dateView.setTextColor(Color.rgb(238, 92, 94));
                    tag.avatarView.setImageResource(R.drawable.mic_small);
                    break;
                }
                // Covers type 3 and any value outside 0 to 6; the placeholder picture stays.
                default: {
                    tag.dateView.setText("Unknown attachment type");
                    tag.nameView.setText(file.getName());
                    tag.dateView.setTextColor(Color.rgb(0, 0, 0));
                    break;
                }
            }
            String s;
            // Integer division truncates: 1,500,000 bytes gives 1464 KB and then "1 MB". Exactly
            // 1,048,576 is not above the limit and shows as "1024 KB", 2048 shows as "2 KB", and
            // 500 shows as "500 B".
            if (length > 1048576L) {
                s = String.valueOf(length / 1024L / 1024L) + " MB";
            }
            else if (length < 1024L) {
                s = String.valueOf(length) + " B";
            }
            else {
                s = String.valueOf(length / 1024L) + " KB";
            }
            tag.subjectView.setText(String.valueOf(s));
            return inflate;
        }
        catch (Exception ex) {
            Crittercism.logHandledException(ex);
            return inflate;
        }
    }
}

/*
 * Supplies a ViewPager with one ImageView page per entry of the images list, reading each entry as
 * ContentValues whose attachment_path names an image file. The page view itself is the key object
 * returned to the pager, which is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public final class AttachmentPagerAdapter extends PagerAdapter {
    private ArrayList images = null;
    private Context context = null;

    public AttachmentPagerAdapter(Context context, ArrayList images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The images list must be non-null; the pager reads its size each time it asks for the
        // count.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        try {
            ContentValues cv = new ContentValues();
            cv = (ContentValues) this.images.get(position);
            Uri imageUri = Uri.fromFile(new File(cv.getAsString("attachment_path")));
            Bitmap bitmap = AppUtils.loadScaledBitmap(imageUri, cv.getAsString("attachment_path"), false);
            // A null bitmap leaves the ImageView empty, but it is still added, so the page shows
            // blank rather than being missing.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ViewPager) container).addView(imageView, 0);

        } catch (Exception e) {
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}

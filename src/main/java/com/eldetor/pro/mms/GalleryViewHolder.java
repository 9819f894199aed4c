/*
 * Holds the single ImageView that AttachmentGalleryAdapter fills and returns for one gallery item.
 * The ImageView is created from the adapter's context.
 */
package com.eldetor.pro.mms;

import android.widget.ImageView;

final class GalleryViewHolder
{
   ImageView imageView;
   final AttachmentGalleryAdapter adapter;
   
   private GalleryViewHolder(AttachmentGalleryAdapter adapter)
   {
       this.adapter = adapter;
       this.imageView = new ImageView(adapter.context);
   }

   /**
    * The byte argument is ignored; it only gives the adapter a constructor it can reach.
    */
   GalleryViewHolder(AttachmentGalleryAdapter adapter, byte b) {
       this(adapter);
   }
}

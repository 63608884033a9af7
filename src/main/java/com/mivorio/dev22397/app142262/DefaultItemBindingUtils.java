/*
 * Fills one grid cell from the cursor's current row: the title as stored, pubdate turned into
 * display text, and the thumb column as a Glide-loaded image when media is supported.
 */
package com.mivorio.dev22397.app142262;

import android.database.Cursor;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.Date;

/** Shows an item's title, its date and, with media support, its thumbnail loaded by Glide. */
public class DefaultItemBindingUtils implements ItemBindingUtils {
    @Override
    public void bindItem(ImageGridAdapter.ViewHolder holder, Cursor cursor, boolean mediaSupported) {
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // A null or unreadable pubdate parses to null and leaves the date blank instead of failing
        // the bind.
        final Date date = DateParser.parse(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        holder.date.setText(date == null ? "" : DateParser.format(date, new Date()));

        final String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        // Null or empty thumb hides the image; Glide.clear cancels any load still tied to this
        // recycled view so an earlier row's image cannot appear.
        if (mediaSupported && thumb != null && !thumb.equals("")) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            Glide.with(holder.thumbnail.getContext()).load(thumb).centerCrop().into(holder.thumbnail);
        } else {
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setVisibility(View.GONE);
        }
    }
}

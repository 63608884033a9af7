package com.mivorio.dev22397.app142262;

import android.database.Cursor;

/** Fills one cell of a feed grid (ImageGridAdapter) from the cursor row it shows. */
public interface ItemBindingUtils {
    void bindItem(ImageGridAdapter.ViewHolder holder, Cursor cursor, boolean mediaSupported);
}

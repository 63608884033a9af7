/*
 * Shows a cursor-backed grid, one cell per row. The holders and the binding step share the single
 * cursor field and move its position: onBindViewHolder moves it and hands it to the activity's
 * ItemBindingUtils, and a tap or the Share menu item moves it to the holder's row again before
 * passing it on. A listener therefore finds the cursor at the right row only during its own call.
 * swapCursor replaces every row at once.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cells of a feed grid, one per cursor row: picture (in the given aspect, e.g. "16:9"), title
 * and date, bound by the activity's ItemBindingUtils. A tap reports the item to the click
 * listener; the long-press menu offers to share it.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClicked(Cursor cursor, int position);
    }

    public interface ContextMenuListener {
        void onItemShared(Cursor cursor, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final boolean mediaSupported;
    private final float aspect;
    private Cursor cursor;

    public ImageGridAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                            boolean mediaSupported, String aspect) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.mediaSupported = mediaSupported;
        final String[] parts = aspect.split(":");
        // The aspect is stored as height per unit of width. For "16:9" it is 9 / 16 = 0.5625. The
        // string must hold two numbers around a colon, or the constructor throws.
        this.aspect = Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]);
    }

    /**
     * A null cursor empties the grid, because getItemCount then returns 0. notifyDataSetChanged
     * makes every visible cell bind again.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rss_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast below requires that the context given to the constructor is a
        // MivorioRecyclerActivity. Binding leaves the shared cursor at this row, which is why the
        // click handlers move it again before they use it.
        cursor.moveToPosition(position);
        ((MivorioRecyclerActivity) context).getItemBindingUtils().bindItem(holder, cursor, mediaSupported);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            // The picture keeps the adapter's aspect at whatever width the grid gives it.
            thumbnail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // For example, a cell 320 px wide with aspect 0.5625 gets Math.round(180.0) =
                    // 180 px.
                    final int height = Math.round((right - left) * aspect);
                    // The height is only set when it differs. This stops the new layout from
                    // starting this step over and over.
                    if (v.getLayoutParams().height != height) {
                        v.getLayoutParams().height = height;
                        // The new layout is asked for in a posted call, after the layout pass that
                        // is running now.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                thumbnail.requestLayout();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the adapter's data is changing. moveToPosition
            // fails when the row no longer exists, and in either case the tap is ignored.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                clickListener.onItemClicked(cursor, position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(R.string.options_menu_share).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && cursor.moveToPosition(position)) {
                menuListener.onItemShared(cursor, position);
            }
            // True is returned even when the row is gone, so the item counts as handled either
            // way.
            return true;
        }
    }
}

/*
 * Rows come from two swappable sources: the Playlist gives the item at a position and whether it
 * is current, and the CacheSnapshot gives the cache state for the item's URI. Either setter
 * redraws every row. Tap and context-menu handlers are attached once per view holder and report
 * the holder's position when the event happens, not the position it was bound at.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The episode list of a podcast player: one row per playlist item with its title, description,
 * date, duration and cache state, the current item marked. A tap and a long press go to the
 * screen as the item's position.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {

    /** Told the position of a tapped row. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Fills the context menu of the row at a position. */
    public interface ContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    /**
     * Keeps the row's views so a recycled row is rebound without looking them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView date;
        final TextView status;
        final TextView duration;

        ViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.episode_title);
            description = (TextView) row.findViewById(R.id.episode_description);
            date = (TextView) row.findViewById(R.id.episode_date);
            status = (TextView) row.findViewById(R.id.episode_status);
            duration = (TextView) row.findViewById(R.id.episode_duration);
        }
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ContextMenuListener contextMenuListener;
    /**
     * Inflated for every row, so each layout passed in must contain all five ids that ViewHolder
     * looks up.
     */
    private final int rowLayout;
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;

    public EpisodeAdapter(Context context, ItemClickListener clickListener,
            ContextMenuListener contextMenuListener, Playlist playlist, CacheSnapshot cacheSnapshot,
            int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.cacheSnapshot = cacheSnapshot;
        this.rowLayout = rowLayout;
    }

    /** Shows another playlist (or none). */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The source of the rows' cache states; null shows none. */
    public void setCacheSnapshot(CacheSnapshot cacheSnapshot) {
        this.cacheSnapshot = cacheSnapshot;
        notifyDataSetChanged();
    }

    /** The AudioItem at a position, or null. */
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // With no playlist the count is zero, so rows are not bound while playlist is null.
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so it follows moves and inserts since
                // binding; while the row's removal is pending it is RecyclerView.NO_POSITION, and
                // the listener gets that value as is.
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Same position lookup as for taps; without a listener nothing is added to the
                // menu.
                if (contextMenuListener != null) {
                    contextMenuListener.onCreateContextMenu(menu, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AudioItem item = playlist.getItem(position);

        // Set on every bind so a recycled row drops the current-item mark of the item it showed
        // before.
        holder.itemView.setActivated(playlist.isCurrent(position));
        holder.title.setText(item.title);
        setOptionalText(holder.description, item.description);
        setOptionalText(holder.date, item.date);
        // A duration of zero or less is treated as unknown and leaves the field blank.
        holder.duration.setText((item.duration > 0) ? TimeFormatter.formatDuration(item.duration) : "");
        // The cache is keyed by URI, so the state needs both a snapshot and a URI; without either
        // the status is blank.
        holder.status.setText((cacheSnapshot != null && item.uri != null)
                ? cacheSnapshot.getState(item.uri).getLabel(context) : "");
    }

    /**
     * TextUtils.isEmpty covers null too; showing the view again for non-empty text matters because
     * a recycled row may have been hidden.
     */
    private static void setOptionalText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

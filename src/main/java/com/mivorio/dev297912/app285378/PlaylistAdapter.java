/*
 * Binds a Playlist to a list view, one row per track. It reuses each row's views through a
 * ViewHolder and marks the current track by showing its icon. setPlaylist swaps in a new playlist
 * and redraws, and a null playlist gives an empty list.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per track of the playlist, in the screen's row layout: android.R.id.text1 shows the
 * title, android.R.id.text2 the description, and android.R.id.icon, where the layout has one
 * (a row without images has none), is shown on the current track only.
 */
public final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    /**
     * This may be null; getCount then returns 0, so the list never asks for a row or an item.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this refresh the list would keep showing rows from the old playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(rowLayoutResId, parent, false);
            holder = new ViewHolder();
            // findViewById returns null when the row layout has no icon; the null check before the
            // visibility update depends on that.
            holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioItem item = playlist.getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getDescription());
        if (holder.iconView != null) {
            // Visibility is set on every bind because rows are recycled. For example, with current
            // index 2 only row 2 shows its icon, and with index -1 no row does. INVISIBLE keeps
            // the icon's space, so the text lines up the same in every row.
            holder.iconView.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE
                    : View.INVISIBLE);
        }
        return convertView;
    }
}

/*
 * Receives the album map and the full track list as serializable arguments, sorts the album names
 * and shows one themed row per name in a RecyclerView. Tapping a row picks the tracks whose album
 * field equals that album's title and shows their titles in a plain dialog. Rows and tracks are
 * matched only through those strings.
 */
package com.zalralor.devpackage.music;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The albums of a music category by name; tapping one lists that album's tracks in a dialog.
 */
public class AlbumsListFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    public static final String ALBUMS_KEY = "albums";
    public static final String TRACKS_KEY = "tracks";

    private HashMap<String, DataRow> albums;
    private ArrayList<DataRow> items;

    /**
     * The map is keyed by album name. The title held in each value is what gets matched against
     * the tracks.
     */
    public static AlbumsListFragment newInstance(HashMap<String, DataRow> albums, ArrayList<DataRow> items) {
        AlbumsListFragment fragment = new AlbumsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ALBUMS_KEY, albums);
        args.putSerializable(TRACKS_KEY, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back on every view creation, so a recreated fragment restores both from its
        // arguments.
        albums = (HashMap<String, DataRow>) getArguments().getSerializable(ALBUMS_KEY);
        items = (ArrayList<DataRow>) getArguments().getSerializable(TRACKS_KEY);
        final ArrayList<String> names = new ArrayList<>(albums.keySet());
        // Rows appear in natural String order; for example, keys {Zeta, Alpha} list Alpha first,
        // and capitals sort before lower case.
        Collections.sort(names);

        RecyclerView root = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);
        root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        root.setLayoutManager(new LinearLayoutManager(root.getContext()));
        root.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; the row's views are
                // looked up at bind time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Position i maps to the i-th sorted name, which is also a key of albums.
                final DataRow album = albums.get(names.get(position));
                ViewBuilder.listViewRow(holder.itemView, -1);
                TextView title = (TextView) holder.itemView.findViewById(R.id.album_tv);
                title.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
                title.setText(album.getValue(R.string.K_TITLE));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matches by the album's title value, not by its map key, so tracks are
                        // found only where the two strings agree.
                        showTracks(album.getValue(R.string.K_TITLE));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        });
        return root;
    }

    private void showTracks(String album) {
        ArrayList<String> titles = new ArrayList<>();
        for (DataRow track : items) {
            // Calling equals on the album keeps tracks without an album value from matching and
            // from throwing.
            if (album.equals(track.getValue("album"))) {
                titles.add(track.getValue(R.string.K_TITLE));
            }
        }
        // Titles keep the track list's order. No click listener is set, so tapping a track starts
        // nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(album)
                .setItems(titles.toArray(new String[0]), null)
                .show();
    }
}

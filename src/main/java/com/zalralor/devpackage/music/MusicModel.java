/*
 * Parses a category JSON: the header string, the "tracks" array into DataRows kept in array order,
 * and one album row per distinct album name whose only value is its title. A missing "tracks"
 * array leaves both collections empty, and a missing header gives "" via optString.
 */
package com.zalralor.devpackage.music;

import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A music category: its header image, its tracks and its albums by name.
 */
public class MusicModel {

    private final String header;
    private final List<DataRow> tracks = new ArrayList<>();
    /**
     * Keyed by album name; HashMap keeps no order, so the albums come back unordered.
     */
    private final HashMap<String, DataRow> albums = new HashMap<>();

    public MusicModel(JSONObject json) {
        header = json.optString("header");
        JSONArray array = json.optJSONArray("tracks");
        // The null check in the condition skips the loop when "tracks" is absent or not an array.
        for (int i = 0; array != null && i < array.length(); i++) {
            DataRow track = new DataRow(array.optJSONObject(i));
            tracks.add(track);
            String album = track.getValue("album");
            // Only the first track of each album creates a row. For example, albums A, B, A give
            // two entries; tracks without an album add none.
            if (album != null && !albums.containsKey(album)) {
                DataRow albumRow = new DataRow();
                albumRow.setValue("title", album);
                albums.put(album, albumRow);
            }
        }
    }

    public String getHeader() {
        return header;
    }

    /**
     * Returns the model's own list, not a copy.
     */
    public List<DataRow> getData() {
        return tracks;
    }

    /**
     * Returns the model's own map, not a copy.
     */
    public HashMap<String, DataRow> getAlbumData() {
        return albums;
    }
}

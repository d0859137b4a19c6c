/*
 * Lists music tracks, shows each row's lock and play state, and drives playback through the shared
 * MediaPlayerHelper. newInstance stores the track list in the arguments and onAttach reads it
 * back. onCreateView builds a RecyclerView whose adapter holds that list, and the list is also
 * handed to the player as the playlist. While the fragment is started it observes the player and
 * redraws the rows on each state change, which keeps the play and pause icons current. Tapping a
 * locked row opens ContentUnlockActivity for a result, and a success code clears that row's lock
 * fields.
 */
package com.zalralor.devpackage.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;

public class TracksFragment extends StatedFragment implements IMediaPlayerObserver {

    public static final String TRACKS_KEY = "tracks";
    /**
     * The same list object is passed to the adapter and to the player as its playlist.
     */
    private ArrayList<DataRow> items = new ArrayList<>();
    public static final String TAG = TracksFragment.class.getName();
    /**
     * The row that last opened the unlock screen, read back in onActivityResult.
     */
    private DataRow selectedItem;
    private TracksAdapter adapter;
    private ContentManager lockedMan = ContentManager.newInstance();

    public static TracksFragment newInstance(ArrayList<DataRow> items) {
        TracksFragment tracksFragment = new TracksFragment();
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments, which a fragment keeps across recreation.
        args.putSerializable(TRACKS_KEY, items);
        tracksFragment.setArguments(args);
        return tracksFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so items is set before onCreateView builds the adapter.
        items = (ArrayList<DataRow>) getArguments().get(TRACKS_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the inflated root to be a RecyclerView; the layout used is the
        // album-list one.
        RecyclerView root = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);
        root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupRecyclerView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregistering in onStop, so player callbacks, and the icon redraws they
        // trigger, arrive only while the fragment is started.
        MediaPlayerHelper.getInstance().registerObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaPlayerHelper.getInstance().unRegisterObserver(this);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new TracksAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // Each time the view is built, the player's playlist is set to this fragment's list.
        MediaPlayerHelper.getInstance().setPlaylist(items);
    }

    @Override
    public void handleStateChanged() {

    }

    @Override
    public void handleStateChanged(MediaPlayerStates mediaPlayerState) {
        // Any player state change redraws every row, which recomputes the locked, play and pause
        // icons.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleProgressChanged(int duration, String trackTitle) {

    }

    @Override
    public void handleNetworkStateChanged(boolean networkUp) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either success code clears the lock fields of the row stored in selectedItem and redraws
        // the list. With no stored row, nothing changes.
        if (resultCode == ContentUnlockActivity.RESULT_SHARED || resultCode == ContentUnlockActivity.RESULT_E4M) {
            if (selectedItem != null) {
                selectedItem.setValue("lockType", null);
                selectedItem.setValue("unlock_method", "");
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

        /**
         * Holds the fragment's list itself, so row edits made in onActivityResult show on the next
         * redraw.
         */
        private ArrayList<DataRow> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public TracksAdapter(Context context, ArrayList<DataRow> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mValues = items;
        }

        public String getValueAt(int position) {
            return mValues.get(position).getValue(R.string.K_TITLE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            ViewBuilder.listViewRow(holder.mView, -1);
            holder.mTextView.setText(getValueAt(position));
            // Tapping the row body opens the unlock screen for a locked track and the detail
            // screen otherwise. Playback is handled by the status area's own listener below.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLocked(mValues.get(position))) {
                        handleLockedItem(mValues.get(position));
                    } else {
                        openMusicDetail(mValues.get(position));
                    }
                }
            });
            // The status icon shows a lock for locked rows. Otherwise it shows pause only when
            // this row is the player's current item and is playing, else play. The colour is set
            // on both paths, so a recycled view never keeps an old one.
            if (isLocked(mValues.get(position))) {
                holder.mStatusTV.setText(R.string.ic_locked);
                holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
            } else {
                holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
                if (mValues.get(position).equals(MediaPlayerHelper.getInstance().getCurrentPlayingItem())
                        && MediaPlayerHelper.getInstance().isPlaying()) {
                    holder.mStatusTV.setText(R.string.ic_pause);
                } else {
                    holder.mStatusTV.setText(R.string.ic_play);
                }
            }
            holder.mStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLocked(mValues.get(position))) {
                        handleLockedItem(mValues.get(position));
                    } else {
                        // Tapping the current track toggles it, while any other track starts
                        // streaming and is counted as a play. In both cases every row is redrawn,
                        // so the previous track's icon resets.
                        if (mValues.get(position).equals(MediaPlayerHelper.getInstance().getCurrentPlayingItem())) {
                            MediaPlayerHelper.getInstance().togglePlay();
                        } else {
                            MediaPlayerHelper.getInstance().startStreaming(mValues.get(position));
                            GATrackingHelper.trackPlayTrack();
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * A row is locked when its state is 1 and its unlock method is share or e4m. For example,
         * a row in state 1 with method qr counts as unlocked.
         */
        public boolean isLocked(DataRow dataRow) {
            return getState(dataRow) == 1
                    && ("share".equals(dataRow.getValue(R.string.K_UNLOCK_METHOD))
                    || "e4m".equals(dataRow.getValue(R.string.K_UNLOCK_METHOD)));
        }

        /**
         * Stores the row for onActivityResult and opens the unlock screen. The lock type defaults
         * to qr when the row's unlock_method is empty.
         */
        private void handleLockedItem(DataRow dataRow) {
            selectedItem = dataRow;
            String lockType = dataRow.getValue("unlock_method");
            if (Utils.isEmpty(lockType)) {
                lockType = "qr";
            }
            Intent intent = new Intent(getActivity(), ContentUnlockActivity.class);
            populateIntent(intent, dataRow, lockType);
            intent.putExtra("dataRow", dataRow);
            // Started from the fragment, so the result returns to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 214);
        }

        /**
         * Maps the row onto the unlock screen's fields: album becomes subtitle, artist becomes
         * description, and the image URL is derived from the row.
         */
        private void populateIntent(Intent intent, DataRow dataRow, String lockType) {
            intent.putExtra("guid", dataRow.getValue("guid"));
            intent.putExtra("title", dataRow.getValue("title"));
            intent.putExtra("subtitle", dataRow.getValue("album"));
            intent.putExtra("description", dataRow.getValue("artist"));
            intent.putExtra("image", UrlUtils.getListImageUrl(dataRow));
            intent.putExtra("groupId", dataRow.getValue("unlock_group_id"));
            intent.putExtra("lockType", lockType);
            intent.putExtra("section", AppSections.MUSIC);
        }

        /**
         * A missing or non-numeric guid falls back to "0" before the content manager is asked. For
         * example, guid abc with hidden 2 queries the state for "0", the row's unlock group, MUSIC
         * and "2".
         */
        private int getState(DataRow dataRow) {
            String guid = "0";
            String attrVal = dataRow.getValue("guid");
            if (Utils.isNumeric(attrVal)) {
                guid = attrVal;
            }
            String hiddenVal = dataRow.getValue("hidden");
            // Only hidden items have a lock state; everything else is treated as unlocked
            return (!Utils.isEmpty(hiddenVal) && !"0".equals(hiddenVal))
                    ? lockedMan.getItemState(guid, dataRow.getValue("unlock_group_id"), AppSections.MUSIC, hiddenVal)
                    : 0;
        }

        private void openMusicDetail(DataRow dataRow) {
            // Built with the application context but started from the fragment. The store URL is
            // passed under a key taken from the string resources.
            Intent intent = new Intent(App.get(), MusicDetailActivity.class);
            intent.putExtra("guid", dataRow.getValue("guid"));
            intent.putExtra("artist", dataRow.getValue("artist"));
            intent.putExtra(getString(R.string.K_7DIGITAL_URL), dataRow.getValue(getString(R.string.K_7DIGITAL_URL)));
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the row's views, and sets the status text to the icon typeface used for the ic_
         * strings bound into it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTextView;
            public final TextView mStatusTV;
            public final LinearLayout mStatusLayout;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mTextView = (TextView) view.findViewById(R.id.album_tv);
                mStatusTV = (TextView) view.findViewById(R.id.status_tv);
                mStatusTV.setTypeface(FontIcon.iconTypeface);
                mStatusLayout = (LinearLayout) view.findViewById(R.id.status_layout);
                mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            }

            @Override
            public String toString() {
                // Debug text made of the default description followed by the row title.
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }

}

/*
 * RecyclerView adapter for ambient sounds, where row 0 acts as a silence choice and the other rows
 * are downloadable sounds stored as files under the app's files directory. Binding picks an icon,
 * a download or delete action and a highlight for each row from the file's presence, the ambience
 * preferences and currentAmbience. Tapping a downloaded row saves it as the ambience and
 * broadcasts a start intent. Tapping a missing one asks the listener to download it. Each download
 * passes the listener the row's position and holder.
 */
package com.daltetia.aware.ui.tools.ambient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbientSoundsListAdapter extends RecyclerView.Adapter<AmbientSoundsListAdapter.AmbientSoundsViewHolder> {

    /**
     * Starts as an empty list so getItemCount is defined before the constructor assigns the real
     * one.
     */
    private List<ModelAmbientSound> list = Collections.emptyList();
    private Context context;
    private String currentAmbience = "";
    private AmbientListActivity.OnAmbientSoundClickListener itemClickListener;

    public AmbientSoundsListAdapter(List<ModelAmbientSound> list, Context context, AmbientListActivity.OnAmbientSoundClickListener listener) {
        this.list = list;
        this.context = context;
        this.itemClickListener = listener;
        this.currentAmbience = AwareApplication.singleton.getAmbiencePreferences().getAmbience();
    }

    protected void setCurrentAmbience(String currentAmbience) {
        this.currentAmbience = "ambient_" + currentAmbience;
    }


    @Override
    public AmbientSoundsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ambient_sound, parent, false);
        return new AmbientSoundsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AmbientSoundsViewHolder holder, int position) {
        // Each bind reassigns icon, drag lock and listeners, because recycled holders keep
        // whatever the previous row set.
        final ModelAmbientSound ambientSound = list.get(position);
        holder.title.setText(ambientSound.getName());

        // Row 0 is always the silence entry: it cannot be swiped to delete and counts as
        // downloaded without any file.
        if (holder.getAdapterPosition() == 0) {
            holder.swipeRevealLayout.setLockDrag(true);
            holder.imageIcon.setImageResource(R.drawable.vd_ic_silence);
            holder.downloadIcon.setImageResource(R.drawable.vd_ic_tick);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            ambientSound.setDownloaded(true);
        } else {
            // Clearing first stops a pending load for a recycled holder from drawing the previous
            // row's icon here.
            Glide.clear(holder.imageIcon);
            String imageUrl = "https://cdn.example/resources/icons/c_dark/ambient_sounds/" + ambientSound.getKey() + ".png";
            Glide.with(context).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageIcon);

            // Only sounds with a file on disk unlock the swipe that reveals delete.
            if (fileExists(ambientSound.getKey().toLowerCase())) {
                holder.swipeRevealLayout.setLockDrag(false);
                ambientSound.setDownloaded(true);
                holder.downloadIcon.setImageResource(R.drawable.vd_ic_tick);
                holder.downloadIcon.setVisibility(View.VISIBLE);

                holder.deleteAmbient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAmbientSound(ambientSound.getKey().toLowerCase());
                        ambientSound.setDownloaded(false);
                        holder.swipeRevealLayout.close(true);
                        // Re-binding this row takes the not-downloaded branch, which relocks the
                        // swipe and shows the download icon.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            } else {
                ambientSound.setDownloaded(false);
                holder.swipeRevealLayout.setLockDrag(true);
                holder.downloadIcon.setImageResource(R.drawable.vd_ic_download);

                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A visible progress bar means a download is already running, so a second
                        // tap is ignored.
                        if (holder.downloadProgressBar.getVisibility() != View.VISIBLE)
                            downloadAmbience(false, holder, ambientSound);
                    }
                });
            }
        }

        // Clears any earlier highlight; the selected row is tinted again further down in this
        // method.
        holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing but show a message unless ambient sounds are enabled in
                // preferences.
                if (AwareApplication.singleton.getAmbiencePreferences()
                        .isAmbientSoundEnabled()) {
                    if (ambientSound.isDownloaded) {
                        if (holder.getAdapterPosition() == 0) {
                            holder.downloadIcon.setImageResource(R.drawable.vd_ic_sounds);
                            // The colour string is #AARRGGBB, so alpha is 0x05: a very faint grey
                            // marking the active row.
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#054A4A4A"));
                            AwareApplication.singleton.getSoundManager().stopAmbiance();
                            AwareApplication.singleton.getAmbiencePreferences().setIsSilent(true);
                        }

                        if (AwareApplication.singleton.getAmbiencePreferences()
                                .isAmbientSoundEnabled()) {
                            AwareApplication.singleton.getAmbiencePreferences()
                                    .setAmbience(ambientSound.getKey());
                            currentAmbience = AwareApplication.singleton.getAmbiencePreferences()
                                    .getAmbience();
                            context.sendBroadcast(
                                    new Intent("com.daltetia.aware.ambience.START"));
                            if (holder.getAdapterPosition() != 0)
                                AwareApplication.singleton.getAmbiencePreferences().setIsSilent(false);

                            holder.downloadIcon.setImageResource(R.drawable.vd_ic_sounds);
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#054A4A4A"));
                            holder.swipeRevealLayout.setLockDrag(true);
                            // Re-binds every row, so the previously highlighted row loses its tint
                            // and the new choice is highlighted from currentAmbience.
                            notifyDataSetChanged();
                        }
                    } else {
                        Utils.boastMe("Downloading Ambience");
                        if (holder.downloadProgressBar.getVisibility() != View.VISIBLE)
                            downloadAmbience(true, holder, ambientSound);
                    }
                } else {
                    Utils.boastMe("Enable Ambient Sounds to play this");
                }
            }
        });

        // Highlights the active row: row 0 when silent, otherwise the row matching
        // currentAmbience, and records that sound's name as a tracker super property.
        if (holder.getAdapterPosition() == 0 && AwareApplication.singleton.getAmbiencePreferences()
                .isSilent()) {
            holder.downloadIcon.setImageResource(R.drawable.vd_ic_sounds);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#054A4A4A"));
            holder.swipeRevealLayout.setLockDrag(true);
            try {
                JSONObject properties = new JSONObject();
                properties.put("Ambient Sound", "" + ambientSound.getName());
                AwareTracker.updateSuperProperties(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!AwareApplication.singleton.getAmbiencePreferences()
                .isSilent() && ("ambient_" + ambientSound.getKey()).equals(currentAmbience)) {
            holder.downloadIcon.setImageResource(R.drawable.vd_ic_sounds);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#054A4A4A"));
            holder.swipeRevealLayout.setLockDrag(true);
            try {
                JSONObject properties = new JSONObject();
                properties.put("Ambient Sound", "" + ambientSound.getName());
                AwareTracker.updateSuperProperties(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the active sound's file is gone, binding starts a download that plays when done.
            if (!fileExists(ambientSound.getKey().toLowerCase())) {
                downloadAmbience(true, holder, ambientSound);
            }
        }
    }


    private void downloadAmbience(boolean playAfterDownload, AmbientSoundsViewHolder holder, ModelAmbientSound ambience) {
        // The "_silence_" key has no file to fetch, so no progress is shown and the listener is
        // not called.
        if (ambience.getKey().equals("_silence_")) {
            return;
        }
        holder.downloadProgressBar.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        // Starting a download on any row other than silence turns silent mode off in preferences.
        if (holder.getAdapterPosition() != 0)
            AwareApplication.singleton.getAmbiencePreferences().setIsSilent(false);

        // The listener gets the holder and position so it can update this row when the download
        // finishes.
        itemClickListener.onAmbientSoundDownloadListener(playAfterDownload,
                holder.getAdapterPosition(), holder, ambience);
    }

    private boolean deleteAmbientSound(String key) {
        // Same name rule as fileExists: key "Rain Forest" becomes "ambient_rain_forest".
        // Lower-casing here also covers callers that pass mixed case.
        String fileName = "ambient_" + key.toLowerCase().replaceAll("\\s", "_");

        File dir = new File(context.getFilesDir(), "" + fileName);
        // File.delete returns false when nothing was removed; only a success is logged.
        if (dir.delete()) {
            LogMe.i("", "File delete for " + fileName);
            return true;
        }
        return false;
    }

    private boolean fileExists(String key) {
        // Looks only in the app's internal files directory, using the same name rule as
        // deleteAmbientSound.
        String fileName = "ambient_" + key.toLowerCase().replaceAll("\\s", "_");

        File dir = new File(context.getFilesDir(), "" + fileName);
        if (dir.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class AmbientSoundsViewHolder extends RecyclerView.ViewHolder {
        ZTextView title;
        LinearLayout itemLayout;
        ContentLoadingProgressBar downloadProgressBar;
        ImageView downloadIcon;
        SwipeRevealLayout swipeRevealLayout;
        ImageView deleteAmbient;
        ImageView imageIcon;

        /**
         * Finds every child view once, so binding does not repeat the lookups.
         */
        AmbientSoundsViewHolder(View itemView) {
            super(itemView);
            title = (ZTextView) itemView.findViewById(R.id.ambient_item_text);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ambient_item_layout);
            downloadProgressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.ambient_sound_download_progress);
            downloadIcon = (ImageView) itemView.findViewById(R.id.ambient_item_download_icon);
            swipeRevealLayout = (SwipeRevealLayout) itemView.findViewById(R.id.ambient_swipe_layout);
            deleteAmbient = (ImageView) itemView.findViewById(R.id.ambient_delete);
            imageIcon = (ImageView) itemView.findViewById(R.id.ambient_item_icon);
        }
    }
}

/*
 * Binds ModelBreathePreset rows into a RecyclerView. A swipe reveals delete, but only on custom
 * rows. A tap opens BreatheConfigBottomSheet on a copy of the row's config. Both actions read the
 * row's position when they happen, not when it was bound, because removals shift rows. Deleting
 * edits the shared list before the listener hears of it. Starting from the sheet writes the new
 * config back into the preset, stores it through the listener when the preset has a key, and then
 * asks the listener to start breathing.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * Rows of breathe presets, built-in or the user's own. Tapping a row opens the config sheet, and
 * its start button starts the exercise with the chosen config. Only custom rows can be swiped to
 * delete.
 */
public class BreathePresetsListAdapter extends RecyclerView.Adapter<BreathePresetsListAdapter.BreathePresetViewHolder> {

    /**
     * The only constructor replaces this empty default, which Collections.emptyList() makes
     * read-only.
     */
    private List<ModelBreathePreset> list = Collections.emptyList();
    private Context context;
    /**
     * Gets the results of this adapter's actions: deletePreset, updateBreatheConfig and
     * startBreathing.
     */
    private BreatheListFragment.OnStartBreatheExercise listener;

    /**
     * The delete action removes rows from this list, so it must support remove.
     */
    public BreathePresetsListAdapter(List<ModelBreathePreset> list, Context context,
                                     BreatheListFragment.OnStartBreatheExercise listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BreathePresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_breathe_preset, parent, false);
        return new BreathePresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BreathePresetViewHolder holder, int position) {
        final ModelBreathePreset preset = list.get(position);

        // Null fields show as empty text. A cycle such as "4:7:8:0" is spaced out to "4 : 7 : 8 :
        // 0".
        holder.name.setText(preset.getName() == null ? "" : preset.getName());
        holder.description.setText(preset.getDescription() == null ? "" : preset.getDescription());
        holder.cycle.setText(preset.getCycle() == null ? "" : preset.getCycle().replace(":", " : "));

        // A recycled holder may still be swiped open from its last row, so it is shut without
        // animation before it is reused.
        holder.swipeRevealLayout.close(false);
        // Locking the drag on built-in presets keeps their delete action out of reach.
        holder.swipeRevealLayout.setLockDrag(!preset.isCustom());

        View.OnClickListener openConfig = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition() is read at tap time, so a row that moved after earlier
                // deletions still opens its own preset.
                showConfig(holder.getAdapterPosition());
            }
        };
        holder.itemLayout.setOnClickListener(openConfig);
        holder.config.setOnClickListener(openConfig);

        holder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is already being removed or is not laid out yet, so
                // the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                holder.swipeRevealLayout.close(true);
                // The row goes first: the listener checks getItemCount() afterwards.
                ModelBreathePreset removed = list.remove(position);
                notifyItemRemoved(position);
                // The listener receives the index the row had and the key of the removed preset.
                listener.deletePreset(position, removed.getKey());
            }
        });
    }

    /**
     * The sheet works on a copy of the preset's config, so a cancelled sheet leaves the row's
     * preset as it was.
     */
    private void showConfig(final int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final ModelBreathePreset preset = list.get(position);
        Gson gson = new Gson();
        // Gson writes the stored config to JSON and reads it back, which gives the sheet its own
        // copy. Without a stored config, one is built from the cycle string.
        BreatheConfig breatheConfig = preset.getBreatheConfig() == null
                ? new BreatheConfig(preset.getCycle())
                : gson.fromJson(gson.toJson(preset.getBreatheConfig()), BreatheConfig.class);
        // A custom preset's stored config carries no ratio; its cycle is its ratio.
        if (breatheConfig.getRatio() == null || preset.isCustom()) {
            breatheConfig.setRatio(preset.getCycle());
        }
        // Older stored configs may lack a cycle, so it is filled in from the preset.
        if (breatheConfig.getCycle() == null) {
            breatheConfig.setCycle(preset.getCycle());
        }
        breatheConfig.setOngoingSession(false);

        Bundle args = new Bundle();
        args.putSerializable(BreatheConfigBottomSheet.CONFIG, breatheConfig);
        // The sheet gets the preset itself as well, not a copy.
        args.putSerializable(BreatheConfigBottomSheet.PRESET_DATA, preset);
        final BreatheConfigBottomSheet bottomSheet = new BreatheConfigBottomSheet();
        bottomSheet.setArguments(args);
        bottomSheet.setOnConfigChangeListener(new BreatheConfigBottomSheet.OnActionListener() {
            @Override
            public void startSession(final BreatheConfig newConfig, BreatheConfig currConfig) {
                // Only a started session writes back into the row's preset. The row's text is not
                // rebound here.
                preset.setBreatheConfig(newConfig);
                preset.setCycle(newConfig.getCycle());
                bottomSheet.dismiss();
                // Presets without a key are not stored.
                if (preset.getKey() != null) {
                    listener.updateBreatheConfig(newConfig, preset.isCustom(), preset.getKey());
                }
                // startBreathing runs 50 ms after the sheet's dismiss call, on the looper of the
                // thread that runs this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.startBreathing(position, false, preset);
                    }
                }, 50);
            }

            // The list never resumes a session, so this callback does nothing.
            @Override
            public void resumeSession(BreatheConfig currConfig, boolean isResuming) {
            }
        });
        // context must be an AppCompatActivity; otherwise the cast throws ClassCastException.
        bottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheet.getTag());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per holder, so each bind reuses them.
     */
    public class BreathePresetViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeRevealLayout;
        ImageView deleteAction;
        LinearLayout itemLayout;
        ZTextView name;
        ZTextView description;
        ZTextView cycle;
        ImageView config;

        BreathePresetViewHolder(View itemView) {
            super(itemView);
            swipeRevealLayout = itemView.findViewById(R.id.breathe_preset_swipe_layout);
            deleteAction = itemView.findViewById(R.id.breathe_preset_delete);
            itemLayout = itemView.findViewById(R.id.breathe_preset_item_layout);
            name = itemView.findViewById(R.id.breathe_preset_name);
            description = itemView.findViewById(R.id.breathe_preset_descp);
            cycle = itemView.findViewById(R.id.breathe_preset_cycle);
            config = itemView.findViewById(R.id.breathe_preset_config);
        }
    }
}

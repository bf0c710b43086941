/*
 * Binds each ModelDownload in the list to a download row, showing its title, its state and its
 * progress or size. Stop and delete taps are sent to an IDownloadInteractionListener.
 * onBindViewHolder reads a key and a type from the download's extra JSON, picks one of four
 * display states from the download's flags, and attaches click handlers that pass the batch id and
 * the key. The list is the caller's own object and getList returns it, so a swipe delete, which
 * removes the row after a short delay, also changes the caller's list. Downloads flagged as failed
 * are passed to onDelete during binding.
 */
package com.daltetia.aware.ui.more.downloads;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.CustomType;
import com.daltetia.aware.ui.mindy.models.ModelContentDetails;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsCourseListAdapter extends RecyclerView.Adapter<DownloadsViewHolder> {

    /**
     * The constructor assigns the caller's list without copying it, so rows removed by the delete
     * action also leave the caller's list.
     */
    private List<ModelDownload> list = Collections.emptyList();
    /**
     * Used only to parse the decoded content details in onBindViewHolder.
     */
    private Gson gson = new GsonBuilder().create();
    private Context context;
    /**
     * Receives onDelete calls with a batch id and key from the stop button, the swipe delete and
     * failed downloads.
     */
    private IDownloadInteractionListener listener;

    public DownloadsCourseListAdapter(List<ModelDownload> list, Context context,
                                      IDownloadInteractionListener listner) {

        this.list = list;
        this.context = context;
        this.listener = listner;
    }

    @Override
    public DownloadsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // The row layout is inflated without attaching it to the parent, because RecyclerView
        // attaches the view itself.
        View viewHolder = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ambient_sound, parent, false);

        return new DownloadsViewHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(final DownloadsViewHolder holder, final int position) {

        final ModelDownload downloads = list.get(position);

        // The key falls back to "foundation" when there is no extra data. getString throws
        // JSONException when "key" is absent, and the catch sets the same fallback, so every bound
        // holder ends up with a key.
        try {
            holder.setKey(downloads.getExtraData() != null
                    ? downloads.getExtraData().getString("key") : "foundation");
        } catch (JSONException e) {
            e.printStackTrace();
            holder.setKey("foundation");
        }

        // Cleared first because holders are recycled. The title stays empty unless the extra data
        // has model_values that decode and parse without an exception.
        holder.title.setText("");
        if (downloads.getExtraData() != null
                && downloads.getExtraData().has("model_values")) {


            try {

                //Read the download type and the encoded content details from the extra data
                String type = "0";
                // A missing "type" keeps "0", which adds the "Others - " prefix below.
                if (downloads.getExtraData().has("type")) {
                    type = downloads.getExtraData().getString("type");
                }
                String modelValues = downloads.getExtraData().getString("model_values");

                Type type1 = new TypeToken<ModelContentDetails>() {
                }.getType();

                //Decoding base64 json back to original String
                byte[] data = Base64.decode(modelValues, Base64.DEFAULT);
                JSONObject decodedObject = new JSONObject(new String(data, "UTF-8"));
                ModelContentDetails modelContentDetails = gson.fromJson(decodedObject.toString(), type1);
                // Example: type "0" with title "Rain" shows "Others - Rain", while type "1" shows
                // "Rain".
                if (type.equals("0")) {
                    holder.title.setText("Others - " + downloads.getTitle());
                } else {
                    holder.title.setText(downloads.getTitle());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        holder.downloadStop.setImageResource(R.drawable.ic_vd_download_stop);
        // Each of the four branches sets the visibility of subText, downloadStop and downloadSize,
        // so a recycled row shows nothing left over from its previous download.
        if (downloads.isDownloadInPorgress()) {

            // Swiping is locked here. Only the completed branch unlocks it, so the delete action
            // can be revealed only for finished downloads.
            holder.swipeRevealLayout.setLockDrag(true);

            //show download progress
            holder.subText.setVisibility(View.VISIBLE);
            holder.downloadStop.setVisibility(View.VISIBLE);
            holder.downloadSize.setVisibility(View.VISIBLE);

            holder.downloadSize.setTypeface(CustomType.getTypeface(context, "roboto-medium.ttf"));
            // The percentage is progress times 100 divided by size in long arithmetic, truncated.
            // For example, 512 of 2048 bytes gives 25%. A size of 0 or less shows 0% instead of
            // dividing by zero.
            holder.downloadSize.setText((downloads.getSize() > 0
                    ? downloads.getProgress() * 100L / downloads.getSize() : 0) + "%");
            holder.subText.setText(Utils.getFileSize(downloads.getProgress()) + " / " + Utils.getFileSize(downloads.getSize()));

            // The handler captures this bind's download and holder, and the next bind of the
            // holder replaces it.
            holder.downloadStop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onDelete(downloads.getBatchId(), holder.getKey());
                }
            });

        } else if (downloads.isDownloadComplete()) {

            holder.downloadStop.setVisibility(View.GONE);
            holder.swipeRevealLayout.setLockDrag(false);

            //hide download progress and show save size
            holder.downloadSize.setVisibility(View.VISIBLE);
            holder.subText.setVisibility(View.GONE);

            holder.downloadSize.setTypeface(CustomType.getTypeface(context, "roboto-regular.ttf"));
            holder.downloadSize.setText("" + Utils.getFileSize(downloads.getSize()));
        } else if (downloads.isPending()) {

            holder.swipeRevealLayout.setLockDrag(true);

            //show pending layout
            holder.subText.setVisibility(View.VISIBLE);
            // Example: a pending download shows "In queue (" followed by its formatted size and
            // ")".
            holder.subText.setText("In queue (" + Utils.getFileSize(downloads.getSize()) + ")");
            holder.downloadStop.setVisibility(View.VISIBLE);
            holder.downloadSize.setVisibility(View.GONE);

            holder.downloadStop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onDelete(downloads.getBatchId(), holder.getKey());
                }
            });
        } else {
            // Any other state shows only the title, with swiping locked.
            holder.subText.setVisibility(View.GONE);
            holder.downloadStop.setVisibility(View.GONE);
            holder.downloadSize.setVisibility(View.GONE);

            holder.swipeRevealLayout.setLockDrag(true);
        }

        // This check runs after the state branches, so a failed download's row is still drawn. It
        // is then reported to onDelete on every bind while the flag stays set.
        if(downloads.downloadFailed()) {
            listener.onDelete(downloads.getBatchId(), holder.getKey());
        }

        // Delete first closes the revealed row with animation. A Handler on the thread handling
        // the click then reports the delete and removes the row 300 ms later.
        holder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipeRevealLayout.close(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDelete(downloads.getBatchId(), holder.getKey());
                        // The position is read at run time, not the bound position, because
                        // earlier removals may have shifted the row. A second tap, or a refresh
                        // of the list, leaves no row to remove here.
                        int removePosition = list.indexOf(downloads);
                        if (removePosition < 0) {
                            return;
                        }
                        list.remove(removePosition);
                        // Notifying right after list.remove keeps the adapter's item count and its
                        // removal animation in step with the list.
                        notifyItemRemoved(removePosition);

                    }
                }, 300L);
            }
        });

        // The icon is hidden for every download row.
        holder.imageIcon.setVisibility(View.GONE);

    }

    /**
     * Returns the same list the adapter displays, including any removals made by the delete
     * action.
     */
    public List<ModelDownload> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}

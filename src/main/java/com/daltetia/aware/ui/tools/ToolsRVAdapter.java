/*
 * Adapter that renders each ModelTools as an item_nav_more row showing its tool name. Tapping a
 * row sends that row's position to a MoreFragment.OnMoreNavItemClickListener, so the listener
 * decides what each index opens.
 */
package com.daltetia.aware.ui.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.more.MoreFragment;

import java.util.Collections;
import java.util.List;

public class ToolsRVAdapter extends RecyclerView.Adapter<ToolsRVAdapter.MoreItemViewHolder> {

    /**
     * Replaced by the constructor's list. The adapter keeps that same reference, so changes the
     * caller makes appear after a notify call.
     */
    List<ModelTools> list = Collections.emptyList();

    Context context;
    private MoreFragment.OnMoreNavItemClickListener itemClickListener;

    public ToolsRVAdapter(List<ModelTools> list, Context context, MoreFragment.OnMoreNavItemClickListener itemClickListener) {
        this.list = list;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }


    @Override
    public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nav_more, parent, false);
        return new MoreItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MoreItemViewHolder holder, final int position) {
        holder.title.setText(list.get(position).getToolName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured when this row was bound, not one looked up at tap
                // time.
                itemClickListener.onMoreNavItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public class MoreItemViewHolder extends RecyclerView.ViewHolder {
        ZTextView title;
        ImageView imageView;

        MoreItemViewHolder(View v) {
            super(v);
            // The casts fail with ClassCastException if the layout's views are of other types; a
            // missing id leaves the field null.
            title = (ZTextView) v.findViewById(R.id.more_item_text);
            imageView = (ImageView) v.findViewById(R.id.more_item_icon);
        }

    }

}

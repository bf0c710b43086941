/*
 * Renders each ModelItemsNavigation as an item_nav_more row with a title and an icon, and reports
 * taps to the listener passed in by row position. The list is kept by reference rather than
 * copied, so the caller can change entries and then call notifyItemChanged.
 */
package com.daltetia.aware.ui.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

import java.util.Collections;
import java.util.List;

public class MoreNavRecyclerViewAdapter extends RecyclerView.Adapter<MoreNavRecyclerViewAdapter.MoreItemViewHolder> {

    Context context;
    private MoreFragment.OnMoreNavItemClickListener itemClickListener;
    /**
     * The empty default is always replaced in the constructor; getItemCount reads whichever list
     * is held.
     */
    List<ModelItemsNavigation> list = Collections.emptyList();

    public MoreNavRecyclerViewAdapter(List<ModelItemsNavigation> list, Context context,
                                      MoreFragment.OnMoreNavItemClickListener itemClickListener) {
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
        // Title and icon come from the same entry, so a row always shows a matching pair.
        holder.title.setText(list.get(position).getTitle());
        holder.imageView.setImageResource(list.get(position).getIcon());

        // The listener is reset on each bind because holders are recycled; it reports the position
        // captured at bind time, e.g. row 1 reports 1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        /**
         * Views are looked up once per holder and reused across binds; item_nav_more must contain
         * more_item_text and more_item_icon.
         */
        MoreItemViewHolder(final View itemView) {
            super(itemView);
            title = (ZTextView) itemView.findViewById(R.id.more_item_text);
            imageView = (ImageView) itemView.findViewById(R.id.more_item_icon);
        }
    }
}

/*
 * Shows profile rows in a RecyclerView, where each ModeProfileItems entry becomes one item_profile
 * row with a title, an icon and stat text. The adapter keeps the caller's list by reference, so
 * the owner changes rows by editing that list and then notifying the adapter.
 */
package com.daltetia.aware.ui.more.profile;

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

public class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<ProfileRecyclerViewAdapter.ProfileItemViewHolder> {


    /**
     * Starts as an immutable empty list, which the constructor replaces with the caller's list.
     */
    List<ModeProfileItems> list = Collections.emptyList();

    Context context;

    public ProfileRecyclerViewAdapter(List<ModeProfileItems> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ProfileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false);
        return new ProfileItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileItemViewHolder holder, int position) {

        // Rows are bound by position each time they come into view, so a value changed in the list
        // shows after the adapter is notified.
        holder.title.setText(list.get(position).getTitle());
        holder.imageView.setImageResource(list.get(position).getIcon());
        holder.stat.setText(list.get(position).getStat());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        ZTextView title, stat;
        ImageView imageView;

        ProfileItemViewHolder(View itemView) {
            super(itemView);
            // The three child views are looked up once per holder, so binding a row does not
            // search the layout again.
            title = itemView.findViewById(R.id.profile_item_text);
            stat = itemView.findViewById(R.id.profile_item_stat);
            imageView = itemView.findViewById(R.id.profile_item_icon);
        }
    }
}

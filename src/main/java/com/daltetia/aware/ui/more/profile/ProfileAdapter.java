/*
 * Feeds a list of Stats to a list view, one row per entry showing the name, value, description and
 * icon. getView reuses recycled rows through a ViewHolderItem stored in each row's tag, so the
 * child views are looked up only when a row is first inflated.
 */
package com.daltetia.aware.ui.more.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.Stats;

import java.util.List;

public class ProfileAdapter extends BaseAdapter{

    private Context mContext;
    private List<Stats> mStatsList;

    public ProfileAdapter(Context context, List<Stats> list){
        this.mContext = context;
        this.mStatsList = list;
    }
    @Override
    public int getCount() {
        return mStatsList.size();
    }

    @Override
    public Stats getItem(int i) {
        return mStatsList.get(i);
    }

    /**
     * Returns the backing list itself, so edits made through it change what the adapter shows.
     */
    public List<Stats> getList(){
        return mStatsList;
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so an id follows the position, not the item, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolderItem viewHolderItem = null;

        if (view == null) {

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lvlist_profile_item, viewGroup, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.itemStatsName =  view.findViewById(R.id.profile_stats_name);
            viewHolderItem.itemStats = view.findViewById(R.id.profile_stats);
            viewHolderItem.itemStatsDecp = view.findViewById(R.id.profile_stats_descp);
            viewHolderItem.icon = view.findViewById(R.id.profile_stats_icon);

            view.setTag(viewHolderItem);
        }else{
            viewHolderItem = (ViewHolderItem)view.getTag();
        }
        Stats item = mStatsList.get(i);
        viewHolderItem.itemStatsName.setText(""+item.getItemName());
        // Drops a trailing ".0" so that whole numbers read cleanly: a stat of 12.0 shows as 12,
        // while 12.5 stays 12.5.
        viewHolderItem.itemStats.setText((""+item.getItemStat()).replaceAll("\\.0$", ""));
        viewHolderItem.itemStatsDecp.setText(""+item.getItemDesc());
        viewHolderItem.icon.setBackgroundResource(item.getItemIconRes());
        return view;
    }

    public static class ViewHolderItem{
        ZTextView itemStatsName;
        ZTextView itemStats;
        ZTextView itemStatsDecp;
        ImageView icon;
    }
}

/*
 * Renders the reading list for the resources screen, one row per item with its title and read
 * time, and marks the rows that are not yet unlocked. It keeps the list passed in by reference, so
 * the fragment changes that list's contents and then notifies the adapter. Clicks on unlocked rows
 * are forwarded to the listener with the row's adapter position.
 */
package com.daltetia.aware.ui.home.resources;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.CourseType;

import java.util.List;

public class ReadsAdapter extends RecyclerView.Adapter<ReadsAdapter.ResourcesReadsViewHolder> {

  private List<ModelResourcesData.ResourceReads> readsList;
  private Context mContext;
  private CourseResourcesFragment.ResourceItemClickListener itemClickListener;
  private int currentDay;
  private int courseType;

  public ReadsAdapter(Context mContext, List<ModelResourcesData.ResourceReads> readsList, int currentDay,int courseType,CourseResourcesFragment.ResourceItemClickListener itemClickListener ) {
    this.mContext = mContext;
    this.readsList = readsList;
    this.itemClickListener = itemClickListener;
    this.currentDay = currentDay;
    this.courseType = courseType;
  }

  @Override public ReadsAdapter.ResourcesReadsViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_resource_read, parent, false);
    return new ReadsAdapter.ResourcesReadsViewHolder(itemView);
  }

  @Override public void onBindViewHolder(final ReadsAdapter.ResourcesReadsViewHolder holder, int position) {
    // The item is looked up by the holder's adapter position, not by the position argument.
    final ModelResourcesData.ResourceReads modelResourcesData = readsList.get(holder.getAdapterPosition());

    holder.title.setText(modelResourcesData.getTitle());
    // The read time is shown with " read" appended, so a value of 5 shows as "5 read".
    holder.sub_title.setText(modelResourcesData.getRead_time()+" read");

    // A row is locked only outside daily-guide courses, when its unlock day is non-zero and later
    // than the current day. With a current day of 3, an unlock day of 5 locks the row, while
    // unlock days of 3 and 0 leave it open.
    if(courseType != CourseType.TYPE_DAILY_GUIDE && (currentDay < modelResourcesData.getUnlock_day() && modelResourcesData.getUnlock_day() != 0)){
      holder.show.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_ic_content_lock));
      holder.itemView.setAlpha(0.5f);
      // Locked rows get a no-op listener, so a recycled holder drops the click handler left from
      // an earlier unlocked binding.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

        }
      });
    }else{
      holder.show.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_arrow));
      // Alpha is reset to full because a recycled holder may still be dimmed from a locked item.
      holder.itemView.setAlpha(1.0f);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The position is read at click time, so it stays correct if rows shifted after binding.
          itemClickListener.onResourceClicked(holder.getAdapterPosition());
        }
      });
    }
  }

  @Override public int getItemCount() {
    return readsList.size();
  }

  public class ResourcesReadsViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public ZTextView title, sub_title;
    public ImageView show;

    public ResourcesReadsViewHolder(View view) {
      super(view);
      mView = view;
      title = (ZTextView) view.findViewById(R.id.resource_read_title);
      sub_title = (ZTextView) view.findViewById(R.id.resource_read_sub_title);
      show = (ImageView)view.findViewById(R.id.resource_read_show);
    }
  }
}

/*
 * Renders the horizontal video strip, one card per item with a title, a thumbnail loaded by Glide
 * and a play or lock icon. Locking follows the same rule as the reads list: outside daily-guide
 * courses, a video whose unlock day is non-zero and later than the current day is dimmed and
 * ignores clicks. Each bind also sets the card's padding from its place in the list, so the two
 * ends of the strip get wider margins.
 */
package com.daltetia.aware.ui.home.resources;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.CourseType;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ResourcesVideoViewHolder> {

  double videosItemRatio = 1.4533333333333334;
  private List<ModelResourcesData.ResourceVideos> videosList;
  private Context mContext;
  private CourseResourcesFragment.ResourceItemClickListener itemClickListener;
  private int currentDay;
  private int courseType;

  public VideoAdapter(Context mContext, List<ModelResourcesData.ResourceVideos> videosList, int currentDay, int courseType,
      CourseResourcesFragment.ResourceItemClickListener itemClickListener) {
    this.mContext = mContext;
    this.videosList = videosList;
    this.itemClickListener = itemClickListener;
    this.currentDay = currentDay;
    this.courseType = courseType;
  }

  @Override public ResourcesVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_resource_video, parent, false);
    return new ResourcesVideoViewHolder(itemView);
  }

  @Override public void onBindViewHolder(final VideoAdapter.ResourcesVideoViewHolder holder, int position) {
    // Padding is set on every bind, because which positions are first and last changes when the
    // list is refilled.
    setLayoutParamsCatAllCourseItem(holder.itemView, position);
    final ModelResourcesData.ResourceVideos resourceVideos = videosList.get(holder.getAdapterPosition());

    holder.title.setText(resourceVideos.getTitle());

    // For example, a current day of 2 with an unlock day of 4 locks the card. An unlock day of 0
    // never locks, and daily-guide courses lock nothing.
    if(courseType != CourseType.TYPE_DAILY_GUIDE && (currentDay < resourceVideos.getUnlock_day() && resourceVideos.getUnlock_day() != 0)){
      holder.playIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_ic_content_lock));
      // Only the thumbnail is dimmed, not the whole card as in the reads list.
      holder.thumbnail.setAlpha(0.5f);
      // An empty listener replaces any click handler the recycled holder kept from an unlocked
      // video.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

        }
      });
    }else{
      holder.playIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.vd_ic_content_play));
      holder.thumbnail.setAlpha(1.0f);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          itemClickListener.onResourceClicked(holder.getAdapterPosition());
        }
      });
    }

    // Glide loads the thumbnail on every bind, so a recycled holder shows the new item's picture.
    Glide.with(holder.mView.getContext()).load(resourceVideos.getThumbnail()).into(holder.thumbnail);
  }

  @Override public int getItemCount() {
    return videosList.size();
  }

  /**
   * Pads each card by position. With three videos, card 0 gets left 20 and right 10, card 1 gets
   * 10 on both sides, and card 2 gets left 10 and right 20. A single card gets 20 on both sides,
   * and top and bottom are always 10. All values are raw pixels.
   */
  private void setLayoutParamsCatAllCourseItem(View child, int position) {
    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
    int width = Double.valueOf(layoutParams.width * videosItemRatio).intValue();

    int starspacing = 20;
    int innerSpacing = 10;
    int endSpacing = 20;

    child.setPadding(position == 0 ? starspacing : innerSpacing, innerSpacing,
        position == (videosList.size() - 1) ? endSpacing : innerSpacing, innerSpacing);
    child.setLayoutParams(layoutParams);
  }

  public class ResourcesVideoViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public ZTextView title;
    public ImageView thumbnail, playIcon;

    public ResourcesVideoViewHolder(View view) {
      super(view);
      mView = view;
      title = (ZTextView) view.findViewById(R.id.resource_video_title);
      thumbnail = (ImageView) view.findViewById(R.id.resource_video_thumbnail);
      playIcon = (ImageView) view.findViewById(R.id.resource_video_play);
    }
  }
}

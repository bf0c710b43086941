/*
 * Holds the child views of one downloads list row so an adapter can find them once per row and
 * reuse them afterwards. The constructor resolves each view by id, and a string key can be
 * attached to the row through its getter and setter.
 */
package com.daltetia.aware.ui.more.downloads;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class DownloadsViewHolder extends RecyclerView.ViewHolder{

	LinearLayout itemLayout;
	ZTextView title;
	ImageView downloadStop;
	ContentLoadingProgressBar downloadProgressBar;
	SwipeRevealLayout swipeRevealLayout;
	ImageView deleteAction;
	ImageView imageIcon;
	ZTextView subText;
	ZTextView downloadSize;
	private String key;

	/**
	 * Each child of the inflated row is looked up only once, here. An id that is absent from the
	 * layout leaves its field null.
	 */
	DownloadsViewHolder(View itemView){
		super(itemView);
		title = itemView.findViewById(R.id.ambient_item_text);
		itemLayout = itemView.findViewById(R.id.ambient_item_layout);
		downloadProgressBar = itemView.findViewById(R.id.ambient_sound_download_progress);
		downloadStop = itemView.findViewById(R.id.ambient_item_download_icon);
		swipeRevealLayout  = itemView.findViewById(R.id.ambient_swipe_layout);
		deleteAction = itemView.findViewById(R.id.ambient_delete);
		imageIcon = itemView.findViewById(R.id.ambient_item_icon);
		subText = itemView.findViewById(R.id.ambient_item_sub_text);
		downloadSize = itemView.findViewById(R.id.item_right_text);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

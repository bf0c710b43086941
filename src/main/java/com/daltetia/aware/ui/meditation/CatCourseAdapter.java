/*
 * Shows one list of discover entries in one of three card layouts, chosen by an adapter-wide type
 * set through setType rather than per item. Type 1 gives course cards with a title, a session
 * count or "Singles", progress, a Free/New badge, an author and a favorite heart. Type 3 gives
 * author portrait cards, and any other value gives image-only focus cards. Clicks go to the
 * DiscoverFragment listener, or for focus cards to the hosting Context cast to
 * BaseFragment.OnItemClick. On every bind, the favorite state is matched against
 * DiscoverFragment.getFavsIdsList() and written back into the shared list items.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CatCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Height-to-width ratios used by the setLayoutParams methods below. For example, a course card
     * 150 units wide gets a height of 218.
     */
    double allCourseItemsRatio = 218.0 / 150.0;
    /**
     * With a focus card 311 units wide, this ratio gives a height of about 102.
     */
    double allSinglesItemsRatio = 0.3279742765273312;
    /**
     * An author card 200 units wide gets a height of 324.
     */
    double masterProfileItemsRatio = 324.0 / 200.0;
    /**
     * With the default -1, onCreateView falls through to the focus layout.
     */
    private int type = -1;
    /**
     * Only compared with 1, and that boolean is passed as the first argument of the listener
     * calls.
     */
    private int catType = -1;
    private Context mContext;
    private List<ModelDiscoverCoursesList> catCourseList;
    private DiscoverFragment.OnCategoryCourseItemClickListener catItemClickListener;
    /**
     * When true, the Free badge is hidden on course cards.
     */
    private boolean isUserPaid;
    private final RequestManager glide;

    public CatCourseAdapter(Context mContext, boolean paid, List<ModelDiscoverCoursesList> catCourseList, DiscoverFragment.OnCategoryCourseItemClickListener catItemClickListener, RequestManager glide) {
        this.mContext = mContext;
        this.catCourseList = catCourseList;
        this.catItemClickListener = catItemClickListener;
        this.isUserPaid = paid;
        this.glide = glide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored and the layout comes from the type field, so every row of one
        // adapter uses the same holder class. setType must be called before RecyclerView creates
        // its first holder.
        if (type == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_section, parent, false);
            itemView.setTag(type);
            return new CatCourseViewHolder(itemView);
        } else if (type == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_section_cat_masters, parent, false);
            itemView.setTag(type);
            return new CatMastersViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_section_cat_focus, parent, false);
            itemView.setTag(type);
            return new CatFocusViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CatCourseViewHolder) {
            CatCourseViewHolder holder = (CatCourseViewHolder) viewHolder;
            final ModelDiscoverCoursesList item = catCourseList.get(viewHolder.getAdapterPosition());
            holder.title.setText(item.getInfo().getTitle());
            // A course shows its duration as a session count: a duration of 10 becomes "10
            // sessions". Anything else is labelled "Singles".
            if (item.getCourse()) {
                holder.count.setText(item.getInfo().getDuration() + " sessions");
            } else {
                holder.count.setText("Singles");
            }
            Picasso.get().load(item.getInfo().getImage())
                    .fit()
                    .placeholder(R.drawable.discover_placeholder)
                    .into(holder.imageView);

            // This first visibility is only a starting value; both branches below set the badge
            // again.
            holder.badge.setVisibility(item.getFree() ? View.VISIBLE : View.GONE);

            // Any progress above zero replaces both the badge and the count with the bar. For
            // example, 40 shows a bar at 40 and no badge.
            if (item.getCoursePercentageComplete() > 0) {
                holder.badge.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.getCoursePercentageComplete());
                holder.count.setVisibility(View.GONE);
            } else {
                // Free takes precedence over New. A paid user never sees Free, and a free item
                // shown to a paid user gets no New badge either.
                if(item.getFree()) {
                    if(isUserPaid) {
                        holder.badge.setVisibility(View.GONE);
                    } else {
                        holder.badge.setVisibility(item.getFree() ? View.VISIBLE : View.GONE);
                        holder.badge.setText("Free");
                    }
                } else if(item.isNew()) {
                    holder.badge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                    holder.badge.setText("New");
                } else {
                    holder.badge.setVisibility(View.GONE);
                }

                // Holders are recycled, so each branch resets the bar and count visibility that
                // the other branch may have changed.
                holder.progressBar.setVisibility(View.GONE);
                holder.count.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second argument is 2 for a course and 3 otherwise. The item is looked up
                    // again at click time by its current adapter position.
                    catItemClickListener.OnCategoryCourseItemClickListener(catType == 1, catCourseList.get(viewHolder.getAdapterPosition()).getCourse() ? 2 : 3, viewHolder.getAdapterPosition(), catCourseList.get(viewHolder.getAdapterPosition()));
                }
            });

            // Ids are compared as strings, by joining the numeric id with "". The item's faved
            // flag is then brought in line with the shared favorites list.
            if (DiscoverFragment.getFavsIdsList().contains("" + item.getId())) {
                holder.heartIt.setImageResource(R.drawable.vd_heart_selected);
                if(!item.getFaved()) {
                    catCourseList.get(viewHolder.getAdapterPosition()).setFaved(true);
                }
            } else {
                if (item.getFaved()) {
                    catCourseList.get(viewHolder.getAdapterPosition()).setFaved(false);
                }
                holder.heartIt.setImageResource(R.drawable.vd_heart);
            }
            // A tap reports the opposite of the current flag, flips the flag and rebinds the row.
            // The rebind re-reads getFavsIdsList() at 285, so the heart that ends up shown follows
            // that list.
            holder.heartIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    catItemClickListener.onAddToFavs(catType == 1, !item.getFaved(), catCourseList.get(viewHolder.getAdapterPosition()));
                    catCourseList.get(viewHolder.getAdapterPosition()).setFaved(!item.getFaved());
                    notifyItemChanged(viewHolder.getAdapterPosition());
                }
            });

            holder.authorFName.setText(item.getAuthor().getProfile().getFname() + " " + item.getAuthor().getProfile().getLname());
            // Clearing before the new load stops a recycled avatar view from showing the previous
            // author's image. skipMemoryCache makes Glide skip its in-memory cache for this image.
            Glide.clear(holder.authorAvatar);
            Glide.with(holder.authorAvatar.getContext())
                    .load(item.getAuthor().getProfile().getAvatar())
                    .skipMemoryCache(true)
                    .into(holder.authorAvatar);
        } else if (viewHolder instanceof CatFocusViewHolder) {
            final ModelDiscoverCoursesList item = catCourseList.get(viewHolder.getAdapterPosition());
            CatFocusViewHolder holder = (CatFocusViewHolder) viewHolder;
            Picasso.get().load(item.getInfo().getImage())
                    .fit()
                    .placeholder(R.drawable.discover_category_placeholder)
                    .into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // mContext must implement BaseFragment.OnItemClick, or the cast throws. The code
                // 8, the item and the whole list are passed on.
                @Override
                public void onClick(View view) {
                    ((BaseFragment.OnItemClick) mContext).onItemClick(8, item, catCourseList);
                }
            });
        } else if (viewHolder instanceof CatMastersViewHolder) {
            final CatMastersViewHolder holder = (CatMastersViewHolder) viewHolder;
            // Unlike the other two branches, this one reads the item by the bound position rather
            // than getAdapterPosition().
            final ModelDiscoverCoursesList item = catCourseList.get(position);
            String fname = item.getAuthor().getProfile().getFname();
            holder.title.setText(fname);
            Picasso.get().load(item.getAuthor().getImages().getPortrait())
                    .fit()
                    .placeholder(R.drawable.discover_placeholder)
                    .into(holder.imageView);
            String authorImagePortrait = item.getAuthor() != null ? item.getAuthor().getImages().getPortrait() : null;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The author is read from the row at its position when clicked, not from the
                    // item captured at bind time.
                    catItemClickListener.showAuthorProfile(catCourseList.get(viewHolder.getAdapterPosition()).getAuthor());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return catCourseList.size();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCatType(int type) {
        this.catType = type;
    }

    /**
     * Sizing happens once, when the holder is created, so a recycled holder keeps the size it got
     * then.
     */
    public class CatCourseViewHolder extends RecyclerView.ViewHolder {
        public ZTextView title, count;
        public ImageView imageView, heartIt;
        public ProgressBar progressBar;
        public ZTextView badge;
        public ZTextView authorFName;
        public CircleImageView authorAvatar;

        public CatCourseViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.discover_content_item_title);
            count = view.findViewById(R.id.discover_content_item_sessions);
            imageView = view.findViewById(R.id.discover_content_item_thumbnail);
            heartIt = view.findViewById(R.id.discover_content_item_heart);
            progressBar = view.findViewById(R.id.discover_content_item_progress);
            badge = view.findViewById(R.id.discover_content_item_badge);
            authorFName = view.findViewById(R.id.discover_content_item_author);
            authorAvatar = view.findViewById(R.id.discover_content_item_author_image);
            setLayoutParamsCatAllCourseItem(view);
        }
    }

    public class CatFocusViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public CatFocusViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.thumbnail);
            setLayoutParamsCatAllFocusItem(view);
        }
    }

    public class CatMastersViewHolder extends RecyclerView.ViewHolder {
        public ZTextView title;
        public ImageView imageView;

        public CatMastersViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            setLayoutParamsCatAllMastersItem(view);
        }
    }

    /**
     * The width is 150dp in pixels and the height is that width times 218/150, truncated. For
     * example, a width of 300 px gives 436 px. The padding of 10 is given in raw pixels.
     */
    private void setLayoutParamsCatAllCourseItem(View view) {
        ViewGroup.LayoutParams l = view.getLayoutParams();
        l.width = Utils.dpToPx(150);
        l.height = Double.valueOf(Integer.valueOf(l.width).doubleValue() * allCourseItemsRatio).intValue();
        view.setPadding(10, 10, 10, 10);
        view.setLayoutParams(l);
    }

    /**
     * The width is 311dp in pixels, and the ratio sets the height. For example, a width of 622 px
     * gives 204 px.
     */
    private void setLayoutParamsCatAllFocusItem(View view) {
        ViewGroup.LayoutParams l = view.getLayoutParams();
        l.width = Utils.dpToPx(311);
        l.height = Double.valueOf(Integer.valueOf(l.width).doubleValue() * allSinglesItemsRatio).intValue();
        view.setPadding(10, 10, 10, 10);
        view.setLayoutParams(l);
    }

    /**
     * The width is 200dp in pixels and the height is that width times 1.62, so 400 px gives 648
     * px. No padding is set here, unlike the other two cards.
     */
    private void setLayoutParamsCatAllMastersItem(View view) {
        ViewGroup.LayoutParams l = view.getLayoutParams();
        l.width = Utils.dpToPx(200);
        l.height = Double.valueOf(Integer.valueOf(l.width).doubleValue() * masterProfileItemsRatio).intValue();
        view.setLayoutParams(l);
    }
}

/*
 * Feeds Discover content into a RecyclerView in one of two modes chosen by the adapter's type.
 * When type is 1, each row is a category section (ModelAllContentItem) with its own nested
 * horizontal list driven by a new CatCourseAdapter. Otherwise each row is a course card
 * (ModelDiscoverCoursesList) showing a progress bar or a badge, a heart toggle and the author.
 * Card taps, heart taps and nested callbacks all go to the single
 * OnCategoryCourseItemClickListener. Filtering matches keywords against a snapshot copied at
 * construction and then rewrites the shared display list.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoverItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {

    /**
     * Snapshot copy of the items given at construction. Filtering only ever reads from it, so
     * clearing a query can restore every item.
     */
    private final List<Object> originalContentList = new ArrayList<>();
    private List<ModelDownload> downloadList = new ArrayList<>();
    /**
     * Height-to-width multipliers for card sizing. For example, a computed width of 500 px gives a
     * height of 735 px, because 735.29 is truncated by intValue().
     */
    double courseSinglesRatio = 1.4705882352941178;
    double masterclassRatio = 0.6358024691358025;
    private HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();
    private DiscoverFragment.OnCategoryCourseItemClickListener itemClickListener;
    private Context mContext;
    /**
     * Selects the row mode: 1 gives category sections, and any other value gives cards. Value 4
     * also switches cards to the banner image and wide sizing, and 5 changes how the heart
     * behaves.
     */
    private int type;
    /**
     * Holds the caller's list object itself, not a copy. publishResults and the type-5 heart
     * removal change it in place, so the caller sees those changes.
     */
    private List<Object> adapterContentList;
    private boolean isUserPaid;
    private final RequestManager glide;
    private Fragment fragmentRef;
    private int lastSearchLength = 0;

    /**
     * With this constructor fragmentRef stays null.
     */
    public DiscoverItemsAdapter(int type,
                                boolean isUserPaid,
                                Context mContext, List<Object> itemList,
                                DiscoverFragment.OnCategoryCourseItemClickListener itemClickListener, final RequestManager glide) {
        this.type = type;
        this.mContext = mContext;
        this.adapterContentList = itemList;
        originalContentList.addAll(itemList);
        this.itemClickListener = itemClickListener;
        this.isUserPaid = isUserPaid;
        this.glide = glide;
    }

    /**
     * Takes the context from the fragment, so the fragment should be attached when this runs or
     * getContext() returns null.
     */
    public DiscoverItemsAdapter(int type,
                                boolean isUserPaid,
                                Fragment mContext, List<Object> itemList,
                                DiscoverFragment.OnCategoryCourseItemClickListener itemClickListener, final RequestManager glide) {
        this.type = type;
        this.fragmentRef = mContext;
        this.mContext = this.fragmentRef.getContext();
        this.adapterContentList = itemList;
        originalContentList.addAll(itemList);
        this.itemClickListener = itemClickListener;
        this.isUserPaid = isUserPaid;
        this.glide = glide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView;
        if (type != 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_section, parent, false);
            // The tag is read back in the card click handler and passed to the listener as the
            // row's type.
            itemView.setTag(type);
            return new MyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_all_section, parent, false);
            return new DiscoverItemsAdapter.ALlViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            //inner courses items
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            final ModelDiscoverCoursesList item = (ModelDiscoverCoursesList) adapterContentList.get(position);
            viewHolder.title.setText(item.getInfo().getTitle());
            if (item.getCourse()) {
                // The duration value is shown as the session count.
                viewHolder.count.setText(item.getInfo().getDuration() + " sessions");
            } else {
                viewHolder.count.setText("Singles");
            }

            // Progress takes priority: once the stored percentage is above 0, the badge is hidden
            // and DiscoverFragment.moduleMappingHashMap is not consulted.
            if (item.getCoursePercentageComplete() > 0) {
                viewHolder.badge.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(item.getCoursePercentageComplete());
            } else {
                boolean is_free = item.getFree();
                // A free item is never checked for "New". For a paid user, a free item that is
                // also new shows no badge at all.
                if (is_free) {
                    if (isUserPaid) {
                        viewHolder.badge.setVisibility(View.GONE);
                    } else {
                        viewHolder.badge.setVisibility(is_free ? View.VISIBLE : View.GONE);
                        viewHolder.badge.setText("Free");
                    }
                } else if (item.isNew()) {
                    boolean is_new = item.isNew();
                    viewHolder.badge.setVisibility(is_new ? View.VISIBLE : View.GONE);
                    viewHolder.badge.setText("New");
                } else {
                    viewHolder.badge.setVisibility(View.GONE);
                }

                // With no stored progress, the static map may hold a percentage under the item's
                // key. It is written back into the list item, so the next bind takes the progress
                // branch above.
                if (DiscoverFragment.moduleMappingHashMap != null) {
                    if (DiscoverFragment.moduleMappingHashMap.containsKey(item.getKey())) {
                        //check if progress value has changed, update it
                        ((ModelDiscoverCoursesList) adapterContentList.get(position)).
                                setCoursePercentageComplete(Integer.valueOf(DiscoverFragment.moduleMappingHashMap.get(item.getKey()).getComplete_percentage()));
                        // item is the same object just updated, so this reads the new percentage.
                        viewHolder.progressBar.setProgress(item.getCoursePercentageComplete());
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }


            // The position is read at click time, not captured at bind, so it stays correct after
            // earlier rows are removed.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.OnCategoryCourseItemClickListener(false, (Integer) viewHolder.itemView.getTag(), viewHolder.getAdapterPosition(), (ModelDiscoverCoursesList) adapterContentList.get(viewHolder.getAdapterPosition()));
                }
            });

            // the favorites list (type 5) always shows the selected heart
            if (item.getFaved() || type == 5) {
                viewHolder.heartIt.setImageResource(R.drawable.vd_heart_selected);
            } else {
                viewHolder.heartIt.setImageResource(R.drawable.vd_heart);
            }
            viewHolder.heartIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the favourites list a heart tap removes the row. The object is fetched
                    // before removal so the listener still receives it, with favorite=false.
                    if (type == 5) {
                        ModelDiscoverCoursesList courseFav = (ModelDiscoverCoursesList) adapterContentList.get(viewHolder.getAdapterPosition());

                        adapterContentList.remove(viewHolder.getAdapterPosition());
                        notifyItemRemoved(viewHolder.getAdapterPosition());
                        itemClickListener.onAddToFavs(false, false, courseFav);
                    } else {
                        // The listener gets the new state (!item.getFaved()) before the local flag
                        // flips, and notifyItemChanged then rebinds the row to redraw the heart.
                        // item is the object captured at bind time.
                        itemClickListener.onAddToFavs(false, !item.getFaved(), (ModelDiscoverCoursesList) adapterContentList.get(viewHolder.getAdapterPosition()));
                        ((ModelDiscoverCoursesList) adapterContentList.get(viewHolder.getAdapterPosition())).setFaved(!item.getFaved());
                        notifyItemChanged(viewHolder.getAdapterPosition());
                    }
                }
            });


            // fit() resizes the image to the ImageView's laid-out bounds, which the holder fixed
            // at creation.
            if (type == 4) {
                Picasso.get().load(item.getInfo().getBanner_image()).fit().placeholder(R.drawable.placeholder_masterclass).into(viewHolder.imageView);
            } else {
                Picasso.get().load(item.getInfo().getImage()).fit().placeholder(R.drawable.discover_placeholder).into(viewHolder.imageView);
            }
            viewHolder.authorName.setText(item.getAuthor().getProfile().getFname() + " " + item.getAuthor().getProfile().getLname());
            // Cancels any pending avatar load on this recycled view, so an image for an earlier
            // row cannot land after rebinding.
            Glide.clear(viewHolder.authorImage);
            glide.load(item.getAuthor().getProfile().getAvatar())
                    .skipMemoryCache(true)
                    .into(viewHolder.authorImage);

        } else {
            //inner all section items
            final ALlViewHolder viewHolderAllSection = (ALlViewHolder) holder;
            final ModelAllContentItem item = (ModelAllContentItem) adapterContentList.get(position);
            viewHolderAllSection.catName.setText(item.getCategory().getInfo().getTitle());
            // The holder's list is reused across binds and is cleared first, so courses from a
            // previous category don't remain.
            viewHolderAllSection.catCoursesList.clear();
            viewHolderAllSection.catCoursesList.addAll(item.getList());
            // A new nested adapter is built on every bind. Its listener passes each callback to
            // the outer listener unchanged.
            viewHolderAllSection.adapter = new CatCourseAdapter(mContext, isUserPaid, viewHolderAllSection.catCoursesList, new DiscoverFragment.OnCategoryCourseItemClickListener() {
                @Override
                public void OnCategoryCourseItemClickListener(boolean show_paywall, int type, int adapterPosition, ModelDiscoverCoursesList dataObject) {
                    itemClickListener.OnCategoryCourseItemClickListener(show_paywall, type, adapterPosition, dataObject);
                }

                @Override
                public void onAddToFavs(boolean show_paywall, boolean favorite, ModelDiscoverCoursesList dataObject) {
                    itemClickListener.onAddToFavs(show_paywall, favorite, dataObject);
                }

                @Override
                public void showAuthorProfile(ModelAuthor author) {
                    itemClickListener.showAuthorProfile(author);
                }
            }, Glide.with(mContext));
            viewHolderAllSection.adapter.setCatType(item.getCategory().getCat_type());
            // The category type string picks the layout manager, the nested adapter type and a
            // fixed row height. A value other than "1", "2" or "3" leaves all three as a recycled
            // holder last set them.
            if (item.getCategory().getType().equals("1")) {
                viewHolderAllSection.rvCatCourse.setLayoutManager(viewHolderAllSection.linearLayoutManager);
                viewHolderAllSection.adapter.setType(1);
                setLayoutParamsCatAllCourses(viewHolderAllSection.itemView);
            } else if (item.getCategory().getType().equals("2")) {
                // The grid has span count 2 and horizontal orientation, so it lays courses out in
                // two rows that scroll sideways.
                viewHolderAllSection.rvCatCourse.setLayoutManager(viewHolderAllSection.gridLayoutManager);
                setLayoutParamsCatAllSingles(viewHolderAllSection.itemView);
                viewHolderAllSection.adapter.setType(2);
            } else if (item.getCategory().getType().equals("3")) {
                viewHolderAllSection.rvCatCourse.setLayoutManager(viewHolderAllSection.linearLayoutManager);
                setLayoutParamsCatAllMasters(viewHolderAllSection.itemView);
                viewHolderAllSection.adapter.setType(3);
            }
            viewHolderAllSection.rvCatCourse.setAdapter(viewHolderAllSection.adapter);
        }


    }

    @Override
    public int getItemCount() {
        return adapterContentList.size();
    }


    /**
     * The width is half the screen minus 8 dp, and the height is that width times
     * courseSinglesRatio, truncated to an int.
     */
    private void setLayoutParamsCourseSingles(View v) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (width / 2) - Utils.dpToPx(8);
        params.height = Double.valueOf(Integer.valueOf(params.width).doubleValue() * courseSinglesRatio).intValue();
        v.setLayoutParams(params);
    }

    /**
     * The fixed heights add two dp values that are each converted to pixels separately.
     */
    private void setLayoutParamsCatAllCourses(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = Utils.dpToPx(255) + Utils.dpToPx(6);
        v.setLayoutParams(params);
    }

    private void setLayoutParamsCatAllSingles(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = Utils.dpToPx(226) + Utils.dpToPx(8);
        v.setLayoutParams(params);
    }

    private void setLayoutParamsCatAllMasters(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = Utils.dpToPx(377) + Utils.dpToPx(8);
        v.setLayoutParams(params);
    }



    /**
     * The width is the full screen minus 12 dp. For example, a width of 1000 px gives a height of
     * 635 px, since 635.8 is truncated.
     */
    private void setLayoutParamsMasterclass(View v) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width - Utils.dpToPx(12);
        params.height = Double.valueOf(Integer.valueOf(params.width).doubleValue() * masterclassRatio).intValue();
        v.setLayoutParams(params);
    }

    public int getAdatperType() {
        return type;
    }

    public void setDownloadList(List<ModelDownload> downloadList) {
        this.downloadList = downloadList;
    }

    /**
     * The entries are copied into the adapter's own map, so later changes to the caller's map
     * don't reach it.
     */
    public void setAllCoursesMap(HashMap<String, ModelDiscoverCoursesList> all) {
        allCoursesMap.clear();
        allCoursesMap.putAll(all);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. performFiltering runs off the UI thread, and
        // publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Object> filteredList = new ArrayList<>();
                // An empty query yields every original item, so publishing shows the full list
                // again.
                if (charString.isEmpty()) {
                    filteredList.addAll(originalContentList);
                } else {
                    // Matching below always scans originalContentList, and publishResults
                    // replaces adapterContentList on the UI thread.
                    for (Object content : originalContentList) {
                        // A non-empty query requires every original item to be a
                        // ModelDiscoverCoursesList. A section item here throws ClassCastException.
                        ModelDiscoverCoursesList castItem = (ModelDiscoverCoursesList) content;

                        // Items with null keywords never match a non-empty query.
                        if (castItem.getKeywords() != null) {
                            for (int k = 0; k < castItem.getKeywords().size(); k++) {
                                // The match is a case-insensitive substring test, and break stops
                                // at the first hit so an item is added once. For example, the
                                // query "Sle" matches keywords ["sleep","calm"] on "sleep".
                                if (castItem.getKeywords().get(k).toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(content);
                                    break;
                                }
                            }
                        }

                    }
                }
                lastSearchLength = charString.length();
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The zero-results toggle casts fragmentRef to DiscoverSearchFragment. Any
                // exception, including one from a null fragmentRef under the Context constructor,
                // is printed and dropped after the list has already been replaced.
                try {
                    // Clearing and refilling keeps the same list object, which the caller also
                    // holds.
                    adapterContentList.clear();
                    adapterContentList.addAll((ArrayList<Object>) filterResults.values);
                    notifyDataSetChanged();
                    (((DiscoverSearchFragment) fragmentRef)).toggleZeroResultsView((adapterContentList.size() == 0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * This is an inner class, so it uses the adapter's mContext. Both layout managers are created
     * once per holder and swapped in by onBindViewHolder.
     */
    public class ALlViewHolder extends RecyclerView.ViewHolder {
        public ZTextView catName;
        public RecyclerView rvCatCourse;
        private List<ModelDiscoverCoursesList> catCoursesList = new ArrayList<>();
        public CatCourseAdapter adapter;
        private RecyclerView.LayoutManager linearLayoutManager;
        private GridLayoutManager gridLayoutManager;

        public ALlViewHolder(View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.category_name);
            rvCatCourse = (RecyclerView) itemView.findViewById(R.id.cat_courses_list_rv);
            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            gridLayoutManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false);
        }

    }

    /**
     * The card's size is set once, when the holder is created, from the adapter's type and the
     * screen width, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ZTextView title, count, badge;
        public CircleImageView authorImage;
        public ImageView imageView, heartIt;
        public LinearLayout itemDetails;
        public ProgressBar progressBar;
        public ZTextView authorName;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.discover_content_item_title);
            count = view.findViewById(R.id.discover_content_item_sessions);
            imageView = view.findViewById(R.id.discover_content_item_thumbnail);
            itemDetails = view.findViewById(R.id.discover_content_item_details);
            heartIt = view.findViewById(R.id.discover_content_item_heart);
            progressBar = view.findViewById(R.id.discover_content_item_progress);
            authorImage = view.findViewById(R.id.discover_content_item_author_image);
            badge = view.findViewById(R.id.discover_content_item_badge);
            authorName = (ZTextView) view.findViewById(R.id.discover_content_item_author);

            // masterclass items (type 4) use the wide banner layout
            if (type == 4) {
                setLayoutParamsMasterclass(itemView);
            } else {
                setLayoutParamsCourseSingles(itemView);
            }
        }

    }
}

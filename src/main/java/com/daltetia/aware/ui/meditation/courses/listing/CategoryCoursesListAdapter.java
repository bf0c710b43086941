/*
 * Adapter for one horizontal row of course tiles within a category. The constructor merges
 * progress from a module mapping keyed by course key into each course, gives each course a sort
 * priority, and sorts the given list in place, so the row order is fixed when the adapter is
 * built. Binding shows the name, either a progress bar or a new badge, and an icon loaded with
 * Glide, and forwards clicks to the listener passed in. setDownloadList can later mark courses
 * with a download status and redraw the row.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CategoryCoursesListAdapter extends RecyclerView.Adapter<CategoryCoursesListAdapter.CategoryCourseViewHolder> {

    /**
     * Progress per course key; a course with no entry here keeps its own percentage and new flag.
     */
    private HashMap<String, ModuleMapping> moduleMappingHashMap;
    final DisplayMetrics metrics = new DisplayMetrics();
    Context context;
    List<ModelCatCourseDetails> list = Collections.emptyList();
    List<ModelDownload> downloadList = new ArrayList<>();
    private FragmentCourses.OnCategoryCourseItemClickListener itemClickListener;
    String activeCourse;
    /**
     * Number of courses still flagged new after the merge; above zero it selects the
     * priority-based ordering.
     */
    private int newCount = 0;
    /**
     * Number of courses that are new or have progress; zero means none do, and the row keeps its
     * catalog order.
     */
    private int priorityCount = 0;

    /**
     * context must be an Activity, because it is cast to read the display metrics. The list object
     * passed in is reordered and its items are changed.
     */
    public CategoryCoursesListAdapter(HashMap<String, ModuleMapping> moduleMappingHashMap, List<ModelCatCourseDetails> list, Context context, String activeCourse,
                                      FragmentCourses.OnCategoryCourseItemClickListener itemClickListener) {
        this.list = list;
        this.moduleMappingHashMap = moduleMappingHashMap;

        for (int k = 0; k < this.list.size(); k++) {
            // A course present in the mapping has been started, so it loses its new flag and takes
            // its completion percentage from the mapping.
            if (moduleMappingHashMap.containsKey(this.list.get(k).getKey())) {
                if (this.list.get(k).is_new())
                    this.list.get(k).setIs_new(false);

                this.list.get(k).setCoursePercentageComplete(Integer.valueOf(moduleMappingHashMap.get(this.list.get(k).getKey()).getComplete_percentage()));
            }

            // Priorities fall into three bands: new courses get 1, 2, 3… in list order, untouched
            // courses get 100 plus their index, and started courses get 200 plus their percentage.
            // Example: new, untouched at index 1, 40% at index 2 gives 1, 101, 240.
            if (this.list.get(k).is_new()) {
                this.priorityCount++;
                this.list.get(k).setSortPriority(this.priorityCount);
                this.newCount++;
            } else if (this.list.get(k).getCoursePercentageComplete() > 0) {
                this.priorityCount++;
                this.list.get(k).setSortPriority(this.list.get(k).getCoursePercentageComplete() + 200);
            } else
                this.list.get(k).setSortPriority(k + 100);
        }

        // No course is new or started, so the row follows order_position ascending.
        if (this.priorityCount < 1) {
            Collections.sort(this.list, new Comparator<ModelCatCourseDetails>() {
                @Override
                public int compare(ModelCatCourseDetails modelCatCourseOneX, ModelCatCourseDetails modelCatCourseTwoX) {
                    return Integer.valueOf(modelCatCourseOneX.getOrder_position()).compareTo(modelCatCourseTwoX.getOrder_position());
                }
            });
        } else if (newCount > 0) {
            Collections.sort(this.list, new Comparator<ModelCatCourseDetails>() {
                @Override
                public int compare(ModelCatCourseDetails modelCatCourseCompareOne, ModelCatCourseDetails modelCatCourseCompareTwo) {
                    int comparisonValue = 0;
                    // With two or fewer courses, this pass orders by percentage descending and
                    // leaves priorities alone.
                    if (list.size() <= 2) {
                        comparisonValue = Integer.valueOf(modelCatCourseCompareTwo.getCoursePercentageComplete()).compareTo(modelCatCourseCompareOne.getCoursePercentageComplete());
                    } else {
                        comparisonValue = Integer.valueOf(modelCatCourseCompareOne.getCoursePercentageComplete()).compareTo(modelCatCourseCompareTwo.getCoursePercentageComplete());
                        // Whenever two started courses are compared, their sortPriority values are
                        // exchanged, so the priorities the next sort sees come from this pass and
                        // not only from the loop above.
                        if (modelCatCourseCompareOne.getCoursePercentageComplete() > 0
                                && modelCatCourseCompareTwo.getCoursePercentageComplete() > 0
                                && modelCatCourseCompareOne.getCoursePercentageComplete() > modelCatCourseCompareTwo.getCoursePercentageComplete()) {
                            int priorityOne = modelCatCourseCompareOne.getSortPriority();
                            list.get(list.indexOf(modelCatCourseCompareOne)).setSortPriority(modelCatCourseCompareTwo.getSortPriority());
                            list.get(list.indexOf(modelCatCourseCompareTwo)).setSortPriority(priorityOne);
                        }

                        if (modelCatCourseCompareOne.getCoursePercentageComplete() > 0
                                && modelCatCourseCompareTwo.getCoursePercentageComplete() > 0
                                && modelCatCourseCompareTwo.getCoursePercentageComplete() > modelCatCourseCompareOne.getCoursePercentageComplete()) {
                            int priorityTwo = modelCatCourseCompareTwo.getSortPriority();
                            list.get(list.indexOf(modelCatCourseCompareTwo)).setSortPriority(modelCatCourseCompareOne.getSortPriority());
                            list.get(list.indexOf(modelCatCourseCompareOne)).setSortPriority(priorityTwo);
                        }
                    }

                    return comparisonValue;
                }
            });

            // Final order for this branch: ascending sortPriority, so the bands from the loop
            // decide order.
            Collections.sort(this.list, new Comparator<ModelCatCourseDetails>() {
                @Override
                public int compare(ModelCatCourseDetails modelCatCourseCompareOne, ModelCatCourseDetails modelCatCourseCompareTwo) {
                    return Integer.valueOf(modelCatCourseCompareOne.getSortPriority()).compareTo(modelCatCourseCompareTwo.getSortPriority());
                }
            });
        } else {
            Collections.sort(this.list, new Comparator<ModelCatCourseDetails>() {
                @Override
                public int compare(ModelCatCourseDetails modelCatCourseOne, ModelCatCourseDetails modelCatCourseTwo) {
                    return Integer.valueOf(modelCatCourseOne.getCoursePercentageComplete()).compareTo(modelCatCourseTwo.getCoursePercentageComplete());
                }
            });
        }


        this.context = context;
        this.activeCourse = activeCourse;
        this.itemClickListener = itemClickListener;
        Activity act = (Activity) context;
        Display display = act.getWindowManager().getDefaultDisplay();
        // Fills metrics, which the view holder and the edge margins in onBindViewHolder use for
        // scaling.
        display.getMetrics(metrics);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final CategoryCourseViewHolder holder, final int position) {
        final ModelCatCourseDetails data = list.get(position);
        holder.title.setText(data.getName());
        // Progress wins over the badge: a course with any progress shows the bar and never the new
        // badge.
        if (data.getCoursePercentageComplete() > 0) {
            holder.newBadge.setVisibility(View.GONE);
            holder.courseProgress.setVisibility(View.VISIBLE);
            holder.courseProgress.setProgress(data.getCoursePercentageComplete());
        } else {
            if (data.is_new()) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else
                holder.newBadge.setVisibility(View.GONE);

            holder.courseProgress.setVisibility(View.GONE);
        }

        // A recycled holder may still have a load pending for an earlier course; clearing it stops
        // that image from landing in this tile.
        Glide.clear(holder.imageView);
        // The icon address is built only from the course key, so each course's icon must be stored
        // under its key.
        String imageUrl = "https://cdn.example/resources/icons/courses/" + data.getKey() + ".png";
        Glide
                .with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.OnCategoryCourseItemClickListener(position, list.get(position));
            }
        });

        // Start margin for the first item, end margin for the last item
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the row's outer ends get a margin. With a single course, the first branch applies
        // and no end margin is set.
        if (position == 0) {
            Float value = Utils.convertPixelsToDp(20 * metrics.scaledDensity, context);
            int valueInt = value.intValue();
            params.setMargins(valueInt, 0, 0, 0);
        } else if (position == list.size() - 1) {
            Float value = Utils.convertPixelsToDp(20 * metrics.scaledDensity, context);
            int valueInt = value.intValue();

            params.setMargins(0, 0, valueInt, 0);
        } else
            params.setMargins(0, 0, 0, 0);

        holder.itemView.setLayoutParams(params);

    }

    @Override
    public CategoryCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_course_item, parent, false);
        return new CategoryCourseViewHolder(view);
    }

    /**
     * Keeps a copy of the given downloads. An empty list clears that copy but changes no status
     * and does not redraw.
     */
    public void setDownloadList(List<ModelDownload> downloadList) {
        this.downloadList.clear();
        this.downloadList.addAll(downloadList);
        if (downloadList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ModelCatCourseDetails data = list.get(i);
                for (ModelDownload download : downloadList) {
                    try {
                        // A course takes the first download whose extra data has a matching "key"
                        // and is either complete or in progress; in-progress gives
                        // "Downloading...", complete gives "Available Offline". Statuses set
                        // earlier are never reset here.
                        if (data.getKey().equals(download.getExtraData().getString("key")) && (download.isDownloadComplete() || download.isDownloadInPorgress())) {
                            if (download.isDownloadInPorgress())
                                list.get(i).setDownloadStatus("Downloading...");
                            else
                                list.get(i).setDownloadStatus("Available Offline");
                            break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Resizes its views once, when the holder is created rather than on each bind. The tile size,
     * icon size, icon top margin and title size from the layout are each passed with scaledDensity
     * through Utils.convertPixelsToDp. It reads the outer adapter's metrics, which the adapter
     * constructor has already filled.
     */
    public class CategoryCourseViewHolder extends RecyclerView.ViewHolder {
        ZTextView title;
        ImageView imageView;
        ImageView newBadge;
        ProgressBar courseProgress;
        FrameLayout itemLayout;

        CategoryCourseViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cat_course_name);
            imageView = view.findViewById(R.id.cat_course_icon);
            newBadge = view.findViewById(R.id.cat_course_new_badge);
            courseProgress = view.findViewById(R.id.cat_course_progress);
            itemLayout = view.findViewById(R.id.cat_course_item_layout);

            Float widthValue = Utils.convertPixelsToDp((itemLayout.getLayoutParams().width * metrics.scaledDensity), context);
            Float heightValue = Utils.convertPixelsToDp((itemLayout.getLayoutParams().height * metrics.scaledDensity), context);
            int width = widthValue.intValue();
            int height = heightValue.intValue();
            ViewGroup.LayoutParams itemLayoutParams = itemLayout.getLayoutParams();
            itemLayoutParams.width = width;
            itemLayoutParams.height = height;
            itemLayout.setLayoutParams(itemLayoutParams);

            RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int marginTopImage = imageLP.topMargin;
            Float topMarginValue = Utils.convertPixelsToDp((marginTopImage * metrics.scaledDensity), context);
            int margin = topMarginValue.intValue();
            // Sets only the scaled top margin; the icon's other margins become zero.
            imageLP.setMargins(0, margin, 0, 0);

            int imageWidth = imageView.getLayoutParams().width;
            widthValue = Utils.convertPixelsToDp((imageWidth * metrics.scaledDensity), context);
            width = widthValue.intValue();

            int imageHeight = imageView.getLayoutParams().height;
            heightValue = Utils.convertPixelsToDp((imageHeight * metrics.scaledDensity), context);
            height = heightValue.intValue();
            imageLP.width = width;
            imageLP.height = height;
            imageView.setLayoutParams(imageLP);

            title.setTextSize(Utils.convertPixelsToDp(14 * metrics.scaledDensity, context));
        }
    }
}

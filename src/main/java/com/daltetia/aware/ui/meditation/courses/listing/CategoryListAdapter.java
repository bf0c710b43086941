/*
 * Adapter for the course screen's list of categories. Position 0 is a header that shows the
 * completion percentage of the first course of its entry, and every other position shows the
 * category name above a horizontal RecyclerView backed by a new CategoryCoursesListAdapter. Both
 * kinds read the module mapping, so setModuleMappingHashMap must be called before rows are bound.
 * Clicks are delivered by casting context to the click listener interface, so context must be an
 * Activity that implements it.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for position 0 only; every other position uses TYPE_OTHER.
     */
    private int TYPE_BASICS_FOUNDATION = 0;
    private int TYPE_OTHER = 1;
    private HashMap<String, ModuleMapping> moduleMappingHashMap;
    final DisplayMetrics metrics = new DisplayMetrics();
    Context context;
    List<ModelCategoriesList> list = Collections.emptyList();
    List<ModelDownload> downloadList = new ArrayList<>();
    private FragmentCourses.OnCategoryCourseItemClickListener itemClickListener;
    String activeCourse;

    /**
     * context must be an Activity, because it is cast to read the display metrics used for the
     * header margins.
     */
    public CategoryListAdapter(List<ModelCategoriesList> list, Context context, String activeCourse, FragmentCourses.OnCategoryCourseItemClickListener itemClickListener) {
        this.list = list;
        this.context = context;
        this.activeCourse = activeCourse;
        this.itemClickListener = itemClickListener;
        Activity act = (Activity) context;
        Display display = act.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = position == 0 ? TYPE_BASICS_FOUNDATION : TYPE_OTHER;

        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ModelCategoriesList data = list.get(holder.getAdapterPosition());
        // Read for every position, so each category, header included, must have at least one
        // course or get(0) throws.
        final ModelCatCourseDetails basicsFoundationCourseDetails = data.getCoursesList().get(0);
        if (holder instanceof CategoryCourseHeaderViewHolder) {
            CategoryCourseHeaderViewHolder categoryCourseHeaderViewHolder = (CategoryCourseHeaderViewHolder) holder;
            // The mapping must hold the first course's key, otherwise get returns null and the
            // header cannot be bound.
            categoryCourseHeaderViewHolder.foundationProgress.setProgress(Integer.valueOf(moduleMappingHashMap.get(data.getCoursesList().get(0).getKey()).getComplete_percentage()));
            // Reads the value back from the bar, so the text matches what the bar shows after it
            // clamps to its range; e.g. 45 gives "45%".
            categoryCourseHeaderViewHolder.foundationCompletionPercentage.setText(categoryCourseHeaderViewHolder.foundationProgress.getProgress() + "%");
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) categoryCourseHeaderViewHolder.itemView.getLayoutParams();
            Float value = Utils.convertPixelsToDp(20 * metrics.scaledDensity, context);
            int valueInt = value.intValue();
            // The header is the only row with equal start and end margins.
            params.setMargins(valueInt, 0, valueInt, 0);
            categoryCourseHeaderViewHolder.itemView.setLayoutParams(params);

            categoryCourseHeaderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentCourses.OnCategoryCourseItemClickListener) context).OnCategoryCourseItemClickListener(position, basicsFoundationCourseDetails);
                }
            });
        } else {
            CategoryCourseViewHolder categoryCourseViewHolder = (CategoryCourseViewHolder) holder;
            List<ModelCatCourseDetails> nestedList = data.getCoursesList();
            categoryCourseViewHolder.categoryName.setText(data.getName());
            // A new nested adapter is built on every bind, and its constructor reorders the course
            // list it is given and resets the new flag of any course present in the mapping.
            CategoryCoursesListAdapter categoryCoursesListAdapter = new CategoryCoursesListAdapter(moduleMappingHashMap, nestedList, context, activeCourse, new FragmentCourses.OnCategoryCourseItemClickListener() {
                @Override
                public void OnCategoryCourseItemClickListener(int position, ModelCatCourseDetails modelCatCourseDetails) {
                    ((FragmentCourses.OnCategoryCourseItemClickListener) context).OnCategoryCourseItemClickListener(position, modelCatCourseDetails);
                }
            });
            categoryCourseViewHolder.categoriesList.setAdapter(categoryCoursesListAdapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_BASICS_FOUNDATION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_category_list_header, parent, false);
            viewHolder = new CategoryCourseHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_item, parent, false);
            viewHolder = new CategoryCourseViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Stores the reference only and does not redraw the rows.
     */
    public void setDownloadList(List<ModelDownload> downloadList) {
        this.downloadList = downloadList;
    }

    public class CategoryCourseViewHolder extends RecyclerView.ViewHolder {
        ZTextView categoryName;
        RecyclerView categoriesList;

        CategoryCourseViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.category_name);
            categoriesList = view.findViewById(R.id.cat_courses_list_rv);
            // The row scrolls horizontally inside the outer list, so it stays out of nested
            // scrolling.
            categoriesList.setNestedScrollingEnabled(false);
            LinearLayoutManager gllm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            categoriesList.setLayoutManager(gllm);
        }
    }

    public class CategoryCourseHeaderViewHolder extends RecyclerView.ViewHolder {
        ZTextView foundationCompletionPercentage;
        ProgressBar foundationProgress;

        CategoryCourseHeaderViewHolder(View view) {
            super(view);
            foundationCompletionPercentage = view.findViewById(R.id.cat_course_completion_percentage);
            foundationProgress = view.findViewById(R.id.cat_course_progress);

        }
    }

    /**
     * Must be set before the first bind, because onBindViewHolder reads it for both the header and
     * the nested rows.
     */
    public void setModuleMappingHashMap(HashMap<String, ModuleMapping> moduleMappingHashMap) {
        this.moduleMappingHashMap = moduleMappingHashMap;

    }
}

/*
 * Shows two lists of breathing-exercise presets, a system list and a saved custom list, and
 * launches the exercise screen for the preset the user picks. In onCreate the fragment is injected
 * with its presenter and attaches itself as the presenter's view. In onCreateView it binds its
 * views and wires both adapters, and onResume reloads both lists. The presenter answers through
 * showPresetsList, showCustomPresetsList or onPresentationError, which refill the backing lists
 * and notify their adapters. Tapping the create row opens a configuration bottom sheet seeded with
 * a 7:2:7:0 cycle, and starting a session from that sheet launches the exercise in create mode.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.tools.breathe.BreatheExerciseActivity;
import com.daltetia.aware.ui.tools.breathe.ModelBreatheCustomPreset;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class BreatheListFragment extends Fragment implements BreatheListView {

  /**
   * Argument keys written by newInstance and read back in onCreate: the first carries the encoded
   * email and the second the previous screen.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  @BindView(R.id.header_details) LinearLayout headerLayout;
  @BindView(R.id.header_name) ZTextView headerTitle;
  @BindView(R.id.header_descp) ZTextView headerDescp;
  @BindView(R.id.header_icon) ImageView headerIcon;
  /**
   * Captured in onCreate. It is used to build the layout managers, to launch the exercise
   * activity, and, cast to AppCompatActivity, to reach the support fragment manager for the bottom
   * sheet.
   */
  private Context context;
  @BindView(R.id.breathe_presets_list) RecyclerView mRVBreathePresetsList;
  @BindView(R.id.breathe_create_custom) LinearLayout createCustomPreset;
  @BindView(R.id.breathe_custom_presets_list) RecyclerView mRVCustomPresetsList;
  @BindView(R.id.breathe_saved_label) ZTextView savedLabel;
  @BindView(R.id.breathe_swipe_to_del_label) ZTextView swipeToDelLabel;
  private LinearLayoutManager mLinearLayoutManagerPresets;
  private LinearLayoutManager mLinearLayoutManagerCustomPresets;
  private BreathePresetsListAdapter adapterPresets;
  private BreathePresetsListAdapter adapterCustomPresets;
  private String mEncodedEmail = null;
  private String mPreviousScreen = null;
  /**
   * The show methods clear and refill these same list instances and then notify the adapters that
   * were built from them.
   */
  private List<ModelBreathePreset> breathePresetsList = new ArrayList<>();
  private List<ModelBreathePreset> breatheCustomPresetsList = new ArrayList<>();
  /**
   * Set by the app component's inject call in onCreate, and stays null when the fragment has no
   * arguments, which is why onResume checks it.
   */
  @Inject BreatheListPresenter breatheListPresenter;

  public BreatheListFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment BreatheListFragment.
   */
  public static BreatheListFragment newInstance(String param1, String param2) {
    // Both strings go into the arguments bundle, so they are available again in onCreate when the
    // fragment is recreated.
    BreatheListFragment fragment = new BreatheListFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // All setup, including injection and attaching the view, runs only when arguments are set, so
    // create the fragment through newInstance. onCreateView relies on the layout managers and
    // presenter made here.
    if (getArguments() != null) {
      context = getContext();
      mEncodedEmail = getArguments().getString(ARG_PARAM1);
      mPreviousScreen = getArguments().getString(ARG_PARAM2);
      mLinearLayoutManagerPresets = new LinearLayoutManager(context);
      mLinearLayoutManagerCustomPresets = new LinearLayoutManager(context);
      AwareApplication.singleton.getAppComponent().inject(this);
      // Attaching here, before onCreateView, is needed because loadBreathePresets there calls
      // checkViewAttached.
      breatheListPresenter.attachView(this);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_breathe_presets, container, false);

    ButterKnife.bind(this, view);
    // Fades the header block and icon in over 200 ms each time the view is created.
    ViewAnimator.animate(headerLayout, headerIcon).fadeIn().duration(200).start();
    headerTitle.setText("Breathe");
    headerDescp.setText(
        "Manage stress & anxiety and enhance focus with animations that guide you through various breathing exercises");
    headerIcon.setImageResource(R.drawable.vd_icon_breathe);
    // Both adapters are built before the first load so that the presenter's result finds
    // adapterPresets ready to notify.
    initPresets();
    initCustomPresets();
    breatheListPresenter.loadBreathePresets();
    createCustomPreset.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Seeds the new custom preset with the default 7:2:7:0 cycle. The config is marked as a
        // create-custom cycle with duration enabled and multiplier 1, and both the tutorial and
        // the multiplier control are turned off.
        ModelBreathePreset preset = new ModelBreathePreset();
        preset.setCycle("7:2:7:0");
        preset.setCustom(true);
        BreatheConfig breatheConfig = new BreatheConfig("7:2:7:0");
        breatheConfig.setCycle("7:2:7:0");
        breatheConfig.setShowTutorial(false);
        breatheConfig.setShow_multiplier(false);
        breatheConfig.setShowTutorial(false);
        breatheConfig.setCreateCustomCycle(true);
        breatheConfig.setDurationEnabled(true);
        breatheConfig.setBreatheMultiplier(1);

        preset.setBreatheConfig(breatheConfig);

        // The sheet receives the config and the preset that owns it through its arguments, under
        // keys defined by the sheet class.
        Bundle args = new Bundle();
        args.putSerializable(BreatheConfigBottomSheet.CONFIG, breatheConfig);
        args.putSerializable(BreatheConfigBottomSheet.PRESET_DATA, preset);
        BreatheConfigBottomSheet bottomSheetDialogFragment = new BreatheConfigBottomSheet();
        bottomSheetDialogFragment.setArguments(args);
        bottomSheetDialogFragment.setOnConfigChangeListener(
            new BreatheConfigBottomSheet.OnActionListener() {
              @Override public void startSession(BreatheConfig newConfig, BreatheConfig config) {
                // The Gson round trip builds a separate ModelBreathePreset from the seeded one, so
                // attaching the new config does not change the preset held in the sheet's
                // arguments.
                Gson gson = new Gson();
                ModelBreathePreset modelBreathePreset =
                    gson.fromJson(gson.toJson(preset), ModelBreathePreset.class);
                modelBreathePreset.setBreatheConfig(newConfig);
                modelBreathePreset.setCycle(newConfig.getCycle());
                // Once the session starts, the config no longer describes a cycle being created.
                // Its ratio takes the chosen cycle string and the multiplier control stays off.
                newConfig.setCreateCustomCycle(false);
                newConfig.setRatio(newConfig.getCycle());
                newConfig.setShow_multiplier(false);
                modelBreathePreset.setBreatheConfig(newConfig);
                bottomSheetDialogFragment.dismiss();
                // The launch is posted 50 ms after dismiss, on a Handler bound to the calling
                // thread's looper. The true flag is sent as is_create_new.
                new Handler().postDelayed(new Runnable() {
                  @Override public void run() {
                    startBreathingWith(modelBreathePreset, true);
                  }
                }, 50);
              }

              @Override public void resumeSession(BreatheConfig config, boolean resume) {

              }
            });
        bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
            bottomSheetDialogFragment.getTag());
      }
    });
    return view;
  }

  /**
   * Configures the system list with nested scrolling off. Taps start the exercise with create
   * false, and config edits go to the presenter with the adapter's preset flag and key.
   */
  private void initPresets() {
    mRVBreathePresetsList.setNestedScrollingEnabled(false);
    mRVBreathePresetsList.setLayoutManager(mLinearLayoutManagerPresets);
    adapterPresets = new BreathePresetsListAdapter(breathePresetsList, getContext(),
        new OnStartBreatheExercise() {
          @Override public void startBreathing(int position, boolean isNew, ModelBreathePreset preset) {
            startBreathingWith(preset, false);
          }

          @Override public void deletePreset(int position, String key) {

          }

          @Override
          public void updateBreatheConfig(BreatheConfig config, boolean isPresetFlag, String presetKey) {
            breatheListPresenter.updateBreatheConfig(config, isPresetFlag, presetKey);
          }
        });
    mRVBreathePresetsList.setAdapter(adapterPresets);
  }

  /**
   * Wires the custom list the same way as initPresets and adds deletion: the presenter removes the
   * preset by its key, and the saved and swipe-to-delete labels hide once the adapter holds no
   * items.
   */
  private void initCustomPresets() {
    mRVCustomPresetsList.setNestedScrollingEnabled(false);
    mRVCustomPresetsList.setLayoutManager(mLinearLayoutManagerCustomPresets);

    adapterCustomPresets = new BreathePresetsListAdapter(breatheCustomPresetsList, getContext(),
        new OnStartBreatheExercise() {
          @Override public void startBreathing(int position, boolean isNew, ModelBreathePreset preset) {
            startBreathingWith(preset, false);
          }

          @Override public void updateBreatheConfig(BreatheConfig config, boolean isPresetFlag, String presetKey) {
            breatheListPresenter.updateBreatheConfig(config, isPresetFlag, presetKey);
          }

          @Override public void deletePreset(int position, String key) {
            // A null key skips the remote delete but still runs the empty check below.
            if(key != null) {
              breatheListPresenter.deleteCustomPreset(key);
            }
            // The labels hide only when the adapter's count is already zero at the moment this
            // callback runs.
            if (adapterCustomPresets.getItemCount() == 0) {
              savedLabel.setVisibility(View.GONE);
              swipeToDelLabel.setVisibility(View.GONE);
            }
          }
        });
    mRVCustomPresetsList.setAdapter(adapterCustomPresets);
  }

  /**
   * Packs the preset, which must be Serializable for putSerializable, and the create flag under
   * the keys model_preset and is_create_new. It then sets a fade-in/fade-out transition for the
   * launch.
   */
  private void startBreathingWith(ModelBreathePreset modelBreathePreset, boolean create) {
    Intent intents = new Intent(context, BreatheExerciseActivity.class);
    Bundle bundleGet = new Bundle();
    bundleGet.putSerializable("model_preset", modelBreathePreset);
    bundleGet.putBoolean("is_create_new", create);
    intents.putExtras(bundleGet);
    startActivity(intents);
    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override public void showCustomPresetsList(List<ModelBreatheCustomPreset> list) {

    // An empty result clears the previous rows and hides the labels.
    if (list.size() > 0) {
      // The labels are shown as soon as at least one custom record arrives.
      savedLabel.setVisibility(View.VISIBLE);
      swipeToDelLabel.setVisibility(View.VISIBLE);
      breatheCustomPresetsList.clear();
      for (int i = 0; i < list.size(); i++) {
        // Each fetched record becomes a ModelBreathePreset flagged as custom, copying config,
        // name, key, description and cycle, with created_on stored as released_on.
        ModelBreatheCustomPreset modelBreatheCustomPreset = list.get(i);
        /**
         * Creating actual Cycle Presets from fetched Customs for Adapter and List View.
         **/
        ModelBreathePreset preset = new ModelBreathePreset();
        preset.setCustom(true);
        preset.setBreatheConfig(modelBreatheCustomPreset.getConfig());
        preset.setName(modelBreatheCustomPreset.getName());
        preset.setKey(modelBreatheCustomPreset.getKey());
        preset.setDescription(modelBreatheCustomPreset.getDescription());
        preset.setCycle(modelBreatheCustomPreset.getCycle());
        preset.setReleased_on(modelBreatheCustomPreset.getCreated_on());
        breatheCustomPresetsList.add(preset);
      }
      // Reversing after the copy puts the last fetched record first: records A, B, C display as C,
      // B, A.
      Collections.reverse(breatheCustomPresetsList);
      adapterCustomPresets.notifyDataSetChanged();
    } else {
      savedLabel.setVisibility(View.GONE);
      swipeToDelLabel.setVisibility(View.GONE);
      breatheCustomPresetsList.clear();
      adapterCustomPresets.notifyDataSetChanged();
    }
  }

  /**
   * Replaces the whole system list with the presenter's result; an empty result just clears it.
   */
  @Override public void showPresetsList(List<ModelBreathePreset> list) {
    breathePresetsList.clear();
    breathePresetsList.addAll(list);
    adapterPresets.notifyDataSetChanged();
  }

  /**
   * Reloads both lists on every resume, so the lists are fetched again after any change made while
   * the fragment was paused. On the first resume this repeats the system load already started in
   * onCreateView.
   */
  @Override public void onResume() {
    super.onResume();
    if (breatheListPresenter != null) {
      breatheListPresenter.loadCustomBreathePresets();
      breatheListPresenter.loadBreathePresets();
    }
  }

  /**
   * The flag chooses which user message is passed to Utils.boastMe; the raw exception text goes
   * only to the log.
   */
  @Override public void onPresentationError(String message, boolean isCustomLoad) {
    if (isCustomLoad) {
      Utils.boastMe("There was an error while loading the custom presets");
    } else {
      Utils.boastMe("There was an error while loading the presets");
    }
    LogMe.i("Presenter Errors", BreatheListFragment.class.getSimpleName() + " - Error: " + message);
  }

  /**
   * Maps a BottomSheetBehavior state constant to the id of a string resource naming it, returned
   * as an int and not as text. Any unlisted value returns R.string.undefined.
   */
  public static int getStateAsString(int bottomSheetBehaviorState) {
    switch (bottomSheetBehaviorState) {
      case BottomSheetBehavior.STATE_DRAGGING:
        return R.string.dragging;

      case BottomSheetBehavior.STATE_SETTLING:
        return R.string.settling;

      case BottomSheetBehavior.STATE_EXPANDED:
        return R.string.expanded;

      case BottomSheetBehavior.STATE_COLLAPSED:
        return R.string.collapsed;

      case BottomSheetBehavior.STATE_HIDDEN:
        return R.string.hidden;
      default:
        return R.string.undefined;
    }
  }

  /**
   * Callbacks the adapter uses to report taps, config edits and deletes back to the fragment. The
   * handlers here act on the preset or key and do not use the position.
   */
  public interface OnStartBreatheExercise {
    void startBreathing(int position, boolean isNew, ModelBreathePreset preset);

    void updateBreatheConfig(BreatheConfig config, boolean isPresetFlag, String presetKey);

    void deletePreset(int position, String key);
  }

}

/*
 * Screen for building a custom breathing pattern from four sliders (inhale, hold, exhale, hold),
 * each setting a whole number of seconds that is kept in the fragment's duration fields. Continue
 * packs the four values into an "a:b:c:d" cycle string on a new ModelBreathePreset and opens the
 * breathing exercise. Save needs a connection: it asks for a name in a dialog, sends the preset to
 * BreatheCreatePresenter, logs an analytics event and then opens the exercise. The presenter is
 * injected and attached in onCreate, which the save path depends on.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.tools.breathe.BreatheExerciseActivity;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class BreatheCreateCustomFragment extends BaseFragment
  implements BreatheCreateView
{
  /**
   * Argument keys; newInstance and onCreate use the same string literals rather than these
   * constants.
   */
  private static final String ARG_EMAIL = "email";
  private static final String ARG_PARAM2 = "param2";
  /**
   * Values match the slider tags and the switch cases in onCreateView.
   */
  private static final int EXHALE = 2;
  private static final int EXHALE_HOLD = 3;
  private static final int INHALE = 0;
  private static final int INHALE_HOLD = 1;

  /**
   * Set by the app component's inject call in onCreate, which runs only when arguments are
   * present.
   */
  @Inject
  public BreatheCreatePresenter breatheCreatePresenter;

  @Bind({R.id.breathe_create_custom_params_layout})
  LinearLayout breatheParamsLayout;

  @Bind({R.id.breathe_create_custom_contine})
  ZTextView continueWithPreset;
  private String mEncodedEmail;
  private String mPreviousScreen;

  @Bind({R.id.breathe_create_custom_save})
  ZTextView savePresetAndContinue;
  /**
   * Replaced with a new model in each onCreateView, then given its cycle, and on save its name and
   * description, before being started.
   */
  private ModelBreathePreset customPresetModel = null;
  /**
   * Defaults in seconds match the initial slider positions set in onCreateView (7, 2, 7, 0).
   */
  private int inHaleDuration = 7;
  private int inHaldeHold = 2;
  private int exhaleDuration = 7;
  private int exhaleHold = 0;

  /**
   * param1 is stored under the "email" key and param2 under "param2", which onCreate reads back.
   */
  public static BreatheCreateCustomFragment newInstance(String param1, String param2)
  {
    BreatheCreateCustomFragment fragment = new BreatheCreateCustomFragment();
    Bundle args = new Bundle();
    args.putString("email", param1);
    args.putString("param2", param2);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Passes the preset as a Serializable extra under "model_preset", fades over to the exercise
   * screen and finishes the host activity, so pressing back does not return here.
   */
  private void startBreathingWith(ModelBreathePreset modelBreathePreset)
  {
    Intent breatheExerciseIntent = new Intent(getActivity(), BreatheExerciseActivity.class);
    Bundle bundleBreathe = new Bundle();
    bundleBreathe.putSerializable("model_preset", modelBreathePreset);
    breatheExerciseIntent.putExtras(bundleBreathe);
    startActivity(breatheExerciseIntent);
    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    getActivity().finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Injection and attachView happen only inside this branch, so the presenter is set only when
    // the fragment was created with arguments.
    if (getArguments() != null)
    {
      this.mEncodedEmail = getArguments().getString("email");
      this.mPreviousScreen = getArguments().getString("param2");
      AwareApplication.singleton.getAppComponent().inject(this);
      this.breatheCreatePresenter.attachView(this);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_breathe_create_custom, container, false);
    ButterKnife.bind(this, view);
    // A fresh model for each view creation; the button handlers below fill it in.
    this.customPresetModel = new ModelBreathePreset();

    // Array order gives each row its index i: 0 inhale, 1 hold after inhale, 2 exhale, 3 hold
    // after exhale.
    String[] displayText = { "Inhale", "Hold", "Exhale", "Hold" };
    for (int i = 0; i < displayText.length; ++i)
    {
      // Inflated with no parent; the row is added to breatheParamsLayout at the end of each loop
      // pass.
      View paramsView = LayoutInflater.from(getActivity()).inflate(R.layout.include_breathe_custom_params, null);
      ((ZTextView)paramsView.findViewById(R.id.breath_cycle_title)).setText(displayText[i]);
      // the slider's tag holds its phase index (inhale, hold, exhale, hold)
      paramsView.findViewById(R.id.breath_cycle_slider).setTag(i + "");
      ((AppCompatSeekBar)paramsView.findViewById(R.id.breath_cycle_slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
          // The tag was stored as a string such as "2", so it is parsed back to the phase index.
          int currentIDInt = Integer.parseInt(seekBar.getTag() + "");

          // inhale and exhale last at least one second
          if (((currentIDInt == 0) || (currentIDInt == 2)) && (progress == 0)) {
            // This setProgress fires the listener again with progress 1, which updates the label
            // and field; the outer call then goes on with getProgress() already at 1.
            seekBar.setProgress(1);
          }
          ((ZTextView)paramsView.findViewById(R.id.breath_cycle_seconds)).setText(seekBar.getProgress() + "s");
          if (seekBar.getTag() == null) {
            return;
          }
          // Copies the slider value into the matching field; for example the exhale slider (tag 2)
          // moved to 5 sets exhaleDuration to 5.
          switch (currentIDInt)
          {
            default:
              break;
            case 0:
              BreatheCreateCustomFragment.this.inHaleDuration = seekBar.getProgress();
              break;
            case 1:
              BreatheCreateCustomFragment.this.inHaldeHold = seekBar.getProgress();
              break;
            case 2:
              BreatheCreateCustomFragment.this.exhaleDuration = seekBar.getProgress();
              break;
            case 3:
              BreatheCreateCustomFragment.this.exhaleHold = seekBar.getProgress();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
      // Initial positions 7, 2, 7 and 0 seconds; the listener is already attached, so any change
      // here updates the label and the field.
      if (i == 0) ((AppCompatSeekBar)paramsView.findViewById(R.id.breath_cycle_slider)).setProgress(7);
      else if (i == 1) ((AppCompatSeekBar)paramsView.findViewById(R.id.breath_cycle_slider)).setProgress(2);
      else if (i == 2) ((AppCompatSeekBar)paramsView.findViewById(R.id.breath_cycle_slider)).setProgress(7);
      else if (i == 3) ((AppCompatSeekBar)paramsView.findViewById(R.id.breath_cycle_slider)).setProgress(0);

      this.breatheParamsLayout.addView(paramsView);
    }

    this.continueWithPreset.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // With the default sliders this gives the cycle "7:2:7:0".
        String cycle = BreatheCreateCustomFragment.this.inHaleDuration + ":" + BreatheCreateCustomFragment.this.inHaldeHold + ":" + BreatheCreateCustomFragment.this.exhaleDuration + ":" + BreatheCreateCustomFragment.this.exhaleHold;
        BreatheCreateCustomFragment.this.customPresetModel.setCycle(cycle);
        BreatheCreateCustomFragment.this.startBreathingWith(BreatheCreateCustomFragment.this.customPresetModel);
      }
    });
    this.savePresetAndContinue.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Offline, only a message is shown and nothing is saved or started.
        if (Utils.isOnline())
        {
          String cycle = BreatheCreateCustomFragment.this.inHaleDuration + ":" + BreatheCreateCustomFragment.this.inHaldeHold + ":" + BreatheCreateCustomFragment.this.exhaleDuration + ":" + BreatheCreateCustomFragment.this.exhaleHold;
          // Same cycle string as Continue; the description differs, so sliders at 4, 0, 6, 2 give
          // cycle "4:0:6:2" but description "4:6:2".
          BreatheCreateCustomFragment.this.customPresetModel.setCycle(cycle);
          // description leaves out holds of zero seconds
          final String descpCycle = "" + BreatheCreateCustomFragment.this.inHaleDuration + (BreatheCreateCustomFragment.this.inHaldeHold == 0 ? "" : new StringBuilder().append(":").append(BreatheCreateCustomFragment.this.inHaldeHold).toString()) + ":" + BreatheCreateCustomFragment.this.exhaleDuration + (BreatheCreateCustomFragment.this.exhaleHold == 0 ? "" : new StringBuilder().append(":").append(BreatheCreateCustomFragment.this.exhaleHold).toString());
          final View dialogView = LayoutInflater.from(BreatheCreateCustomFragment.this.getActivity()).inflate(R.layout.include_dialog_create_breathe_preset, null);
          // create() builds the dialog without showing it; the custom view is set just before
          // show().
          final AlertDialog createPresetDialog = new AlertDialog.Builder(BreatheCreateCustomFragment.this.getActivity()).create();
          ZTextView confirmButton = (ZTextView)dialogView.findViewById(R.id.dialog_breath_confirm_button);
          ZTextView cancelButton = (ZTextView)dialogView.findViewById(R.id.dialog_breath_cancel_button);
          final EditText presetName = (EditText)dialogView.findViewById(R.id.dialog_breathe_preset_name);
          confirmButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // An empty name keeps the dialog open and only shows a prompt.
              if (TextUtils.isEmpty(presetName.getText().toString()))
              {
                Utils.boastMe("Enter a name");
              }
              else
              {
                BreatheCreateCustomFragment.this.customPresetModel.setName(presetName.getText().toString());
                BreatheCreateCustomFragment.this.customPresetModel.setDescription(descpCycle + " Breathing");
                // The save runs asynchronously; the exercise starts below without waiting for the
                // result.
                BreatheCreateCustomFragment.this.breatheCreatePresenter.savePreset(BreatheCreateCustomFragment.this.customPresetModel);
                JSONObject properties;
                try {
                  properties = new JSONObject();
                  // The event records the preset name; a JSONException is only logged and does not
                  // stop the exercise from starting.
                  properties.put("Name saved for Custom Breathe", BreatheCreateCustomFragment.this.customPresetModel.getName() == null ? "Custom" : BreatheCreateCustomFragment.this.customPresetModel.getName());
                  AwareTracker.trackMPEvent(BreatheCreateCustomFragment.this.getActivity(), "Created Custom Breathe", properties);
                } catch (JSONException exception) {
                  exception.printStackTrace();
                  LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                // Starts the exercise and finishes the host activity before the dialog is
                // dismissed.
                BreatheCreateCustomFragment.this.startBreathingWith(BreatheCreateCustomFragment.this.customPresetModel);
                createPresetDialog.dismiss();
              }
            }
          });
          cancelButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              createPresetDialog.dismiss();
            }
          });
          createPresetDialog.setView(dialogView);
          createPresetDialog.getWindow().setSoftInputMode(16);
          createPresetDialog.show();
        }
        else {
          Utils.boastMe("Please connect to the Internet to save this preset");
        }
      }
    });
    return view;
  }

  /**
   * Called by the presenter on the main thread when the save emits; it only logs the saved name.
   */
  @Override
  public void onCustomPresetSaved(ModelBreatheCustomPreset modelBreatheCustomPreset)
  {
    LogMe.i("", "Breath " + modelBreatheCustomPreset.getName() + " saved");
  }

  /**
   * Shows the presenter's error message through Utils.boastMe.
   */
  @Override
  public void onPresentationError(String message)
  {
    Utils.boastMe(message);
  }
}

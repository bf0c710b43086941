/*
 * Lists ambient sounds and offers two switches: one for ambience inside the app and one for
 * playback when the app is closed. onCreate wires the app bar, injects and attaches the presenter,
 * builds the adapter over modelAmbientSounds and only then asks the presenter to load; the
 * presenter answers through showAmbientLists. Choosing a sound leads to startDownload, which
 * fetches the file on an io thread, updates the row on the main thread and may make the sound the
 * current ambience. Switch states go to the ambience preferences and to analytics super
 * properties, and onPause hands the preference map to the presenter.
 */
package com.daltetia.aware.ui.tools.ambient;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.log.LogMe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AmbientListActivity extends BaseActivity implements AmbientListView {
    @Inject
    public AmbientListPresenter ambientListPresenter;

    @BindView(R.id.app_bar_title)
    ZTextView appBarTitle;
    @BindView(R.id.app_bar_right_icon)
    ImageButton appbarRightIcon;
    @BindView(R.id.app_bar_left_icon)
    ImageButton appBarLeftIcon;
    @BindView(R.id.ambient_setting_sounds_switch)
    SwitchCompat enableSoundSwitch;
    @BindView(R.id.ambient_setting_sounds_switch_text)
    ZTextView enableSoundSwitchText;

    @BindView(R.id.ambient_setting_outside_switch)
    SwitchCompat outAppSoundSwitch;
    @BindView(R.id.ambient_setting_outside_switch_text)
    ZTextView outAppSoundSwitchText;

    private AmbientSoundsListAdapter adapter;
    private DownloadManager dm;
    private long enqueue;

    private Context context;
    private RecyclerView mRVSoundsList;
    private SharedPreferences preferences;

    /**
     * Shared with the adapter by reference; showAmbientLists refills this same list instead of
     * replacing it.
     */
    private List<ModelAmbientSound> modelAmbientSounds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ambient_list);
        ButterKnife.bind(this);
        // The back button reuses the arrow drawable, turned half a turn and tinted white; SRC_IN
        // keeps only the drawable's shape.
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        appBarTitle.setText("Ambient Sounds");

        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbientListActivity.this.onBackPressed();
            }
        });

        appbarRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwareTracker.sendGA(AmbientListActivity.this,"Mindy","Clicked Mindy Icon");
                Intent intent = new Intent(AmbientListActivity.this, MindyActivity.class);
                // Mindy gets the sender label in a nested "extras" Bundle, the same pattern
                // ToolsFragment uses.
                Bundle mBundle = new Bundle();
                mBundle.putString("Previous Screen", "Ambient Sound Screen");

                intent.putExtra("extras", mBundle);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Injection has to come before attachView, because ambientListPresenter stays null until
        // the component fills it.
        AwareApplication.singleton.getAppComponent().inject(this);
        ambientListPresenter.attachView(this);

        mRVSoundsList = (RecyclerView) findViewById(R.id.ambient_rv_list);
        mRVSoundsList.setNestedScrollingEnabled(false);


        mRVSoundsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadAmbientSoundsList, since showAmbientLists notifies it
        // as soon as results arrive. Taps come back here with the row holder, and the position is
        // not used.
        adapter = new AmbientSoundsListAdapter(modelAmbientSounds, context, new OnAmbientSoundClickListener() {
            @Override
            public void onAmbientSoundDownloadListener(boolean changeAmbience, int position, AmbientSoundsListAdapter.AmbientSoundsViewHolder holder, ModelAmbientSound ambientSound) {
                startDownload(changeAmbience, holder, ambientSound);
            }
        });
        mRVSoundsList.setAdapter(adapter);
        ambientListPresenter.loadAmbientSoundsList();


        // The states are set before the listeners below are attached, so this first setChecked
        // does not broadcast, stop sound or rewrite preferences.
        enableSoundSwitch.setChecked(AwareApplication.singleton.getAmbiencePreferences().isAmbientSoundEnabled());
        outAppSoundSwitch.setChecked(AwareApplication.singleton.getAmbiencePreferences().playAmbientWhenAppClosed());

        enableSoundSwitchText.setText(enableSoundSwitch.isChecked() ? "ON" : "OFF");
        outAppSoundSwitchText.setText(outAppSoundSwitch.isChecked() ? "ON" : "OFF");

        // Each property is sent in its own try, so a failure in one still lets the other be
        // recorded.
        try {
            JSONObject properties = new JSONObject();
            properties.put("Ambience Inside App", enableSoundSwitch.isChecked());
            AwareTracker.updateSuperProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("Ambience Outside App", outAppSoundSwitch.isChecked());
            AwareTracker.updateSuperProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        enableSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean switchCheckValue) {
                // Turning on stores the flag and broadcasts the CHANGE action for a receiver to
                // act on. Turning off stores the flag, stops the current ambience and unregisters
                // the sound manager at once.
                if (switchCheckValue) {
                    enableSoundSwitchText.setText("ON");
                    AwareApplication.singleton.getAmbiencePreferences().setPlayAmbienceInBackground(true);
                    context.sendBroadcast(new Intent("com.daltetia.aware.ambience.CHANGE"));
                } else {
                    enableSoundSwitchText.setText("OFF");
                    AwareApplication.singleton.getAmbiencePreferences().setPlayAmbienceInBackground(false);
                    AwareApplication.singleton.getSoundManager().stopAmbiance();
                    AwareApplication.singleton.getSoundManager().unregister();
                }


                // The super property follows every toggle, matching the value recorded at startup.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Ambience Inside App", switchCheckValue);
                    AwareTracker.updateSuperProperties(properties);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }
        });

        outAppSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean switchCheckValue) {
                // Only the preference and the label change here; no broadcast or playback call is
                // made.
                if (switchCheckValue) {
                    outAppSoundSwitchText.setText("ON");
                    AwareApplication.singleton.getAmbiencePreferences().setPlayAmbientWhenAppClosed(true);


                } else {
                    outAppSoundSwitchText.setText("OFF");
                    AwareApplication.singleton.getAmbiencePreferences().setPlayAmbientWhenAppClosed(false);
                }

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Ambience Outside App", switchCheckValue);
                    AwareTracker.updateSuperProperties(properties);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }
        });

    }

    private void startDownload(final boolean changeAmbience, final AmbientSoundsListAdapter.AmbientSoundsViewHolder holder, final ModelAmbientSound ambientSound) {
        // The key is lower-cased and each whitespace character becomes an underscore, so the key
        // "Rain Forest" is saved as "ambient_rain_forest" in the app's private files directory;
        // two spaces in a row give two underscores.
        String fileName = "ambient_" + ambientSound.getKey().toLowerCase().replaceAll("\\s", "_");
        File file = new File(context.getFilesDir(), fileName);

        String url = ambientSound.getUrl();

        // The comparison is case-insensitive, so "Silence" or "SILENCE" also skips the download
        // event, but the file is still fetched.
        if (!ambientSound.getName().toLowerCase().equals("silence")) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("Type", "Ambience");
                properties.put("Name", ambientSound.getName());
                AwareTracker.trackMPEvent(this, "Download", properties);
            } catch (Exception e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
        }

        // subscribeOn moves the download to an io thread, while observeOn delivers progress,
        // completion and errors on the main thread, which the view updates below require.
        FileUtil.downloadFileByOkio(url, file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        LogMe.i("", "onCompleted " + ambientSound.getName());
                        // On success the row shows a tick, becomes swipeable again and hides its
                        // progress bar.
                        holder.downloadIcon.setImageResource(R.drawable.vd_ic_tick);
                        holder.swipeRevealLayout.setLockDrag(false);
                        holder.downloadProgressBar.setVisibility(View.INVISIBLE);
                        // When the tap asked to switch ambience, the sounds icon replaces the tick
                        // and the row is highlighted. The key is saved to preferences and handed
                        // to the adapter before the CHANGE broadcast goes out.
                        if (changeAmbience) {

                            // Set super properties to a sound when user clicks on a sound
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("Ambient Sound", ambientSound.getName() + "");
                                AwareTracker.updateSuperProperties(properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("Ambience Inside App", changeAmbience);
                                AwareTracker.trackMPEvent(AmbientListActivity.this, "Ambience Settings", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                            holder.downloadIcon.setImageResource(R.drawable.vd_ic_sounds);
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#054A4A4A"));
                            AwareApplication.singleton.getAmbiencePreferences().setAmbience(ambientSound.getKey());
                            adapter.setCurrentAmbience(ambientSound.getKey());
                            context.sendBroadcast(new Intent("com.daltetia.aware.ambience.CHANGE"));
                        }
                        // Marking the model downloaded and rebinding every row redraws each row
                        // from model state and from the adapter's current ambience.
                        ambientSound.setDownloaded(true);
                        adapter.notifyDataSetChanged();
                    }

                    // A failed download gives the row its download icon back, so it can be tried
                    // again.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        holder.downloadProgressBar.setVisibility(View.INVISIBLE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Integer percent) {
                        // Progress percentages are only logged; no row view shows them.
                        LogMe.i("", ambientSound.getName() + " progress " + percent);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause unregisters the sound manager and sends mEncodedEmail plus the full ambience
        // preference map through the presenter, so the current settings are pushed every time the
        // screen is left.
        AwareApplication.singleton.getSoundManager().unregister();
        ambientListPresenter.updatePrefs(mEncodedEmail, AwareApplication.singleton.getAmbiencePreferences().getMap());
    }


    @Override
    public void showAmbientLists(List<ModelAmbientSound> ambientSoundList) {
        // Clearing and refilling the list the adapter already holds avoids replacing it; an empty
        // result empties the screen.
        modelAmbientSounds.clear();
        modelAmbientSounds.addAll(ambientSoundList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Errors from the presenter are ignored, leaving the list as it was.
     */
    @Override
    public void onPresentationError(String msg) {
    }


    /**
     * Implemented in onCreate. The adapter passes whether the tap should switch ambience, the row
     * position, its view holder and the sound, and the activity forwards all but the position to
     * startDownload.
     */
    public interface OnAmbientSoundClickListener {
        void onAmbientSoundDownloadListener(boolean changeAmbience, int position, AmbientSoundsListAdapter.AmbientSoundsViewHolder holder, ModelAmbientSound ambientSound);
    }
}

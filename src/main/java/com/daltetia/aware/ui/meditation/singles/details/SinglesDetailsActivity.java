/*
 * Shows the detail screen for one singles item: title, description, an optional author card, an
 * introduction row and a list of exercise tracks that can each be played or downloaded. onCreate
 * reads the item and user from the intent extras and asks the injected presenter for details.
 * showSinglesDetails stores them and requests the tracks, and showExercises splits off an
 * introduction track and fills the adapter. A delayed queryDownloads then leads to
 * showSinglesDownloadsList, which marks rows as downloading or available offline. Paid content
 * goes through an upgrade dialog for unpaid users, and a receiver registered from onResume to
 * onPause refreshes states when a download batch completes.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.GsonBuilder;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.di.ModleComponenet;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity;
import com.daltetia.aware.ui.more.invite.InviteActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.download.AwareDownloadManager;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.log.LogMe;
import com.mixpanel.android.java_websocket.util.Base64;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglesDetailsActivity extends BaseActivity implements SinglesDetailsView {

    /**
     * Backing list for the exercise rows; the same list object is handed to the adapter, so
     * clearing and refilling it in showExercises changes what the adapter shows.
     */
    private List<ModelTrack> exercisesTrackList = new ArrayList<>();
    private ExercisesListAdapter exercisesListAdapter;

    /**
     * Stays null until showExercises finds a first track named introduction, so every intro
     * handler runs only after that point.
     */
    private ModelTrack introTrack = null;
    /**
     * Null until the presenter delivers details; the receiver checks it before use, and
     * startPlayerActivity and downloadSingle read its key to build paths and download keys.
     */
    private ModelSinglesDetails singlesDetails = null;
    /**
     * Read from the launching intent and forwarded unchanged to the player.
     */
    private boolean isFromRecommended = false;

    @BindView(R.id.singles_name)
    ZTextView singlesName;
    @BindView(R.id.singles_descp)
    ZTextView singlesDescp;
    @BindView(R.id.author_name)
    ZTextView authorName;
    @BindView(R.id.author_thumbnail)
    CircleImageView authorThumbnail;
    @BindView(R.id.author_view_profile)
    ZTextView viewProfile;
    @BindView(R.id.author_details)
    RelativeLayout authorDetails;
    @BindView(R.id.base_app_bar_title)
    ZTextView appBarTitle;
    @BindView(R.id.singles_intro_item_name)
    ZTextView singlesIntroItemName;
    @BindView(R.id.singles_intro_item_sub_text)
    ZTextView singlesIntroItemSubText;
    @BindView(R.id.singles_intro_layout)
    LinearLayout introListItem;
    @BindView(R.id.singles_intro_download_layout)
    LinearLayout introDownloadSingleLayout;
    @BindView(R.id.base_app_bar_action)
    ImageView appbarRightIcon;
    @BindView(R.id.base_app_bar_left_button)
    ImageButton appBarLeftIcon;
    @BindView(R.id.singles_intro_download_button_icon)
    ImageButton introDownloadAction;
    @BindView(R.id.singles_details_recycler_view)
    RecyclerView exercisesRv;
    /**
     * Injected by the app component in onCreate, so it must not be used before that inject call.
     */
    @Inject
    public SinglesDetailsPresenter singlesDetailsPresenter;
    private ModelDiscoverCoursesList itemDetails;
    private User userDataModel;
    private ModleComponenet modleComponenet;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singles_details);
        ButterKnife.bind(this);
        // The layout provides its own toolbar views, so the built-in title is blanked and the
        // title text goes into appBarTitle instead.
        setSupportActionBar((Toolbar) findViewById(R.id.base_toolbar));
        setTitle("");
        appbarRightIcon.setImageResource(R.drawable.vd_ic_invite);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        // Reuses the arrow drawable as the back button by rotating it 180 degrees and tinting it
        // white.
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The invite action passes the previous screen name inside a nested bundle under the key
        // extras, not as top-level extras.
        appbarRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwareTracker.sendGA(SinglesDetailsActivity.this, "Invite", "Clicked Invite Icon");

                Intent inviteIntent = new Intent(SinglesDetailsActivity.this, InviteActivity.class);
                Bundle b = new Bundle();
                b.putString("Previous Screen", "Timeline Screen");
                inviteIntent.putExtra("extras", b);
                startActivity(inviteIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // The item, its key and the user are all required; if the bundle or any of them is
        // missing, the activity fails here at once instead of crashing later in a click handler.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemDetails = (ModelDiscoverCoursesList) extras.get("model");
            userDataModel = (User) extras.get("user_model");
            isFromRecommended = extras.getBoolean("isFromRecommended");
            if (userDataModel == null || itemDetails == null || itemDetails.getKey() == null) {
                throw new NullPointerException("Model item is null");
            }
        } else {
            throw new NullPointerException("bundle is null");
        }
        // Injection has to happen before attachView and loadSinglesDetails below, because those
        // calls use the injected presenter.
        AwareApplication.singleton.getAppComponent().inject(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Nested scrolling is turned off so the list scrolls together with the surrounding layout
        // instead of on its own.
        exercisesRv.setNestedScrollingEnabled(false);
        exercisesRv.setLayoutManager(mLinearLayoutManager);
        // Clicks on a row play the track at once if the course is free; otherwise only a paid user
        // may play it and an unpaid user sees the upgrade dialog. This check uses
        // itemDetails.getFree(), while the intro row checks singlesDetails.is_premium().
        exercisesListAdapter = new ExercisesListAdapter(exercisesTrackList, SinglesDetailsActivity.this, new SinglesDetailsInteractor() {
            @Override
            public void onSinglesExerciseClicked(int position, ModelTrack model) {
                if (itemDetails.getFree()) {
                    startPlayerActivity(model);
                } else {
                    if (!userDataModel.isPaidUser()) {
                        showUpgradeDialog();
                    } else {
                        startPlayerActivity(model);
                    }
                }

            }
        });
        exercisesRv.setAdapter(exercisesListAdapter);
        appBarTitle.setText(itemDetails.getInfo().getTitle() + "");
        singlesName.setText(itemDetails.getInfo().getTitle() + "");
        // The author card appears only for items that are not marked as originals and that carry
        // an author, and the profile link opens that author by id.
        if (!itemDetails.isAwareOriginals() && itemDetails.getAuthor() != null) {
            authorDetails.setVisibility(View.VISIBLE);
            authorName.setText(itemDetails.getAuthor().getProfile().getFname() + " " + itemDetails.getAuthor().getProfile().getLname());
            Glide.with(this).load(itemDetails.getAuthor().getProfile().getAvatar()).into(authorThumbnail);
            viewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAuthorProfile(itemDetails.getAuthorId());
                }
            });
        }
        AwareTracker.trackGAScreenView(this, "Singles  " + itemDetails.getInfo().getTitle());
        // The Type value "2" is the same code that downloadSingle sends as the download type.
        try {
            JSONObject props = new JSONObject();
            props.put("ID", itemDetails.getId() + "");
            props.put("Type", "2");
            AwareTracker.trackMPEvent(this, "Viewed Content Page", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
        // Starts the load chain: details first, then tracks in showSinglesDetails, then download
        // states in showExercises.
        singlesDetailsPresenter.attachView(this);
        singlesDetailsPresenter.loadSinglesDetails(itemDetails.getKey());

    }

    /**
     * A null track does nothing. The player gets the track, the title, the full details, the item
     * id and a file path.
     */
    private void startPlayerActivity(ModelTrack model) {
        if (model != null) {
            Utils.dndDeviceIfEnabled();
            Intent playerActivity = new Intent(SinglesDetailsActivity.this, SinglesPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            bundle.putString("singles_name", singlesName.getText().toString());
            bundle.putSerializable("details", singlesDetails);
            bundle.putString("id", itemDetails.getId() + "");
            bundle.putBoolean("isFromRecommended", isFromRecommended);
            // The path mirrors what downloadSingle passes as setDir and setFileName, with spaces
            // in the key and track name turned into underscores; for key calm and track 10 min it
            // ends in /Download/singles/calm/calm_10_min.
            bundle.putString("file_path", getFilesDir() + "/Download/singles/" + singlesDetails.getKey() + "/" + singlesDetails.getKey().replace(" ", "_") + "_" + model.getName().replace(" ", "_"));
            playerActivity.putExtras(bundle);
            startActivity(playerActivity);

        }
    }

    /**
     * Shared by every paid gate on this screen: Later only closes the dialog, and Upgrade closes
     * it and then opens the subscriptions screen.
     */
    private void showUpgradeDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(SinglesDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("Unlock the world of Aware")
                .setContentText("Like what you've learned so far? Please upgrade to continue.")
                .setCancelText("Later")
                .setConfirmText("Upgrade")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Waits 300 ms so the dismiss animation can run before the subscriptions
                        // screen opens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent subs = new Intent(SinglesDetailsActivity.this, SubscriptionsActivity.class);
                                startActivity(subs);
                            }
                        }, 300);

                    }
                })
                .show();
    }

    @Override
    public void showSinglesDetails(ModelSinglesDetails details) {
        // Null details are ignored, and then the tracks are never requested. Storing
        // singlesDetails before loadSinglesExercises matters because showExercises and the
        // download code read its key.
        if (details != null) {
            singlesDetails = details;
            singlesDescp.setText(details.getDescription() + "");
            singlesDetailsPresenter.loadSinglesExercises(details.getKey());
        }
    }


    /**
     * Reacts to the batch-complete broadcast by reloading download states for the list. If the
     * finished batch id matches the intro track's download id, it also marks the intro as offline,
     * since the intro is not part of the adapter list.
     */
    private BroadcastReceiver mDownloadCompeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Skips updates when the presenter view is detached or details have not loaded yet,
            // because queryDownloads needs the singles key.
            if (singlesDetailsPresenter != null && singlesDetailsPresenter.isViewAttached() && singlesDetails != null) {
                singlesDetailsPresenter.queryDownloads(SinglesDetailsActivity.this, false, singlesDetails.getKey());
                // The default of -1 is used when the broadcast carries no batch id. The null check
                // on the intro download id comes first because comparing the Long with a long
                // unboxes it.
                long batchId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);
                if (introTrack != null) {
                    if (introTrack.getDownloadId() != null && batchId == introTrack.getDownloadId()) {
                        introTrack.setDownloadStatus("Available Offline");
                        introDownloadStatus();
                    }
                }
            }

        }
    };

    /**
     * Registration and unregistration are paired across onResume and onPause, so the receiver is
     * only active while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mDownloadCompeleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.novoda.downloadmanager.action.BATCH_COMPLETE");
        registerReceiver(mDownloadCompeleteReceiver, filter);
    }


    @Override
    public void onPresentationError(String message) {
        Utils.boastMe("There was an error while loading the list");
        LogMe.i("Presenter Errors", SinglesDetailsActivity.class.getSimpleName() + " - Error: " + message);
    }

    /**
     * An introduction is split off only when there are at least two tracks and the first one is
     * named introduction, ignoring case. For example, [Introduction, 10 min] puts Introduction on
     * the intro row and leaves [10 min] for the adapter, while a single track named Introduction
     * stays in the list.
     */
    @Override
    public void showExercises(List<ModelTrack> models) {
        if (models.size() > 1) {
            if (models.get(0).getName().toLowerCase().equals("introduction")) {
                introTrack = models.get(0);
                singlesIntroItemName.setText(introTrack.getName() + "");
                singlesIntroItemName.setVisibility(View.VISIBLE);
                ViewAnimator.animate(singlesIntroItemName).fadeIn().duration(300).start();
                // Removes the intro from the list the presenter passed in, so it is not shown
                // twice.
                models.remove(0);
                introListItem.setVisibility(View.VISIBLE);
                introDownloadStatus();
            }
        }
        ViewAnimator.animate(introListItem).fadeIn().duration(300).start();
        // Refills the shared list in place instead of replacing it, because the adapter holds a
        // reference to this same list object.
        exercisesTrackList.clear();
        exercisesTrackList.addAll(models);
        exercisesListAdapter.notifyDataSetChanged();
        // After 500 ms, asks for the current download states so rows can switch to downloading or
        // offline; singlesDetails is already set by then because the tracks are only requested
        // after details arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                singlesDetailsPresenter.queryDownloads(SinglesDetailsActivity.this, false, singlesDetails.getKey());
            }
        }, 500);

    }

    /**
     * Renders the intro row in one of three states based on its status string, and sets the click
     * handlers for each state. The status must not be null, because equals is called on it. Every
     * branch that changes the status calls this method again to redraw the row.
     */
    private void introDownloadStatus() {
        singlesIntroItemSubText.setText(introTrack.getDownloadStatus() + "");
        // Offline: the download controls are hidden and a tap plays the intro, after the premium
        // check. The empty listener replaces any earlier download action on the hidden layout.
        if (introTrack.getDownloadStatus().equals("Available Offline")) {
            singlesIntroItemSubText.setVisibility(View.VISIBLE);
            introDownloadSingleLayout.setVisibility(View.GONE);
            introDownloadSingleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            introListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!singlesDetails.is_premium()) {
                        startPlayerActivity(introTrack);
                    } else {
                        if (!userDataModel.isPaidUser()) {
                            showUpgradeDialog();
                        } else {
                            startPlayerActivity(introTrack);
                        }
                    }

                }
            });
        } else if (introTrack.getDownloadStatus().equals("Downloading...")) {
            singlesIntroItemSubText.setVisibility(View.VISIBLE);
            introListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.boastMe("Download in progress...");
                }
            });
            introDownloadAction.setImageResource(R.drawable.ic_vd_download_stop);
            introDownloadAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (introTrack.getDownloadId() != null) {
                        // Clearing the status after removing the download makes the redraw fall
                        // into the last branch, which shows the download icon again.
                        downloadManager.removeDownloads(introTrack.getDownloadId());
                        introTrack.setDownloadStatus("");
                        introDownloadStatus();
                    }
                }
            });
        } else {
            singlesIntroItemSubText.setVisibility(View.GONE);
            introDownloadAction.setImageResource(R.drawable.vd_ic_download);
            introListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!singlesDetails.is_premium()) {
                        startPlayerActivity(introTrack);
                    } else {
                        if (!userDataModel.isPaidUser()) {
                            showUpgradeDialog();
                        } else {
                            startPlayerActivity(introTrack);
                        }
                    }


                }
            });
            introDownloadAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singlesDetails.is_premium() && !userDataModel.isPaidUser()) {
                        showUpgradeDialog();
                    } else {
                        if (Utils.isOnline()) {
                            if (Utils.isInternalStorageSpaceAvailableForSingles()) {
                                // The status is set to downloading before the download starts so
                                // the redraw below shows the stop button at once. The value -1
                                // tells downloadSingle's listener that this is the intro track
                                // rather than a list row.
                                introTrack.setDownloadStatus("Downloading...");
                                downloadSingle(introTrack, -1);
                                introDownloadStatus();
                            } else {
                                Utils.boastMe("Insufficient space");
                            }
                        } else {
                            Utils.boastMe("Network Error");
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the presenter's download records to the adapter, which matches them to rows.
     */
    @Override
    public void showSinglesDownloadsList(List<ModelDownload> models) {
        exercisesListAdapter.setDownloadList(models);
    }

    /**
     * Starts a download for one track. The track is serialized to JSON with Gson, Base64-encoded
     * and stored with its key in the download's extra data. A position of 0 or more means a row in
     * the list, and -1 means the intro track. Unpaid users on premium content get the upgrade
     * dialog instead.
     */
    private void downloadSingle(ModelTrack singleItem, final int position) {
        if (singlesDetails.is_premium() && !userDataModel.isPaidUser()) {
            showUpgradeDialog();
        } else {
            try {
                // getBytes with a named charset declares UnsupportedEncodingException, which is
                // why the second catch below exists.
                String singleItemEnc = Base64.encodeBytes(new GsonBuilder().create().toJson(singleItem, ModelTrack.class).getBytes("UTF-8"));
                JSONObject values = new JSONObject();
                values.put("model_values", singleItemEnc);
                // This key, the singles key plus an underscore plus the track name (for example
                // calm_10 min), is what setDownloadList later compares against to find a track's
                // download.
                values.put("key", singlesDetails.getKey() + "_" + singleItem.getName());
                values.put("type", "2");
                values.put("singles_key", singlesDetails.getKey());
                final AwareDownloadManager awareDownloadManager = new AwareDownloadManager.AwareDownloadBuilder()
                        .setTitle(singlesDetails.getName() + " - " + singleItem.getName())
                        .setDescription(singlesDetails.getDescription() + "")
                        .setDir(singlesDetails.getKey())
                        .setExtraData(values)
                        .setFileName(singlesDetails.getKey().replace(" ", "_") + "_" + singleItem.getName().replace(" ", "_"))
                        .setType("2")
                        .showNotification(true)
                        .setdownloadManager(downloadManager)
                        .build();

                // Any failure while building the analytics properties is logged here, so it does
                // not stop the download.
                try {
                    JSONObject props = new JSONObject();
                    props.put("Type", "Single");
                    props.put("Name", singlesDetails.getName() + " - " + singleItem.getName());
                    AwareTracker.trackMPEvent(SinglesDetailsActivity.this, "Download", props);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                awareDownloadManager.setDownloadManagerListener(new AwareDownloadManager.IAwareDownloadManagerListener() {
                    @Override
                    public void onDownloadStarted(long downloadId) {
                        // For a list row, the new download id is stored on that track so its stop
                        // button can cancel it, and the states are queried again. The row update
                        // only happens while the view is attached.
                        if (singlesDetailsPresenter != null && singlesDetailsPresenter.isViewAttached() && position >= 0) {
                            exercisesTrackList.get(position).setDownloadId(downloadId);
                            exercisesListAdapter.notifyItemChanged(position);
                            singlesDetailsPresenter.queryDownloads(SinglesDetailsActivity.this, false, singlesDetails.getKey());
                        } else if (position == -1) {
                            // -1 marks the introduction track
                            introTrack.setDownloadId(downloadId);
                            introDownloadStatus();
                        }
                    }

                    @Override
                    public void onDownloadURLReceived() {
                    }

                    @Override
                    public void onDownloadError(String message) {
                        Utils.boastMe(message);
                        if (singlesDetailsPresenter != null && singlesDetailsPresenter.isViewAttached()) {
                            singlesDetailsPresenter.queryDownloads(SinglesDetailsActivity.this, false, singlesDetails.getKey());
                        }
                    }
                });

                JSONObject logDetails = new JSONObject();
                logDetails.put("single_name", singlesDetails.getKey());
                // Here the intro check uses contains, unlike the exact match in showExercises.
                // Other tracks are logged by their duration.
                if (singleItem.getName().toLowerCase().contains("introduction")) {
                    logDetails.put("track", "introduction");
                } else {
                    logDetails.put("track", singleItem.getDuration() + "");
                }
                logDetails.put("email", mEncodedEmail + "");
                // A JSONException from any put call or the encoding exception above ends up in the
                // catches below, which show the same generic error message.
                awareDownloadManager.startDownload(SinglesDetailsActivity.this, Constants.DOWNLOAD_SINGLE, logDetails.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.boastMe("An error occurred while starting the download");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Utils.boastMe("An error occurred while starting the download");
            }
        }
    }

    /**
     * Passes the user's paid flag along with the author id so the profile screen can use it.
     */
    private void viewAuthorProfile(String authorId) {
        Intent intent = new Intent(SinglesDetailsActivity.this, MasterProfileActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("user_paid", userDataModel.isPaidUser());
        b.putString("author_id", authorId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Binds each track to a row whose look and click handlers depend on its download status,
     * following the same three states as the intro row. The list is the activity's
     * exercisesTrackList, shared by reference.
     */
    public class ExercisesListAdapter extends RecyclerView.Adapter<ExercisesListAdapter.ExercisesVHolder> {

        List<ModelTrack> list = Collections.emptyList();
        List<ModelDownload> downloadList = new ArrayList<>();
        Context context;
        private SinglesDetailsInteractor itemClickListener;

        public ExercisesListAdapter(List<ModelTrack> list, Context context, SinglesDetailsInteractor itemClickListener) {
            this.list = list;
            this.context = context;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public ExercisesVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_layout_singles_exercise_item, parent, false);
            return new ExercisesVHolder(v);
        }

        @Override
        public void onBindViewHolder(final ExercisesListAdapter.ExercisesVHolder holder, final int position) {
            // The listeners below capture the position from bind time; the cancel and start
            // handlers redraw through getAdapterPosition instead.
            final ModelTrack singlesItem = list.get(position);
            holder.title.setText(singlesItem.getName());
            holder.subText.setText(singlesItem.getDownloadStatus() + "");
            // Offline rows hide the download controls and play on tap through the activity's click
            // callback, which applies the free and paid checks.
            if (singlesItem.getDownloadStatus().equals("Available Offline")) {
                holder.subText.setVisibility(View.VISIBLE);
                holder.downloadSingleLayout.setVisibility(View.GONE);
                holder.downloadSingleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onSinglesExerciseClicked(position, list.get(position));
                    }
                });
            } else if (singlesItem.getDownloadStatus().equals("Downloading...")) {
                holder.subText.setVisibility(View.VISIBLE);
                holder.downloadSingleLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.boastMe("Download in progress...");
                    }
                });
                holder.downloadAction.setImageResource(R.drawable.ic_vd_download_stop);
                holder.downloadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singlesItem.getDownloadId() != null) {
                            downloadManager.removeDownloads(singlesItem.getDownloadId());
                            // Clearing the status and redrawing the row puts it back into the
                            // download state.
                            list.get(position).setDownloadStatus("");
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                holder.subText.setVisibility(View.GONE);
                holder.downloadSingleLayout.setVisibility(View.VISIBLE);
                holder.downloadAction.setImageResource(R.drawable.vd_ic_download);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onSinglesExerciseClicked(position, list.get(position));
                    }
                });
                holder.downloadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singlesDetails.is_premium() && !userDataModel.isPaidUser()) {
                            showUpgradeDialog();
                        } else {
                            if (Utils.isOnline()) {
                                if (Utils.isInternalStorageSpaceAvailableForSingles()) {
                                    // Marking the track as downloading before the start call makes
                                    // the redraw show the stop button without waiting for the
                                    // download manager.
                                    list.get(position).setDownloadStatus("Downloading...");
                                    downloadSingle(singlesItem, holder.getAdapterPosition());
                                    notifyItemChanged(holder.getAdapterPosition());
                                } else {
                                    Utils.boastMe("Insufficient space");
                                }
                            } else {
                                Utils.boastMe("Network Error");
                            }
                        }
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class ExercisesVHolder extends RecyclerView.ViewHolder {

            ZTextView title;
            ImageView imageView;
            ZTextView subText;
            ZTextView downloadPercent;
            LinearLayout downloadSingleLayout;
            ImageButton downloadAction;


            ExercisesVHolder(View itemView) {
                super(itemView);
                title = (ZTextView) itemView.findViewById(R.id.singles_exercise_name);
                imageView = (ImageView) itemView.findViewById(R.id.singles_exercise_play_icon);
                downloadSingleLayout = (LinearLayout) itemView.findViewById(R.id.singles_exercise_download_layout);
                downloadAction = (ImageButton) itemView.findViewById(R.id.singles_exercise_download_icon);
                downloadPercent = (ZTextView) itemView.findViewById(R.id.singles_exercise_percent);
                subText = (ZTextView) itemView.findViewById(R.id.singles_exercise_sub_text);
                itemView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Keeps a copy of the records, then, for each track, looks for a record whose extra key
         * equals singles key plus underscore plus track name. A matching record that is in
         * progress sets the status to downloading, and one that is complete sets it to available
         * offline. Tracks without an active match keep their current status. An empty input
         * changes no rows and triggers no redraw.
         */
        public void setDownloadList(List<ModelDownload> models) {
            downloadList.clear();
            downloadList.addAll(models);
            if (models.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ModelTrack item = list.get(i);

                    for (ModelDownload download : models) {
                        try {
                            // A record whose extra data has no key string throws JSONException,
                            // which is printed and skipped, so the remaining records are still
                            // checked.
                            if ((singlesDetails.getKey() + "_" + item.getName()).equals(download.getExtraData().getString("key"))) {
                                if (download.isDownloadComplete() || download.isDownloadInPorgress()) {
                                    if (download.isDownloadInPorgress()) {
                                        list.get(i).setDownloadStatus("Downloading...");
                                    } else {
                                        list.get(i).setDownloadStatus("Available Offline");
                                    }
                                    // Stops at the first matching record that is in progress or
                                    // complete, so a later record with the same key does not
                                    // override it.
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Callback the adapter uses to pass a row tap, its position and its track to the activity,
     * which decides whether to play or show the upgrade dialog.
     */
    public interface SinglesDetailsInteractor {
        public void onSinglesExerciseClicked(int position, ModelTrack model);
    }
}

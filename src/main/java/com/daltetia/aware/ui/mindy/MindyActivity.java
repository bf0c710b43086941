/*
 * Shows a paged chat of messages in a RecyclerView, keeps it current through a Firebase child
 * listener, and lets the user rate a message, view and share an image, and send an invite link.
 * The activity and its adapter share messageList and a node-key-to-index map, and bulk inserts
 * rebuild the map so keys keep pointing at current rows. Paging runs through the start and end
 * fields: loadMindyMessages asks the presenter for a range, showMessages receives a page, places
 * it and computes the next older range. If the first load comes back empty, pingApi asks a server
 * to create the initial messages and then loads again. Invites go from getInviteUrl to
 * onInviteIdCreated, which builds a short dynamic link, and end in showShareIntent.
 */
package com.daltetia.aware.ui.mindy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.leocardz.link.preview.library.SourceContent;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.EndlessRecyclerViewScrollListener;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.mindy.models.ModelLinkPreview;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;
import com.daltetia.aware.ui.mindy.models.ModelStats;
import com.daltetia.aware.ui.mindy.models.ModelStatsDelivery;
import com.daltetia.aware.ui.mindy.models.ModelThumbs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.log.LogMe;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MindyActivity extends BaseActivity implements MindyMessagesView {
    /**
     * Sentinel values for start and end: START_OF_LIST means no page has been placed yet,
     * END_OF_LIST means the oldest page is in, and REFRESH_CHECK marks a load that only looks for
     * messages newer than the last shown one. They are negative, while the paging code clamps any
     * computed start to zero or above.
     */
    private static final int START_OF_LIST = -1;
    private static final int END_OF_LIST = -2;
    private static final int REFRESH_CHECK = -3;
    /**
     * Rows shown by the adapter, oldest first. The same list object is passed to
     * MindyMessagesAdapter, so each change made here has to be followed by a matching notify call
     * on the adapter.
     */
    private List<ModelMindyMessages> messageList = new ArrayList<>();
    /**
     * Node key to row index, also shared with the adapter. Prepending shifts every index, so bulk
     * inserts clear and rebuild it from messageList; onChildAdded uses it to skip children that
     * are already shown.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Cursor for the next older page: START_OF_LIST before the first page, then the low id of a
     * ten-id range, 0 when the next page is the last one, and END_OF_LIST once that page has been
     * placed.
     */
    private int start = -1;
    /**
     * Upper id of the next older page, set to one less than the id of the oldest row shown.
     */
    private int end = -1;
    /**
     * One dialog reused for the initiation wait and for image sharing; initProgressLoading makes
     * it non-cancelable, and the share path restores that after dismissing it.
     */
    private ProgressDialog mProgressDialog;

    RecyclerView rvMindyMessages;
    private MindyMessagesAdapter adapter;
    private Query mindyMessagesQuery;
    private ChildEventListener mindyChildEventListener;
    private LinearLayoutManager mLinearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Callback the adapter passed to onLoadMore; showMessages calls it when the requested page
     * arrives, so the adapter learns that loading finished.
     */
    private IOnFinishListener loadMoreListener;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set the first time an empty first page triggers pingApi, so the server is pinged at most
     * once for this activity instance, including after swipe refresh.
     */
    private boolean apiPinged = false;
    /**
     * True while the initiation request and its follow-up load are pending; showMessages reads it
     * to close the dialog, and dismissInitDialog clears it when the request fails.
     */
    private boolean isMindyInitiating = false;

    private Referral referral;
    @Inject
    MindyPresenter mindyPresenter;

    ZTextView appBarTitle;
    ImageButton appBarLeftIcon;
    ImageButton appbarRightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindy);

        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.mindy_background)));
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.base_toolbar));
        setTitle("");
        appBarTitle.setText("Mindy");
        appbarRightIcon.setVisibility(View.GONE);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        // The arrow drawable is rotated 180 degrees and tinted white so it serves as the back
        // button, which runs the same logic as the system back key.
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Injection has to come before attachView, because mindyPresenter stays null until the
        // component fills it.
        AwareApplication.singleton.getAppComponent().inject(this);
        mindyPresenter.attachView(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the list anchored to its last rows, where new messages are
        // appended.
        mLinearLayoutManager.setStackFromEnd(true);

        // Initializing progress loading
        initProgressLoading();

        rvMindyMessages.setLayoutManager(mLinearLayoutManager);
        // The adapter receives the same messageList and map objects, so it reads the activity's
        // state directly instead of a copy.
        adapter = new MindyMessagesAdapter(messageList, map, this, new OnMessageClickListener() {
            @Override
            public void onInviteLinkClicked() {
                LogMe.i("", "Invite friend clicked");
                // Online, the presenter looks up an existing invite URL and answers through
                // getInviteUrl; offline, the share sheet opens at once with an empty link.
                if(Utils.isOnline()) {
                    mindyPresenter.getInviteUrl();
                }
                else {
                    showShareIntent("");
                }
            }

            @Override
            public void onLoadMore(IOnFinishListener iOnFinishListener) {
                // A page is requested only when none is pending and older messages remain; after
                // END_OF_LIST is set, further scroll-to-top events do nothing.
                if (!scrollListener.isLoading() && start != END_OF_LIST) {
                    if (scrollListener != null) scrollListener.setLoading(true);
                    loadMoreListener = iOnFinishListener;

                    // The request goes out after one second; showMessages later clears the loading
                    // flag and calls the stored loadMoreListener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mindyPresenter.loadMindyMessages(start, end);
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onLinkPreviewSave(SourceContent sourceContent) {
                mindyPresenter.saveLinkPreviewDetails(sourceContent);
            }

            @Override
            public void onLinkCrawl(final String nodeKey, String url, final String urlHash, final IOnFinishListener onLinkPreviewListener) {
                // The preview is fetched on the io scheduler and delivered on the main thread.
                // Errors are only printed, so the listener is never called for a preview that
                // failed.
                mindyPresenter.getLinkPreview(nodeKey, urlHash)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<ModelLinkPreview>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ModelLinkPreview response) {
                                onLinkPreviewListener.onLinkPreviewDetails(nodeKey, response);
                            }
                        });
            }

            @Override
            public void onThumbsAction(int thumbs, String messageId, ModelMindyMessages mindyMessages) {
                // Builds a local placeholder reply shown at once: message type 3 carrying the
                // thumbs value, an id one past the rated message, a temporary node key and a
                // delivery time of now. Rating message "41" adds a row with id 42; a non-numeric
                // id makes parseInt throw.
                ModelMindyMessages thumsUpMsg = new ModelMindyMessages();
                thumsUpMsg.setSender_id("email");
                thumsUpMsg.setMessage_id(Integer.parseInt(mindyMessages.getMessage_id()) + 1);
                thumsUpMsg.setMessage_type(3);
                thumsUpMsg.setNodeKey("-z_temp_node_key");
                ModelStats stats = new ModelStats();
                ModelStatsDelivery modelStatsDelivery = new ModelStatsDelivery();
                modelStatsDelivery.setDelivered_timestamp(System.currentTimeMillis());
                modelStatsDelivery.setDelivered_timestamp_formatted(Utils.getFormattedTime(System.currentTimeMillis()));
                stats.setDelivery(modelStatsDelivery);
                thumsUpMsg.setStats(stats);
                ModelThumbs modelThumbs = new ModelThumbs();
                modelThumbs.setThumbs(thumbs);
                thumsUpMsg.setThumbs(modelThumbs);

                // A single append at the end needs only notifyItemInserted, and existing indices
                // are unchanged, so map is not rebuilt here.
                messageList.add(thumsUpMsg);
                adapter.notifyItemInserted(messageList.size() - 1);
                rvMindyMessages.scrollToPosition(messageList.size() - 1);
                // The thumbs request is sent a second after the placeholder appears; when the
                // database later adds the real type-3 child, onChildAdded swaps it in for this
                // row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mindyPresenter.thumbsAction(MindyActivity.this, thumbs, messageId, mEncodedEmail);
                    }
                }, 1000);

            }

            @Override
            public void onItemClick(int position) {
                Utils.boastMe("Clicked " + position);
            }

            @Override
            public void onImageCLicked(final ModelMindyMessages mindyMessage, final Drawable drawable) {
                // Showing bigger image on full screen
                LayoutInflater inflater = LayoutInflater.from(MindyActivity.this);
                // The dialog shows the tapped image's drawable with the message's first text and
                // its delivery time; tapping the image toggles the details bar, and the share
                // button exports the image file.
                View dialogView = inflater.inflate(R.layout.dialog_image_showcase, null);

                final PhotoView photoView = (PhotoView) dialogView.findViewById(R.id.dialog_image_view);
                ImageView tempImageView = (ImageView) dialogView.findViewById(R.id.dialog_temp_image_view);
                ImageButton imageButtonClose = (ImageButton) dialogView.findViewById(R.id.dialog_close);
                ImageButton imageButtonShare = (ImageButton) dialogView.findViewById(R.id.dialog_button_right);
                HTMLZTextView image_text = (HTMLZTextView) dialogView.findViewById(R.id.dialog_image_title);
                ZTextView timestamp = (ZTextView) dialogView.findViewById(R.id.dialog_timestamp);

                final LinearLayout detailsLayout = (LinearLayout) dialogView.findViewById(R.id.dilog_details_layout);
                String tampText = "";
                // Only the first entry of the texts list is used, read from its "text" key; with a
                // null or empty list the caption stays an empty string.
                if(mindyMessage.getContent_details().getContent().getTexts() != null
                        && mindyMessage.getContent_details().getContent().getTexts().size() > 0) {
                    tampText = (String) mindyMessage.getContent_details().getContent().getTexts().get(0).get("text");
                }
                timestamp.setText(""
                        + Utils.getFormattedTimeWithYear(mindyMessage.getStats().getDelivery().getDelivered_timestamp()));
                // A failure while rendering the HTML is printed so the dialog still opens.
                try {
                    image_text.setHtml(tampText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Dialog builder = new Dialog(MindyActivity.this);
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // A transparent background and the fullscreen flag let the content cover the
                // display, whose pixel width and height are read next and used for both the image
                // and the dialog content.
                builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(true);


                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int deviceWidth = metrics.widthPixels;
                int deviceHeight = metrics.heightPixels;

                photoView.setImageDrawable(drawable);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, deviceHeight));
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image fades the details layout out or in over 500 ms; the
                        // custom update sets its visibility when the animated value reaches 1.
                        if (detailsLayout.getVisibility() == View.VISIBLE) {
                            ViewAnimator.animate(detailsLayout)
                                    .fadeOut()
                                    .duration(500)
                                    .custom(new AnimationListener.Update<LinearLayout>() {
                                        @Override
                                        public void update(LinearLayout view, float value) {
                                            if (value == 1)
                                                view.setVisibility(View.GONE);
                                        }
                                    }, 0f, 1f)
                                    .start();
                        } else {
                            ViewAnimator.animate(detailsLayout)
                                    .fadeIn()
                                    .duration(500)
                                    .custom(new AnimationListener.Update<LinearLayout>() {
                                        @Override
                                        public void update(LinearLayout view, float value) {
                                            if (value == 1)
                                                view.setVisibility(View.VISIBLE);
                                        }
                                    }, 1f, 0f)
                                    .start();
                        }
                    }
                });
                // The caption is copied into a final local so the share callback can send it as
                // the text of the share intent.
                final String shareString = tampText;
                imageButtonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared dialog is made cancelable during the download and set back to
                        // non-cancelable when it closes, because the initiation wait reuses the
                        // same dialog.
                        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.setTitle("Please wait...");
                            mProgressDialog.setMessage("Preparing image to share");
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.show();
                        }

                        try {
                            // The image location comes from the "path" key of the first image
                            // entity; a missing entity throws here and the catch below closes the
                            // dialog and shows an error toast.
                            final String imagePath = (String) mindyMessage.getContent_details().getContent().getEntities().getImages().get(0).get("path");
                            final Uri imageUri = Uri.parse(imagePath);

                            // getBitmapFile blocks inside Glide, so it is subscribed on the io
                            // scheduler, while the file and the dialog handling come back on the
                            // main thread.
                            getBitmapFile(imageUri)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Subscriber<File>() {
                                        @Override
                                        public void onCompleted() {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                                mProgressDialog.setCancelable(false);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();

                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                                mProgressDialog.setCancelable(false);
                                            }

                                            Utils.boastMe("An error occurred while sharing this image");
                                        }

                                        @Override
                                        public void onNext(File file) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_TEXT, shareString);

                                            // A content URI from the FileProvider whose authority
                                            // is the package name plus ".provider", together with
                                            // the read grant flag, lets the receiving app open the
                                            // cached file.
                                            Uri uriFile = FileProvider.getUriForFile(MindyActivity.this.getApplicationContext(), MindyActivity.this.getApplicationContext().getPackageName() + ".provider", file);
                                            intent.setData(uriFile);
                                            intent.putExtra(Intent.EXTRA_STREAM, uriFile);
                                            intent.setType("image/*");
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(Intent.createChooser(intent, "Share"));
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog.setCancelable(false);
                            }
                            Utils.boastMe("An error occurred while sharing this image");
                        }
                    }
                });

                builder.addContentView(dialogView, new RelativeLayout.LayoutParams(deviceWidth, deviceHeight));
                builder.show();

                imageButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
            }
        });
        rvMindyMessages.setAdapter(adapter);

        // Paging itself is started by the adapter's onLoadMore; this listener's loading flag is
        // what onLoadMore and showMessages use to keep page requests from overlapping.
        scrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

            }

            @Override
            public void hideLoadMore() {

            }
        };
        rvMindyMessages.addOnScrollListener(scrollListener);

        final SharedPreferences sharedPreferences = getSharedPreferences("mindy_messages", MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<ModelMindyMessages>>() {
        }.getType();
        sharedPreferences.getString("messages_array", "");

        List<ModelMindyMessages> myModelArrayList = new ArrayList<>();

        if (myModelArrayList != null && myModelArrayList.size() > 0) {
            // Pull data from shared preferences and then ping for more messages to load offline created messages
            if (start != END_OF_LIST) // Continue if and only if the first call is different
                start = sharedPreferences.getInt("start", start);
            end = sharedPreferences.getInt("end", end);
            messageList.addAll(0, myModelArrayList);
            map.clear();
            for (int i = 0; i < messageList.size(); i++) {
                map.put(messageList.get(i).getNodeKey(), i);
            }
            adapter.notifyItemRangeInserted(0, myModelArrayList.size());
            mindyPresenter.loadMindyMessages(REFRESH_CHECK, REFRESH_CHECK);
        } else {
            mindyPresenter.loadMindyMessages(start, end);
        }
        try {
            // A launching intent without the "extras" bundle throws here; the catch prints it and
            // the screen event is not sent.
            String previousScreen = getIntent().getBundleExtra("extras").getString("Previous Screen");
            JSONObject mixpanelProperties = new JSONObject();

            mixpanelProperties.put("Previous Screen", previousScreen);
            String mindyDay = getIntent().getBundleExtra("extras").getString("Mindy Day");

            // The day value is added to the event properties only when the intent carries it.
            if (mindyDay != null)
                mixpanelProperties.put("Mindy Day", mindyDay);

            AwareTracker.trackMPEvent(this, "Mindy Screen", mixpanelProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh clears the cached message preferences, empties the list and map and
                // resets both cursors to START_OF_LIST, so the reload is placed like a first page.
                // apiPinged stays set, so an empty result no longer pings the server.
                swipeRefreshLayout.setRefreshing(true);
                getSharedPreferences("mindy_messages", MODE_PRIVATE).edit().clear().apply();
                start = -1;
                end = -1;
                messageList.clear();
                map.clear();
                adapter.notifyDataSetChanged();
                mindyPresenter.loadMindyMessages(start, end);
            }
        });

        // The presenter may return no query, in which case no listener is attached and onDestroy
        // has nothing to remove.
        mindyMessagesQuery = mindyPresenter.getMindyMessagesQuery();
        if (mindyMessagesQuery != null) mindyChildEventListener = mindyMessagesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Children are ignored until a page has been placed, so the callbacks the listener
                // fires for data that already exists when it is attached do not duplicate the
                // first page.
                if (messageList.size() > 0) {

                    List<ModelMindyMessages> newChildMessages = new ArrayList<>();
                    // Keys already in map are skipped, so a child reported again after a refresh
                    // or page load is not added twice.
                    if (!map.containsKey(dataSnapshot.getKey())) {
                        ModelMindyMessages messageData = dataSnapshot.getValue(ModelMindyMessages.class);
                        messageData.setNodeKey(dataSnapshot.getKey());
                        // A type-3 child arriving while the last row is also type 3 replaces that
                        // row, the placeholder from onThumbsAction, in place and flagged as
                        // animated, instead of adding a second reply.
                        if (messageData.getMessage_type() == 3 && messageList.get(messageList.size() - 1).getMessage_type() == 3) {
                            messageData.setAnimated(true);
                            messageList.set(messageList.size() - 1, messageData);
                            adapter.notifyItemChanged(messageList.size() - 1);
                        } else if (!messageList.contains(messageData))
                            newChildMessages.add(messageData);
                    }

                    // New children are appended, the map is rebuilt for all rows, and the adapter
                    // is told about the appended range after 100 ms, followed by a scroll to the
                    // end.
                    if (newChildMessages.size() > 0) {
                        messageList.addAll(newChildMessages);
                        map.clear();

                        for (int i = 0; i < messageList.size(); i++) {
                            map.put(messageList.get(i).getNodeKey(), i);
                        }
                        // Start and count are captured now because the runnable runs later, when
                        // the list may already hold more rows.
                        final int insertedFrom = messageList.size() - newChildMessages.size();
                        final int insertedCount = newChildMessages.size();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The range just appended to the list is reported to the adapter.
                                adapter.notifyItemRangeInserted(insertedFrom, insertedCount);
                                int totalSize = rvMindyMessages.getAdapter().getItemCount();
                                rvMindyMessages.smoothScrollToPosition(totalSize);
                            }
                        }, 100);
                    }

                    // Set read status to true and update at the last
                    Map<String, Object> updates = new HashMap<String, Object>();
                    // Each unread row is flipped to read locally and collected under the path
                    // "<nodeKey>/stats/read". This runs on every callback once the list has rows,
                    // even when the child was skipped, and the newest row's id is parsed as an
                    // integer and sent to the presenter with the collected updates.
                    for (ModelMindyMessages msg : messageList) {
                        if (!msg.getStats().getRead().getRead_status()) {
                            msg.getStats().getRead().setRead_status(true);
                            updates.put(msg.getNodeKey() + "/stats/read", msg.getStats().getRead());
                        }
                    }
                    // Find the last message id that should be used to mark all the messages above that message as read
                    mindyPresenter.updateLastMessageRead(Integer.parseInt(messageList.get(messageList.size() - 1).getMessage_id()), updates);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Emits one File: Glide downloads the image at full size and get() blocks until the file is
     * ready, then the bytes are copied to share_image.png in the app cache directory, which each
     * share overwrites. Any exception is printed and passed to onError, so callers get either one
     * file and completion or one error.
     */
    private Observable<File> getBitmapFile(final Uri imageUri) {
        return Observable
                .create(new Observable.OnSubscribe<File>() {
                    @Override
                    public void call(final Subscriber<? super File> subscriber) {
                        try {
                            // Loading bitmap to local file
                            final File file = Glide.with(MindyActivity.this)
                                    .load(imageUri)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();

                            // Setting up a new file to move bitmap file
                            final File sendFile = new File(MindyActivity.this.getCacheDir(), "share_image.png");
                            FileUtils.copyInputStreamToFile(new FileInputStream(file), sendFile);

                            // Passing file for further usage
                            subscriber.onNext(sendFile);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File result) {
                        return result;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ping api to generate initial messages from the server. This should be called when the server does not have any
     * messages in the realtime database.
     */
    private void pingApi() {

        // Computes the next 08:30 local time: today's if it is still ahead, otherwise tomorrow's.
        // At 07:00 the value is today at 08:30; at 09:15 that slot has passed, so one day is
        // added.
        Calendar calendarToday = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        long timeToTriggerInstructionLesson = cal.getTimeInMillis();

        if (timeToTriggerInstructionLesson >= calendarToday.getTimeInMillis()) {
            LogMe.i("Notification", "Set for today at 8:30");
        } else {
            LogMe.i("Notification", "Done for the day. Notification set for tomorrow at 8:30");
            cal.add(Calendar.DAY_OF_MONTH, 1);
            timeToTriggerInstructionLesson = cal.getTimeInMillis();
        }

        try {
            // The stored "uid" goes into the x-api-key header, and the JSON body carries the
            // encoded email, the trigger time in epoch milliseconds and the default time zone id.
            // A missing uid is sent as an empty string.
            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
            String uid = defaultPreference.getString("uid", "");
            JSONObject jsData = new JSONObject();
            jsData.put("email", "" + mEncodedEmail);
            jsData.put("utc_time", timeToTriggerInstructionLesson);
            jsData.put("timezone", "" + java.util.TimeZone.getDefault().getID());


            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, jsData.toString());


            LogMe.i("", "API => " + Constants.INIT_MINDY);
            LogMe.i("", "Req body => " + jsData.toString());

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(Constants.INIT_MINDY)
                    .addHeader("x-api-key", uid)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();


            // enqueue runs the call on OkHttp's threads; failures are logged and close the
            // progress dialog.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    LogMe.i("", "Failed");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissInitDialog();
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final Response response) throws IOException {

                    // The response is handled on the UI thread because it changes start, calls the
                    // presenter and may close the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                LogMe.i("", "RESPONSE ==> " + new JSONObject(response.body().string()));
                                // On 200 a push tag records that initiation happened and start
                                // becomes 0, so the reply to this load is placed as the last page
                                // and paging stops; the dialog stays up until showMessages closes
                                // it through isMindyInitiating.
                                if (response.code() == 200) {


                                    OneSignal.sendTag("mindy_initiated", "yes");
                                    start = 0;
                                    mindyPresenter.loadMindyMessages(start, end);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Any status other than 200 closes the initiation dialog and clears
                            // the flag.
                            if (response.code() != 200) dismissInitDialog();

                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void showMessages(List<ModelMindyMessages> messages, int start, int end, int unreadCount) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // During initiation the first reply closes the dialog; an empty reply triggers one more
        // load with START_OF_LIST and END_OF_LIST and returns without placing anything.
        if (isMindyInitiating && mProgressDialog != null && mProgressDialog.isShowing()) {
            isMindyInitiating = false;
            mProgressDialog.dismiss();

            // Fetch messages if mindy is initiated
            if (messages.size() == 0) {
                mindyPresenter.loadMindyMessages(START_OF_LIST, END_OF_LIST);
                return;
            }
        }

        // An empty first page before any ping is taken to mean the server has no messages yet, so
        // the dialog is shown and pingApi is called once.
        if (!apiPinged && messages.size() == 0 && this.start == START_OF_LIST) {
            apiPinged = true;
            isMindyInitiating = true;
            mProgressDialog.setTitle("Please wait...");
            mProgressDialog.setMessage("Initiating your personal mindfulness buddy, Mindy");
            mProgressDialog.show();
            pingApi();
        } else {
            // A normal reply updates the unread count and, when a page request was pending, tells
            // the adapter it finished and clears the loading flag.
            adapter.setUnreadCountToday(unreadCount);
            if (scrollListener.isLoading()) {
                if (loadMoreListener != null) loadMoreListener.onFinished();
                scrollListener.setLoading(false);
            }

            // Trigger a check called refresh which fetches the last messages if any if any new messages are available
            if (start == REFRESH_CHECK && end == REFRESH_CHECK) {
                // The count of new rows is the gap between ids: with the last shown id 40 and the
                // newest returned id 43, the last three entries of messages are appended and the
                // map is rebuilt.
                int lastMessageId = Integer.parseInt(messages.get(messages.size() - 1).getMessage_id());
                int existingMessageId = Integer.parseInt(messageList.get(messageList.size() - 1).getMessage_id());
                if (lastMessageId > existingMessageId) {
                    // New messages available
                    LogMe.i("", "New messages " + lastMessageId);

                    List<ModelMindyMessages> newMessages = messages.subList(messages.size() - (lastMessageId - existingMessageId), messages.size());
                    messageList.addAll(newMessages);
                    map.clear();
                    for (int i = 0; i < messageList.size(); i++) {
                        map.put(messageList.get(i).getNodeKey(), i);
                    }

                    adapter.notifyItemInserted(existingMessageId + 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rvMindyMessages.smoothScrollToPosition(rvMindyMessages.getAdapter().getItemCount());
                        }
                    }, 1000L);
                }
            } else if (this.start == END_OF_LIST && messages.size() > 0) {
                // After the oldest page is in, any further result is appended at the end and the
                // whole list is redrawn.
                messageList.addAll(messages);
                map.clear();
                for (int i = 0; i < messageList.size(); i++) {
                    map.put(messageList.get(i).getNodeKey(), i);
                }
                adapter.notifyDataSetChanged();
            } else if (this.start == 0) {
                // A start of 0 marks the final older page: it is prepended, the inserted range is
                // reported, and start becomes END_OF_LIST so onLoadMore stops requesting.
                this.start = END_OF_LIST;
                messageList.addAll(0, messages);
                map.clear();
                for (int i = 0; i < messageList.size(); i++) {
                    map.put(messageList.get(i).getNodeKey(), i);
                }
                adapter.notifyItemRangeInserted(0, messages.size());
            } else if (this.start > 0 && this.end > 0) {
                // A middle page is prepended and the next range is the ten ids below its oldest
                // message: oldest id 25 gives start 15 and end 24, while oldest id 6 gives start
                // -4, clamped to 0, and end 5.
                messageList.addAll(0, messages);
                map.clear();
                for (int i = 0; i < messageList.size(); i++) {
                    map.put(messageList.get(i).getNodeKey(), i);
                }
                adapter.notifyItemRangeInserted(0, messages.size());

                // New start and end
                this.start = Integer.parseInt(messages.get(0).getMessage_id()) - 10;
                if (this.start < 0) this.start = 0;
                this.end = Integer.parseInt(messages.get(0).getMessage_id()) - 1;
            } else if (this.start == START_OF_LIST && messages.size() > 0) {
                // For api calls
                // New start and end
                this.start = Integer.parseInt(messages.get(0).getMessage_id()) - 10;
                // The first page sets its next range the same way from its oldest id, then is
                // appended to the empty list with a full redraw.
                if (this.start < 0) this.start = 0;
                this.end = Integer.parseInt(messages.get(0).getMessage_id()) - 1;

                messageList.addAll(messages);
                map.clear();
                for (int i = 0; i < messageList.size(); i++) {
                    map.put(messageList.get(i).getNodeKey(), i);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaching the child listener stops database callbacks from touching this activity's list
        // and adapter after it is destroyed.
        if (mindyMessagesQuery != null && mindyChildEventListener != null)
            mindyMessagesQuery.removeEventListener(mindyChildEventListener);
        super.onDestroy();
    }

    private void dismissInitDialog() {
        // Used when the initiation request fails or returns a non-200 status, so the next reply is
        // not treated as the initiation reply.
        isMindyInitiating = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    private void initProgressLoading() {
        // Non-cancelable by default, so the initiation wait cannot be dismissed by the user; the
        // image share path turns cancelable on only while it runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.progress_dialog_loading));
        mProgressDialog.setMessage("");
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with the MINDY_MESSAGE action, MainActivity is started with a
        // fade before the normal back handling finishes this activity.
        if (this.getIntent() != null) {
            String action = this.getIntent().getAction();
            if (action != null && action.equals("com.daltetia.aware.MINDY_MESSAGE")) {
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPresentationError(String message) {

    }

    @Override
    public void getInviteUrl(String url) {
        // A null or empty URL means no invite exists yet, so the presenter is asked to create one;
        // otherwise the known URL is shared directly.
        if (url == null || url.length() == 0) {
            mindyPresenter.createInviteId();
        } else
            showShareIntent(url);
    }

    @Override
    public void onInviteIdCreated(final String inviteId) {

        // Builds a short dynamic link for the invite id; success saves the referral and opens the
        // share sheet, while failure is logged, the user is told and nothing is shared.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://invite-host.example/_r/?invite_id=" + inviteId + "&source=android"))
                .setDynamicLinkDomain(Constants._APP_SUB_DOMAIN)
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(AwareApplication.singleton.getPackageName())
                                .setMinimumVersion(50)
                                .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.daltetia.aware&referrer=utm_source%3Dreferral%26utm_medium%3Din-app"))
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.daltetia.Aware")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .setMinimumVersion("2.20")
                                .setFallbackUrl(Uri.parse("https://itunes.apple.com/app/apple-store/idYOUR_APP_STORE_ID?pt=YOUR_PROVIDER_TOKEN&ct=Referral%20Install&mt=8"))
                                .build()
                )
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("android")
                        .setMedium("referral")
                        .setCampaign("invite")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("Aware - Meditation & Mindfulness")
                                .setDescription("Aware makes meditation simpler and gradually teaches you skills to significantly improve your quality of life.")
                                .setImageUrl(Uri.parse("https://invite-host.example/wp-content/uploads/2017/11/512.png"))
                                .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        // Short link created
                        Uri shortLink = shortDynamicLink.getShortLink();
                        // The short link is saved with the invite id before the share sheet opens
                        // with it.
                        LogMe.i("", "" + shortLink.toString());
                        // Saving referral details like invite id
                        mindyPresenter.saveReferralDetails(inviteId, shortLink.toString());
                        showShareIntent(shortLink.toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Utils.boastMe("Could not create the invite link. Please try again.");
                    }
                });
    }

    @Override
    public void onInviteText(Referral referral) {
        if (referral.isReferral()) {
        }
    }

    /**
     * The share text depends on the referral field: online with a referral, the subject is its
     * title and the text is its link text, with the link appended only when it is a referral; in
     * every other case a fixed subject and text are used and the link argument is not included.
     */
    private void showShareIntent(String link) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String title;
        if (Utils.isOnline() && referral != null) {
            if (referral.isReferral()) {
                AwareTracker.sendGA(this, "Invite", "Clicked Referral Button");
                AwareTracker.trackMPEvent(this, "Clicked Referral Button", null);
                title = referral.getTitle();
                intent.putExtra(Intent.EXTRA_TEXT, referral.getLink_text() + link);
            } else {
                AwareTracker.sendGA(this, "Invite", "Clicked Invite Button");
                AwareTracker.trackMPEvent(this, "Clicked Invite Button", null);
                title = referral.getTitle();
                intent.putExtra(Intent.EXTRA_TEXT, referral.getLink_text());
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        } else {
            AwareTracker.sendGA(this, "Invite", "Clicked Invite Button");

            intent.putExtra(Intent.EXTRA_SUBJECT, "Welcome to the World of Mindfulness Meditation");
            intent.putExtra(Intent.EXTRA_TEXT, "Aware is your personal mindfulness trainer that guides you through the day with mindfulness, helping you to fight stress and anxiety; achieve balance and clarity for a healthier and happier YOU. Click here to download the app for FREE and join our Beta Program - https://goo.gl/OqKMj2");
            title = "Invite to Download Aware";
        }
        // The chosen text is shared as plain text through a chooser titled with the selected
        // title.
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, title));
    }
}

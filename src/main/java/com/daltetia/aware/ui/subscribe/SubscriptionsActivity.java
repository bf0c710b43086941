package com.daltetia.aware.ui.subscribe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.CustomType;
import com.daltetia.aware.customwidgets.CustomTypefaceSpan;
import com.daltetia.aware.customwidgets.WrapContentViewPager;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.data.Data;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.Subscriptions;
import com.daltetia.aware.model.User;
import com.daltetia.aware.model.UserPayments;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.IabResult;
import com.daltetia.aware.utils.util.Purchase;
import com.daltetia.aware.utils.util.SkuDetails;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsActivity extends BaseActivity {
    static final String TAG = "SubscribeActivity";
    private static final String SKU_SUBSCRIPTION_YEARLY = "yearly";
    private static final String SKU_SUBSCRIPTION_LIFETIME = "lifetime";
    private static final String SKU_SUBSCRIPTION_MONTHLY = "monthly";

    private static final long VIEWPAGER_SCROLL_DELAY = 3;

    @BindView(R.id.subscription_viewpager)
    WrapContentViewPager viewPager;

    @BindView(R.id.subscription_button_viewgroup)
    LinearLayout subscriptionItemsViewGroup;

    @BindView(R.id.subscriptions_content_view)
    View subscriptionsContentView;

    @BindView(R.id.post_subscriptions_content_view)
    View postSubscriptionsContentView;

    @BindView(R.id.post_subscribe_viewpager)
    WrapContentViewPager postSubscribeViewPager;

    @BindView(R.id.post_subscribe_skip)
    ZTextView postSubscribeSkip;

    @BindView(R.id.post_subscribe_next)
    ZTextView postSubscribeNext;

    @Inject
    User userDataModel;


    @BindView(R.id.appbar_title)
    ZTextView appBarTitle;
    @BindView(R.id.appbar_left_icon)
    ImageButton appBarLeftIcon;
    @BindView(R.id.appbar_right_icon)
    ImageButton appbarRightIcon;
    @BindView(R.id.content_loading_progress_bar)
    ContentLoadingProgressBar contentLoadingProgressBar;

    @Inject
    ModelCurrentsData modelCurrentsData;

    private ArrayList<String> skuList;

    private Map<String, Subscriptions> subscriptionsMap;

    private boolean scrollPaused = false;

    private Handler handler = new Handler();

    private Runnable timeCounter;

    private ProgressDialog mProgressDialog;

    private LinearLayout.LayoutParams params;

    private SubscriptionUtil subscriptionUtil;

    private ArrayList<Purchase> userPurchaseList = new ArrayList<>();

    private ArrayList<String> purchasedSkuList = new ArrayList<>();

    private ArrayList<Purchase> activeSubscriptionsList = new ArrayList<>();

    private SharedPreferences sp;

    private String Uid;

    private DatabaseReference mFirebaseRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        ButterKnife.bind(this);
        mFirebaseRef = FirebaseDatabase.getInstance().getReference();

        appBarTitle.setText("Subscribe");
        appbarRightIcon.setVisibility(View.GONE);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AwareApplication.singleton.getModleComponenet().inject(this);
        //Progress dialog initiated
        initProgressLoading();
        DatabaseReference firebaseRef = mFirebaseRef.child("app_subscriptions").child("android").child("active");

        skuList = new ArrayList<>();
        subscriptionsMap = new HashMap<>();

        sp = PreferenceManager.getDefaultSharedPreferences(SubscriptionsActivity.this);
        Uid = sp.getString("uid", "");

        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot.getValue() != null) {
                            Subscriptions sub = snapshot.getValue(Subscriptions.class);
                            subscriptionsMap.put(sub.getSku(), sub);
                            skuList.add(sub.getSku());
                        }
                    }
                    // Sets up IAB subscriptions
                    setupIAPAndGetSubscriptions();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 10);

        HomeAdapter pagerAdapter = new HomeAdapter();
        pagerAdapter.setData(createPageList(false));
        viewPager.setAdapter(pagerAdapter);
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new ZPageTransformer());

        //Auto scroll viewpager
        timeCounter = new Runnable() {
            int currentPage = 0;

            @Override
            public void run() {
                if (viewPager.getCurrentItem() == viewPager.getChildCount()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
                handler.postDelayed(timeCounter, VIEWPAGER_SCROLL_DELAY * 1000);
            }
        };
        handler.postDelayed(timeCounter, VIEWPAGER_SCROLL_DELAY * 1000);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacks(timeCounter);
                        scrollPaused = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scrollPaused) {
                            //Resume scrolling
                            scrollPaused = false;
                        }
                        handler.postDelayed(timeCounter, VIEWPAGER_SCROLL_DELAY * 1000);
                        break;
                }
                return false;
            }
        });
    }

    private void setupIAPAndGetSubscriptions() {
        subscriptionUtil = new SubscriptionUtil(this, new SubscriptionUtil.IABSetupListener() {
            @Override
            public void onSetupCompleted() {
                if (!subscriptionUtil.getIabHelper().subscriptionsSupported()) {
                    Utils.boastMe("Google Play Services is not supported on this device");
                    finish();
                }

                subscriptionUtil.getPurchasedList(skuList, new SubscriptionUtil.SubscriptionUserOwnedInventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(ArrayList<Purchase> inventoryAllPurchases) {
                        userPurchaseList.clear();
                        userPurchaseList.addAll(inventoryAllPurchases);
                        activeSubscriptionsList.clear();
                        for (Purchase purchase : inventoryAllPurchases) {
                            purchasedSkuList.add(purchase.getSku());
                            if (purchase.isAutoRenewing()) {
                                activeSubscriptionsList.add(purchase);
                            }
                        }
                        getSubscriptions(purchasedSkuList);
                    }
                });
            }

            @Override
            public void onSetupError() {

            }
        });
    }

    private List<View> createPageList(boolean isPostSubscriptionPage) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(createPageView(i, isPostSubscriptionPage));
        }
        return pages;
    }

    private View createPageView(int index, boolean isPostSubscriptionPage) {
        View pageView;
        if (!isPostSubscriptionPage) {
            pageView = LayoutInflater.from(this).inflate(R.layout.item_subscriptions, null);
            ZTextView descpText = pageView.findViewById(R.id.subscriptions_text);
            ImageView coverImage = pageView.findViewById(R.id.post_subscriptions_image);
            if (index == 0) {
                coverImage.setImageResource(R.drawable.vd_icon_courses);
                descpText.setText(getString(R.string.subscriptions_pager_1));
                setImages(0, pageView, true);
            } else if (index == 1) {
                coverImage.setImageResource(R.drawable.vd_icon_singles);
                descpText.setText(getString(R.string.subscriptions_pager_2));
                setImages(1, pageView, true);
            } else {
                coverImage.setImageResource(R.drawable.vd_icon_energizers_post_subscribe);
                descpText.setText(getString(R.string.subscriptions_pager_3));
                setImages(2, pageView, true);
            }
        } else {
            pageView = LayoutInflater.from(this).inflate(R.layout.item_post_subscription, null);
            ImageView coverImage = pageView.findViewById(R.id.post_subscriptions_image);
            ZTextView titleText = pageView.findViewById(R.id.post_subscriptions_text);
            ZTextView descpText = pageView.findViewById(R.id.post_subscriptions_descp);
            ZTextView extraInfoText = pageView.findViewById(R.id.post_subscriptions_extra_text);
            if (index == 0) {
                coverImage.setImageResource(R.drawable.vd_icon_courses);
                titleText.setText(getString(R.string.post_subscription_pager_1_title));
                descpText.setText(getString(R.string.post_subscription_pager_1_descp));
                setImages(0, pageView, false);
                extraInfoText.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                coverImage.setImageResource(R.drawable.vd_icon_singles);
                titleText.setText(getString(R.string.post_subscription_pager_2_title));
                descpText.setText(getString(R.string.post_subscription_pager_2_descp));
                setImages(1, pageView, false);
                extraInfoText.setVisibility(View.INVISIBLE);
            } else {
                coverImage.setImageResource(R.drawable.vd_icon_energizers_post_subscribe);
                titleText.setText(getString(R.string.post_subscription_pager_3_title));
                descpText.setText(getString(R.string.post_subscription_pager_3_descp));
                setImages(2, pageView, false);
                extraInfoText.setVisibility(View.INVISIBLE);
            }
            postSubscribeSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            postSubscribeNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentItem = postSubscribeViewPager.getCurrentItem();
                    if (currentItem < postSubscribeViewPager.getChildCount()) {
                        postSubscribeViewPager.setCurrentItem(++currentItem);
                    } else {
                        finish();
                    }
                }
            });
        }

        return pageView;
    }

    private void setImages(int position, View pageView, boolean isPostSubscriptionPage) {
        if (position == 0) {
            ((ImageView) pageView.findViewById(R.id.ps_element_1)).setImageResource(R.drawable.vd_ic_course_anger);
            ((ImageView) pageView.findViewById(R.id.ps_element_2)).setImageResource(R.drawable.vd_ic_singles_focus);
            ((ImageView) pageView.findViewById(R.id.ps_element_3)).setImageResource(R.drawable.vd_ic_course_appreciation);
            ((ImageView) pageView.findViewById(R.id.ps_element_4)).setImageResource(R.drawable.vd_ic_course_depression);
            ((ImageView) pageView.findViewById(R.id.ps_element_5)).setImageResource(R.drawable.vd_ic_course_xhappiness);
            ((ImageView) pageView.findViewById(R.id.ps_element_6)).setImageResource(R.drawable.vd_ic_course_creativity);
        } else if (position == 1) {
            ((ImageView) pageView.findViewById(R.id.ps_element_1)).setImageResource(R.drawable.vd_ic_singles_waking_up);
            ((ImageView) pageView.findViewById(R.id.ps_element_2)).setImageResource(R.drawable.vd_ic_singles_walking);
            ((ImageView) pageView.findViewById(R.id.ps_element_3)).setImageResource(R.drawable.vd_ic_singles_eating);
            ((ImageView) pageView.findViewById(R.id.ps_element_4)).setImageResource(R.drawable.vd_ic_singles_fear);
            ((ImageView) pageView.findViewById(R.id.ps_element_5)).setImageResource(R.drawable.vd_ic_singles_traveling);
            ((ImageView) pageView.findViewById(R.id.ps_element_6)).setImageResource(R.drawable.vd_ic_singles_cooking);
        } else if (position == 2) {
            ((ImageView) pageView.findViewById(R.id.ps_element_1)).setImageResource(R.drawable.vd_ic_course_xanxiety);
            ((ImageView) pageView.findViewById(R.id.ps_element_2)).setImageResource(R.drawable.vd_ic_course_generosity);
            ((ImageView) pageView.findViewById(R.id.ps_element_3)).setImageResource(R.drawable.vd_ic_course_self_esteem);
            ((ImageView) pageView.findViewById(R.id.ps_element_4)).setImageResource(R.drawable.vd_ic_course_foundation);
            ((ImageView) pageView.findViewById(R.id.ps_element_5)).setImageResource(R.drawable.vd_ic_course_physical_pain);
            ((ImageView) pageView.findViewById(R.id.ps_element_6)).setImageResource(R.drawable.vd_ic_course_xrelationship);
        }
        if (isPostSubscriptionPage) {
            setImageAlpha(pageView, 51);
        } else {
            setImageAlpha(pageView, 255);
        }
    }

    private void setImageAlpha(View pageView, int alpha) {
        ((ImageView) pageView.findViewById(R.id.ps_element_1)).setImageAlpha(alpha);
        ((ImageView) pageView.findViewById(R.id.ps_element_2)).setImageAlpha(alpha);
        ((ImageView) pageView.findViewById(R.id.ps_element_3)).setImageAlpha(alpha);
        ((ImageView) pageView.findViewById(R.id.ps_element_4)).setImageAlpha(alpha);
        ((ImageView) pageView.findViewById(R.id.ps_element_5)).setImageAlpha(alpha);
        ((ImageView) pageView.findViewById(R.id.ps_element_6)).setImageAlpha(alpha);
    }

    private void postPurchaseSetup() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("is_on_grace").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("grace_popup_shown").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("expiry_date").apply();
        stopViewPagerAutoScroll();
        ViewAnimator.animate(subscriptionsContentView, subscriptionItemsViewGroup).fadeOut().duration(600)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {

                        subscriptionItemsViewGroup.removeAllViews();
                        subscriptionItemsViewGroup.setVisibility(View.GONE);
                        subscriptionsContentView.setVisibility(View.GONE);
                        postSubscriptionsContentView.setVisibility(View.VISIBLE);
                        ViewAnimator.animate(postSubscriptionsContentView).fadeIn().duration(600).start();

                        final HomeAdapter pagerAdapter = new HomeAdapter();
                        pagerAdapter.setData(createPageList(true));
                        postSubscribeViewPager.setAdapter(pagerAdapter);
                        final PageIndicatorView pageIndicatorView = findViewById(R.id.postPageIndicatorView);
                        pageIndicatorView.setViewPager(postSubscribeViewPager);
                        postSubscribeViewPager.setPageTransformer(true, new ZPageTransformer());
                        appBarTitle.setText("Aware Premium");

                        postSubscribeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                int width = postSubscribeViewPager.getWidth();
                                if (position == 1) {
                                    int offset = (int) ((-(width - postSubscribeSkip.getWidth()) / 2.0F) * positionOffset);
                                    postSubscribeSkip.setTranslationX(offset);
                                    postSubscribeSkip.setTranslationY(0);
                                    postSubscribeNext.setText("Next");
                                } else if (position == 2) {
                                    int offset = (int) (postSubscribeSkip.getHeight() * positionOffset);
                                    postSubscribeSkip.setTranslationY(offset);
                                    postSubscribeSkip.setTranslationX(-(width - postSubscribeSkip.getWidth()) / 2.0F);
                                    postSubscribeNext.setText("Done");
                                }
                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                }).start();
    }

    /**
     * Get subscriptions from server and dynamically show on UI
     */
    private void getSubscriptions(final ArrayList<String> purchasedSkuList) {
        subscriptionItemsViewGroup.removeAllViews();
        subscriptionUtil.getSkuDetailsList(skuList, new SubscriptionUtil.SubscriptionInventoryListener() {
            @Override
            public void onQueryInventoryFinished(ArrayList<SkuDetails> skuDetailsList) {
                int counter = 0;
                for (final SkuDetails skudetails : skuDetailsList) {
                    FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(SubscriptionsActivity.this).inflate(R.layout.item_subscription_button, null);
                    ZTextView title = itemLayout.findViewById(R.id.subscription_title);
                    ZTextView popularLabel = itemLayout.findViewById(R.id.popular_label);

                    itemLayout.setTag(skudetails.getSku() + "");
                    String buttonTitle = "";
                    if (subscriptionsMap.get(skudetails.getSku()).getType().contains("lifetime")) {
                        buttonTitle = "Lifetime - " + skudetails.getPrice();
                        subscriptionsMap.get(skudetails.getSku()).setPrice(skudetails.getPriceAmountMicros() + "");
                        subscriptionsMap.get(skudetails.getSku()).setCurrency(skudetails.getPriceCurrencyCode());
                    } else if (subscriptionsMap.get(skudetails.getSku()).getType().contains("monthly")) {
                        buttonTitle = "Monthly - " + skudetails.getPrice() + "/month";
                        subscriptionsMap.get(skudetails.getSku()).setPrice(skudetails.getPriceAmountMicros() + "");
                        subscriptionsMap.get(skudetails.getSku()).setCurrency(skudetails.getPriceCurrencyCode());
                    } else if (subscriptionsMap.get(skudetails.getSku()).getType().contains("yearly")) {
                        buttonTitle = "Yearly - " + skudetails.getPrice() + "/year";
                        subscriptionsMap.get(skudetails.getSku()).setPrice(skudetails.getPriceAmountMicros() + "");
                        subscriptionsMap.get(skudetails.getSku()).setCurrency(skudetails.getPriceCurrencyCode());
                    }

                    try {
                        SpannableStringBuilder subscriptionTitleBuilder = new SpannableStringBuilder(buttonTitle);
                        subscriptionTitleBuilder.setSpan(new CustomTypefaceSpan("", CustomType.getTypeface(SubscriptionsActivity.this, "roboto-medium.ttf")), 0,
                                buttonTitle.indexOf(" "),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        subscriptionTitleBuilder.setSpan(new CustomTypefaceSpan("", CustomType.getTypeface(SubscriptionsActivity.this, "roboto-regular.ttf")),
                                buttonTitle.indexOf(" "),
                                buttonTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        title.setText(subscriptionTitleBuilder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        title.setText("" + buttonTitle);
                    }
                    if (purchasedSkuList.contains(skudetails.getSku())) {
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.boastMe("You have already purchased this");
                                postPurchaseSetup();
                            }
                        });
                    }
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            try {
                                JSONObject properties = new JSONObject();
                                String moduleLabel = "Clicked Monthly";
                                if (subscriptionsMap.get(v.getTag()).getType().contains("lifetime")) {
                                    properties.put("Action", "Clicked Lifetime");
                                    moduleLabel = "Clicked Lifetime";
                                } else if (subscriptionsMap.get(v.getTag()).getType().contains("monthly")) {
                                    properties.put("Action", "Clicked Monthly");
                                    moduleLabel = "Clicked Monthly";
                                } else if (subscriptionsMap.get(v.getTag()).getType().contains("yearly")) {
                                    properties.put("Action", "Clicked Yearly");
                                    moduleLabel = "Clicked Yearly";
                                } else {
                                    moduleLabel = "unknown";
                                }
                                properties.put("Current Day", "" + modelCurrentsData.getTimeline().getCurrent_day());
                                properties.put("Current Module", "" + modelCurrentsData.getTimeline().getCurrent_module());
                                AwareTracker.trackMPEvent(null, "Clicked Buy Now", properties);
                                AwareTracker.sendGA(SubscriptionsActivity.this, "Subscription", "Clicked Buy Now", moduleLabel, null, properties);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }

                            subscriptionUtil.initSubscription(subscriptionsMap.get(v.getTag()).getType().contains("lifetime"),
                                    skudetails.getSku(),
                                    new SubscriptionUtil.SubscriptionFinishedListener() {
                                        @Override
                                        public void onSuccess(Purchase purchase) {
                                            purchasedSkuList.add(purchase.getSku());

                                            mProgressDialog.setTitle("Please wait...");
                                            mProgressDialog.setMessage("Confirming your purchase with Google");
                                            mProgressDialog.show();
                                            validateReceipt(purchase);
                                        }

                                        @Override
                                        public void onError(IabResult error) {
                                            LogMe.i("", "" + error.getResponse());
                                            Utils.boastMe("Error occurred " + error.getMessage());
                                        }
                                    });
                        }
                    });

                    if (counter == 1) {
                        popularLabel.setVisibility(View.VISIBLE);
                        subscriptionItemsViewGroup.addView(itemLayout);
                    } else {
                        popularLabel.setVisibility(View.GONE);
                        subscriptionItemsViewGroup.addView(itemLayout);
                    }

                    String description = "\nDescp: " + skudetails.getDescription()
                            + "\nPrice: " + skudetails.getPrice()
                            + "\nCurr Code " + skudetails.getPriceCurrencyCode()
                            + "\nSKU " + skudetails.getSku()
                            + "\nTitle " + skudetails.getTitle()
                            + "\nType " + skudetails.getType()
                            + "\nPrice amt Micros " + skudetails.getPriceAmountMicros();
                    LogMe.i("", "\n********\n");
                    LogMe.i("", description);

                    counter++;
                }

                ZTextView termsTextview = (ZTextView) LayoutInflater.from(SubscriptionsActivity.this).inflate(R.layout.layout_subscription_terms, null);
                subscriptionItemsViewGroup.addView(termsTextview);

                subscriptionItemsViewGroup.addView(getRestoreButtonView());

                contentLoadingProgressBar.setVisibility(View.GONE);
            }
        });
    }

    // Coupon code handle helper methods

    private FrameLayout getRedeemCouponCodeButtonView() {
        FrameLayout redeemCouponCodeButton = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.item_subscription_button, null);
        ZTextView buttonTitle = redeemCouponCodeButton.findViewById(R.id.subscription_title);
        buttonTitle.setText("I have a coupon code");

        redeemCouponCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View couponCodeView = LayoutInflater.from(SubscriptionsActivity.this).inflate(R.layout.dialog_redeem_coupon, null);
                final EditText redeemCouponCodeEditText = couponCodeView.findViewById(R.id.redeem_coupon_code);
                final AlertDialog alertDialog = new AlertDialog.Builder(SubscriptionsActivity.this).create();

                couponCodeView.findViewById(R.id.redeem_cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                couponCodeView.findViewById(R.id.redeem_confirm_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String couponCode = redeemCouponCodeEditText.getText().toString();
                        if (couponCode.length() > 0) {
                            validateCouponCode(alertDialog, mEncodedEmail, couponCode);
                        } else {
                            Utils.boastMe("Enter a valid coupon code");
                        }
                    }
                });

                redeemCouponCodeEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if ((s.toString().length() == 6 && start == 6 && before == 1 && count == 0) ||
                                (s.toString().length() == 13 && start == 13 && before == 1 && count == 0)) {
                            String text = redeemCouponCodeEditText.getText().toString();
                            text = text.substring(0, text.length() - 1 < 0 ? 0 : text.length() - 1);
                            redeemCouponCodeEditText.setText(text);
                        } else if (start == 5 || start == 12) {
                            redeemCouponCodeEditText.setText(redeemCouponCodeEditText.getText().toString() + "-");
                        }
                        redeemCouponCodeEditText.setSelection(redeemCouponCodeEditText.getText().length());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                redeemCouponCodeEditText.requestFocus();
                alertDialog.setView(couponCodeView);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alertDialog.show();
            }
        });
        return redeemCouponCodeButton;
    }

    private void validateCouponCode(final AlertDialog dialog, String email, final String couponCode) {

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            mProgressDialog.setMessage("Verifying your code...");
        }
        try {

            final MediaType JSON = MediaType.parse("application/json");
            OkHttpClient httpClient = new OkHttpClient();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", "" + email);
            jsonObject.put("source", "android");
            jsonObject.put("coupon_code", "" + couponCode);
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(Constants.VALIDATE_COUPON_CODE)
                    .post(body)
                    .addHeader("x-api-key", Uid)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogMe.i("", "Failed");
                                e.printStackTrace();
                                Utils.boastMe("Verification Failed " + e.getMessage());
                                dialog.dismiss();
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.cancel();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                                Crashlytics.log("Exception occurred while verifying purchase. Uid : " + mEncodedEmail + " , code " + couponCode);
                                Crashlytics.logException(error);
                                Utils.boastMe("Verification Failed. Please contact support");
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.cancel();
                                }
                                if (response.code() == 200) {
                                    Utils.boastMe("Successfully redeemed coupon");
                                    dialog.dismiss();
                                    userDataModel.setPaidUser(true);
                                    try {
                                        JSONObject properties = new JSONObject();
                                        properties.put("User Type", "Paid");
                                        AwareTracker.updateSuperProperties(properties);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    postPurchaseSetup();
                                } else if (response.code() == 400) {

                                    JSONObject jsonResponse = new JSONObject(response.body().string());
                                    String errorMessage = jsonResponse.has("message") ? jsonResponse.getString("message") : "Invalid code";
                                    invalidCoupon(dialog, errorMessage);

                                } else {
                                    invalidCoupon(dialog, "An error occurred when redeeming your code");
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                                invalidCoupon(dialog, "An error occurred when redeeming your code " + error.getMessage());
                            }
                        }
                    });
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
            invalidCoupon(dialog, "An error occurred when redeeming your code");
        }
    }

    private void invalidCoupon(final AlertDialog dialog, String text) {
        Utils.boastMe(text);
    }

    private ZTextView getRestoreButtonView() {
        ZTextView restoreButton = new ZTextView(this);
        restoreButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        restoreButton.setTextColor(ContextCompat.getColor(this, R.color.black_4a));
        restoreButton.setTypeface(CustomType.getTypeface(this, "roboto-medium.ttf"));
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setTag("Restore_Purchase");
        restoreButton.setText("Restore Purchase");
        restoreButton.setAllCaps(false);
        restoreButton.setLayoutParams(params);
        restoreButton.getLayoutParams().height = (int) Utils.convertDpToPixel(60, this);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                mProgressDialog.show();
                final AlertDialog.Builder builder = alert("If you have previously made an in-app purchase with Aware, you can restore it now.");
                builder.setTitle("Restore Purchase");
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (userDataModel != null) {
                            verifyUserPaymentAndProcess(builder, userDataModel.getEmail());
                        } else {
                            Utils.boastMe("Error while retrieving email id");
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return restoreButton;
    }

    // User payment verification and processing
    private void verifyUserPaymentAndProcess(final AlertDialog.Builder builder, final String userEmail) {

        mProgressDialog.setTitle("Please wait...");
        mProgressDialog.setMessage("Confirming your purchase with Google");
        mProgressDialog.show();

        if (userPurchaseList.size() == 0) {
            Utils.boastMe("No subscriptions were found on your Google account");
        } else {
            DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("users");
            usersRef.child(mEncodedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null) {
                        try {
                            for (Purchase purchase : userPurchaseList) {
                                if (purchase.getItemType().equals("subs") && purchase.isAutoRenewing()) {
                                    validateRestorePurchase(builder, userEmail, purchase);
                                    break;
                                } else if (purchase.getItemType().equals("inapp")) {
                                    validateRestorePurchase(builder, userEmail, purchase);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void validateRestorePurchase(final AlertDialog.Builder builder, final String userEmail, final Purchase premiumPurchase) {

        final String formattedOrderId = getFormattedOrderId(premiumPurchase.getOrderId().length() == 0 ? premiumPurchase.getToken() : premiumPurchase.getOrderId());

        if (formattedOrderId == null || formattedOrderId.length() == 0 || TextUtils.isEmpty(formattedOrderId)) {
            Utils.boastMe("No Order id found");
            return;
        }

        DatabaseReference mFirebaseRef = FirebaseDatabase.getInstance().getReference().child("inapp_orders/android");

        mFirebaseRef.keepSynced(true);
        mFirebaseRef.child(formattedOrderId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {

                    try {

                        final MediaType JSON = MediaType.parse("application/json");
                        OkHttpClient httpClient = new OkHttpClient();
                        JSONObject properties = new JSONObject();
                        properties.put("email", "" + mEncodedEmail).toString();
                        properties.put("source", "android");
                        properties.put("originalJson", "" + premiumPurchase.getOriginalJson());
                        properties.put("signature", "" + premiumPurchase.getSignature());
                        RequestBody body = RequestBody.create(JSON, properties.toString());
                        Request request = new Request.Builder()
                                .url(Constants.VALIDATE_RECEIPT)
                                .post(body)
                                .addHeader("x-api-key", Uid)
                                .build();
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogMe.i("", "Failed");
                                e.printStackTrace();
                                Utils.boastMe("Verification Failed " + e.getMessage());
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.cancel();
                                }
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            handleRestoreValidationResponse(response, builder, dataSnapshot, premiumPurchase, userEmail, formattedOrderId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception error) {
                            error.printStackTrace();
                            Crashlytics.logException(error);
                        }
                    }
                } else {
                    Utils.boastMe("No orders found");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void handleRestoreValidationResponse(Response response, final AlertDialog.Builder builder, DataSnapshot dataSnapshot, final Purchase premiumPurchase, final String userEmail, String formattedOrderId) throws IOException, JSONException {
        String orderId;

        if (response.code() == 200) {
            JSONObject jsonObject = new JSONObject(response.body().string());
            if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {

                if (dataSnapshot.getValue() == null) {
                    orderId = "-1";
                } else {
                    orderId = getFormattedOrderId(dataSnapshot.child("order_id").getValue().toString());
                }
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                final DatabaseReference mSaveRef = ref.child("log_android_restores").child(mEncodedEmail).push();
                final String refKey = mSaveRef.getKey();
                boolean hasFoundOrder = false;
                Map<String, Object> subscriptionData = new HashMap<>();
                Map<String, Object> details = new Gson().fromJson(jsonObject.getJSONArray("details").get(0).toString(),
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                String restoreMsg = "";
                subscriptionData.put("originalJson", premiumPurchase.getOriginalJson() + "");
                subscriptionData.put("signature", premiumPurchase.getSignature());
                subscriptionData.put("source", "android");


                if (details.containsKey("expirationDate")) { // is subscription
                    subscriptionData.put("subscription_type", "recurring");
                } else {
                    subscriptionData.put("subscription_type", "lifetime");
                }

                try {
                    JSONObject properties = new JSONObject();
                    if (subscriptionsMap.get(premiumPurchase.getSku()).getType().contains("lifetime")) {
                        properties.put("Action", "Lifetime");

                    } else if (subscriptionsMap.get(premiumPurchase.getSku()).getType().contains("monthly")) {
                        properties.put("Action", "Monthly");

                    } else if (subscriptionsMap.get(premiumPurchase.getSku()).getType().contains("yearly")) {
                        properties.put("Action", "Yearly");
                    }
                    properties.put("Restore", true);
                    properties.put("Current Day", "" + modelCurrentsData.getTimeline().getCurrent_day());
                    properties.put("Current Module", "" + modelCurrentsData.getTimeline().getCurrent_module());
                    AwareTracker.trackMPEvent(null, "Restored Successfully", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                saveRecurringSubscriptionDetails(subscriptionData, details);

                if (orderId.equals("-1")) {
                    postPurchaseSetup();
                    hasFoundOrder = true;
                    restoreMsg = "Restored successfully";
                    saveData(premiumPurchase);

                } else {
                    String uid = dataSnapshot.child("uid").getValue() != null ? dataSnapshot.child("uid").getValue().toString() : "-1";
                    if (uid.equals(mEncodedEmail)) {
                        postPurchaseSetup();
                        hasFoundOrder = true;
                        restoreMsg = "Restored successfully";
                        saveData(premiumPurchase);

                    } else {
                        builder.setTitle("Failed!");
                        builder.setMessage("We were unable to restore purchase for the email " + Utils.decodeEmail(userEmail) + ". If you think this was an error, kindly get in touch with us.");
                        hasFoundOrder = false;

                        restoreMsg = "We were unable to restore purchase for the email " + Utils.decodeEmail(userEmail) + ". If you think this was an error, kindly get in touch with us.";

                        builder.setPositiveButton("Support", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AwareApplication.mController.mProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        Data.mProfile = snapshot.getValue(Profile.class);

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/html");
                                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback/Support");
                                        String extraInformation = "";
                                        String version = "1.0.1";
                                        extraInformation += "\n\n\n" + "" + "\n";
                                        extraInformation += "------- Please do not edit the below information --------" + "\n";
                                        extraInformation += "Email: " + Utils.decodeEmail(Data.mProfile.getEmail() + "") + "\n";
                                        extraInformation += "Version: v1 (" + version + ")" + "\n";
                                        extraInformation += "Restore Key : " + refKey;
                                        String bodyEmail = extraInformation;
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyEmail + "");
                                        startActivity(Intent.createChooser(sendIntent, "Send email using..."));
                                        AwareTracker.sendGA(SubscriptionsActivity.this, "Subscription", "Clicked Support");
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                pushRestorationLogFor(ref, mSaveRef, restoreMsg, hasFoundOrder, formattedOrderId, premiumPurchase);
            } else {
                Utils.boastMe("Verification failed");
            }
        } else {
            LogMe.i("", "" + response.body().string());
        }
    }

    void saveData(final Purchase purchase) {
        userDataModel.setPaidUser(true);
        try {
            JSONObject properties = new JSONObject();
            properties.put("User Type", "Paid");
            AwareTracker.updateSuperProperties(properties);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        FirebaseDatabase.getInstance()
                .getReference()
                .child("users/" + mEncodedEmail)
                .child("paidUser")
                .setValue(true, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference firebase) {
                        if (databaseError != null) {
                            LogMe.i("", " set paid user failed => " + databaseError.getMessage());
                        } else {
                            LogMe.i("", " save data called");
                            UserPayments userPayments = new UserPayments();
                            if (purchase.getOrderId().length() == 0) {
                                userPayments.setOrder_id(purchase.getToken() + "");
                            } else {
                                userPayments.setOrder_id(purchase.getOrderId() + "");
                            }
                            userPayments.setToken(purchase.getToken() + "");
                            userPayments.setPurchaseTime(purchase.getPurchaseTime() + "");
                            userPayments.setTimestamp(System.currentTimeMillis() + "");
                            ObjectMapper mapper = new ObjectMapper();
                            HashMap<String, Object> userMap = (HashMap<String, Object>) mapper.convertValue(userPayments, Map.class);
                            mFirebaseRef = FirebaseDatabase.getInstance().getReference();
                            saveAndroidOrder(mFirebaseRef, purchase, userMap);
                        }
                    }
                });
    }

    // Validates the purchase receipt with the server after a successful purchase
    private void validateReceipt(final Purchase purchase) {
        try {

            final MediaType JSON = MediaType.parse("application/json");
            OkHttpClient httpClient = new OkHttpClient();
            JSONObject properties = new JSONObject();
            properties.put("email", "" + mEncodedEmail);
            properties.put("source", "android");
            properties.put("originalJson", "" + purchase.getOriginalJson());
            properties.put("signature", "" + purchase.getSignature());
            RequestBody body = RequestBody.create(JSON, properties.toString());
            Request request = new Request.Builder()
                    .url(Constants.VALIDATE_RECEIPT)
                    .addHeader("x-api-key", Uid)
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogMe.i("", "Failed");
                                e.printStackTrace();
                                e.printStackTrace();
                                Utils.boastMe("Verification Failed " + e.getMessage());
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.cancel();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                                Crashlytics.log("Exception occurred while verifying purchase. Uid : " + mEncodedEmail + " , GPA " + purchase.getOrderId());
                                Crashlytics.logException(error);
                                Utils.boastMe("Verification Failed. Please contact support");
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (response.code() == 200) {
                                    JSONObject jsonResponse = new JSONObject(response.body().string());
                                    LogMe.i("", "" + jsonResponse.toString());
                                    Map<String, Object> subscriptionData = new HashMap<>();
                                    Map<String, Object> details = new Gson().fromJson(jsonResponse.getJSONArray("details").get(0).toString(),
                                            new TypeToken<HashMap<String, Object>>() {
                                            }.getType());
                                    subscriptionData.put("originalJson", purchase.getOriginalJson() + "");
                                    subscriptionData.put("signature", purchase.getSignature());
                                    subscriptionData.put("source", "android");

                                    if (details.containsKey("expirationDate")) { // is subscription
                                        subscriptionData.put("subscription_type", "recurring");
                                    } else {
                                        subscriptionData.put("subscription_type", "lifetime");
                                    }

                                    try {
                                        JSONObject trackProperties = new JSONObject();
                                        String subscriptionLabel;
                                        if (subscriptionsMap.get(purchase.getSku()).getType().contains("lifetime")) {
                                            trackProperties.put("Action", "Lifetime");
                                            subscriptionLabel = "Lifetime";
                                        } else if (subscriptionsMap.get(purchase.getSku()).getType().contains("monthly")) {
                                            trackProperties.put("Action", "Monthly");
                                            subscriptionLabel = "Monthly";
                                        } else if (subscriptionsMap.get(purchase.getSku()).getType().contains("yearly")) {
                                            trackProperties.put("Action", "Yearly");
                                            subscriptionLabel = "Yearly";
                                        } else {
                                            subscriptionLabel = "unknown";
                                        }
                                        trackProperties.put("Current Day", "" + modelCurrentsData.getTimeline().getCurrent_day());
                                        trackProperties.put("Current Module", "" + modelCurrentsData.getTimeline().getCurrent_module());
                                        AwareTracker.trackMPEvent(null, "Subscription Successful", trackProperties);
                                        AwareTracker.sendGA(SubscriptionsActivity.this, "Subscription " + subscriptionLabel, "Subscription Successful", subscriptionLabel, null, trackProperties);
                                        OneSignal.sendTag(("subscription_" + subscriptionLabel).toLowerCase(), "" + purchase.getSku());
                                        OneSignal.sendTag("subscription_active", "true");
                                        try {
                                            AppEventsLogger logger = AppEventsLogger.newLogger(SubscriptionsActivity.this);
                                            Bundle eventParams = new Bundle();
                                            eventParams.putString("Product Title", subscriptionLabel);
                                            eventParams.putString("Content ID", purchase.getSku());
                                            eventParams.putString("Transaction Identifier", purchase.getOrderId());
                                            Subscriptions subscription = subscriptionsMap.get(purchase.getSku());
                                            // Price is stored in micros
                                            logger.logPurchase(BigDecimal.valueOf(Long.valueOf(subscription.getPrice()), 6),
                                                    Currency.getInstance(subscription.getCurrency()), eventParams);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                                    }

                                    saveRecurringSubscriptionDetails(subscriptionData, details);
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.cancel();
                                    }
                                    saveData(purchase);
                                    postPurchaseSetup();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // ORDER FUNCTIONS

    private void saveAndroidOrder(DatabaseReference mFirebase, Purchase purchase, HashMap<String, Object> userDetails) {
        DatabaseReference mSaveRef = mFirebase.child("inapp_orders/android");
        String formattedOrderId = getFormattedCustomOrderId(purchase.getOrderId(), purchase.getToken());
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        HashMap<String, Object> purchaseDumpMap = new HashMap<>();
        if (purchase != null) {
            purchaseDumpMap.put("purchase_payload", "" + purchase.getDeveloperPayload());
            purchaseDumpMap.put("purchase_type", "" + purchase.getItemType());
            purchaseDumpMap.put("purchase_state", "" + purchase.getPurchaseState());
            purchaseDumpMap.put("purchase_json", "" + purchase.getOriginalJson());
            purchaseDumpMap.put("purchase_time", "" + purchase.getPurchaseTime());
            purchaseDumpMap.put("purchase_dev_payload", "" + purchase.getDeveloperPayload());
            if (purchase.getOrderId().length() == 0) {
                purchaseDumpMap.put("purchase_order_id", "" + purchase.getToken());
            } else {
                purchaseDumpMap.put("purchase_order_id", "" + purchase.getOrderId());
            }

            purchaseDumpMap.put("purchase_signature", "" + purchase.getSignature());
            purchaseDumpMap.put("purchase_sku", "" + purchase.getSku());
            purchaseDumpMap.put("purchase_token", "" + purchase.getToken());
            if (purchase.getItemType().equals("subs")) {
                purchaseDumpMap.put("is_auto_renewing", "" + purchase.isAutoRenewing());
                purchaseDumpMap.put("subscription_type", "recurring");
            } else {
                purchaseDumpMap.put("subscription_type", "lifetime");
            }
        }

        HashMap<String, Object> modulesDetails = null;
        if (modelCurrentsData.getTimeline() != null) {
            modulesDetails = new HashMap<>();
            modulesDetails.put("current_day", "" + modelCurrentsData.getTimeline().getCurrent_day());
            modulesDetails.put("current_module", "" + modelCurrentsData.getTimeline().getCurrent_module());
            userDetails.put("course_details", modulesDetails);
        }
        userDetails.put("purchase_details", purchaseDumpMap);
        userDetails.put("uid", mEncodedEmail);
        stringObjectHashMap.put(formattedOrderId, userDetails);
        mSaveRef.updateChildren(stringObjectHashMap, new DatabaseReference.CompletionListener() {
            public void onComplete(DatabaseError error, DatabaseReference firebase) {
                if (error != null) {
                    LogMe.i("", "Error insert payment details" + error.getMessage());
                } else {
                    LogMe.i("", "Successfully inserted formattedOrderId payment details");
                }

            }
        });
    }

    private String getFormattedOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return "";
        }
        return orderId.replaceAll("[\\\\.#$/\\[\\] ]", "_");
    }

    private String getFormattedCustomOrderId(String orderId, String token) {
        if (TextUtils.isEmpty(orderId)) {
            return "" + token.replaceAll("[\\\\.#$/\\[\\] ]", "_");
        }
        return orderId.replaceAll("[\\\\.#$/\\[\\] ]", "_");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptionUtil != null) {
            subscriptionUtil.dispose();
        }
        stopViewPagerAutoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void stopViewPagerAutoScroll() {
        if (handler != null && timeCounter != null) {
            handler.removeCallbacks(timeCounter);
            handler = null;
            scrollPaused = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogMe.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (subscriptionUtil.getIabHelper() == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!subscriptionUtil.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogMe.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    private AlertDialog.Builder alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
        return builder;
    }

    private void saveRecurringSubscriptionDetails(Map<String, Object> subscriptionData, Map<String, Object> details) {
        if (!details.containsKey("orderId")) {
            details.put("orderId", details.get("transactionId").toString());
            details.put("formatted_orderId", getFormattedOrderId(details.get("transactionId").toString()));
        } else {
            details.put("formatted_orderId", getFormattedOrderId(details.get("orderId").toString()));
        }
        subscriptionData.put("details", details);
        mFirebaseRef.child("user_subscriptions").child(mEncodedEmail).child("subscriptions/active").updateChildren(subscriptionData);
        DatabaseReference mSaveRef = mFirebaseRef.child("user_subscriptions").child(mEncodedEmail).child("subscriptions/all");
        Map<String, Object> map = new HashMap<>();
        map.put(details.get("formatted_orderId").toString(), subscriptionData);
        mSaveRef.updateChildren(map);
    }

    private String pushRestorationLogFor(DatabaseReference mFirebase, final DatabaseReference mSaveRef, String restorationMessage, boolean isRestored, String orderId, Purchase purchase) {
        HashMap<String, Object> data = new HashMap<>();
        if (purchase != null) {
            data.put("purchase_payload", "" + purchase.getDeveloperPayload());
            data.put("purchase_type", "" + purchase.getItemType());
            data.put("purchase_state", "" + purchase.getPurchaseState());
            data.put("purchase_json", "" + purchase.getOriginalJson());
            data.put("purchase_time", "" + purchase.getPurchaseTime());
            data.put("purchase_dev_payload", "" + purchase.getDeveloperPayload());
            data.put("purchase_order_id", "" + purchase.getOrderId());
            data.put("purchase_signature", "" + purchase.getSignature());
            data.put("purchase_sku", "" + purchase.getSku());
            data.put("purchase_token", "" + purchase.getToken());
            if (purchase.getItemType().equals("subs")) {
                data.put("is_auto_renewing", "" + purchase.isAutoRenewing());
            }
            data.put("restore_message", restorationMessage);
            data.put("restore_status", "" + isRestored);
            data.put("restore_timestamp", "" + System.currentTimeMillis());
            data.put("restore_timestamp_formatted", "" + Utils.getFormattedTime(System.currentTimeMillis()));

        }
        data.put("email", "" + mEncodedEmail);
        data.put("order_id_tried_to_restore", "" + orderId);

        mSaveRef.setValue(data, new DatabaseReference.CompletionListener() {
            public void onComplete(DatabaseError error, DatabaseReference firebase) {
                DatabaseReference restoreErrorLogInfoRef = mFirebase.child("log_android_restores").child(mEncodedEmail).child(mSaveRef.getKey());
                HashMap<String, Object> logDetails = new HashMap<>();
                logDetails.put("device_details", Utils.getDeviceDump());
                restoreErrorLogInfoRef.updateChildren(logDetails);
            }
        });

        return mSaveRef.getKey();
    }


    private class ZPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (page.findViewById(R.id.subscriptions_text) != null)
                page.findViewById(R.id.subscriptions_text).setTranslationX(page.getWidth() * -position);
            int width = page.getWidth();
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
                if (page.findViewById(R.id.subscriptions_text) != null)
                    page.findViewById(R.id.subscriptions_text).setAlpha(1F);


            } else if (position == 0) {
                page.setAlpha(1);
                if (page.findViewById(R.id.subscriptions_text) != null)
                    page.findViewById(R.id.subscriptions_text).setAlpha(1F);

            } else {
                page.setAlpha(1 - Math.abs(position));
                if (page.findViewById(R.id.subscriptions_text) != null)
                    page.findViewById(R.id.subscriptions_text).setAlpha(1 - Math.abs(position));
            }

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                page.findViewById(R.id.post_subscriptions_image_layout).setTranslationX((float) (0.1 * position * (width * 8.0)));
                page.findViewById(R.id.ps_element_1).setTranslationX((float) (position * 0.05 * (width * 8.0)));
                page.findViewById(R.id.ps_element_2).setTranslationX((float) (position * 0.05 * (width * 8.0)));
                page.findViewById(R.id.ps_element_3).setTranslationX((float) (position * 0.05 * (width * 8.0)));
                page.findViewById(R.id.ps_element_4).setTranslationX((float) (position * 0.05 * (width * 8.0)));
                page.findViewById(R.id.ps_element_5).setTranslationX((float) (position * 0.05 * (width * 8.0)));
                page.findViewById(R.id.ps_element_6).setTranslationX((float) (position * 0.05 * (width * 8.0)));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }

        }
    }

    private void initProgressLoading() {
        mProgressDialog = new ProgressDialog(SubscriptionsActivity.this);
        mProgressDialog.setTitle(getString(R.string.progress_dialog_loading));
        mProgressDialog.setMessage("Restoring your purchase...");
        mProgressDialog.setCancelable(false);
    }
}

/*
 * Drives a three-page welcome pager on the splash screen. newInstance looks up the pager and its
 * decorative views inside the given layout, gives the pager a three-page adapter, sets the first
 * page's text, registers the scroll-driven WoWo animations once, and installs a page listener.
 * While the user swipes, the scroll position moves the logo between anchor views, slides the phone
 * and play/pause group in, and cross-fades items two and three. When a page is selected, the
 * listener updates the indicator, swaps the play/pause icon using the view tag as its current
 * state, and fades the title and description over to that page's strings.
 */
package com.daltetia.aware.ui;

import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.utils.Utils;
import com.nightonke.wowoviewpager.Animation.ViewAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoAlphaAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoScaleAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoTranslationAnimation;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.nightonke.wowoviewpager.WoWoViewPagerAdapter;
import com.rd.PageIndicatorView;

public class WelcomeViewPagerView {

    WoWoViewPager viewPager;
    private View phonebg;
    private View anchor_1, anchor_2;
    private View item1, item2, item3;
    private View item2_play, item_3_pause_anchor;
    private FrameLayout playPauseLayout;
    private FrameLayout item2Layout;
    private LinearLayout pagerTextLayout;
    private ZTextView pagerTitle, pagerDescp;
    private int screenW, screenH;
    /**
     * Guards addAnimations, so the WoWo animations are registered at most once per object.
     */
    private boolean animationAdded = false;
    /**
     * Passed to every translation animation, so they all share the same easing setting.
     */
    private int ease = 30;
    private DisplayMetrics metrics;
    private PageIndicatorView pageIndicatorView;

    public WoWoViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The logo's translation as it was when the animations were built; resetView puts it back.
     */
    private float inititalX = (float) 0.0;
    private float initialY = (float) 0.0;

    /**
     * Despite its name, this configures the current object and returns it; the metrics and the
     * activity are captured by the listener callbacks below.
     */
    public WelcomeViewPagerView newInstance(final SplashActivity activity, final DisplayMetrics metrics, View layoutView, PageIndicatorView pageIndicatorView) {
        this.pageIndicatorView = pageIndicatorView;
        this.metrics = metrics;
        // The screen width is the off-screen starting X for the phone and play/pause layouts in
        // addScreen1Anim, so it must be set before addAnimations runs.
        this.screenW = Utils.getScreenWidth();
        this.screenH = Utils.getScreenHeight();
        this.viewPager = (WoWoViewPager) layoutView.findViewById(R.id.wowo_viewpager);
        // The count of 3 matches positions 0 to 2, which both the listener switch and the
        // animation pages use.
        this.viewPager.setAdapter(WoWoViewPagerAdapter.builder().fragmentManager(activity.getSupportFragmentManager()).count(3).build());
        this.phonebg = layoutView.findViewById(R.id.pager_phone_bg);
        anchor_1 = layoutView.findViewById(R.id.item_anchor_1);
        anchor_2 = layoutView.findViewById(R.id.item_anchor_2);
        item1 = layoutView.findViewById(R.id.course_icon);
        item2 = layoutView.findViewById(R.id.item_2);
        item3 = layoutView.findViewById(R.id.item_3);
        item2Layout = (FrameLayout) layoutView.findViewById(R.id.item_2_layout);
        playPauseLayout = (FrameLayout) layoutView.findViewById(R.id.item_2_playpause_layout);
        item2_play = layoutView.findViewById(R.id.item_2_play);
        item_3_pause_anchor = layoutView.findViewById(R.id.item_3_pause_anchor);
        pagerTextLayout = (LinearLayout) layoutView.findViewById(R.id.welcome_pager_text_layout);
        pagerTitle = (ZTextView) layoutView.findViewById(R.id.welcome_pager_title);
        pagerDescp = (ZTextView) layoutView.findViewById(R.id.welcome_pager_descp);
        // The first page's text is set here because ViewPager does not call onPageSelected for the
        // initial page.
        pagerTitle.setText(activity.getResources().getString(R.string.welcome_pager_1_title));
        pagerDescp.setText(activity.getResources().getString(R.string.welcome_pager_1_descp));

        addAnimations();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int pos) {
                // The indicator follows the selected page, not the scroll offset.
                pageIndicatorView.setSelection(pos);
                if (pos == 2) {
                    // The tag records which icon is showing, so item2_play needs a tag from the
                    // layout before any page is selected. Page 2 shows pause and the other pages
                    // show play. The tag is updated before the animation, so a repeat selection
                    // that needs no change skips the swap.
                    if (!item2_play.getTag().equals("pause")) {
                        item2_play.setTag("pause");
                        // Fades out over duration (200 ms), swaps the drawable in the stop
                        // callback, then fades back in over another 200 ms, about 400 ms in all.
                        ViewAnimator.animate(item2_play).fadeOut().duration(duration).onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                ((ImageView) (item2_play)).setImageResource(R.drawable.vd_welcome_pager_white_pause);
                                item2_play.setPadding(0, 0, 0, 0);
                            }
                        }).thenAnimate(item2_play).fadeIn().duration(duration).start();
                    }
                } else {
                    if (!item2_play.getTag().equals("play")) {
                        item2_play.setTag("play");
                        ViewAnimator.animate(item2_play).fadeOut().duration(duration).onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                ((ImageView) (item2_play)).setImageResource(R.drawable.vd_welcome_pager_white_play);
                                // The play icon gets left padding from 10 × scaledDensity passed
                                // through convertPixelsToDp, while the pause icon clears it; with
                                // a scaledDensity of 3, the value passed in is 30.
                                item2_play.setPadding(Float.valueOf(Utils.convertPixelsToDp(10 * metrics.scaledDensity, activity)).intValue(), 0, 0, 0);
                            }
                        }).thenAnimate(item2_play).fadeIn().duration(duration).start();
                    }
                }

                // Text is swapped once the 300 ms fade-out ends, and the fade-in is launched from
                // the same callback.
                ViewAnimator.animate(pagerTextLayout).fadeOut().duration(300).onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Uses the pos captured when the page was selected; any other position
                        // leaves the text as it was, but it still fades back in.
                        switch (pos) {
                            case 0:
                                pagerTitle.setText(activity.getResources().getString(R.string.welcome_pager_1_title));
                                pagerDescp.setText(activity.getResources().getString(R.string.welcome_pager_1_descp));
                                break;
                            case 1:
                                pagerTitle.setText(activity.getResources().getString(R.string.welcome_pager_2_title));
                                pagerDescp.setText(activity.getResources().getString(R.string.welcome_pager_2_descp));
                                break;
                            case 2:
                                pagerTitle.setText(activity.getResources().getString(R.string.welcome_pager_3_title));
                                pagerDescp.setText(activity.getResources().getString(R.string.welcome_pager_3_descp));
                                break;
                        }
                        ViewAnimator.animate(pagerTextLayout).fadeIn().duration(300).start();
                    }
                }).start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return this;
    }


    /**
     * Length in ms of each half of the play/pause icon swap.
     */
    private int duration = 200;

    private void addAnimations() {
        if (animationAdded) {
            return;
        }
        animationAdded = true;
        addScreen1Anim();
        // ready() must come after every animation has been added.
        this.viewPager.ready(); // Notify WoWo the viewpager is ready.
    }

    private void addScreen1Anim() {

        ViewAnimation logoAnim = new ViewAnimation(item1);
        ViewAnimation item2Anim = new ViewAnimation(item2);
        ViewAnimation item3Anim = new ViewAnimation(item3);
        ViewAnimation phoneAnim = new ViewAnimation(phonebg);
        ViewAnimation playPauseAnim = new ViewAnimation(item2Layout);
        ViewAnimation playPauseAnim2 = new ViewAnimation(playPauseLayout);
        ViewAnimation pagerTextAnim = new ViewAnimation(pagerTextLayout);

        // Recorded before the builders below read item1's position, which is the logo's starting
        // place on page 0.
        inititalX = item1.getTranslationX();
        initialY = item1.getTranslationY();

        // page(0) animations play while scrolling from page 0 to page 1, and page(1) animations
        // play from page 1 to page 2; here the logo shrinks from full size to 0.15.
        logoAnim.add(WoWoScaleAnimation.builder()
                .page(0)
                .fromXY(1.0f)
                .toXY(0.15)
                .build());
        // Start and end values are read from the current translations of item1 and anchor_1 when
        // the animation is built, so the anchor views only mark target positions.
        logoAnim.add(
                WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(item1.getTranslationX())
                        .toX(anchor_1.getTranslationX())
                        .fromY(item1.getTranslationY())
                        .toY(anchor_1.getTranslationY())
                        .ease(ease)
                        .build()
        );

        // item2 fades in during the first swipe and fades out again during the second, while item3
        // does the reverse.
        item2Anim.add(WoWoAlphaAnimation.builder()
                .page(0)
                .from(0.0f)
                .to(1.0f)
                .build());

        pagerTextAnim.add(WoWoAlphaAnimation.builder()
                .page(0)
                .from(0.0f)
                .to(1.0f)
                .build());


        // The phone background starts one screen width to the right and slides to X 0 during the
        // first swipe; the play/pause group below does the same while fading in.
        phoneAnim.add(WoWoTranslationAnimation.builder()
        .page(0)
        .fromX(screenW)
                .toX(0)
        .fromY(0)
                .toY(0)
        .ease(ease)
        .build());


        playPauseAnim.add(WoWoTranslationAnimation.builder()
               .page(0)
               .fromX(screenW)
                       .toX(0)
               .fromY(0)
                       .toY(0)
               .ease(ease)
               .build());
        playPauseAnim.add(WoWoAlphaAnimation.builder().page(0).from(0.0f).to(1.0f).build());


        item2Anim.add(WoWoAlphaAnimation.builder()
                .page(1)
                .from(1.0f)
                .to(0.0f)
                .build());

        item3Anim.add(WoWoAlphaAnimation.builder()
                .page(1)
                .from(0.0f)
                .to(1.0f)
                .build());


        logoAnim.add(
                WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(anchor_1.getTranslationX())
                        .toX(anchor_2.getTranslationX())
                        .fromY(anchor_1.getTranslationY())
                        .toY(anchor_2.getTranslationY())
                        .ease(ease)
                        .build()
        );

        // During the second swipe, the inner play/pause layout moves to item_3_pause_anchor's
        // position and grows from half size to full size.
        playPauseAnim2.add(WoWoTranslationAnimation.builder()
                .page(1)
                .fromX(playPauseLayout.getTranslationX())
                .toX(item_3_pause_anchor.getTranslationX())
                .fromY(playPauseLayout.getTranslationY())
                .toY(item_3_pause_anchor.getTranslationY())
                .ease(ease)
                .build());
        playPauseAnim2.add(WoWoScaleAnimation.builder()
                .page(1)
                .fromXY(0.5)
                .toXY(1.0f)
                .build());


        pagerTextAnim.add(WoWoAlphaAnimation.builder()
                .page(1)
                .from(0.0f)
                .to(1.0f)
                .build());

        item2Anim.add(WoWoAlphaAnimation.builder()
                .page(2)
                .from(0.0f)
                .to(1.0f)
                .build());

        item3Anim.add(WoWoAlphaAnimation.builder()
                .page(2)
                .from(1.0f)
                .to(0.0f)
                .build());

        // Animations take effect only once they are registered on the pager here; addAnimations
        // calls ready() after this.
        viewPager
                .addAnimation(logoAnim)
                .addAnimation(phoneAnim)
                .addAnimation(playPauseAnim)
                .addAnimation(playPauseAnim2)
                .addAnimation(item2Anim)
                .addAnimation(item3Anim);


    }

    /**
     * Restores the logo's saved translation, but skips it when either saved coordinate is 0, which
     * is also the value before addScreen1Anim runs.
     */
    private void resetView() {
        if (initialY != (float)0.0 && inititalX != (float) 0.0) {
            item1.setTranslationX(inititalX);
            item1.setTranslationY(initialY);
        }
    }
}

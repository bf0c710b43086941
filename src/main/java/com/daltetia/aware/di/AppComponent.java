/*
 * Declares the singleton-scoped Dagger component, built from FirebaseModule, with one inject
 * method per screen class that takes dependencies. A screen passes itself to the matching inject
 * method. The component's implementation then fills that screen's injected fields from its
 * providers. Scoped objects are created once per component instance, so every screen injected from
 * the same component shares them. Unscoped objects are built fresh for each injection.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.HomeFragment;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.MasterCourseDetailsActivity;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline;
import com.daltetia.aware.ui.meditation.CategoryCoursesFragment;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.DiscoverSearchFragment;
import com.daltetia.aware.ui.meditation.DiscoverSectionFragment;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.downloads.DownloadsFragment;
import com.daltetia.aware.ui.more.invite.InviteActivity;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity;
import com.daltetia.aware.ui.tools.breathe.BreatheExerciseActivity;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListFragment;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = FirebaseModule.class)
public interface AppComponent {

    /**
     * Overloads are chosen by the argument's static type, so a reference typed as a parent class
     * selects the parent's overload and fills only what that overload covers.
     */
    void inject(SplashActivity target);
    void inject(AudioPlayerActivity target);
    void inject(BaseFragmentActivity target);
    void inject(ActivityOnboardingStories target);
    void inject(CourseDetailsActivity target);
    void inject(SinglesDetailsActivity target);
    void inject(SinglesPlayerActivity target);
    void inject(MasterProfileActivity target);
    void inject(FragmentTimeline target);
    void inject(CategoryCoursesFragment target);
    void inject(DiscoverSearchFragment target);
    void inject(DiscoverSectionFragment target);
    void inject(DiscoverFragment target);
    void inject(BreatheExerciseActivity target);
    void inject(BreatheListFragment target);
    void inject(EnergizerPlayerActivity target);
    void inject(AmbientListActivity target);
    void inject(MoreFragment target);
    void inject(MindyActivity target);
    void inject(DownloadsFragment target);
    void inject(HomeFragment target);
    void inject(MasterCourseDetailsActivity target);
    void inject(InviteActivity target);
    void inject(MainActivity target);
}

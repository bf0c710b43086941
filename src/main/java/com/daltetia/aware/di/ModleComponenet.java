/*
 * Declares the Dagger component through which the app's screens, adapters, services and controller
 * receive objects built from DataModelModule. Each method is a members-injection method: Dagger
 * generates an implementation that takes an instance, fills its @Inject fields from the module's
 * bindings, and returns nothing. The caller must build the component and call the matching method
 * before reading any injected field.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.Controller;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.HomeFragment;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.MasterCourseDetailsActivity;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersFragment;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.ui.home.energizers.EnergizerRecyclerViewAdapter;
import com.daltetia.aware.ui.home.resources.CourseResourcesFragment;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline;
import com.daltetia.aware.ui.home.timeline.TSessionRecyclerViewAdapter;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.profile.FragmentProfile;
import com.daltetia.aware.ui.more.settings.MindySettingsFragment;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {DataModelModule.class})
public interface ModleComponenet {

    // Dagger ignores method names; only the parameter type decides which fields get injected,
    // which is why these overloads can share one name.
    void injectUserDataModel(FragmentProfile fragmentProfile);
    void injectUserDataModel(SplashActivity splashActivity);
    void injectUserDataModel(MasterProfileActivity masterProfileActivity);
    // Dagger injects the fields of the declared parameter type and its superclasses, so a subclass
    // instance passed here gets only the fields declared in BaseFragmentActivity and above, not
    // its own.
    void injectUserDataModel(BaseFragmentActivity baseFragmentActivity);
    void injectProfileModel(MoreFragment moreFragment);
    void inject(AudioPlayerActivity audioPlayerActivity);
    void inject(FragmentTimeline fragmentTimeline);
    void inject(TSessionRecyclerViewAdapter tSessionRecyclerViewAdapter);
    void inject(Controller controller);
    void inject(SessionPlayService sessionPlayService);
    void inject(ActivityOnboardingStories activityOnboardingStories);

    void inject(MasterCourseDetailsActivity masterCourseDetailsActivity);
    void inject(HomeFragment homeFragment);
    void inject(CourseResourcesFragment courseResourcesFragment);
    void inject(CourseEnergizersFragment courseEnergizersFragment);
    void inject(CourseDetailsActivity courseDetailsActivity);
    void inject(SinglesDetailsActivity singlesDetailsActivity);
    void inject(MainActivity mainActivity);
    void inject(EnergizerRecyclerViewAdapter energizerRecyclerViewAdapter);
    void inject(EnergizerPlayerActivity energizerPlayerActivity);

    void inject(SubscriptionsActivity subscriptionsActivity);
    void inject(MindySettingsFragment mindySettingsFragment);

    void inject(AmbientListActivity ambientListActivity);
}

/*
 * Builds the app's dependency graph once and hands objects to screens, adapters and a controller
 * by filling their injected fields. The private constructor runs initialize, which creates every
 * provider and members injector in dependency order and stores them in fields. Each inject method
 * then passes its argument to the matching stored injector. The FirebaseLoad, ModelCurrentsData
 * and User providers are wrapped in DoubleCheck, so one component hands out one instance of each.
 * The presenter factories are unscoped and build a new presenter on every injection. Model data
 * comes from the DataModelModule held by the Builder.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.Controller;
import com.daltetia.aware.Controller_MembersInjector;
import com.daltetia.aware.model.User;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.ui.AuthorDetailsPresenter;
import com.daltetia.aware.ui.AuthorDetailsPresenter_Factory;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.BaseFragmentActivity_MembersInjector;
import com.daltetia.aware.ui.HomeFragment;
import com.daltetia.aware.ui.HomeFragment_MembersInjector;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.MainActivity_MembersInjector;
import com.daltetia.aware.ui.MasterCourseDetailsActivity;
import com.daltetia.aware.ui.MasterCourseDetailsActivity_MembersInjector;
import com.daltetia.aware.ui.MasterProfileActivity;
import com.daltetia.aware.ui.MasterProfileActivity_MembersInjector;
import com.daltetia.aware.ui.SplashActivity;
import com.daltetia.aware.ui.SplashActivity_MembersInjector;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersFragment;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersFragment_MembersInjector;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersPresenter;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersPresenter_Factory;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity_MembersInjector;
import com.daltetia.aware.ui.home.energizers.EnergizerRecyclerViewAdapter;
import com.daltetia.aware.ui.home.energizers.EnergizerRecyclerViewAdapter_MembersInjector;
import com.daltetia.aware.ui.home.resources.CourseResourcesFragment;
import com.daltetia.aware.ui.home.resources.CourseResourcesFragment_MembersInjector;
import com.daltetia.aware.ui.home.resources.CourseResourcesPresenter;
import com.daltetia.aware.ui.home.resources.CourseResourcesPresenter_Factory;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline_MembersInjector;
import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.HomePresenter_Factory;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.TSessionRecyclerViewAdapter;
import com.daltetia.aware.ui.home.timeline.TSessionRecyclerViewAdapter_MembersInjector;
import com.daltetia.aware.ui.home.timeline.TimelinePresenter;
import com.daltetia.aware.ui.home.timeline.TimelinePresenter_Factory;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad_Factory;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity_MembersInjector;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter_Factory;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity_MembersInjector;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsPresenter;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsPresenter_Factory;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.MoreFragment_MembersInjector;
import com.daltetia.aware.ui.more.profile.FragmentProfile;
import com.daltetia.aware.ui.more.profile.FragmentProfile_MembersInjector;
import com.daltetia.aware.ui.more.settings.MindySettingsFragment;
import com.daltetia.aware.ui.more.settings.MindySettingsFragment_MembersInjector;
import com.daltetia.aware.ui.more.settings.MindySettingsPresenter;
import com.daltetia.aware.ui.more.settings.MindySettingsPresenter_Factory;
import com.daltetia.aware.ui.more.settings.MorePresenter;
import com.daltetia.aware.ui.more.settings.MorePresenter_Factory;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories_MembersInjector;
import com.daltetia.aware.ui.onboarding.OnboardingPresenter;
import com.daltetia.aware.ui.onboarding.OnboardingPresenter_Factory;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity_MembersInjector;
import com.daltetia.aware.ui.player.SessionPlayerPresenter;
import com.daltetia.aware.ui.player.SessionPlayerPresenter_Factory;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity_MembersInjector;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity_MembersInjector;
import com.daltetia.aware.ui.tools.ambient.AmbientListPresenter;
import com.daltetia.aware.ui.tools.ambient.AmbientListPresenter_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerModleComponenet implements ModleComponenet {
  /**
   * One FirebaseLoad per component; every presenter factory below is built from this same
   * provider, so all presenters share that instance.
   */
  private Provider<FirebaseLoad> firebaseLoadProvider;

  /**
   * Read by the HomeFragment, SplashActivity and MainActivity injectors; being unscoped, it builds
   * a separate HomePresenter for each injection.
   */
  private Provider<HomePresenter> homePresenterProvider;

  /**
   * Cached wrapper over the module's ModelCurrentsData; every injector that takes it receives the
   * same object once the first get succeeds.
   */
  private Provider<ModelCurrentsData> providesModeCurrentDataProvider;

  private MembersInjector<HomeFragment> homeFragmentMembersInjector;

  /**
   * Shared by the CourseDetailsActivity and MasterCourseDetailsActivity injectors; each injection
   * still gets its own presenter.
   */
  private Provider<CourseDetailsPresenter> courseDetailsPresenterProvider;

  private MembersInjector<CourseDetailsActivity> courseDetailsActivityMembersInjector;

  private Provider<TimelinePresenter> timelinePresenterProvider;

  private MembersInjector<FragmentTimeline> fragmentTimelineMembersInjector;

  private Provider<CourseEnergizersPresenter> courseEnergizersPresenterProvider;

  private MembersInjector<CourseEnergizersFragment> courseEnergizersFragmentMembersInjector;

  private Provider<SessionPlayerPresenter> sessionPlayerPresenterProvider;

  private MembersInjector<AudioPlayerActivity> audioPlayerActivityMembersInjector;

  /**
   * Cached like the current-data provider, but over the module's User; read by both adapters,
   * MasterProfileActivity, FragmentProfile, BaseFragmentActivity and SubscriptionsActivity.
   */
  private Provider<User> providersUserDataModelProvider;

  private MembersInjector<TSessionRecyclerViewAdapter> tSessionRecyclerViewAdapterMembersInjector;

  private MembersInjector<EnergizerRecyclerViewAdapter> energizerRecyclerViewAdapterMembersInjector;

  private MembersInjector<Controller> controllerMembersInjector;

  private Provider<SinglesDetailsPresenter> singlesDetailsPresenterProvider;

  private MembersInjector<SinglesDetailsActivity> singlesDetailsActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  /**
   * Shared by the MasterProfileActivity and MasterCourseDetailsActivity injectors.
   */
  private Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider;

  private MembersInjector<MasterProfileActivity> masterProfileActivityMembersInjector;

  private MembersInjector<FragmentProfile> fragmentProfileMembersInjector;

  private MembersInjector<BaseFragmentActivity> baseFragmentActivityMembersInjector;

  private Provider<MorePresenter> morePresenterProvider;

  private MembersInjector<MoreFragment> moreFragmentMembersInjector;

  private MembersInjector<SubscriptionsActivity> subscriptionsActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private Provider<AmbientListPresenter> ambientListPresenterProvider;

  private MembersInjector<AmbientListActivity> ambientListActivityMembersInjector;

  private MembersInjector<EnergizerPlayerActivity> energizerPlayerActivityMembersInjector;

  private Provider<MindySettingsPresenter> mindySettingsPresenterProvider;

  private MembersInjector<MindySettingsFragment> mindySettingsFragmentMembersInjector;

  private Provider<OnboardingPresenter> onboardingPresenterProvider;

  private MembersInjector<ActivityOnboardingStories> activityOnboardingStoriesMembersInjector;

  private Provider<CourseResourcesPresenter> courseResourcesPresenterProvider;

  private MembersInjector<CourseResourcesFragment> courseResourcesFragmentMembersInjector;

  private MembersInjector<MasterCourseDetailsActivity> masterCourseDetailsActivityMembersInjector;

  /**
   * Only Builder.build calls this, so initialize has always run with a non-null module before any
   * inject method can be reached.
   */
  private DaggerModleComponenet(Builder builder) {
    initialize(builder);
  }

  /**
   * A fresh builder has no module set; build supplies a default one if none is given.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(), so the graph uses a default DataModelModule on which no setter has
   * been called.
   */
  public static ModleComponenet create() {
    return builder().build();
  }

  /**
   * Assigns every field in dependency order. Each create call receives the value a provider field
   * holds at that moment, so a provider must be assigned before any line that passes it; otherwise
   * the factory or injector would be built with null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck makes the first get construct FirebaseLoad and every later get return that same
    // object.
    this.firebaseLoadProvider = DoubleCheck.provider(FirebaseLoad_Factory.create());

    // The no-op members injector means the presenter gets only its constructor argument, with no
    // field injection afterwards; every presenter below follows the same pattern.
    this.homePresenterProvider =
        HomePresenter_Factory.create(
            MembersInjectors.<HomePresenter>noOp(), firebaseLoadProvider);

    // builder.dataModelModule is never null here because build fills it. The first successful get
    // caches the module's object. If the module still returns null, the factory throws and nothing
    // is cached, so the next get asks the module again. Setters called after a successful get do
    // not change what is injected.
    this.providesModeCurrentDataProvider =
        DoubleCheck.provider(
            DataModelModule_ProvidesModeCurrentDataFactory.create(builder.dataModelModule));

    // Every HomeFragment injection gets a new HomePresenter but the same ModelCurrentsData.
    this.homeFragmentMembersInjector =
        HomeFragment_MembersInjector.create(
            homePresenterProvider, providesModeCurrentDataProvider);

    this.courseDetailsPresenterProvider =
        CourseDetailsPresenter_Factory.create(
            MembersInjectors.<CourseDetailsPresenter>noOp(), firebaseLoadProvider);

    this.courseDetailsActivityMembersInjector =
        CourseDetailsActivity_MembersInjector.create(
            courseDetailsPresenterProvider, providesModeCurrentDataProvider);

    this.timelinePresenterProvider =
        TimelinePresenter_Factory.create(
            MembersInjectors.<TimelinePresenter>noOp(), firebaseLoadProvider);

    this.fragmentTimelineMembersInjector =
        FragmentTimeline_MembersInjector.create(
            timelinePresenterProvider, providesModeCurrentDataProvider);

    this.courseEnergizersPresenterProvider =
        CourseEnergizersPresenter_Factory.create(
            MembersInjectors.<CourseEnergizersPresenter>noOp(), firebaseLoadProvider);

    // This fragment receives only its presenter and no model data.
    this.courseEnergizersFragmentMembersInjector =
        CourseEnergizersFragment_MembersInjector.create(courseEnergizersPresenterProvider);

    this.sessionPlayerPresenterProvider =
        SessionPlayerPresenter_Factory.create(
            MembersInjectors.<SessionPlayerPresenter>noOp(), firebaseLoadProvider);

    // Unlike its neighbours, this injector takes the current-data provider first and the presenter
    // second; the argument positions must match its create parameters.
    this.audioPlayerActivityMembersInjector =
        AudioPlayerActivity_MembersInjector.create(
            providesModeCurrentDataProvider, sessionPlayerPresenterProvider);

    // Same caching and retry rules as the current-data provider; it is assigned here because the
    // injectors above do not use it and the adapters just below do.
    this.providersUserDataModelProvider =
        DoubleCheck.provider(
            DataModelModule_ProvidersUserDataModelFactory.create(builder.dataModelModule));

    this.tSessionRecyclerViewAdapterMembersInjector =
        TSessionRecyclerViewAdapter_MembersInjector.create(
            providersUserDataModelProvider, providesModeCurrentDataProvider);

    // The energizer adapter gets only the User.
    this.energizerRecyclerViewAdapterMembersInjector =
        EnergizerRecyclerViewAdapter_MembersInjector.create(providersUserDataModelProvider);

    // Controller gets only the shared ModelCurrentsData.
    this.controllerMembersInjector =
        Controller_MembersInjector.create(providesModeCurrentDataProvider);

    this.singlesDetailsPresenterProvider =
        SinglesDetailsPresenter_Factory.create(
            MembersInjectors.<SinglesDetailsPresenter>noOp(), firebaseLoadProvider);

    this.singlesDetailsActivityMembersInjector =
        SinglesDetailsActivity_MembersInjector.create(singlesDetailsPresenterProvider);

    // Reuses homePresenterProvider, so SplashActivity gets its own HomePresenter rather than the
    // instance given to HomeFragment or MainActivity.
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(homePresenterProvider, providesModeCurrentDataProvider);

    this.authorDetailsPresenterProvider =
        AuthorDetailsPresenter_Factory.create(
            MembersInjectors.<AuthorDetailsPresenter>noOp(), firebaseLoadProvider);

    // Takes both cached models, so injecting this activity triggers the first get of either one if
    // none has happened yet.
    this.masterProfileActivityMembersInjector =
        MasterProfileActivity_MembersInjector.create(
            authorDetailsPresenterProvider,
            providesModeCurrentDataProvider,
            providersUserDataModelProvider);

    this.fragmentProfileMembersInjector =
        FragmentProfile_MembersInjector.create(providersUserDataModelProvider);

    this.baseFragmentActivityMembersInjector =
        BaseFragmentActivity_MembersInjector.create(
            providesModeCurrentDataProvider, providersUserDataModelProvider);

    this.morePresenterProvider =
        MorePresenter_Factory.create(
            MembersInjectors.<MorePresenter>noOp(), firebaseLoadProvider);

    // MoreFragment gets only its presenter.
    this.moreFragmentMembersInjector = MoreFragment_MembersInjector.create(morePresenterProvider);

    this.subscriptionsActivityMembersInjector =
        SubscriptionsActivity_MembersInjector.create(
            providersUserDataModelProvider, providesModeCurrentDataProvider);

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(homePresenterProvider, providesModeCurrentDataProvider);

    this.ambientListPresenterProvider =
        AmbientListPresenter_Factory.create(
            MembersInjectors.<AmbientListPresenter>noOp(), firebaseLoadProvider);

    this.ambientListActivityMembersInjector =
        AmbientListActivity_MembersInjector.create(ambientListPresenterProvider);

    // EnergizerPlayerActivity gets no presenter, only the shared current data.
    this.energizerPlayerActivityMembersInjector =
        EnergizerPlayerActivity_MembersInjector.create(providesModeCurrentDataProvider);

    this.mindySettingsPresenterProvider =
        MindySettingsPresenter_Factory.create(
            MembersInjectors.<MindySettingsPresenter>noOp(), firebaseLoadProvider);

    this.mindySettingsFragmentMembersInjector =
        MindySettingsFragment_MembersInjector.create(mindySettingsPresenterProvider);

    this.onboardingPresenterProvider =
        OnboardingPresenter_Factory.create(
            MembersInjectors.<OnboardingPresenter>noOp(), firebaseLoadProvider);

    this.activityOnboardingStoriesMembersInjector =
        ActivityOnboardingStories_MembersInjector.create(
            onboardingPresenterProvider, providesModeCurrentDataProvider);

    this.courseResourcesPresenterProvider =
        CourseResourcesPresenter_Factory.create(
            MembersInjectors.<CourseResourcesPresenter>noOp(), firebaseLoadProvider);

    this.courseResourcesFragmentMembersInjector =
        CourseResourcesFragment_MembersInjector.create(courseResourcesPresenterProvider);

    // Reuses the author-details and course-details providers assigned earlier, so this assignment
    // must stay after both; each injection builds one new presenter of each kind.
    this.masterCourseDetailsActivityMembersInjector =
        MasterCourseDetailsActivity_MembersInjector.create(
            authorDetailsPresenterProvider,
            courseDetailsPresenterProvider,
            providesModeCurrentDataProvider);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    // Sets the fragment's injected fields from the stored providers. The first injection of
    // ModelCurrentsData calls the module and throws NullPointerException if no current data was
    // set.
    homeFragmentMembersInjector.injectMembers(homeFragment);
  }

  @Override
  public void inject(CourseDetailsActivity courseDetailsActivity) {
    courseDetailsActivityMembersInjector.injectMembers(courseDetailsActivity);
  }

  @Override
  public void inject(FragmentTimeline fragmentTimeline) {
    fragmentTimelineMembersInjector.injectMembers(fragmentTimeline);
  }

  @Override
  public void inject(CourseEnergizersFragment courseEnergizersFragment) {
    courseEnergizersFragmentMembersInjector.injectMembers(courseEnergizersFragment);
  }

  @Override
  public void inject(SessionPlayService sessionPlayService) {
    // The no-op injector sets nothing, so the service receives no objects from this component.
    MembersInjectors.<SessionPlayService>noOp().injectMembers(sessionPlayService);
  }

  @Override
  public void inject(AudioPlayerActivity activity) {
    audioPlayerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(TSessionRecyclerViewAdapter tSessionRecyclerViewAdapter) {
    // The adapter shares the same User and ModelCurrentsData objects as every other target
    // injected from this component.
    tSessionRecyclerViewAdapterMembersInjector.injectMembers(tSessionRecyclerViewAdapter);
  }

  @Override
  public void inject(EnergizerRecyclerViewAdapter energizerRecyclerViewAdapter) {
    energizerRecyclerViewAdapterMembersInjector.injectMembers(energizerRecyclerViewAdapter);
  }

  @Override
  public void inject(Controller controller) {
    controllerMembersInjector.injectMembers(controller);
  }

  @Override
  public void inject(SinglesDetailsActivity singlesDetailsActivity) {
    singlesDetailsActivityMembersInjector.injectMembers(singlesDetailsActivity);
  }

  @Override
  public void injectUserDataModel(SplashActivity splashActivity) {
    // Despite the method name, the SplashActivity injector holds the home presenter and
    // current-data providers, not the User provider.
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void injectUserDataModel(MasterProfileActivity masterProfileActivity) {
    masterProfileActivityMembersInjector.injectMembers(masterProfileActivity);
  }

  @Override
  public void injectUserDataModel(FragmentProfile fragmentProfile) {
    // FragmentProfile receives only the cached User; the first call throws if the module has no
    // user.
    fragmentProfileMembersInjector.injectMembers(fragmentProfile);
  }

  @Override
  public void injectUserDataModel(BaseFragmentActivity baseFragmentActivity) {
    // BaseFragmentActivity receives both cached models.
    baseFragmentActivityMembersInjector.injectMembers(baseFragmentActivity);
  }

  @Override
  public void injectProfileModel(MoreFragment moreFragment) {
    // MoreFragment receives only a new MorePresenter; no Profile provider is involved.
    moreFragmentMembersInjector.injectMembers(moreFragment);
  }

  @Override
  public void inject(SubscriptionsActivity subscriptionsActivity) {
    subscriptionsActivityMembersInjector.injectMembers(subscriptionsActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // MainActivity gets a new HomePresenter and the shared current data.
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(AmbientListActivity ambientListActivity) {
    ambientListActivityMembersInjector.injectMembers(ambientListActivity);
  }

  @Override
  public void inject(EnergizerPlayerActivity energizerPlayerActivity) {
    energizerPlayerActivityMembersInjector.injectMembers(energizerPlayerActivity);
  }

  @Override
  public void inject(MindySettingsFragment mindySettingsFragment) {
    mindySettingsFragmentMembersInjector.injectMembers(mindySettingsFragment);
  }

  @Override
  public void inject(ActivityOnboardingStories activityOnboardingStories) {
    activityOnboardingStoriesMembersInjector.injectMembers(activityOnboardingStories);
  }

  @Override
  public void inject(CourseResourcesFragment courseResourcesFragment) {
    courseResourcesFragmentMembersInjector.injectMembers(courseResourcesFragment);
  }

  @Override
  public void inject(MasterCourseDetailsActivity masterCourseDetailsActivity) {
    masterCourseDetailsActivityMembersInjector.injectMembers(masterCourseDetailsActivity);
  }

  /**
   * Collects the one optional module before the component is built. Calling build more than once
   * gives separate components that share the module, but each keeps its own cached instances.
   */
  public static final class Builder {
    /**
     * Null until dataModelModule or build assigns it.
     */
    private DataModelModule dataModelModule;

    private Builder() {}

    public ModleComponenet build() {
      // No setter has been called on a default module, so its User and ModelCurrentsData providers
      // throw on first use. To inject model data, pass a module through dataModelModule and call
      // its setters before the first injection that needs that data.
      if (dataModelModule == null) {
        this.dataModelModule = new DataModelModule();
      }
      // The constructor reads only dataModelModule from the builder.
      return new DaggerModleComponenet(this);
    }

    public Builder dataModelModule(DataModelModule dataModelModule) {
      // A null module fails here at once with NullPointerException. A later call replaces the
      // earlier module, and returning this allows chaining before build.
      this.dataModelModule = Preconditions.checkNotNull(dataModelModule);
      return this;
    }
  }
}

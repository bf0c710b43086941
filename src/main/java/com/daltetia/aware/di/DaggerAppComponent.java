/*
 * Wires each listed screen's dependencies. FirebaseModule supplies a FirebaseLoad, presenter
 * factories build presenters around it, and one members injector per screen sets that screen's
 * fields when its inject method is called. Instances come only through Builder or create(). The
 * constructor runs initialize once, assigning every provider before any injector that captures it.
 * FirebaseLoad, ModelCurrentsData and User are cached, so each component hands out one instance of
 * each. Presenters are not cached, so each injection gets fresh presenters that share those cached
 * objects.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.model.User;
import com.daltetia.aware.model.User_Factory;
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
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity_MembersInjector;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline_MembersInjector;
import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.HomePresenter_Factory;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData_Factory;
import com.daltetia.aware.ui.home.timeline.TimelinePresenter;
import com.daltetia.aware.ui.home.timeline.TimelinePresenter_Factory;
import com.daltetia.aware.ui.meditation.CategoryCoursesFragment;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.DiscoverFragment_MembersInjector;
import com.daltetia.aware.ui.meditation.DiscoverPresenter;
import com.daltetia.aware.ui.meditation.DiscoverPresenter_Factory;
import com.daltetia.aware.ui.meditation.DiscoverSearchFragment;
import com.daltetia.aware.ui.meditation.DiscoverSearchFragment_MembersInjector;
import com.daltetia.aware.ui.meditation.DiscoverSectionFragment;
import com.daltetia.aware.ui.meditation.DiscoverSectionFragment_MembersInjector;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity_MembersInjector;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter_Factory;
import com.daltetia.aware.ui.meditation.courses.listing.CategoryCoursesPresenter;
import com.daltetia.aware.ui.meditation.courses.listing.CategoryCoursesPresenter_Factory;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity_MembersInjector;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity_MembersInjector;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsPresenter;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsPresenter_Factory;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.ui.mindy.MindyActivity_MembersInjector;
import com.daltetia.aware.ui.mindy.MindyPresenter;
import com.daltetia.aware.ui.mindy.MindyPresenter_Factory;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.MoreFragment_MembersInjector;
import com.daltetia.aware.ui.more.downloads.DownloadsFragment;
import com.daltetia.aware.ui.more.downloads.DownloadsFragment_MembersInjector;
import com.daltetia.aware.ui.more.downloads.DownloadsListPresenter;
import com.daltetia.aware.ui.more.downloads.DownloadsListPresenter_Factory;
import com.daltetia.aware.ui.more.invite.InviteActivity;
import com.daltetia.aware.ui.more.invite.InviteActivity_MembersInjector;
import com.daltetia.aware.ui.more.invite.InvitePresenter;
import com.daltetia.aware.ui.more.invite.InvitePresenter_Factory;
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
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity_MembersInjector;
import com.daltetia.aware.ui.tools.ambient.AmbientListPresenter;
import com.daltetia.aware.ui.tools.ambient.AmbientListPresenter_Factory;
import com.daltetia.aware.ui.tools.breathe.BreatheExerciseActivity;
import com.daltetia.aware.ui.tools.breathe.BreatheExerciseActivity_MembersInjector;
import com.daltetia.aware.ui.tools.breathe.BreatheExercisePresenter;
import com.daltetia.aware.ui.tools.breathe.BreatheExercisePresenter_Factory;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListFragment;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListFragment_MembersInjector;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListPresenter;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListPresenter_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached provider handed to every presenter factory below, so all presenters built by one
   * component share the same FirebaseLoad instance.
   */
  private Provider<FirebaseLoad> getDataManagerProvider;

  /**
   * Unscoped: each get() builds a new HomePresenter, so the Splash, Main and Home screens never
   * share one presenter object.
   */
  private Provider<HomePresenter> homePresenterProvider;

  /**
   * Cached, so every screen injected with ModelCurrentsData from this component receives the same
   * instance.
   */
  private Provider<ModelCurrentsData> modelCurrentsDataProvider;

  /**
   * Each MembersInjector field holds the field-setting logic for one screen type and is used only
   * by the matching inject override.
   */
  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  /**
   * Read by both the CourseDetailsActivity and MasterCourseDetailsActivity injectors, but
   * unscoped, so each injection gets its own presenter.
   */
  private Provider<CourseDetailsPresenter> courseDetailsPresenterProvider;

  private MembersInjector<CourseDetailsActivity> courseDetailsActivityMembersInjector;

  private Provider<TimelinePresenter> timelinePresenterProvider;

  private MembersInjector<FragmentTimeline> fragmentTimelineMembersInjector;

  private MembersInjector<HomeFragment> homeFragmentMembersInjector;

  private Provider<BreatheListPresenter> breatheListPresenterProvider;

  private MembersInjector<BreatheListFragment> breatheListFragmentMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private Provider<MindyPresenter> mindyPresenterProvider;

  private MembersInjector<MindyActivity> mindyActivityMembersInjector;

  private Provider<AmbientListPresenter> ambientListPresenterProvider;

  private MembersInjector<AmbientListActivity> ambientListActivityMembersInjector;

  private Provider<SinglesDetailsPresenter> singlesDetailsPresenterProvider;

  private MembersInjector<SinglesDetailsActivity> singlesDetailsActivityMembersInjector;

  private MembersInjector<EnergizerPlayerActivity> energizerPlayerActivityMembersInjector;

  private Provider<DownloadsListPresenter> downloadsListPresenterProvider;

  private MembersInjector<DownloadsFragment> downloadsFragmentMembersInjector;

  private Provider<InvitePresenter> invitePresenterProvider;

  private MembersInjector<InviteActivity> inviteActivityMembersInjector;

  private Provider<MorePresenter> morePresenterProvider;

  private MembersInjector<MoreFragment> moreFragmentMembersInjector;

  private Provider<OnboardingPresenter> onboardingPresenterProvider;

  private MembersInjector<ActivityOnboardingStories> activityOnboardingStoriesMembersInjector;

  private Provider<BreatheExercisePresenter> breatheExercisePresenterProvider;

  private MembersInjector<BreatheExerciseActivity> breatheExerciseActivityMembersInjector;

  /**
   * Fed to the DiscoverFragment injector. CategoryCoursesFragment itself receives nothing from
   * this component.
   */
  private Provider<CategoryCoursesPresenter> categoryCoursesPresenterProvider;

  private MembersInjector<DiscoverFragment> discoverFragmentMembersInjector;

  /**
   * Cached like ModelCurrentsData: one User per component, shared by the discover section, master
   * profile and base fragment screens.
   */
  private Provider<User> userProvider;

  /**
   * Shared by the DiscoverSectionFragment and DiscoverSearchFragment injectors, with each
   * injection getting a fresh presenter.
   */
  private Provider<DiscoverPresenter> discoverPresenterProvider;

  private MembersInjector<DiscoverSectionFragment> discoverSectionFragmentMembersInjector;

  /**
   * Used by both player activities. AudioPlayerActivity and SinglesPlayerActivity each get a
   * separate presenter instance from it.
   */
  private Provider<SessionPlayerPresenter> sessionPlayerPresenterProvider;

  private MembersInjector<AudioPlayerActivity> audioPlayerActivityMembersInjector;

  private MembersInjector<SinglesPlayerActivity> singlesPlayerActivityMembersInjector;

  /**
   * Feeds the MasterCourseDetailsActivity and MasterProfileActivity injectors.
   */
  private Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider;

  private MembersInjector<MasterCourseDetailsActivity> masterCourseDetailsActivityMembersInjector;

  private MembersInjector<MasterProfileActivity> masterProfileActivityMembersInjector;

  private MembersInjector<BaseFragmentActivity> baseFragmentActivityMembersInjector;

  private MembersInjector<DiscoverSearchFragment> discoverSearchFragmentMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which makes sure the module is non-null
   * before initialize reads it.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Use this when supplying your own FirebaseModule. Otherwise create() does the same with the
   * default module.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(). Because no module is set, build() creates a default FirebaseModule.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  /**
   * The suppression covers the raw Provider and MembersInjector casts below. Order matters: each
   * injector receives the provider fields' values at the moment it is created, so a provider
   * assigned after the injector that uses it would be passed in as null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck produces the module's result on the first get() and reuses it afterwards,
    // locking around concurrent first calls. builder.firebaseModule is read only here, so later
    // changes to the Builder do not affect this component.
    this.getDataManagerProvider =
        DoubleCheck.provider(
            FirebaseModule_GetDataManagerFactory.create(builder.firebaseModule));

    // noOp means the presenter gets no fields set after construction; its FirebaseLoad comes
    // through the factory argument. Every presenter factory below follows the same pattern.
    this.homePresenterProvider =
        HomePresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // Cached on its own, with no module involved. The instance is built by its factory on first
    // use.
    this.modelCurrentsDataProvider =
        DoubleCheck.provider(ModelCurrentsData_Factory.create());

    // Needs both providers above to be assigned already. The Main and Home injectors take the same
    // pair, in the same order.
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(
            (Provider) homePresenterProvider, (Provider) modelCurrentsDataProvider);

    this.courseDetailsPresenterProvider =
        CourseDetailsPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // Reuses the cached ModelCurrentsData provider, while a new CourseDetailsPresenter is produced
    // on each injection.
    this.courseDetailsActivityMembersInjector =
        CourseDetailsActivity_MembersInjector.create(
            (Provider) courseDetailsPresenterProvider,
            (Provider) modelCurrentsDataProvider);

    this.timelinePresenterProvider =
        TimelinePresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.fragmentTimelineMembersInjector =
        FragmentTimeline_MembersInjector.create(
            (Provider) timelinePresenterProvider, (Provider) modelCurrentsDataProvider);

    this.homeFragmentMembersInjector =
        HomeFragment_MembersInjector.create(
            (Provider) homePresenterProvider, (Provider) modelCurrentsDataProvider);

    this.breatheListPresenterProvider =
        BreatheListPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // Single-argument injector: BreatheListFragment gets only its presenter and no shared model
    // data.
    this.breatheListFragmentMembersInjector =
        BreatheListFragment_MembersInjector.create((Provider) breatheListPresenterProvider);

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            (Provider) homePresenterProvider, (Provider) modelCurrentsDataProvider);

    this.mindyPresenterProvider =
        MindyPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.mindyActivityMembersInjector =
        MindyActivity_MembersInjector.create((Provider) mindyPresenterProvider);

    this.ambientListPresenterProvider =
        AmbientListPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.ambientListActivityMembersInjector =
        AmbientListActivity_MembersInjector.create((Provider) ambientListPresenterProvider);

    this.singlesDetailsPresenterProvider =
        SinglesDetailsPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.singlesDetailsActivityMembersInjector =
        SinglesDetailsActivity_MembersInjector.create(
            (Provider) singlesDetailsPresenterProvider);

    // No presenter here: EnergizerPlayerActivity receives only the cached ModelCurrentsData.
    this.energizerPlayerActivityMembersInjector =
        EnergizerPlayerActivity_MembersInjector.create(
            (Provider) modelCurrentsDataProvider);

    this.downloadsListPresenterProvider =
        DownloadsListPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.downloadsFragmentMembersInjector =
        DownloadsFragment_MembersInjector.create((Provider) downloadsListPresenterProvider);

    this.invitePresenterProvider =
        InvitePresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.inviteActivityMembersInjector =
        InviteActivity_MembersInjector.create((Provider) invitePresenterProvider);

    this.morePresenterProvider =
        MorePresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.moreFragmentMembersInjector =
        MoreFragment_MembersInjector.create((Provider) morePresenterProvider);

    this.onboardingPresenterProvider =
        OnboardingPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.activityOnboardingStoriesMembersInjector =
        ActivityOnboardingStories_MembersInjector.create(
            (Provider) onboardingPresenterProvider, (Provider) modelCurrentsDataProvider);

    this.breatheExercisePresenterProvider =
        BreatheExercisePresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    this.breatheExerciseActivityMembersInjector =
        BreatheExerciseActivity_MembersInjector.create(
            (Provider) breatheExercisePresenterProvider);

    this.categoryCoursesPresenterProvider =
        CategoryCoursesPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // DiscoverFragment is given the CategoryCoursesPresenter provider, not the DiscoverPresenter
    // provider assigned further down.
    this.discoverFragmentMembersInjector =
        DiscoverFragment_MembersInjector.create((Provider) categoryCoursesPresenterProvider);

    // Must come before the discover section, master profile and base fragment injectors, which all
    // capture this field.
    this.userProvider = DoubleCheck.provider(User_Factory.create());

    this.discoverPresenterProvider =
        DiscoverPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // The argument order follows the injector's create signature: model data, user, presenter.
    // Because all three are cast to raw Provider, a swapped order would still compile.
    this.discoverSectionFragmentMembersInjector =
        DiscoverSectionFragment_MembersInjector.create(
            (Provider) modelCurrentsDataProvider,
            (Provider) userProvider,
            (Provider) discoverPresenterProvider);

    this.sessionPlayerPresenterProvider =
        SessionPlayerPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // AudioPlayerActivity takes model data first and presenter second, the reverse of the
    // Splash-style injectors.
    this.audioPlayerActivityMembersInjector =
        AudioPlayerActivity_MembersInjector.create(
            (Provider) modelCurrentsDataProvider,
            (Provider) sessionPlayerPresenterProvider);

    this.singlesPlayerActivityMembersInjector =
        SinglesPlayerActivity_MembersInjector.create(
            (Provider) sessionPlayerPresenterProvider);

    // Assigned after courseDetailsPresenterProvider, which the master course injector below also
    // needs.
    this.authorDetailsPresenterProvider =
        AuthorDetailsPresenter_Factory.create(
            (MembersInjector) MembersInjectors.noOp(), getDataManagerProvider);

    // Example: injecting two MasterCourseDetailsActivity instances yields two
    // AuthorDetailsPresenters and two CourseDetailsPresenters, all four built with the one cached
    // FirebaseLoad provider. Both activities receive the same ModelCurrentsData.
    this.masterCourseDetailsActivityMembersInjector =
        MasterCourseDetailsActivity_MembersInjector.create(
            (Provider) authorDetailsPresenterProvider,
            (Provider) courseDetailsPresenterProvider,
            (Provider) modelCurrentsDataProvider);

    this.masterProfileActivityMembersInjector =
        MasterProfileActivity_MembersInjector.create(
            (Provider) authorDetailsPresenterProvider,
            (Provider) modelCurrentsDataProvider,
            (Provider) userProvider);

    this.baseFragmentActivityMembersInjector =
        BaseFragmentActivity_MembersInjector.create(
            (Provider) modelCurrentsDataProvider, (Provider) userProvider);

    // Last step. DiscoverSearchFragment shares discoverPresenterProvider with the section fragment
    // but still gets its own presenter.
    this.discoverSearchFragmentMembersInjector =
        DiscoverSearchFragment_MembersInjector.create((Provider) discoverPresenterProvider);
  }

  /**
   * Each inject override only delegates to its stored injector. The injectors always exist because
   * initialize runs in the constructor. A null target is passed straight through, since this
   * method adds no check.
   */
  @Override
  public void inject(SplashActivity target) {
    splashActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(CourseDetailsActivity target) {
    courseDetailsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(FragmentTimeline target) {
    fragmentTimelineMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(HomeFragment target) {
    homeFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BreatheListFragment target) {
    breatheListFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MainActivity target) {
    mainActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MindyActivity target) {
    mindyActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AmbientListActivity target) {
    ambientListActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SinglesDetailsActivity target) {
    singlesDetailsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(EnergizerPlayerActivity target) {
    energizerPlayerActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(DownloadsFragment target) {
    downloadsFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(InviteActivity target) {
    inviteActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MoreFragment target) {
    moreFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(ActivityOnboardingStories target) {
    activityOnboardingStoriesMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BreatheExerciseActivity target) {
    breatheExerciseActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(DiscoverFragment target) {
    discoverFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(DiscoverSectionFragment target) {
    discoverSectionFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(AudioPlayerActivity target) {
    audioPlayerActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(SinglesPlayerActivity target) {
    singlesPlayerActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MasterCourseDetailsActivity target) {
    masterCourseDetailsActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(MasterProfileActivity target) {
    masterProfileActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(BaseFragmentActivity target) {
    baseFragmentActivityMembersInjector.injectMembers(target);
  }

  @Override
  public void inject(CategoryCoursesFragment target) {
    // No stored injector is used for this type. noOp leaves every field of the fragment untouched,
    // so this call gives it no dependencies.
    MembersInjectors.<CategoryCoursesFragment>noOp().injectMembers(target);
  }

  @Override
  public void inject(DiscoverSearchFragment target) {
    discoverSearchFragmentMembersInjector.injectMembers(target);
  }

  /**
   * Collects the one configurable module. build() may be called more than once, and each call
   * makes a new component with its own cached instances.
   */
  public static final class Builder {
    private FirebaseModule firebaseModule;

    /**
     * Private; obtain one through DaggerAppComponent.builder().
     */
    private Builder() {}

    public AppComponent build() {
      // The fallback lets callers skip firebaseModule(...). The default is stored in the builder,
      // so later build() calls reuse that same module object.
      if (firebaseModule == null) {
        this.firebaseModule = new FirebaseModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder firebaseModule(FirebaseModule firebaseModule) {
      // Passing null throws NullPointerException here at once, rather than falling back to the
      // default in build().
      this.firebaseModule = Preconditions.checkNotNull(firebaseModule);
      // Returns this for chaining, as in builder().firebaseModule(m).build().
      return this;
    }
  }
}

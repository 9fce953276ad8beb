/*
 * Builds the launcher's item lists from the app registry and keeps them current as apps, policies,
 * entitlements and web-app store data change. Each registry change turns every AppSection into one
 * or more SectionEntry records by type and caches them in sections. buildLaunchActions then maps
 * those entries to LauncherItems: app and pinned entries go to appStoreSections, and hidden-folder
 * entries are sorted and go to sectionStore. Policy changes rebuild from the cached entries, and
 * the store-type reply swaps the suggested store item. One instance is shared through create(),
 * which also syncs policies, reloads the registry and refreshes entitlements on every call.
 */
package com.solmetro.launcher.sections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.personalization.ItemComparator;
import com.solmetro.launcher.personalization.ListCallback;
import com.solmetro.launcher.personalization.OrderingProvider;
import com.solmetro.launcher.personalization.OrderingState;
import com.solmetro.launcher.personalization.PersonalizationService;
import com.solmetro.launcher.personalization.PriorityOrderingProvider;
import com.solmetro.launcher.personalization2.ItemListMerger;
import com.solmetro.launcher.personalization2.OrderedPinnedRepository;
import com.solmetro.launcher.personalization2.PinnedRepository;
import com.solmetro.launcher.personalization2.SuggestionsRepository;
import com.solmetro.launcher.marker.MarkerServiceImpl;
import com.solmetro.launcher.policy.AppStoreFilter;
import com.solmetro.launcher.policy.EntitlementChecker;
import com.solmetro.launcher.policy.PolicyChangeListener;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.GDUtil;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.StoreLauncher;
import com.solmetro.launcher.webapps.WebAppsListener;
import com.solmetro.launcher.webapps.WebAppsManager;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LauncherController implements PolicyChangeListener, WebAppsListener {

    /**
     * Set only by create(); getInstance returns null before that.
     */
    private static LauncherController instance;

    /**
     * Filled from the first controller's application label and shared by all callers through
     * getAppLabel.
     */
    private static String appLabel = null;

    private final Context                context;
    private final AppRegistry            repository;
    private final PersonalizationService sectionProvider;
    /**
     * Cached entries from the last registry change. It is null until the first change, which makes
     * onPoliciesChanged load from the registry instead.
     */
    private List<SectionEntry>   sections;
    private SuggestionsRepository sectionStore;

    // For Restrict and Entitlement data
    private PolicyManager policies;
    private AppStoreFilter entitlements;
    /**
     * Last UEM client item seen by filterSections; its package name becomes the package of the UEM
     * store item.
     */
    private LauncherItem uemSection = null;
    /**
     * Set by filterSections when an access package among the app items is installed; read by
     * updateAppStoreSections for the ACCESS type.
     */
    private boolean accessInstalled = false;
    private ItemListMerger appStoreSections;

    /**
     * Starts as DirectUpdater, so the first publish happens at once on the calling thread; after
     * that each publish goes through the main-thread handler.
     */
    private UpdateCallback updateCallback = new DirectUpdater();
    private OrderingProvider sectionCache = new PriorityOrderingProvider();
    /**
     * Marker storage is delegated to the policy manager. The anonymous store reads the policies
     * field at call time, so it works although that field is assigned later, in the constructor.
     */
    private MarkerServiceImpl settings = new MarkerServiceImpl(new MarkerServiceImpl.MarkerStore() {
        @Override
        public String lookupMarker(String key) {
            return policies.getMarker(key);
        }

        @Override
        public void saveMarker(String key, String marker) {
            policies.uploadMarker(key, marker);
        }

        @Override
        public void removeMarker(String key) {
            policies.removeMarker(key);
        }
    });

    private interface UpdateCallback {
        void apply(ArrayList<LauncherItem> appSections, ArrayList<LauncherItem> unusedSections);
    }

    /**
     * Publishes synchronously and then replaces itself, so only the first build is published
     * without posting.
     */
    private class DirectUpdater implements UpdateCallback {
        @Override
        public void apply(ArrayList<LauncherItem> appSections, ArrayList<LauncherItem> unusedSections) {
            publishSections(appSections, unusedSections);
            updateCallback = new DeferredUpdater();
        }
    }

    private class DeferredUpdater implements UpdateCallback {

        /**
         * Bound to the main looper, so deferred publishes run on the main thread whatever thread
         * built the lists.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private ArrayList<LauncherItem> pendingSections = null;
        private ArrayList<LauncherItem> pendingUnused   = null;
        private Runnable                pendingUpdate   = new Runnable() {
            @Override
            public void run() {
                publishSections(pendingSections, pendingUnused);
            }
        };

        @Override
        public void apply(ArrayList<LauncherItem> appSections, ArrayList<LauncherItem> unusedSections) {
            // Only the newest pair of lists is kept. Removing the queued runnable before posting
            // again merges builds made before the main loop runs into one publish with the latest
            // lists; for example, three builds in a row give one publish.
            this.pendingSections = appSections;
            this.pendingUnused = unusedSections;

            handler.removeCallbacks(pendingUpdate);
            handler.post(pendingUpdate);
        }
    }

    /**
     * Returns true for an identity that is to be left out, as its log lines state: first when
     * policies.isRestricted is false, then when the entitlement filter does not allow it.
     * Returning false lets the identity through. It is handed to CollectionUtils.filterNotList.
     */
    private class PolicyFilter implements CollectionUtils.Predicate<AppIdentity> {
        @Override
        public Boolean apply(AppIdentity data) {
            // FIRST POLICY
            if (!policies.isRestricted(data)) {
                String section = String.valueOf(data);
                LauncherLog.info(PolicyManager.class, "Section " + section + " not permitted due to policies.");
                return true;
            }

            // SECOND POLICY
            if (!entitlements.isAllowed(data)) {
                String section = String.valueOf(data);
                LauncherLog.info(PolicyManager.class, "Section " + section + " not permitted. Current user ain't entitled for this feature.");
                return true;
            }

            return false;
        }
    }
    private LauncherController(Context context, AppRegistry repository, PolicyManager policies, AppStoreFilter entitlements) {
        this.context = context;
        // App Registry
        this.repository = repository;
        // Each registry change rebuilds the cached entries and the lists, and only then asks the
        // policy manager to sync.
        this.repository.addListener(new ChangeNotifier.Listener<AppSection>() {
            @Override
            public void onChanged(Collection<AppSection> items) {
                LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Application repository has changed. Prepare section data.");
                loadSections(items);

                LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Prepare section data.");
                LauncherController.this.policies.sync();
            }
        });

        OrderingState sectionOrder = new OrderingState();

        this.sectionStore = new SuggestionsRepository();

        // Policy Manager
        this.policies = policies;
        this.policies.setListener(this);

        // Entitlement Checker
        this.entitlements = entitlements;
        this.entitlements.setListener(this);

        // The callback reads sectionProvider when it is called, not here; the field is assigned a
        // few lines below.
        OrderedPinnedRepository orderedPinned = new OrderedPinnedRepository(new ListCallback<LauncherItem>() {
            @Override
            public void accept(List<LauncherItem> items) {
                sectionProvider.accept(items);
            }
        });
        // Pinned, suggested-store and web-app item lists are all pushed into this merger, which is
        // built around orderedPinned.
        this.appStoreSections = new ItemListMerger(orderedPinned);

        this.sectionProvider = new PersonalizationService(sectionOrder, settings, orderedPinned);

        // The marker handler sees every synced policy set and picks up the ordering sync marker.
        this.policies.setInterceptor(sectionProvider.createMarkerHandler());

        //Instantiate App Label
        if (appLabel == null) {
            // Computed once per process, from the first controller's context.
            appLabel = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }

    }

    public static LauncherController getInstance() {
        return instance;
    }

    /**
     * Builds a one-item list holding a StoreItem for the given store type and package, with the
     * UEM apps icon and the internal apps label. The ACCESS and GPLAY cases pass an empty package
     * name.
     */
    private List<LauncherItem> createUemSections(String packageName, WebAppsResponse.AppStoreType appstoreType) {
        int uemAppStoreIcon = R.drawable.launcher_uem_apps;
        ArrayList<LauncherItem> list = new ArrayList<>();

        list.add(new StoreItem(appstoreType, packageName,
                context.getResources().getDrawable(uemAppStoreIcon), context.getString(R.string.launcher_internal_section_apps)));

        return list;
    }

    private List<SectionEntry> createSections(Collection<AppSection> allApps) {
        return fillSections(allApps, new ArrayList<SectionEntry>());
    }

    /**
     * Appends one entry per type returned by getSectionTypes, so a section can yield up to three
     * entries. For example, a managed section with items yields types 1, 3 and 2, in that order.
     */
    private List<SectionEntry> fillSections(Collection<AppSection> allSections, List<SectionEntry> sections) {
        for (AppSection section : allSections) {
            int[] availableSections = getSectionTypes(section);
            for (int type : availableSections) {
                addSection(type, section, sections);
            }
        }

        return sections;
    }

    private void addSection(int sectionType, AppSection section, List<SectionEntry> output) {
        output.add(new SectionEntry(section.getPackageName(), sectionType, section));
    }

    private void updateAppStoreSections(WebAppsResponse.AppStoreType appStoreType) {
        LauncherLog.info(LauncherController.class, "Launch Internal action data updated.");

        // Without the appstore entitlement nothing changes, not even the suggested items.
        boolean isEntitled = EntitlementChecker.getInstance().isEntitled("com.garrobex.feature.appstore");

        if (isEntitled) {
            // Starts empty, so INVALID, or a store whose app is missing, publishes an empty
            // suggestion list and clears any earlier store item.
            List<LauncherItem> sections = new ArrayList<>();
            String appStore = String.valueOf(appStoreType);
            LauncherLog.info(LauncherController.class, "appstore type:" + appStore);
            switch (appStoreType) {
                case UEM:
                // MISSING is handled like UEM, and the item is created with the UEM type.
                case MISSING:
                    if (uemSection != null) {
                        sections = createUemSections(uemSection.getPackageName(), WebAppsResponse.AppStoreType.UEM);
                    } else {
                        LauncherLog.info(LauncherController.class, "UEM app is not installed");
                    }
                    break;
                case ACCESS:
                    // accessInstalled comes from the most recent filterSections run.
                    if (accessInstalled) {
                        sections = createUemSections("", appStoreType);
                    } else {
                        LauncherLog.info(LauncherController.class, "Access app is not installed");
                    }
                    break;
                case GPLAY:
                    if (StoreLauncher.isStoreAvailable(context)) {
                        sections = createUemSections("", appStoreType);
                    } else {
                        LauncherLog.info(LauncherController.class, "Google playstore app is not installed");
                    }
                    break;
                case INVALID:
                    LauncherLog.debug(LauncherController.class, "appstore type is invalid");
                    break;
            }

            appStoreSections.setSuggestedItems(sections);
        }
    }

    private void buildLaunchActions(List<SectionEntry> sections) {
        ArrayList<LauncherItem> appSections = new ArrayList<>();
        ArrayList<LauncherItem> unusedSections = new ArrayList<>();

        LauncherLog.verboseTagged(LauncherController.class, "LAUNCHER_LIB", "prepare launcher action data ****************");

        int actionType;

        // The counter only numbers entries in the verbose log.
        int counter = 1;
        for (SectionEntry entry : sections) {
            AppSection currentSection = entry.getSection();
            String sectionName = currentSection.getPackageName();
            actionType = entry.getType();
            LauncherLog.verboseTagged(LauncherController.class, "LAUNCHER_LIB", sectionName + " " + actionType + " order =" + counter);

            // Type 0 makes one PackageItem for the whole section, with no policy filter. Types 1
            // and 3 map the section's items or pinned items to AppItems. Type 2 maps hidden items
            // to FolderSections in the unused list. Other values are skipped.
            switch (entry.getType()) {
                case 0:     // Package entry
                    appSections.add(new PackageItem(currentSection));
                    break;

                case 1:     // Apps
                    addAppSections(currentSection.getItems(), appSections);
                    break;

                case 2:     // Hidden folder
                    addFolderSections(currentSection.getHiddenItems(), unusedSections);
                    break;

                case 3:     // Pinned apps
                    addAppSections(currentSection.getPinnedItems(), appSections);
                    break;
            }

            counter++;
        }

        // filterSections runs on the final list because it records uemSection and accessInstalled,
        // which its closing store update reads.
        removeGoodAccessAppStore(appSections);
        filterSections(appSections);

        // appSections become the pinned items, and unusedSections become the sorted section-store
        // items.
        updateCallback.apply(appSections, unusedSections);  // Set actions for repository
    }

    /**
     * Applies the policy filter first, then turns each remaining identity into an AppItem,
     * appended in the same order.
     */
    private void addAppSections(List<AppIdentity> identities, ArrayList<LauncherItem> output) {
        List<AppIdentity> filteredList = CollectionUtils.filterNotList(identities, new PolicyFilter());
        List<LauncherItem> mappedList = CollectionUtils.map(filteredList, new CollectionUtils.Function<AppIdentity, LauncherItem>() {
            @Override
            public LauncherItem apply(AppIdentity data) {
                return new AppItem(data);
            }
        });

        output.addAll(mappedList);
    }

    /**
     * Same as addAppSections, but produces FolderSection items.
     */
    private void addFolderSections(List<AppIdentity> identities, ArrayList<LauncherItem> output) {
        List<AppIdentity> filteredList = CollectionUtils.filterNotList(identities, new PolicyFilter());
        List<LauncherItem> mappedList = CollectionUtils.map(filteredList, new CollectionUtils.Function<AppIdentity, LauncherItem>() {
            @Override
            public LauncherItem apply(AppIdentity data) {
                return new FolderSection(data);
            }
        });

        output.addAll(mappedList);
    }

    /**
     * Only the second list is sorted, in place, before it is stored; the first is passed on as an
     * unmodifiable view.
     */
    private void publishSections(List<LauncherItem> pinnedItems, List<LauncherItem> items) {
        LauncherLog.info(LauncherController.class, "Launch action data updated.");

        appStoreSections.setPinnedItems(Collections.unmodifiableList(pinnedItems));
        sortSections(items);
        sectionStore.setItems(items);
    }

    private void sortSections(List<LauncherItem> sections) {
        // The comparator orders items by a lookup that the priority ordering provider builds for
        // these exact items.
        Collections.sort(sections, new ItemComparator(sectionCache.createOrderLookup(sections)));
    }

    // Types: 0 = package entry, 1 = apps, 2 = hidden folder, 3 = pinned apps
    private int[] getSectionTypes(AppSection section) {
        // Examples: a section with items that is the host's own package or managed returns
        // {1,3,2}; a section with items otherwise returns {0}; one with no items but hidden items
        // returns {0,2}; one with neither returns {0}. Hidden items are not checked when the
        // section has items.
        int[] properties = {1, 3, 2};
        int[] defaultProperties = {0};
        int[] hiddenProperties = {0, 2};
        boolean isFiltered = locateSelf(section);

        if (section.hasItems()) {
            if (isFiltered) {
                return properties;
            }
        } else if (section.hasHiddenItems()) {
            return hiddenProperties;
        }

        return defaultProperties;
    }

    private boolean locateSelf(AppSection section) {
        // True for the hosting app's own package or for any managed section.
        return context.getPackageName().equals(section.getPackageName()) || section.isManaged();
    }

    /**
     * Creation is double-checked under the class lock, so the registry, entitlement filter and
     * policy manager are wired once. Sync, registry reload and entitlement refresh run on every
     * call, including later ones. An uninitialized hosting app is rethrown as an unchecked
     * exception.
     */
    public static LauncherController create() {
        if (instance == null) {
            synchronized (LauncherController.class) {
                if (instance == null) {
                    try {
                        Context context = HostingApp.getInstance().getContext();

                        AppRegistry repository = new AppRegistry(context, new ProviderPackageCollector());

                        AppStoreFilter entitlements = new AppStoreFilter(EntitlementChecker.getInstance());
                        PolicyManager policies = PolicyManager.getInstance();

                        instance = new LauncherController(context, repository, policies, entitlements);
                    }
                    catch (HostingApp.UninitializedException exception) {
                        throw new RuntimeException(exception);
                    }
                }
            }
        }

        PolicyManager.getInstance().sync();
        instance.refreshRepository();
        instance.loadAppStore();

        return instance;
    }

    private void filterSections(ArrayList<LauncherItem> appSections) {
        LauncherItem appsSection = null;
        boolean extraAppFound = false;
        // A single pass does two things. Any item from either UEM client package becomes
        // uemSection, with the last one winning. The item with activity bbappStore is removed
        // after the loop, so the list is not changed while it is iterated.
        for (LauncherItem section : appSections){
            // remember the UEM section and drop its apps store entry
            if (section.getPackageName().equals("com.rim.mobilefusion.client.dev") ||
                    section.getPackageName().equals("com.rim.mobilefusion.client")) {
                uemSection = section;
                if (section.getActivityName().equals("bbappStore")) {
                    appsSection = section;
                }
            }

            // isPackageInstalled is called only until one installed access package has been found.
            if (!extraAppFound && (section.getPackageName().equals("com.solmetro.gdgma") || section.getPackageName().equals("com.solmetro.goodaccess.enterprise"))) {
                extraAppFound = StoreLauncher.isPackageInstalled(context, section.getPackageName());
            }
        }
        accessInstalled = extraAppFound;
        if (appsSection != null) {
            appSections.remove(appsSection);
            LauncherLog.verboseTagged(LauncherController.class, "LAUNCHER_LIB", "Remove Apps section from the updated section list!");
        }

        // Runs last, so the store choice sees the freshly set uemSection and accessInstalled; the
        // saved store type ordinal is read from preferences.
        updateAppStoreSections(WebAppsResponse.AppStoreType.fromOrdinal(LauncherPrefs.getAppStoreType()));
    }

    private void loadSections(Collection<AppSection> sections) {
        this.sections = createSections(sections);

        buildLaunchActions(this.sections);
    }

    public static String getAppLabel() {
        return appLabel;
    }

    private void loadAppStore() {
        // Check Entitlements
        entitlements.refresh();
    }

    /**
     * Hides the Good Access store item only when the agent's appstore item is also present. Both
     * must be items with activity appstore. If several access store items exist, only the last one
     * seen is removed.
     */
    void removeGoodAccessAppStore(ArrayList<LauncherItem> appSections) {
        // if ecosystem pluging is installed and GOOD ACCESS appstore is installed then hide GOOD ACCESS
        boolean goodPluginInstalled = false;
        boolean goodAccessInstalled = false;
        LauncherItem goodAccessAppstore = null;
        for (LauncherItem section : appSections){
            if (section.getActivityName().equals("appstore")) {
                if (section.getPackageName().equals("com.solmetro.android.gdagent")) {
                    goodPluginInstalled = true;
                } else if (GDUtil.isGoodAccessApp(section.getPackageName())) {
                    goodAccessAppstore = section;
                    goodAccessInstalled = true;
                }
            }
        }

        if (goodAccessInstalled && goodPluginInstalled) {           // Hide appstore
            appSections.remove(goodAccessAppstore);
            LauncherLog.verboseTagged(LauncherController.class, "LAUNCHER_LIB", "Remove good access Appstore section from the updated section list!");
        }
    }

    public void setListening(boolean listening) {
        // Passes this controller as the web-app listener and forwards the flag unchanged.
        WebAppsManager.getInstance().loadWebApps(this, listening);
    }

    @Override
    public void onPoliciesChanged() {
        LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Policies updated.");
        // Markers are refreshed before the lists are rebuilt.
        settings.notifyServiceUpdated();

        // When cached entries exist they are reused, so section types are not recomputed; the
        // registry is read only when no build has happened yet.
        if (sections != null) {
            LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Prepare launch actions data from cache.");
            buildLaunchActions(sections);
        }
        else {
            LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Section cache not exist. Update launch data from application list.");
            loadSections(repository.getItems());
        }

    }

    public void refreshRepository() {
        LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "Refresh applicaitons repository.");
        this.repository.reload();
        // After the reload, web apps are requested with listening set to false.
        setListening(false);
    }

    public PinnedRepository getAppStoreSections() {
        return this.appStoreSections.getPublisher();
    }

    public SuggestionsRepository getSectionStore() {
        return this.sectionStore;
    }

    public PersonalizationService getSectionProvider() {
        return this.sectionProvider;
    }

    public int getSectionCount() {
        // Counts the section store, that is, the sorted hidden-folder items, not the app items.
        return this.sectionStore.getItems().size();
    }

    // WebAppsListener Implementation
    @Override
    public void onAppStoreTypeReceived(WebAppsResponse.AppStoreType type) {
        LauncherLog.infoTagged(LauncherController.class, "LAUNCHER_LIB", "LauncherController onAppStoreTypeReceived");
        updateAppStoreSections(type);
    }

    @Override
    public void onAppsReceived(List<LauncherItem> freshList) {
        // Fresh web apps replace the app item list held in the merger.
        appStoreSections.setAppItems(freshList);
    }

    @Override
    public void onUnseenAppsCountReceived(int unseenAppsCount) {
        PinnedRepository appStore = this.getAppStoreSections();
        SuggestionsRepository sectionStore = this.getSectionStore();

        // Re-publish the current items
        appStore.setItems(appStore.getItems2());
        sectionStore.setItems(sectionStore.getItems3());
    }
}

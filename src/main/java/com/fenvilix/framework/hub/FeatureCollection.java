/*
 * Builds one shared list of features at first use, by reading the app's manifest meta-data,
 * instantiating each class named under a key starting with "feature", and sorting the results by
 * the featureOrder resource array. Lookups and page queries walk that sorted list and filter by
 * enabled() and, for ConfigFeatureBase features, by their config state. Page queries wrap each
 * matching feature in a Page that hides settings, help, drawer items and menu items when it is not
 * shown as enabled. initialise moves each entry between initialised and shut down to match its
 * current enabled() value.
 */
package com.fenvilix.framework.hub;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class FeatureCollection extends ContextWrapper
{
    public static final String TAG = "FeatureCollection";

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built collection.
     */
    private static volatile FeatureCollection instance;
    private static Object lock = new Object();

    /**
     * Pairs a feature with its lifecycle state; entries start as Shutdown, so the first initialise
     * call initialises every enabled feature and leaves disabled ones alone.
     */
    private static class FeatureEntry
    {
        IFeature feature;
        enum FeatureState
        {
            Initialised,
            Shutdown
        }

        FeatureState state;

        public FeatureEntry(IFeature feature)
        {
            this.feature = feature;
            state = FeatureState.Shutdown;
        }
    }

    /**
     * Kept in sorted order after loading; every lookup below scans it linearly and takes the first
     * match.
     */
    private List<FeatureEntry> entries;
    /**
     * Maps a feature id to its zero-padded position in the featureOrder array; filled once and
     * reused.
     */
    private HashMap<String, String> featureOrder;

    private FeatureCollection(Context context)
    {
        super(context);

        entries = new ArrayList<FeatureEntry>();
        featureOrder = new HashMap<String, String>();
    }

    /**
     * The context is only used on the first call; later calls return the existing collection.
     */
    public static FeatureCollection getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (lock)
            {
                if(null == instance)
                {
                    FeatureCollection collection = new FeatureCollection(context.getApplicationContext());
                    // Loading happens under the lock and the instance is published only after
                    // loading ends, so no caller sees a partly filled list.
                    collection.loadFeatures();
                    instance = collection;
                }
            }
        }

        return instance;
    }

    /**
     * A class that cannot be loaded, has no public constructor taking a Context, is not an
     * IFeature or fails in its constructor is logged and skipped, so one bad entry does not stop
     * the others. A missing package leaves the list empty.
     */
    private void loadFeatures()
    {
        try
        {
            Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;

            // Iterate the meta-data keys in sorted order; each "feature..." key names a feature class
            TreeSet<String> treeSet = new TreeSet<String>(bundle.keySet());

            for (String key : treeSet)
            {
                // The prefix test ignores case, so "Feature01" and "featureMaps" both count.
                // Because the keys are visited sorted and Collections.sort is stable, features
                // with equal sort keys keep the order of their meta-data keys.
                if (key.toLowerCase().startsWith("feature"))
                {
                    String name = bundle.getString(key);
                    if (!(TextUtils.isEmpty(name)))
                    {
                        try
                        {
                           Log.d(TAG, name + " (found)");

                            Class<?> clazz = Class.forName(name);

                            // getConstructor finds only a public constructor whose single
                            // parameter is exactly Context.
                            Constructor<?> constructor = clazz.getConstructor(Context.class);

                            IFeature feature = (IFeature) constructor.newInstance(getApplicationContext());
                            entries.add(new FeatureEntry(feature));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            sortFeatures();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void sortFeatures()
    {
        if (featureOrder.isEmpty())
        {
            // Each id in the featureOrder array maps to its index as a string, e.g. "Home" at
            // index 0 maps to "000".
            String[] strings = getResources().getStringArray(R.array.featureOrder);
            int i = 0;
            for (String entry : strings )
                featureOrder.put(entry, String.format(java.util.Locale.US, "%03d", i++));
        }

        Collections.sort(entries, new Comparator()
        {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEntries((FeatureEntry)lhs, (FeatureEntry)rhs);
            }

            public int compareEntries(FeatureEntry o1, FeatureEntry o2)
            {
                String integer_1String = orderKey(o1.feature.getFeatureId());
                String integer_2String = orderKey(o2.feature.getFeatureId());

                // Keys are compared as zero-padded strings, so index "010" sorts after "002". Features missing
                // from the array sort by their own id, mixed in with the numeric keys.
                return integer_1String.compareTo(integer_2String);
            }

            // The lookup here is case-sensitive, unlike the id matching elsewhere in this class.
            // Example: "Home" listed first gives "000"; an unlisted "Alarm" keeps "Alarm", and
            // since '0' sorts before 'A', Home comes first.
            private String orderKey(String id)
            {
                if (featureOrder.containsKey(id))
                {
                    return featureOrder.get(id);
                }
                return id;
            }
        });
    }

    /**
     * Returns the features that are enabled only
     * @return The enabled feature list
     */
    public final List<IFeature> getFeatures()
    {
        // A new list on each call, in sorted order, with enabled() asked at call time.
        List<IFeature> enabledFeatures = new ArrayList<IFeature>();

        for (FeatureEntry entry :entries)
        {
            if (entry.feature.enabled())
            {
                enabledFeatures.add(entry.feature);
            }
        }

        return enabledFeatures;
    }

    /**
     * Sets a scene on the feature with the given id.
     *
     * @param featureId
     * @param target
     * @param play
     */
    public void setScene(String featureId, String target, IPlay play)
    {
        // Matches the id ignoring case and acts on the first match only, enabled or not; an
        // unknown id does nothing.
        for (FeatureEntry entry : entries)
        {
            IFeature feature =  entry.feature;
            if (feature.getFeatureId().equalsIgnoreCase(featureId))
            {
                feature.setScene(target, play);
                break;
            }
        }

    }

    /**
     * Returns the config features with a page title that are available or enabled
     *
     * @return
     */
    public final List<IFeature> getAllConfigFeatures()
    {
        List<IFeature> configFeatures = new ArrayList<IFeature>();

        for (FeatureEntry entry :entries)
        {
            IFeature feature = entry.feature;
            // Only config features with a non-empty page title qualify; the else branch means each
            // is added at most once, whether it is AVAILABLE, ENABLED or both.
            if (feature instanceof ConfigFeatureBase && !TextUtils.isEmpty(feature.getPageTitle()) )
            {
                ConfigFeatureBase config = (ConfigFeatureBase)feature;
                if (config.hasState(ConfigFeatureState.AVAILABLE))
                {
                    configFeatures.add(feature);
                }
                else
                {
                    if (config.hasState(ConfigFeatureState.ENABLED))
                        configFeatures.add(feature);
                }
            }
        }

        return configFeatures;
    }



    /**
     * Returns the enabled feature with the specified id
     *
     * @param name  The Feature Id
     * @return The feature requested.  Null if not found
     */
    public final IFeature getFeature(String name)
    {
        // Only enabled features are searched, so a disabled feature with this id yields null.
        List<IFeature> enabledFeatures = getFeatures();
        for (IFeature feature : enabledFeatures)
        {
            if (feature.getFeatureId().equalsIgnoreCase(name))
            {
                return feature;
            }
        }
        return null;

    }

    /**
     * Get a feature from the repository with the specified id and states
     *
     * @param featureId  the Feature id to search for
     * @param inStates A set of states to search for.  May be more than one state required in a search
     * @return Null if no match found, otherwise a valid feature
     */
    public final IFeature getFeatureInState(String featureId, Set<ConfigFeatureState> inStates)
    {
        // An empty state set or empty id returns null before any scan.
        if (inStates.isEmpty() || TextUtils.isEmpty(featureId))
            return null;

        for (FeatureEntry entry : entries)
        {
            // The checks run ENABLED, then DISABLED, then AVAILABLE. Example: a disabled config
            // feature in the AVAILABLE state, searched with {AVAILABLE}, fails the first two
            // checks and is returned by the third. If no check passes, the scan goes on to later
            // entries with the same id.
            if (entry.feature.getFeatureId().equalsIgnoreCase(featureId))
            {
                IFeature feature = entry.feature;

                // An enabled feature matches ENABLED; it may also match AVAILABLE below
                if (feature.enabled() && inStates.contains(ConfigFeatureState.ENABLED))
                {
                    return feature;

                }
                if (!feature.enabled() && inStates.contains(ConfigFeatureState.DISABLED))
                {
                    return feature;
                }

                if (feature instanceof ConfigFeatureBase)
                {
                    ConfigFeatureBase configFeature = (ConfigFeatureBase) feature;
                    if (configFeature.hasState(ConfigFeatureState.AVAILABLE) && inStates.contains(ConfigFeatureState.AVAILABLE))
                    {
                        return feature;

                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts any loaded feature, enabled or not, matching the id regardless of case.
     */
    public boolean libraryExists(String featureId)
    {
        boolean exists = false;
        for (FeatureEntry entry : entries)
        {
            if (entry.feature.getFeatureId().equalsIgnoreCase(featureId))
            {
                exists = true;
                break;
            }

        }
        return exists;
    }

    /**
     * Initialises enabled features and shuts down disabled ones
     */
    public synchronized void initialise()
    {
        // Synchronized and repeatable: a call acts only on entries whose enabled() value changed
        // since the last call. Example: an enabled feature initialised earlier and later disabled
        // is shut down once on the next call, and further calls skip it.
        for (FeatureEntry entry :entries)
        {
            if (!entry.feature.enabled())
            {
                if (entry.state != FeatureEntry.FeatureState.Shutdown)
                {
                    Log.d(TAG, String.format("%s (shutDown)", entry.feature.getFeatureId()));
                    entry.feature.shutDown();
                    entry.state = FeatureEntry.FeatureState.Shutdown;
                }
            }
            else if (entry.state != FeatureEntry.FeatureState.Initialised)
            {
                // The state is set before initialise runs, while for shutdown it is set after
                // shutDown returns.
                entry.state = FeatureEntry.FeatureState.Initialised;
                Log.d(TAG, String.format("%s (initialise)", entry.feature.getFeatureId()));
                entry.feature.initialise();
            }
        }
    }

    /**
     * An AVAILABLE config feature is added with enabled false even when enabled() is true, because
     * that branch is checked first; other features are added only when enabled. A null title
     * matches every page.
     */
    public final List<IPage> getAllPages(String title)
    {
        List<IPage> elements = new ArrayList<IPage>();

        for (FeatureEntry entry :entries)
        {
            if ((entry.feature instanceof ConfigFeatureBase) && ((ConfigFeatureBase) entry.feature).hasState(ConfigFeatureState.AVAILABLE))
            {
                addMatchingPage(elements, entry.feature, title, false);
            }
            else if (entry.feature.enabled())
            {
                addMatchingPage(elements, entry.feature, title, true);
            }
        }

        return elements;
    }

    /**
     * Only enabled features, each wrapped with enabled true.
     */
    public final List<IPage> getEnabledPages(String title)
    {
        List<IPage> elements = new ArrayList<IPage>();

        for (FeatureEntry entry :entries)
        {
            if (entry.feature.enabled())
            {
                addMatchingPage(elements, entry.feature, title, true);
            }
        }

        return elements;
    }

    /**
     * Only AVAILABLE config features, each wrapped with enabled false, so their settings, help,
     * drawer items and menu items are hidden.
     */
    public final List<IPage> getAvailablePages(String title)
    {
        List<IPage> elements = new ArrayList<IPage>();

        for (FeatureEntry entry :entries)
        {
            if ((entry.feature instanceof ConfigFeatureBase) && ((ConfigFeatureBase) entry.feature).hasState(ConfigFeatureState.AVAILABLE))
            {
                addMatchingPage(elements, entry.feature, title, false);
            }
        }

        return elements;
    }

    /**
     * Features without a page title are skipped; a non-null title must match exactly, case
     * included.
     */
    private void addMatchingPage(List<IPage> elements, IPage feature, String title, boolean enabled)
    {
        if (feature.getPageTitle() != null)
        {
            if (title == null || feature.getPageTitle().equals(title))
            {
                elements.add(new Page(feature, enabled));
            }
        }
    }

    public HashSet<String> getTitles()
    {
        // LinkedHashSet drops duplicate titles while keeping the sorted feature order of first
        // appearance; it is returned as its HashSet supertype.
        HashSet<String> titles = new LinkedHashSet<String>();

        for (IPage element : getAllPages(null))
        {
            if (TextUtils.isEmpty(element.getPageTitle()) == false)
                titles.add(element.getPageTitle());
        }

        return titles;
    }

    public HashSet<String> getEnabledTitles()
    {
        HashSet<String> titles = new LinkedHashSet<String>();

        for (IPage element : getEnabledPages(null))
        {
            if (TextUtils.isEmpty(element.getPageTitle()) == false)
                titles.add(element.getPageTitle());
        }

        return titles;
    }

    /**
     * Wraps a feature for display: name, description, image, title and cards always pass through,
     * while help, drawer items and settings come back null and menu items are not added when
     * enabled is false.
     */
    public static class Page implements IPage
    {
        final IPage delegate;
        final boolean enabled;

        public Page(IPage delegate, boolean enabled)
        {
            this.delegate = delegate;
            this.enabled = enabled;
        }

        @Override
        public String getName()
        {
            return delegate.getName();
        }

        @Override
        public String getDescription() {
            return delegate.getDescription();
        }

        @Override
        public int getImage() {
            return delegate.getImage();
        }

        @Override
        public String getPageTitle() {
            return delegate.getPageTitle();
        }

        @Override
        public List<ICardView> getCards()
        {
            return delegate.getCards();
        }

        @Override
        public List<ICardView> getSummaryCards()
        {
            return delegate.getSummaryCards();
        }

        @Override
        public List<ListViewItem> getFeatureHelp()
        {
            return enabled ? delegate.getFeatureHelp(): null;
        }

        @Override
        public List<DrawerItem> getDrawerItems()
        {
            return enabled ? delegate.getDrawerItems(): null;
        }

        @Override
        public ArrayList<Setting> getFeatureSettings()
        {
            return enabled ? delegate.getFeatureSettings(): null;
        }

        @Override
        public void setOverflowMenuItems(Menu contextMenuItems)
        {
            if (enabled)
                delegate.setOverflowMenuItems(contextMenuItems);
        }
    }
}

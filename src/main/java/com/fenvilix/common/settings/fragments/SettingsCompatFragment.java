/*
 * Builds one settings hierarchy from the preference XML of every feature, or of one feature when
 * the FEATURE_KEY argument names it. onCreateView first copies current values into the default
 * shared preferences. It then inflates each Setting's resource and regroups the children of every
 * IconCompatPreferenceScreen into screensByItem by top-level title and category. Next it builds a
 * root screen with one sub-screen per title, each headed by a ToolbarPreference, then prunes
 * hidden items and attaches binders. Sub-screens open as dialogs, and updateDialog restyles them
 * and offers back presses to IPreferenceClose preferences first. With exactly one top-level item
 * the list is hidden, that screen opens directly, and closing it finishes the attached player.
 */
package com.fenvilix.common.settings.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.fenvilix.R;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.customwidgets.IconCompatPreferenceScreen;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.interfaces.IPreferenceClickBinder;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.settings.model.TopLevelPreferenceItem;
import com.fenvilix.common.settings.utils.PreferenceUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SettingsCompatFragment extends PreferenceFragment implements IPlayFragment{

    View view;
    List<IFeature> features = new ArrayList<>();
    /**
     * Set only when the argument names a feature the collection returns. When it stays null, all
     * features are used.
     */
    IFeature feature;

    /**
     * Maps a top-level title item to its holder screens, keyed by category title or "_general_".
     * The size of its key set switches single-screen mode on throughout the class.
     */
    HashMap<TopLevelPreferenceItem, HashMap<String, PreferenceScreen>> screensByItem = new HashMap<TopLevelPreferenceItem, HashMap<String, PreferenceScreen>>();
    PreferenceConverter converter = new PreferenceConverter();
    /**
     * Only attachPlayer sets this. It must run before a single-screen dialog is closed, because
     * the back and dismiss handlers call playerRef.get() directly.
     */
    WeakReference<IPlayer> playerRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps screensByItem and the built screen across configuration
        // changes, so onCreateView rebuilds only while getPreferenceScreen() is still null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_compat, container, false);
        // getArguments() must be non-null, although the key itself may be missing or empty.
        String featureKey = getArguments().getString("FEATURE_KEY");
        if (!TextUtils.isEmpty(featureKey)) {
            feature = FeatureCollection.getInstance(getContext()).getFeature(featureKey);
        }
        if (feature != null) {
            features.add(feature);
        } else {
            features = FeatureCollection.getInstance(getContext()).getFeatures();
        }
        // Order matters here. Values are written to the default shared preferences before any XML
        // is inflated, and addSettings fills screensByItem, which setupPreferences then consumes.
        if (getPreferenceScreen() == null) {
            savePreferenceValues();
            addSettings();
            setupPreferences();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are not shown.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(textReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts with this action show their "text" extra through showMessage.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(textReceiver, new IntentFilter("crouton-preference-broadcast"));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A sub-screen dialog that is open again after a restore gets the same setup as one opened
        // by a click.
        updateDialog(findDialog(getPreferenceScreen()));
    }

    public Dialog findDialog(PreferenceScreen prefScreen) {
        PreferenceScreen preferenceScreen = findPreferenceWithDialog(prefScreen);
        if (preferenceScreen != null) {
            return preferenceScreen.getDialog();
        }

        return null;
    }

    /**
     * A depth-first search for the first PreferenceScreen, starting with prefScreen itself, whose
     * getDialog() is non-null. It descends only into PreferenceScreen children, so screens nested
     * inside categories or other groups are not searched. It returns null when no dialog is open.
     */
    public PreferenceScreen findPreferenceWithDialog(PreferenceScreen prefScreen) {
        if (prefScreen.getDialog() == null) {
            PreferenceScreen dialog = null;
            for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
                if (prefScreen.getPreference(i) instanceof PreferenceScreen) {
                    dialog = findPreferenceWithDialog((PreferenceScreen) prefScreen.getPreference(i));
                    if (dialog != null) {
                        return dialog;
                    }
                }
            }
            return dialog;
        }
        return prefScreen;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // When this runs, the clicked sub-screen has already shown its dialog, so getDialog()
        // returns it for setup.
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen prefScreen = (PreferenceScreen) preference;
            updateDialog(prefScreen.getDialog());
        }
        return false;
    }

    public void updateDialog(Dialog dialog) {
        if(dialog == null) return;
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        if(list != null){
            // Removes the padding around the dialog's preference list.
            list.setPadding(0, 0, 0, 0);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
                // back lets a closable preference handle it first, otherwise the dialog is dismissed
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When no IPreferenceClose takes the press, single-screen mode also finishes
                    // the player, because there is no visible list to return to. The dialog is
                    // then dismissed 500 ms later from a runnable posted on the fragment view.
                    if(!closeFirstClosable(findPreferenceWithDialog(getPreferenceScreen()))) {
                        if (screensByItem.keySet().size() == 1) {
                            IPlayer player = playerRef.get();
                            if (player != null) {
                                player.finish(false);
                            }
                        }
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 500);
                    }
                    // Both branches return true, so every key event reaching this listener is
                    // reported as consumed, including the back key's ACTION_UP and all other keys.
                    return true;
                }
                return true;
            }
        });
        // In single-screen mode, any dismissal finishes the player, not only a dismissal caused by
        // the back key.
        if (screensByItem.keySet().size() == 1) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    IPlayer player = playerRef.get();
                    if (player != null) {
                        player.finish(false);
                    }
                }
            });
        }
        // The dialog's window gets a new drawable built from the constant state of the activity's
        // decor background. Both windows look the same without sharing one Drawable instance. This
        // requires the activity's decor background to be non-null.
        dialog.getWindow().getDecorView().setBackgroundDrawable(getActivity().getWindow().getDecorView().getBackground().getConstantState().newDrawable());
    }

    private BroadcastReceiver textReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("text"));
        }
    };

    private void showMessage(String text) {
        Dialog settingsDialog = findDialog(getPreferenceScreen());
        // While a sub-screen dialog is open, the snack bar is placed in that dialog's content
        // view. Otherwise it goes to the fragment's own view.
        SnackBarProvider.showSnackBar(settingsDialog != null ? settingsDialog.findViewById(android.R.id.content) : view, text);
    }

    private void addSettings() {
        Set<Setting> settings = collectSettings();

        for (Setting setting : settings) {
            // The Settings come from a TreeSet, so their files are loaded in the order defined by
            // Setting's comparison.
            loadSetting(setting);
        }
    }

    private void loadSetting(Setting setting) {
        // Clearing the screen makes addPreferencesFromResource inflate a fresh root instead of
        // merging into the previous one, so ps holds only this file's preferences.
        setPreferenceScreen(null);

        addPreferencesFromResource(setting.getPreferenceFile());
        PreferenceScreen ps = getPreferenceScreen();

        for (int x = 0; x < ps.getPreferenceCount(); x++) {
            // Only top-level IconCompatPreferenceScreen children are regrouped. Any other
            // top-level preference in the file is not carried into the built hierarchy.
            if (ps.getPreference(x) instanceof IconCompatPreferenceScreen) {
                ps.getPreference(x).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        return false;
                    }
                });
                IconCompatPreferenceScreen preferenceScreen = ((IconCompatPreferenceScreen) ps.getPreference(x));

                for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                    TopLevelPreferenceItem item;
                    Preference pref;
                    String screenKey;
                    // Plain preferences go under "_general_", and each category is keyed by its
                    // title, which must be non-null. For example, a screen titled Audio holding a
                    // checkbox and a category Advanced yields Audio → {_general_: [checkbox],
                    // Advanced: [Advanced]}. Same-titled screens and categories from later files
                    // join these same holders.
                    if (!(preferenceScreen.getPreference(i) instanceof PreferenceCategory)) {
                        screenKey = "_general_";
                        pref = preferenceScreen.getPreference(i);
                    } else {
                        pref = preferenceScreen.getPreference(i);
                        screenKey = pref.getTitle().toString();
                    }
                    item = new TopLevelPreferenceItem();
                    item.name = preferenceScreen.getTitle().toString();
                    HashMap<String, PreferenceScreen> screens;
                    // When an equal item already exists, the stored key object is used. That way
                    // the icon set below lands on the key that the map keeps, since put does not
                    // replace an equal key that is already present.
                    if (screensByItem.containsKey(item)) {
                        screens = screensByItem.get(item);
                        for (TopLevelPreferenceItem existingItem : screensByItem.keySet()) {
                            if (existingItem.equals(item)) {
                                item = existingItem;
                                break;
                            }
                        }
                    } else {
                        screens = new HashMap<>();
                    }

                    // A later file's icon replaces an earlier one, and a screen without an icon
                    // keeps whatever icon is already stored.
                    if (preferenceScreen.getIcon() != null) {
                        item.icon = preferenceScreen.getIcon();
                    }

                    PreferenceScreen preferences;
                    if (screens.containsKey(screenKey)) {
                        preferences = screens.get(screenKey);
                    } else {
                        // Holder screens are never shown themselves. They only collect preferences
                        // until addPreferencesTo moves them under a toolbar.
                        preferences = getPreferenceManager().createPreferenceScreen(getContext());
                    }

                    preferences.addPreference(pref);
                    screens.put(screenKey, preferences);
                    // Both puts are needed for the first preference of a new item or key. For
                    // existing entries they store the same objects again.
                    screensByItem.put(item, screens);

                }
            }
        }
    }

    private void setupPreferences() {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getContext()));
        getPreferenceScreen().setKey("root");
        // Top-level screens receive no explicit order, so with as-added ordering off they sort by
        // the framework's order-then-title comparison instead of following HashMap iteration
        // order.
        getPreferenceScreen().setOrderingAsAdded(false);
        for (TopLevelPreferenceItem item : screensByItem.keySet()) {
            final PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getContext());
            preferenceScreen.setTitle(item.name);
            // The key equals the title, so findPreference(name) and the toolbar's screenKey can
            // locate this screen later.
            preferenceScreen.setKey(item.name);
            // Preference.setIcon exists only from Honeycomb on, so older devices get sub-screens
            // without icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                preferenceScreen.setIcon(item.icon);
            }
            preferenceScreen.setOrderingAsAdded(true);

            ToolbarPreference toolbar = null;
            // With a single top-level item, the toolbar shows the activity's action bar title when
            // the activity has a support action bar, and the screen's own title otherwise.
            if (screensByItem.keySet().size() == 1) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null && activity.getSupportActionBar() != null) {
                    CharSequence title = activity.getSupportActionBar().getTitle();
                    toolbar = new ToolbarPreference(getContext(), preferenceScreen.getKey(), title);
                }
            }
            if (toolbar == null) {
                toolbar = new ToolbarPreference(getContext(), preferenceScreen.getKey(), preferenceScreen.getTitle());
            }
            toolbar.setKey(preferenceScreen.getKey() + "_holder");
            // The toolbar is the only direct child of the sub-screen, and all of the item's
            // preferences are added under it.
            preferenceScreen.addPreference(toolbar);
            addPreferencesTo(item, toolbar);
            getPreferenceScreen().addPreference(preferenceScreen);

        }

        // Pruning needs the finished tree for findPreference and the parent map, and binding comes
        // last so that removed preferences are skipped.
        removeHiddenPreferences();

        bindPreferences();
    }

    private void addPreferencesTo(TopLevelPreferenceItem item, PreferenceGroup toolbar) {
        // One counter runs across all holders of the item, so plain preferences get orders -100,
        // -99, -98 and so on. Categories keep the default order and are numbered from 0 as they
        // are added to the as-added toolbar group, so every plain preference sorts ahead of every
        // category.
        int order = -100;
        for(PreferenceScreen preferenceScreen : screensByItem.get(item).values()){
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                if (!(preferenceScreen.getPreference(i) instanceof PreferenceCategory)) {
                    Preference pref = preferenceScreen.getPreference(i);
                    pref.setOrder(order++);
                    if (pref instanceof CheckBoxPreference) {
                        // Checkbox rows, both plain and inside categories, are given the
                        // preference_switch widget layout.
                        pref.setWidgetLayoutResource(R.layout.preference_switch);
                    }
                    toolbar.addPreference(pref);
                } else {
                    PreferenceCategory cat = (PreferenceCategory) preferenceScreen.getPreference(i);

                    for (int x = 0; x < cat.getPreferenceCount(); x++) {
                        Preference chechbox = cat.getPreference(x);
                        if (chechbox instanceof CheckBoxPreference) {
                            chechbox.setWidgetLayoutResource(R.layout.preference_switch);
                        }
                    }
                    // i is the index within the category's holder screen, so the same key, such as
                    // "cat0", can be produced by different holders.
                    cat.setKey("cat" + i);
                    cat.setLayoutResource(R.layout.preference_category);
                    toolbar.addPreference(cat);
                }
            }
        }
    }

    private void removeHiddenPreferences() {
        // The child-to-parent map is built once before any removal and is not updated as groups
        // are removed.
        Map<Preference, PreferenceGroup> groups = PreferenceUtils.buildPreferenceParentTree(this);

        for (SettingItem item : collectSettingItems()) {
            Preference pref = findPreference(item.getKey());
            if (pref != null && !item.isVisible()) {
                PreferenceGroup group = groups.get(pref);
                // Every preference found by key is expected to have a parent entry in the map.
                group.removePreference(pref);

                // Empty ancestors are removed upward. For example, hiding the only item of a
                // category empties and removes that category. If the toolbar is then empty, it is
                // removed too, and then the empty sub-screen is removed from the root. The climb
                // stops at the first non-empty group or at a group with no parent.
                while (group != null && group.getPreferenceCount() == 0) {
                    PreferenceGroup temp = groups.get(group);
                    if (temp != null) {
                        temp.removePreference(group);
                    }
                    group = temp;
                }
            }
        }
    }

    private void savePreferenceValues() {
        SharedPreferences.Editor globalSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        for (SettingItem item : collectSettingItems()) {
            // Each item reads its own shared preferences file, named by the item.
            Map<String, ?> prefsMap = getContext().getSharedPreferences(item.getPreferenceFileName(), Context.MODE_PRIVATE).getAll();
            try {
                Object value = null;
                // A value from the change binder's converter takes precedence. The value stored
                // under the item's key in its own file is used only when the converter gives null,
                // and nothing is saved when both are null.
                if (item.getBinder() instanceof IPreferenceChangeBinder) {
                    value = ((IPreferenceChangeBinder) item.getBinder()).converter(getContext());

                }
                if (value == null && prefsMap.containsKey(item.getKey())) {
                    value = prefsMap.get(item.getKey());
                }

                if (value != null) {
                    converter.savePref(globalSharedPrefs, item, value, true);

                }
            } catch (Exception e) {
                // A failure on one item is printed and the remaining items are still processed.
                e.printStackTrace();
            }
        }
    }

    private void bindPreferences() {
        for (final SettingItem item : collectSettingItems()) {
            // Items without a binder are skipped entirely, so isEnabled() is applied only to items
            // that have a binder.
            if (item.getBinder() == null) continue;
            final Preference pref = findPreference(item.getKey());
            if (pref == null) {
                continue;
            }

            if (!item.isEnabled()) {
                pref.setEnabled(false);
            }

            if (item.getBinder() instanceof IPreferenceChangeBinder) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return ((IPreferenceChangeBinder) item.getBinder()).onPreferenceChange(item, preference, newValue);
                    }
                });
            }

            if (item.getBinder() instanceof IPreferenceClickBinder) {
                final IPreferenceClickBinder binder = ((IPreferenceClickBinder) item.getBinder());
                // init runs before the click listener is attached, once per build.
                binder.init(pref);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        return binder.onPreferenceClick(preference);
                    }
                });
            }
        }

        // In single-screen mode the root list is hidden and its item at position 0, the only
        // sub-screen, is clicked programmatically so its dialog opens at once. This requires the
        // inflated layout to contain android.R.id.list.
        if (screensByItem.keySet().size() == 1) {
            ListView list = (ListView) view.findViewById(android.R.id.list);
            list.setVisibility(View.INVISIBLE);
            getPreferenceScreen().onItemClick(null, null, 0, 0);
        }
    }

    private Set<Setting> collectSettings() {
        // An incoming Setting that compares equal to one already present is found by contains and
        // floor, and its items are merged into that existing Setting through addItems.
        TreeSet<Setting> settings = new TreeSet<>();
        for (IFeature feature : features) {
            if (feature.getFeatureSettings() == null) continue;

            for (Setting setting : feature.getFeatureSettings()) {
                if (settings.contains(setting)) {
                    Setting existing = settings.floor(setting);
                    existing = existing.addItems(setting.getSettingItems());
                    settings.add(existing);
                } else {
                    settings.add(setting);
                }
            }
        }

        return settings;
    }

    private Set<SettingItem> collectSettingItems() {
        // collectSettings runs again on every call, and SettingItems that are equal collapse into
        // one entry in the HashSet.
        Set<SettingItem> items = new HashSet<>();
        for (Setting setting : collectSettings()) {
            if (setting.getSettingItems() != null) {
                items.addAll(setting.getSettingItems());
            }
        }

        return items;
    }

    @Override
    public boolean goBack() {
        return true;
    }

    @Override
    public void selected() {

    }

    @Override
    public void attachPlayer(IPlayer player) {
        playerRef = new WeakReference<>(player);
    }

    @Override
    public void unSelected() {

    }

    private boolean closeFirstClosable(PreferenceGroup preference){
        for(int i = 0; i < preference.getPreferenceCount(); i ++){
            Preference pref = preference.getPreference(i);
            // Groups are searched in order; a group that does not consume the back press lets the
            // search continue with later siblings.
            if(pref instanceof IPreferenceClose){
                // The dialog passed on belongs to the first open screen found from the root, not
                // necessarily to the group being searched.
                PreferenceScreen settings = findPreferenceWithDialog(getPreferenceScreen());
                // The first IPreferenceClose found ends the search with its own answer, even when
                // that answer is false.
                return ((IPreferenceClose) pref).close(settings.getDialog());
            } else if (pref instanceof PreferenceGroup && closeFirstClosable((PreferenceGroup) pref)){
                return true;
            }
        }
        return false;
    }
}

/*
 * Owns a play's extension instances: a play-level set created once from the play's config and a
 * part-level set recreated for each part, both held as entries in hash sets. The fragment is found
 * or added under a fixed tag and retains its instance, so the same sets outlive activity
 * recreation. A typical pass runs addPlayExtensions, then addPartExtensions and initPartPlugins
 * for the current part, then bind; remove tears down the part set when moving on, and removeAll
 * tears down everything. Lifecycle callbacks reach extensions through the onStart/onStop/onResume
 * methods here or through the combined IHooks from getHooks.
 */
package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

import java.util.HashSet;
import java.util.List;

// Retained headless fragment holding the play-level and part-level extensions.
public class ExtensionManager extends Fragment {
    /**
     * Created once and kept until removeAll clears it, so play-level extensions stay alive across
     * parts.
     */
    HashSet<ExtensionEntry> playExtensions = null;
    /**
     * Replaced as a whole each time addPartExtensions runs.
     */
    HashSet<ExtensionEntry> partExtensions = null;
    /**
     * Combined hooks, built lazily and cached so getHooks returns one object.
     */
    IExtension.IHooks hooks;
    /**
     * Index of the part whose extensions are loaded; -1 before any part and after removeAll.
     */
    private int position;

    public ExtensionManager() {
        playExtensions = new HashSet<>();
        partExtensions = new HashSet<>();

        position = -1;
    }

    public static ExtensionManager create(FragmentManager manager) {
        // Reuses a manager already registered under the tag, so repeated calls, including after
        // activity recreation, share the same extension sets.
        ExtensionManager extensionManager = (ExtensionManager) manager.findFragmentByTag("EXTENSION_MANAGER");
        if (extensionManager == null) {
            extensionManager = new ExtensionManager();
            manager.beginTransaction().add(extensionManager, "EXTENSION_MANAGER").commit();
        }

        return extensionManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment, and the extension objects it holds, across
        // configuration changes instead of recreating them.
        setRetainInstance(true);
    }

    public int getPosition() {
        return position;
    }

    HashSet<ExtensionEntry> getAllExtensions() {
        // Builds a fresh union on each call; ExtensionEntry does not override equals, so entries
        // are compared by identity and none are merged. HashSet gives no defined order, so
        // extensions are not called in the order they were declared.
        HashSet<ExtensionEntry> extensions = new HashSet<ExtensionEntry>();
        extensions.addAll(playExtensions);
        extensions.addAll(partExtensions);

        return extensions;
    }

    private HashSet<ExtensionEntry> createExtensions(List<Class<? extends IExtension>> extensions, boolean isPlayExtension) {
        HashSet<ExtensionEntry> created = new HashSet<ExtensionEntry>();
        for (Class<? extends IExtension> extension : extensions) {
            try {
                ExtensionEntry entry = new ExtensionEntry();
                // Needs an accessible no-argument constructor; a class that fails to instantiate
                // is logged and skipped, so the result can hold fewer entries than the list.
                entry.extension = extension.newInstance();
                entry.isPlayExtension = isPlayExtension;
                created.add(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return created;
    }

    public ExtensionManager addPartExtensions(Instance instance) {
        // The previous part entries are dropped here without remove or onStop, so remove(activity)
        // must run first for them to be torn down.
        partExtensions = createExtensions(instance.getPart().getExtensions(), false);
        position = instance.position;

        return this;
    }

    public ExtensionManager initPartPlugins(PlayerActivity activity, Instance instance) {
        // Must follow addPartExtensions; on a fresh manager the part set is empty and nothing is
        // added.
        for (ExtensionEntry entry : partExtensions) {
            entry.extension.add(activity, instance);
            entry.started = true;
        }

        return this;
    }

    public ExtensionManager addPlayExtensions(PlayerActivity activity, Instance instance) {
        // Instances are created only while the set is empty, so after recreation the retained
        // instances get add called again instead of new ones being made.
        if (playExtensions.size() == 0) {
            playExtensions = createExtensions(instance.getConfig().getExtensions(), true);
        }

        for (ExtensionEntry entry : playExtensions) {
            entry.extension.add(activity, instance);
            entry.started = true;
        }

        return this;
    }

    public ExtensionManager bind(PlayerActivity activity, Instance instance) {
        // Reaches play and part entries alike, in whatever order getAllExtensions yields them.
        for (ExtensionEntry entry : getAllExtensions()) {
            entry.extension.bind(activity, instance);
        }

        return this;
    }

    public ExtensionManager remove(PlayerActivity activity) {
        // Only part extensions are torn down; the part set itself stays until the next
        // addPartExtensions replaces it, and position is left unchanged.
        for (ExtensionEntry entry : partExtensions) {
            entry.extension.remove(activity);
            if (entry.extension.getHooks() != null) {
                entry.extension.getHooks().onStop(activity);
            }
        }

        return this;
    }

    public ExtensionManager removeAll(PlayerActivity activity) {
        for (ExtensionEntry entry : getAllExtensions()) {
            entry.extension.remove(activity);
            if (entry.extension.getHooks() != null) {
                entry.extension.getHooks().onStop(activity);
            }
        }

        // Clearing the play set makes the next addPlayExtensions create fresh instances from the
        // config.
        partExtensions.clear();
        playExtensions.clear();
        position = -1;

        return this;
    }

    public ExtensionManager onStop(PlayerActivity activity) {
        for (ExtensionEntry entry : getAllExtensions()) {
            IExtension.IHooks hooks = entry.extension.getHooks();
            if (hooks != null) {
                hooks.onStop(activity);
            }
        }

        return this;
    }

    public ExtensionManager onStart(PlayerActivity activity) {
        for (ExtensionEntry entry : getAllExtensions()) {
            IExtension.IHooks hooks = entry.extension.getHooks();
            if (hooks != null) {
                hooks.onStart(activity);
            }
        }

        return this;
    }

    public ExtensionManager onResume(PlayerActivity activity) {
        for (ExtensionEntry entry : getAllExtensions()) {
            IExtension.IHooks hooks = entry.extension.getHooks();
            if (hooks != null) {
                hooks.onResume(activity);
            }
        }

        return this;
    }

    public IExtension.IHooks getHooks() {
        if (hooks != null) {
            return hooks;
        }

        // The manager's own onStop and onStart reach every extension, but these two hooks forward
        // only to part extensions; the other hooks forward to both sets.
        hooks = new IExtension.IHooks() {
            @Override
            public void onStop(PlayerActivity activity) {
                for (ExtensionEntry entry : partExtensions) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onStop(activity);
                    }
                }
            }

            @Override
            public void onStart(PlayerActivity activity) {
                for (ExtensionEntry entry : partExtensions) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onStart(activity);
                    }
                }
            }

            @Override
            public void onPause(PlayerActivity activity) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onPause(activity);
                    }
                }
            }

            @Override
            public void onResume(PlayerActivity activity) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onResume(activity);
                    }
                }
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        // The first extension returning false ends the loop and vetoes the back
                        // press, and extensions after it are not asked; with no extensions, or
                        // none vetoing, the result is true.
                        if (!hooks.onBackPressed(activity)) {
                            return false;
                        }
                    }
                }

                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle state) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onSaveInstanceState(activity, state);
                    }
                }
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onCreateOptionsMenu(activity, menu);
                    }
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        // Stops at the first extension that handles the item: if one returns true
                        // the rest are skipped and true is returned, otherwise false once all have
                        // declined.
                        if (hooks.onOptionsItemSelected(activity, item)) {
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode,
                                                   String[] permissions, int[] grantResults) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    }
                }
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
                for (ExtensionEntry entry : getAllExtensions()) {
                    IExtension.IHooks hooks = entry.extension.getHooks();
                    if (hooks != null) {
                        hooks.onActivityResult(activity, requestCode, resultCode, data);
                    }
                }
            }
        };

        return hooks;
    }

    /**
     * Pairs an extension instance with whether it came from the play config and whether add has
     * been called on it.
     */
    class ExtensionEntry {
        IExtension extension;
        boolean isPlayExtension;
        boolean started;
    }
}

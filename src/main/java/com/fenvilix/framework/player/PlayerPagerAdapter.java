/*
 * Supplies a ViewPager with one fragment per Part of the current Instance. Each fragment is built
 * by reflection from the part's fragment class, gets the part's params as arguments, and is
 * attached to the player. Live fragments are tracked by position in a SparseArray, so
 * getItemPosition can return POSITION_NONE for untracked ones and force them to be rebuilt after
 * setInstance. finishUpdate fires selected() and an analytics screen view once per position
 * change, and only while the instance's pageSelected is false.
 */
package com.fenvilix.framework.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvilix.framework.analytics.Analytics;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter {

    private Instance instance;
    private final Context context;
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * A weak reference, so get() may return null once the activity is gone.
     */
    private WeakReference<IPlayer> activityRef;
    /**
     * Starts at -1 so the first finishUpdate always treats the current position as new.
     */
    private int lastPosition;

    public PlayerPagerAdapter(FragmentManager fm, Instance instance, PlayerActivity activity) {
        super(fm);
        this.instance = instance;
        this.activityRef = new WeakReference<>((IPlayer)activity);
        this.context = activity.getApplicationContext();
        lastPosition = -1;
    }

    @Override
    public Fragment getItem(int position) {
        Part part = instance.getParts().get(position);
        // newFragment returns null when instantiation fails, and that null is returned as is.
        Fragment f = newFragment(part.getFragmentClass());
        if (f != null) {
            f.setArguments(toBundle(part.getParams()));
            if (f instanceof IPlayFragment) {
                ((IPlayFragment)f).attachPlayer(activityRef.get());
            }
        }
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment found in the tracking array keeps the superclass result. Any other gets
        // POSITION_NONE, so the pager drops and re-creates it after notifyDataSetChanged.
        for (int i = 0; i < fragments.size(); i++) {
            if (object.equals(fragments.get(i))) {
                return super.getItemPosition(object);
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may restore a saved fragment without calling getItem, so the player is
        // attached here as well.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        if (f instanceof IPlayFragment) {
            ((IPlayFragment)f).attachPlayer(activityRef.get());
        }
        fragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    private Bundle toBundle(HashMap<String, Object> params) {
        Bundle bundle = new Bundle();

        // Only String, Boolean, Integer, Float and other Serializable values are copied, and nulls
        // match none of them. Strings and boxed numbers are Serializable too, so their typed puts
        // must come before the Serializable branch.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) params.get(key));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) params.get(key));
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) params.get(key));
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) params.get(key));
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) params.get(key));
            }
        }

        return bundle;
    }

    @Override
    public int getCount() {
        return instance.getParts().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A positive menu icon id becomes a title of "|" followed by the id, so id 42 gives "|42".
        // Otherwise the part's text title is used.
        if (instance.getParts().get(position).getMenuIcon() > 0) {
            return "|" + instance.getParts().get(position).getMenuIcon();
        } else {
            return instance.getParts().get(position).getTitle();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        Fragment f = fragments.get(instance.position);
        // f stays null until the page at the current position is instantiated. lastPosition stops
        // repeated finishUpdate calls from selecting the same page twice.
        if ((f != null) && (lastPosition != instance.position)) {
            lastPosition = instance.position;
            if (!instance.pageSelected) {
                instance.pageSelected = true;
                if (f instanceof IPlayFragment) {
                    ((IPlayFragment)f).selected();
                }
                // The screen view is sent only when the instance has no screen name of its own,
                // and it uses the current part's screen name.
                if (TextUtils.isEmpty(instance.getScreenName()) && (activityRef.get() != null)) {
                    Analytics.getInstance(context).sendScreenView(activityRef.get().getActivity(), instance.getPart().getScreenName());
                }
            }
        }
    }

    private Fragment newFragment(Class<? extends Fragment> fragmentClass) {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void setInstance(Instance instance) {
        this.instance = instance;
        // Removing the current position's entry makes getItemPosition return POSITION_NONE for
        // that fragment, so notifyDataSetChanged rebuilds it from the new instance.
        if (fragments.get(instance.position) != null) {
            fragments.remove(instance.position);
        }
        notifyDataSetChanged();
    }
}

/*
 * Hosts a stack of Instance objects and shows the top one, current, as pages in a PlayerViewPager.
 * Navigation goes through nav(), a PlayerNavigator built in onCreate. Lifecycle, menu, back and
 * result callbacks are offered to the ExtensionManager's hooks before the activity acts. On a
 * configuration change the stack and ScratchPad are saved to the Bundle, and onCreate restores
 * them and calls startPlay for the top instance. A fresh start instead builds an empty stack and
 * scratch pad and passes the intent's Play to nav().launch. finish() routes to nav().complete(),
 * while activityFinish() really closes the activity.
 */
package com.fenvilix.framework.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PlayerViewPager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.analytics.Analytics;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayStats;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICloseEvent;
import com.fenvilix.framework.player.extensions.ExtensionManager;
import com.fenvilix.framework.player.interfaces.INav;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PlayerActivity extends AppCompatActivity implements IPlayer
{
    /**
     * Intent extra key for the Play: run writes it and onCreate reads it on a fresh start.
     */
    public static final String PLAYER_PLAY = "PLAYER_PLAY";

    PlayerViewPager pager;
    /**
     * Saved whole under "PLAYER_STACK". startPlay calls extensions.onResume only when more than
     * one instance is on it.
     */
    protected Stack<Instance> stack;
    /**
     * Most methods dereference this without a check; only onResume and releaseFragment test it for
     * null.
     */
    protected Instance current;
    /**
     * Shared key-value store. startPlay seeds it with the config params, and it survives
     * configuration changes through the saved Bundle.
     */
    private ScratchPad scratchPad;
    private PageChangeListener pageListener;
    Events events;
    private INav navigator;

    ExtensionManager extensions;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        supportRequestWindowFeature(109);

        super.onCreate(savedInstanceState);

        setContentView(getLayout());

        extensions = ExtensionManager.create(getSupportFragmentManager());

        navigator = new PlayerNavigator(this);

        pager = (PlayerViewPager) findViewById(R.id.pager);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        //Allows the activity to be restored on a configuration change
        if(savedInstanceState != null)
        {
            // The stack travels wrapped in a SerializableHolder. A missing holder fails loudly
            // here rather than leaving stack null for later code.
            SerializableHolder<Stack<Instance>> holder = (SerializableHolder<Stack<Instance>>) savedInstanceState.get("PLAYER_STACK");
            if(holder == null)
            {
                throw new RuntimeException("Stack not found");
            }
            stack = holder.getObject();
            scratchPad = (ScratchPad)savedInstanceState.get("PLAYER_SCRATCH_PAD");
            // The top of the restored stack becomes current, and startPlay rebuilds the pager and
            // extensions for it.
            current = stack.peek();
            startPlay();

            // Returning here skips the intent path, so the restored play is not launched a second
            // time.
            return;
        }

        // When the intent has no extras, stack, scratchPad and current all stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            stack = new Stack<>();
            scratchPad = new ScratchPad();
            nav().launch((Play)bundle.getSerializable(PLAYER_PLAY));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        // Fragments that implement IPlayFragment get this player as they attach;
        // PlayerBaseFragment keeps it in a weak reference.
        if(fragment instanceof IPlayFragment)
        {
            ((IPlayFragment)fragment).attachPlayer(this);
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Subclasses may supply another layout. updateActionBar reads R.id.main_content without a null
     * check, so the layout must contain that view.
     */
    protected int getLayout()
    {
        return R.layout.player_activity;
    }


    private void setupPager()
    {
        if(pager == null)
        {
            return;
        }
        // Clears listeners left from an earlier play so the old PageChangeListener stops firing
        // alongside the new one.
        pager.clearOnPageChangeListeners();

        pager.setOffscreenPageLimit(current.getConfig()
                .getOffScreenPages());
        // A new adapter is built per play and bound to current.
        pager.setAdapter(new PlayerPagerAdapter(getSupportFragmentManager(), current, this));
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The event reaches the pager only when the current part is swipeable. Returning
                // true in every case consumes the touch.
                if (current.getPart().isSwipeable())
                {
                    view.onTouchEvent(event);
                }
                return true;
            }
        });
        // Kept in a field so startPlay can call onPageSelected directly for the first page.
        pageListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageListener);

        addEvents();
    }

    protected void addEvents()
    {
        // A new Events object replaces the old one on each pager setup. Each event class in the
        // config is instantiated through its no-argument constructor. A class that fails is
        // printed and skipped, and the rest are still subscribed.
        events = new Events(getApplicationContext());

        for (Class eventType : current.getConfig().getEvents())
        {
            try
            {
                events.subscribe((Events.IEventType) eventType.newInstance());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    void applyPartTransition()
    {
        pager.setSwipeable(current.getPart().isSwipeable());

        // Vertical and the default both scroll smoothly to the page, vertically or horizontally.
        // None jumps to the page without animation.
        switch (current.getPart().getTransition())
        {
            case Vertical:
                pager.setVertical(true);
                pager.setCurrentItem(current.position);
                break;
            case None:
                pager.setVertical(false);
                pager.setCurrentItem(current.position, false);
                break;
            default:
                pager.setVertical(false);
                pager.setCurrentItem(current.position);
                break;
        }

        applyOrientation(current.getPart().getOrientation());
    }


    protected void initPart()
    {
        // Part extensions are rebuilt only when the extension manager sits at a different
        // position, so re-initializing the same part keeps its extensions.
        if(extensions.getPosition() != current.position)
        {
            extensions.remove(this).addPartExtensions(current);
        }

        // Plugins are initialized before the action bar updates; the onStart hook and bind then
        // run in that order.
        extensions.initPartPlugins(this, current);

        updateActionBar();

        extensions.getHooks().onStart(this);

        extensions.bind(this, current);
    }



    /**
     * Decides whether the action bar shows and how far main_content is pushed down. Example: a
     * part with no icon, no title, no back, close or menu items, and a config with no icon and an
     * empty title, leaves show false, so the bar is hidden and the top padding is 0.
     */
    void updateActionBar()
    {
        if(getSupportActionBar() == null)
        {
            return;
        }
        Part part = current.getPart();
        boolean show = false;
        int padding = 0;
        // An icon on either the part or the config takes the logo branch, and then the bar always
        // shows.
        if (!part.hasActionBarIcon() && !current.getConfig().hasActionBarIcon())
        {
            if (part.getTitle() != null)
            {
                TextView actionBarTitleView = (TextView)findViewById(R.id.actionBarTitleView);
                if(actionBarTitleView != null)
                {
                    actionBarTitleView.setText(part.getTitle());
                }
                show = true;
            }
            else
            {
                if(!TextUtils.isEmpty(current.getConfig().getTitle()))
                {
                    TextView actionBarTitleView = (TextView)findViewById(R.id.actionBarTitleView);
                    if(actionBarTitleView != null)
                    {
                        actionBarTitleView.setText(current.getConfig().getTitle());
                    }
                    show = true;
                }

            }
        }
        else
        {
            getSupportActionBar().setIcon(R.drawable.actionbar_logo);
            show = true;
        }

        // The bar's own title is blanked because text goes into the custom actionBarTitleView.
        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(part.getActionBarBack());
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(getApplicationContext(), getApplicationContext().getString(R.string.actionbar_icon)).colorRes(current.getConfig()
                .getIconColor()).sizeDp(24).paddingDp(4));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(), current.getConfig()
                .getActionBarColor(), getTheme())));

        if (show || part.getActionBarBack() || part.getActionBarClose() || !current.getPart()
                .getMenuItems()
                .isEmpty())
        {

            getSupportActionBar().show();
            final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

            if(toolbar != null)
            {
                // Posting defers the font update to a later message, after this method's toolbar
                // changes.
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {

                        FontUtils.updateView(toolbar);

                    }
                });
            }

            // When the bar is shown and padding applies, the top padding equals the default
            // material action bar height. Otherwise it stays 0. Only the top padding is
            // overwritten.
            if (shouldPadActionBar(part))
            {
                padding = (int) getApplicationContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
            }

        }
        else
        {
            getSupportActionBar().hide();
        }
        View main = findViewById(R.id.main_content);

        main.setPadding(main.getPaddingLeft(), padding, main.getPaddingRight(), main.getPaddingBottom());
    }

    public void setActionBarTitle(String title)
    {
            TextView actionBarTitleView = (TextView)findViewById(R.id.actionBarTitleView);
            if(actionBarTitleView != null)
            {
                actionBarTitleView.setText(title);
            }
    }

    /**
     * A null part setting means the part inherits the config's value.
     */
    private boolean shouldPadActionBar(Part part)
    {
        if (part.getPadActionBar() == null)
        {
            return current.getConfig()
                    .getPadActionBar();
        }
        else
        {
            return part.getPadActionBar();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from nothing on every prepare.
        menu.clear();

        Context context = getApplicationContext();

        if (current.getPart()
                .getActionBarClose())
        {
            // Item id 1 marks the close item, which case 1 in onOptionsItemSelected handles.
            MenuItem close = menu.add(0, 1, 0, context.getString(R.string.hub__nav_drawer_home));
            close.setIcon(new IconicsDrawable(context, current.getConfig().getCloseIcon()).colorRes(current.getConfig()
                    .getIconColor())
                    .sizeDp(24)
                    .paddingDp(2));
            MenuItemCompat.setShowAsAction(close, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        extensions.getHooks().onCreateOptionsMenu(this, menu);

        // Custom ids start two above the current item count, so they never equal 1. Example: with
        // the close item present and two items added by hooks, the size is 3 and the first custom
        // id is 5.
        int index = menu.size() + 1 + 1;

        // Config-wide entries come first, then the current part's entries.
        List<MenuEntry> items = new ArrayList<>(current.getConfig().getMenuItems());
        items.addAll(current.getPart().getMenuItems());

        for (MenuEntry entry : items)
        {
            MenuItem item = menu.add(0, index++, 0, entry.getName());
            if (entry.getIcon() != null)
            {
                item.setIcon(new IconicsDrawable(context, entry.getIcon()).colorRes(current.getConfig()
                        .getIconColor())
                        .sizeDp(24)
                        .paddingDp(2));
            }
            MenuItemCompat.setShowAsAction(item, entry.getAction());
            if (entry.getCommand() != null)
            {
                // Entries without a command get no listener, so their clicks reach
                // onOptionsItemSelected and go to the superclass.
                item.setOnMenuItemClickListener(new MenuEntry.OnClickListener(this, entry.getCommand()));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A true return from the hooks means an extension took the click, and the switch is
        // skipped.
        if (!extensions.getHooks().onOptionsItemSelected(this, item))
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case 1:
                    // The fragment can veto closing. With an ICloseEvent subscribed, the fragment
                    // is released, the extensions are dropped and the event is raised instead of
                    // cancelling.
                    if (fragmentAllowsBack())
                    {
                        if (events.hasEvent(ICloseEvent.class))
                        {
                            releaseFragment();
                            extensions.removeAll(this);
                            events.raiseEvent(ICloseEvent.class, this);
                            return true;
                        }
                        else
                        {
                            nav().cancel();
                        }
                    }
                    break;

            }

            return super.onOptionsItemSelected(item);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The config's cancel flag takes priority over both the hooks and the fragment. Otherwise
        // a true hook result lets back proceed, subject to the fragment's veto.
        if (current.getConfig().isCancelOnBackPressed())
        {
            nav().cancel();
        }
        else if(extensions.getHooks().onBackPressed(this))
        {
            if (fragmentAllowsBack())
            {
                nav().goBack();
            }
        }
    }

    private boolean fragmentAllowsBack()
    {
        // A null fragment, or one that is not an IPlayFragment, always allows going back.
        Fragment fragment = getFragment();

        if (fragment instanceof IPlayFragment)
        {

            return ((IPlayFragment) fragment).goBack();
        }

        return true;
    }


    void applyOrientation(Orientation value)
    {
        switch (value)
        {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                // Any other orientation value leaves the choice to the system.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        extensions.getHooks().onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // With no play started, current is null and the resume hooks are skipped.
        if (current != null)
        {
            extensions.getHooks().onResume(this);
            extensions.bind(this, current);
            if(!TextUtils.isEmpty(current.getScreenName()))
            {
                Analytics.getInstance(getApplicationContext())
                        .sendScreenView(this, current.getScreenName());
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        extensions.onStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // onCreate looks for this exact key and throws if it is absent.
        outState.putSerializable("PLAYER_STACK", new SerializableHolder<Stack<Instance>>(stack));
        outState.putSerializable("PLAYER_SCRATCH_PAD", scratchPad);

        extensions.getHooks().onSaveInstanceState(this, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish()
    {
        // Calls to finish() go through the navigator instead of closing the activity directly.
        nav().complete();
    }

    public void activityFinish()
    {
        // The real activity finish, bypassing the navigator.
        super.finish();
    }

    /**
     * Like the deprecated methods below, this only forwards to the same-named navigator call.
     */
    @Override
    @Deprecated
    public void stop()
    {
        nav().shutDown();
    }

    @Override
    @Deprecated
    public void goBack()
    {
        nav().goBack();
    }

    @Override
    @Deprecated
    public void goNext()
    {
        nav().goNext();
    }

    /**
     * Goes to a part in the play other than the next part or the previous part
     */
    @Override
    public void goPart(String name)
    {
        nav().goPart(name);
    }

    @Override
    @Deprecated
    public void launch(Play play)
    {
        nav().launch(play);
    }

    @Override
    @Deprecated
    public void finish(boolean cancel)
    {
        // true maps to nav().cancel(), false to nav().complete().
        if(cancel)
        {
            nav().cancel();
        }
        else
        {
            nav().complete();
        }
    }

    @Override
    @Deprecated
    public void replace(Play play)
    {
        nav().replace(play);
    }

    @Override
    @Deprecated
    public IPlayer backStack(boolean value)
    {
        nav().backStack(value);

        return this;
    }

    @Override
    public Fragment getFragment()
    {
        // Assumes the pager holds a PlayerPagerAdapter, and looks up the fragment at
        // current.position.
        PlayerPagerAdapter adapter = (PlayerPagerAdapter) pager.getAdapter();
        return adapter.getFragment(current.position);
    }

    /**
     * Order matters: background first, then params are copied into the scratch pad, replacing
     * existing keys. An app bar layout is applied unless it is -1. Then come the pager, the play
     * extensions and their start, a resume when the stack holds more than one instance, the action
     * bar, binding and the transition.
     */
    void startPlay()
    {
        View coordinator = findViewById(R.id.coordinator_layout);
        if(coordinator != null)
        {
            coordinator.setBackgroundColor(ResourcesCompat.getColor(getResources(), current.getConfig()
                    .getBackgroundColor(), getTheme()));
        }

        for (String key : current.getConfig().getParams().keySet())
        {
            scratchPad.put(key, current.getConfig().getParams().get(key));
        }

        if(current.getConfig().getAppBarLayout() != -1)
        {
            ActionBarUtils.setActionBar(this, current.getConfig().getAppBarLayout());
        }

        setupPager();

        extensions.addPlayExtensions(this, current).onStart(this);

        if (stack.size() > 1)
        {
            extensions.onResume(this);
        }

        updateActionBar();
        extensions.bind(this, current);
        applyPartTransition();

        // Posted so the first page's selection runs after the pager has processed its new adapter
        // and current item; it calls refresh for that part.
        pager.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pageListener.onPageSelected(current.position);
                    }
                }
        );
    }

    @Override
    public ScratchPad getScratchPad()
    {
        return scratchPad;
    }

    @Override
    public Events getEvents()
    {
        return events;
    }

    @Override
    public Config getConfig()
    {
        return current.getConfig();
    }

    @Override
    public INav nav()
    {
        return navigator;
    }

    @Override
    public PlayStats getPlayStats()
    {
        // Builds a new PlayStats from current on each call.
        return new PlayStats(current);
    }

    @Override
    public Part getPart()
    {
        return current.getPart();
    }

    @Override
    public void refresh()
    {
        nav().refresh();
    }


    void pushBackStack()
    {
        // Records the position only when the current part's backStack flag is set.
        if(current.getPart().getBackStack())
        {
            current.backstack.push(current.position);
        }
    }

    void releaseFragment()
    {
        if(current == null)
        {
            return;
        }
        // Tells the selected fragment it is leaving, then hides the soft keyboard using the
        // pager's window token.
        Fragment fragment = getFragment();
        if(fragment instanceof IPlayFragment)
        {
            ((IPlayFragment)fragment).unSelected();
        }
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(pager.getWindowToken(), 0);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageSelected(int position)
        {
            // The position is stored before refresh so the navigator sees the newly selected part.
            current.position = position;
            refresh();
            Fragment fragment = getFragment();
            if(fragment != null && fragment.getView() != null)
            {
                startChildLayoutAnimations(fragment.getView());
            }

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Any scroll state change clears the flag.
            current.pageSelected = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hooks see the result first, then only the currently shown fragment gets it.
        extensions.getHooks().onActivityResult(this, requestCode, resultCode, data);

        Fragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        extensions.getHooks().onRequestPermissionsResult(this, requestCode, permissions, grantResults);


        Fragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(newBase);
    }

    /**
     * An invalid play shows a snackbar and changes nothing. A valid one replaces current's play
     * but keeps its position and back stack. Extensions are stopped and removed, the adapter is
     * rebound, extensions start again and the view refreshes.
     */
    public void update(Play play)
    {
        if(isPlayValid(play))
        {
            current.update(play);
            extensions.onStop(this).remove(this);
            PlayerPagerAdapter adapter = (PlayerPagerAdapter) pager.getAdapter();
            adapter.setInstance(current);
            extensions.onStart(this);
            refresh();
            return;
        }
    }

    boolean isPlayValid(Play play)
    {
        // A null play or an empty parts list shows an indefinite snackbar whose OK action
        // dismisses it, and returns false.
        if(play == null || play.getParts().size() == 0)
        {
            final Snackbar snackBar = SnackBarProvider.createSnackBar(findViewById(android.R.id.content), getString(R.string.common__whoops), Snackbar.LENGTH_INDEFINITE);
            snackBar.setAction(getString(R.string.common__ok_upper), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    snackBar.dismiss();
                }
            }).show();

            return false;

        }
        return true;
    }

    /**
     * Get items animating.
     */
    private void startChildLayoutAnimations(View view)
    {
        // The cast requires a ViewGroup. The method recurses depth-first, starting the layout
        // animation on each nested ViewGroup.
        ViewGroup container = ((ViewGroup)view);

        container.startLayoutAnimation();
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);

            if (child instanceof ViewGroup)
            {
                startChildLayoutAnimations(child);
            }
        }
    }

    /**
     * Convenience method to launch the player
     */
    public static void run(Context context, Play play)
    {
        run(PlayerActivity.class,context, play);
    }

    public static void run(Class<? extends PlayerActivity> clazz, Context context, Play play)
    {
        // An empty or null play is ignored without feedback.
        if(play == null || play.getParts().size() == 0)
        {
            return;
        }
        Intent intent = new Intent(context, clazz);

        intent.putExtra(PlayerActivity.PLAYER_PLAY,
                (Serializable) play);
        // NEW_TASK lets a context that is not an activity start the player.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public AppCompatActivity getActivity()
    {
        return this;
    }
}

/*
 * Navigates a PlayerActivity, both between parts inside the current Instance and between Instances
 * held on the activity's stack. A part move releases the current fragment, drops the activity's
 * extensions, records or restores a position through the instance's backstack, and then calls
 * applyPartTransition. An Instance move pops, clears or pushes activity.stack and restarts through
 * startPlay. complete and cancel raise ICompleteEvent at most once per instance when a handler is
 * registered, and otherwise pop back to the previous instance. Emptying the stack finishes the
 * activity.
 */
package com.fenvilix.framework.player;

import android.text.TextUtils;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.INav;
import com.fenvilix.framework.player.utils.ActionBarUtils;

class PlayerNavigator implements INav {
    private final PlayerActivity activity;
    private INavStack navStack;

    PlayerNavigator(PlayerActivity activity) {
        this.activity = activity;
        this.navStack = new NavStack(activity);
    }

    @Override
    public INavStack getStack() {
        return navStack;
    }

    @Override
    public INav goBack() {
        // With an empty stack there is no current instance, so the call does nothing.
        if (getStack().stackCount() == 0) return this;

        activity.releaseFragment();
        activity.extensions.remove(activity);
        // Back first walks the positions that goNext and goPart recorded inside this instance.
        // Only when that history is empty does it leave the instance through cancel.
        if (!activity.current.backstack.empty()) {
            activity.current.position = activity.current.backstack.pop();
            // Clearing pageSelected lets the pager adapter call selected() on the newly shown
            // fragment in finishUpdate.
            activity.current.pageSelected = false;
            activity.applyPartTransition();
            return this;
        }

        cancel();

        return this;
    }

    @Override
    public INav goNext() {
        if (getStack().stackCount() == 0) return this;

        // On the last part, going forward completes the instance. For example, with size 3 and
        // position 2, 3 >= 3 holds, so complete runs and the position stays put.
        if (activity.current.position+1 >= activity.current.size()) {
            complete();
            return this;
        }

        // The current position is pushed before the increment so that goBack can return to it.
        activity.pushBackStack();
        activity.releaseFragment();
        activity.extensions.remove(activity);
        activity.current.position++;
        activity.current.pageSelected = false;
        activity.applyPartTransition();

        return this;
    }

    @Override
    public boolean goPart(String tag) {
        if (getStack().stackCount() == 0) return false;

        // find gives -1 for an unknown tag. Nothing then changes and false is returned.
        int position = activity.current.find(tag);
        if (position != -1) {
            activity.releaseFragment();
            activity.extensions.remove(activity);
            activity.pushBackStack();
            activity.current.position = position;
            activity.current.pageSelected = false;
            activity.applyPartTransition();
            return true;
        }

        return false;
    }

    @Override
    public INav backStack(boolean value) {
        if (getStack().stackCount() == 0) return this;

        // Passes the flag to the current part without moving anywhere.
        activity.current.getPart().backStack(value);
        return this;
    }

    @Override
    public INav refresh() {
        // Re-applies the current part's orientation, options menu and setup without changing the
        // position.
        activity.applyOrientation(activity.current.getPart().getOrientation());
        activity.supportInvalidateOptionsMenu();
        activity.initPart();
        return this;
    }


    @Override
    public void complete() {
        // completeEventDone limits the event to once per instance. A second complete or cancel, or
        // any call made with no handler registered, pops the instance instead. The last argument
        // is true here and false in cancel.
        if ((!activity.current.completeEventDone) && activity.events.hasEvent(ICompleteEvent.class)) {
            activity.current.completeEventDone = true;
            activity.events.raiseEvent(ICompleteEvent.class, activity, true);
        } else {
            popToPrevious();
        }
    }

    @Override
    public void cancel() {
        if ((!activity.current.completeEventDone) && activity.events.hasEvent(ICompleteEvent.class)) {
            activity.current.completeEventDone = true;
            activity.events.raiseEvent(ICompleteEvent.class, activity, false);
        } else {
            popToPrevious();
        }
    }

    @Override
    public void shutDown() {
        finishActivity();
    }

    @Override
    public INav replace(Play play) {
        dispatch(play, true);
        return this;
    }

    @Override
    public boolean isClosing() {
        // The key exists only inside finishActivity while the extensions' onStop runs, so this is
        // true only during that window.
        return activity.getScratchPad().containsKey("ACTIVITY_CLOSING");
    }

    @Override
    public INav launch(Play play) {
        dispatch(play, false);
        return this;
    }

    private void dispatch(Play play, boolean replace) {
        // When a play is already running, the start is posted to the pager's message queue so it
        // runs after the current call stack unwinds. With an empty stack it starts at once.
        if (activity.stack.size() > 0) {
            activity.pager.post(new Runnable() {
                Play play;
                boolean replace;

                // bind copies the arguments into fields of the Runnable and returns it, so run()
                // sees the values passed at dispatch time.
                Runnable bind(Play play, boolean replace) {
                    this.play = play;
                    this.replace = replace;
                    return this;
                }

                @Override
                public void run() {
                    startPlay(play, replace);
                }
            }.bind(play, replace));
        } else {
            startPlay(play, replace);
        }
    }


    private void popToPrevious() {
        // Removes the current instance. If the stack is then empty, the activity finishes.
        if (!activity.stack.empty()) activity.stack.pop();

        if (activity.stack.empty()) {
            finishActivity();
            return;
        }

        activity.releaseFragment();
        activity.extensions.removeAll(activity);
        // The instance underneath becomes current again with its own saved position, and it
        // restarts through startPlay.
        activity.current = activity.stack.peek();
        activity.current.pageSelected = false;
        activity.startPlay();
    }

    private void finishActivity() {
        activity.releaseFragment();
        // The flag is set around onStop so that extensions calling isClosing see true while they
        // stop.
        activity.getScratchPad().put("ACTIVITY_CLOSING", true);
        activity.extensions.removeAll(activity).onStop(activity);
        activity.getScratchPad().removeKey("ACTIVITY_CLOSING");
        activity.activityFinish();
    }

    private void startPlay(Play play, boolean replace) {

        // An invalid play is ignored and the current state stays as it was.
        if (!activity.isPlayValid(play)) return;

        activity.releaseFragment();
        activity.extensions.removeAll(activity);
        ActionBarUtils.restoreActionBar(activity);

        Instance instance = new Instance(play);
        // With a startAt tag, the start position is looked up with find. Otherwise the first part
        // is used. startPosition keeps that value.
        if (!TextUtils.isEmpty(play.getConfig().getStartAt())) {
            instance.position = instance.find(play.getConfig().getStartAt());
        } else {
            instance.position = 0;
        }
        instance.startPosition = instance.position;
        instance.pageSelected = false;
        activity.current = instance;
        // Replacing drops all earlier instances, so leaving this one finishes the activity instead
        // of returning.
        if (replace) activity.stack.clear();

        activity.stack.add(instance);

        activity.startPlay();
    }



    /**
     * Stack-level operations exposed through getStack. They all act on activity.stack and return
     * the outer navigator for chaining.
     */
    private class NavStack implements INavStack {
        private final PlayerActivity activity;

        NavStack(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public int stackCount() {
            return activity.stack.size();
        }

        @Override
        public INav pop() {
            return pop(true);
        }

        @Override
        public INav pop(boolean init) {
            if (!activity.stack.empty()) activity.stack.pop();

            if (activity.stack.empty()) finishActivity();
            else {
                activity.releaseFragment();
                activity.extensions.removeAll(activity);
                activity.current = activity.stack.peek();
                activity.current.pageSelected = false;
                if (init) {
                    activity.startPlay();
                } else {
                    activity.addEvents();
                }
            }

            return PlayerNavigator.this;
        }

        @Override
        public INav first() {
            if (!activity.stack.empty()) {
                activity.releaseFragment();
                activity.extensions.removeAll(activity);
                // Keeps just the first-added instance: it is read, the stack is cleared, and then
                // it is pushed back as the only entry.
                activity.current = activity.stack.get(0);
                activity.stack.clear();
                activity.stack.push(activity.current);
                activity.current.pageSelected = false;
                activity.startPlay();
            }
            return PlayerNavigator.this;
        }
    }}

/*
 * Navigation contract over plays and their parts: most calls return an INav so steps can be
 * chained, while goPart reports by boolean. The nested stack interface exposes count and popping.
 */
package com.fenvilix.framework.player.interfaces;

import com.fenvilix.framework.player.data.Play;

public interface INav {
    INav launch(Play play);
    INav replace(Play play);
    INav goBack();
    INav refresh();
    INav goNext();
    boolean goPart(String partName);
    void complete();
    void cancel();
    void shutDown();
    boolean isClosing();

    // Modify backstack
    INav backStack(boolean set);
    INavStack getStack();

    public interface INavStack{
        int stackCount();
        INav first();
        INav pop();
        INav pop(boolean popAll);
    }
}

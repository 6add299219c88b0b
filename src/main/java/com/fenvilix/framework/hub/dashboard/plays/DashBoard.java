/*
 * Builds the dashboard Play: getPlay takes the PlayBuilder from create and adds the screen name,
 * the app title, the drawer, tab strip and dashboard extensions and a refresh parameter. create
 * adds one CardFragment tab per part, with the home feature's tab first, then either one flat
 * "this device" tab or one grid tab per feature title, and a fallback card when nothing was added.
 * The static ICards factories return providers that query FeatureCollection only when
 * getCards(context) is called, so cards reflect the feature state at display time, not when the
 * Play was built.
 */
package com.fenvilix.framework.hub.dashboard.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.extensions.controls.TabStripPlugin;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.List;

public class DashBoard implements IPlay
{
    /**
     * Key passed to getFeature; the comparisons below use that feature's page title, not this key.
     */
    private static final String HOME_FEATURE = "Home";

    @Override
    public Play getPlay(Context context)
    {
        // create may hand back a builder with no parts (empty tag code), yet the Play still gets
        // its extensions, title and parameters.
        return
            create(context).
                screenName("Dashboard").
                title(context.getString(R.string.hub__app_name)).
                addExtension(DrawerPlugin.class).
                addExtension(TabStripPlugin.class).
                addExtension(DashboardPlugin.class).
                addParam("REFRESH_KEY", getClass()).
                padActionBar(true).
                build();
    }

    public PlayBuilder create(Context context)
    {
        PlayBuilder builder = PlayBuilder.Builder();

        // With no tag code the bare builder is returned at once, so not even the noFeatures
        // fallback below is added.
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            return builder;
        }

        IFeature feature = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);
        // The home tab is added before any other part and is the only one given
        // RefreshDashBoardPlugin.
        if (feature != null)
            builder.addPart(
                CardFragment.Builder().
                    cards(getCards(feature.getPageTitle())).
                    title(feature.getPageTitle()).
                    swipeable(true).
                    extension(RefreshDashBoardPlugin.class).
                    build());

        // Flat mode puts every non-home page into one tab; grouped mode makes one grid tab per
        // feature title.
        if (!Hub.getSettings(context).isGroupedDashboard())
            builder.addPart(
                CardFragment.Builder().
                    cards(DashBoard.getAllCards()).
                    title(context.getString(R.string.common__this_device)).
                    swipeable(true).
                    build());
        else
            for (String title : FeatureCollection.getInstance(context).getTitles()) {
                // Skips the home feature's title so its cards are not shown twice; with no home
                // feature every title gets a tab.
                if (feature != null && title.equals(feature.getPageTitle()))
                    continue;
                builder.addPart(
                    CardFragment.Builder().
                        cards(getCards(title)).
                        gridType(CardFragment.GridType.GRID).
                        title(title).
                        swipeable(true).
                        build());
            }

        // Every other path above calls addPart, so this is reached with no parts only in grouped
        // mode when there is no home feature and getTitles yields nothing.
        if (!builder.hasParts())
            builder.addPart(
                CardFragment.Builder().
                    cards(noFeatures()).
                    build());

        return builder;
    }

    /**
     * Collects the cards of every page under featureTitle, skipping pages whose card list is null
     * and adding each card one by one.
     */
    public static ICards getCards(final String featureTitle)
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();
                for (IPage page : FeatureCollection.getInstance(context).getAllPages(featureTitle)) {
                    if (page.getCards() == null)
                        continue;
                    for (ICardView card : page.getCards())
                        builder.add(card);
                }
                return builder.build();
            }
        };
    }

    /**
     * Same as getCards(String) but draws only from the pages getEnabledPages returns.
     */
    public static ICards getEnabledCards(final String featureTitle)
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();
                for (IPage page : FeatureCollection.getInstance(context).getEnabledPages(featureTitle)) {
                    if (page.getCards() == null)
                        continue;
                    for (ICardView card : page.getCards())
                        builder.add(card);
                }
                return builder.build();
            }
        };
    }

    /**
     * Passing null asks for pages across all features; untitled pages and pages titled like the
     * home feature are left out, so this matches what the flat tab must show beside the home tab.
     */
    public static ICards getAllCards()
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                IFeature feature = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);
                CardBuilder builder = new CardBuilder();
                for (IPage page : FeatureCollection.getInstance(context).getAllPages(null))
                    if (!TextUtils.isEmpty(page.getPageTitle()) && (feature == null || !page.getPageTitle().equals(feature.getPageTitle())))
                        builder.add(page.getCards());
                return builder.build();
            }
        };
    }

    /**
     * Gathers summary cards into a plain list instead of a CardBuilder, so Registration's cards
     * can be inserted at index 0.
     */
    public static ICards getAllSummaryCards()
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                List<ICardView> cards = new ArrayList<>();
                for (IPage page : FeatureCollection.getInstance(context).getAllPages(null)) {
                    List<ICardView> summaryCards = page.getSummaryCards();
                    if (summaryCards == null)
                        continue;
                    // Registration summaries go to the front, ahead of summaries already
                    // collected, so they always lead the list. An untitled page counts as not Registration.
                    if ("Registration".equals(page.getPageTitle()))
                        cards.addAll(0, summaryCards);
                    else
                        cards.addAll(summaryCards);
                }
                // When no page supplies summaries (every getSummaryCards returns null or empty), a
                // single placeholder card with the app name and a "no activity" body is returned,
                // so the list is never empty.
                if (cards.size() == 0) {
                    cards.add(
                        new SummaryCard(context).
                            title(context.getString(R.string.app_name)).
                            body(context.getString(R.string.common__no_activity)).
                            notifColor(R.color.ordinary_notif_color).
                            summaryCardState(SummaryCardState.SETUPCOMPLETE).
                            image(Integer.valueOf(R.drawable.ic_launcher)));
                }
                return cards;
            }
        };
    }

    /**
     * Enabled pages across all features minus the home feature's pages; unlike getAllCards,
     * untitled pages are not rejected outright.
     */
    public static ICards getEnabledCards()
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                IFeature feature = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);
                CardBuilder builder = new CardBuilder();
                for (IPage page : FeatureCollection.getInstance(context).getEnabledPages(null)) {
                    // Untitled pages are kept only when there is no home feature. If a home feature
                    // exists, a page with a null title is skipped.
                    if (feature == null || (page.getPageTitle() != null && !page.getPageTitle().equals(feature.getPageTitle())))
                        builder.add(page.getCards());
                }
                return builder.build();
            }
        };
    }

    /**
     * No filtering at all: every available page's cards are added, home feature included.
     */
    public static ICards getAvailableCards()
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();
                for (IPage page : FeatureCollection.getInstance(context).getAvailablePages(null))
                    builder.add(page.getCards());
                return builder.build();
            }
        };
    }

    /**
     * Fallback content for create: one card from the subscription_failed_card layout, unthemed,
     * with no aspect, insets of 2 on each side and a single row, built anew on each call.
     */
    public static ICards noFeatures()
    {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                return new CardBuilder().add(
                    new Card(context, R.layout.subscription_failed_card).
                        aspect(ICardView.Aspect.None).
                        inset(2, 2, 2, 2).
                        theme(Theme.THEME_NONE).
                        singleRow(true)).
                    build();
            }
        };
    }
}

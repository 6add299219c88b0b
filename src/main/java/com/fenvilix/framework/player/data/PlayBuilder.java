/*
 * Fluent builder that fills one Play object: setters write into its Config, while parts go through
 * a PartListBuilder and only become the Play's part list when build() runs. Each method returns
 * the builder, so calls chain, and a null argument to most add methods is ignored rather than
 * thrown. build() returns the same Play the builder keeps changing, so setters called after
 * build() alter a Play already handed out, and building twice returns one object.
 */
package com.fenvilix.framework.player.data;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayBuilder {
    /**
     * Collects parts until build(); hasParts and remove read it directly.
     */
    PartListBuilder partListBuilder;
    Play play = new Play();

    public PlayBuilder() {
        partListBuilder = PartListBuilder.Builder();

        // A fresh menu list lets addMenuItem append without a null check; it is replaced along
        // with the whole Config if setConfig or play() runs later.
        play.config.menuItems = new ArrayList<MenuEntry>();

        // The screen name starts non-null, so a Play built without screenName() still carries a
        // string.
        play.screenName = "";
    }

    public PlayBuilder screenName(String screenName) {
        play.screenName = screenName;
        return this;
    }

    public PlayBuilder appBarLayout(int id) {
        play.config.appBarLayout = id;
        return this;
    }

    public PlayBuilder addParts(ArrayList<Part> parts) {
        partListBuilder.add(parts);

        return this;
    }

    public PlayBuilder addPart(Part part) {
        partListBuilder.add(part);

        return this;
    }

    public PlayBuilder addPart(Part part, boolean skipColumn) {
        partListBuilder.add(part, skipColumn);
        return this;
    }

    public PlayBuilder addParts(Play playToAdd) {
        if (playToAdd != null) {
            // A null playToAdd is ignored; otherwise only its parts are copied, and this builder's
            // config and screen name stay as they are.
            partListBuilder.add(playToAdd.getParts());
        }

        return this;
    }

    public PlayBuilder addView(ICard icard) {
        // Passing true means a non-null card is added; a null card is dropped without error.
        addView(icard, true);
        return this;
    }

    public PlayBuilder addView(ICard icard, boolean skipColumn) {
        if (icard != null && skipColumn) {
            partListBuilder.add(icard);
        }

        return this;
    }

    public  PartBuilder getPart(String id) {
        Part part = partListBuilder.get(id);
        if (part != null) {
            // Returns null when no part has that id, so callers must check before chaining.
            return PartBuilder.Builder().part(part);
        }

        return null;
    }

    public PlayBuilder play(Play playToAdd) {
        if (playToAdd != null) {
            // Takes over the other play's Config object by reference, so later setters on this
            // builder also change that play's config.
            setConfig(playToAdd.getConfig());

            play.screenName = playToAdd.getScreenName();

            // Existing parts are cleared first, so play() replaces the part list, while
            // addParts(Play) appends to it.
            partListBuilder.clear().add(playToAdd);
        }

        return this;
    }

    public PlayBuilder addEvent(Class<? extends Events.IEventType> event) {
        if (event != null) {
            play.getConfig().events.add(event);
        }

        return this;
    }

    public PlayBuilder addEvents(ArrayList<Class<? extends Events.IEventType>> events) {
        if (events != null) {
            // Only the list is null-checked; null entries inside it are still added, unlike with
            // addEvent.
            for (Class<? extends Events.IEventType> event : events) {
                play.getConfig().events.add(event);
            }
        }

        return this;
    }

    public PlayBuilder clearEvents() {
        play.getConfig().clearEvents();

        return this;
    }

    public PlayBuilder addPermissions(UserPermission[] perms) {
        if (perms != null) {
            play.getConfig().permissions.addAll(Arrays.asList(perms));
        }
        return this;
    }

    public PlayBuilder title(String title) {
        play.getConfig().title = title;
        return this;
    }

    public PlayBuilder startAt(String partid) {
        play.getConfig().startAt = partid;
        return this;
    }

    public PlayBuilder closeIcon(GoogleMaterial.Icon closeIcon) {
        play.getConfig().closeIcon = closeIcon;
        return this;
    }

    public PlayBuilder iconColorRes(int iconColorRes) {
        play.getConfig().iconColor = iconColorRes;
        return this;
    }

    public PlayBuilder offScreenPages(int offScreenPages) {
        play.getConfig().offScreenPages = offScreenPages;
        return this;
    }

    public PlayBuilder actionBarColorRes(int actionBarColorRes) {
        play.getConfig().actionBarColor = actionBarColorRes;
        return this;
    }

    public PlayBuilder hasActionBarIcon(boolean hasIcon) {
        play.getConfig().hasActionBarIcon = hasIcon;
        return this;
    }

    public PlayBuilder cancelOnBackPressed(boolean cancelOnBackPressed) {
        play.getConfig().cancelOnBackPressed = cancelOnBackPressed;
        return this;
    }

    public PlayBuilder backgroundColor(int color) {
        play.getConfig().backgroundColor = color;
        return this;
    }

    public PlayBuilder addParam(String name, Object value) {
        play.getConfig().params.put(name, value);
        return this;
    }

    public PlayBuilder setConfig(Config config) {
        // Replaces the whole Config, discarding events, menu items and settings written to the
        // previous one, so call it before the finer setters.
        play.config = config;
        return this;
    }

    public PlayBuilder addExtension(Class<? extends IExtension> extension) {
        if (extension != null) {
            play.config.extensions.add(extension);
        }

        return this;
    }

    public PlayBuilder addMenuItem (String name, IIcon icon, MenuEntry.IMenuExecute command) {
        play.config.menuItems.add(new MenuEntry().name(name).icon(icon).command(command));

        return this;
    }

    public PlayBuilder setHasActionBarIcon(boolean shouldHave) {
        // Writes the same field as hasActionBarIcon(), so whichever runs last wins.
        play.getConfig().hasActionBarIcon = shouldHave;
        return this;
    }

    public PlayBuilder padActionBar(boolean padActionBar) {
        play.config.padActionBar = padActionBar;

        return this;
    }

    public PlayBuilder remove (String name) {
        // Guarded so removal is skipped when no parts are held.
        if (hasParts()) {
            partListBuilder.remove(name);
        }

        return this;
    }

    public boolean hasParts() {
        return partListBuilder.parts.size() > 0;
    }

    public Play build() {
        // The part list is built only here, so parts added after build() appear in the Play only
        // after another build() call.
        play.parts = partListBuilder.build();
        return play;
    }

    public static PlayBuilder Builder() {
        return new PlayBuilder();
    }
}

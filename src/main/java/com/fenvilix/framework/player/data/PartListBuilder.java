/*
 * Collects Parts in order from parts, cards, fragment classes or whole plays. Each add skips null
 * input, and the conditional forms also skip input when the condition is false. remove and get
 * find parts by name, and build returns the collected list itself.
 */
package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.interfaces.ICard;

import java.util.ArrayList;
import java.util.List;

public class PartListBuilder {
    ArrayList<Part> parts = new ArrayList<>();

    public PartListBuilder add(List<Part> parts){

        return  add(parts, true);
    }

    public PartListBuilder add(List<Part> parts, boolean condition){
        if(parts == null || !condition){
            return this;
        }

        this.parts.addAll(parts);
        return this;
    }

    public PartListBuilder add(Part part){

        return  add(part, true);
    }

    public PartListBuilder add(Part part, boolean condition){
        if(part == null || !condition){
            return this;
        }

        parts.add(part);
        return this;
    }

    public PartListBuilder add(ICard card){
        add(card, true);
        return this;
    }

    public PartListBuilder add(ICard card, boolean condition){
        if(card == null || !condition){
            return this;
        }

        // A card part takes the default name from build(), "CardWrapperFragment", so several cards
        // share that name.
        parts.add(new PartBuilder().view(card).build());
        return this;
    }

    public PartListBuilder add(Class<? extends Fragment> part){
        return add(part, null);
    }

    public PartListBuilder add(Class<? extends Fragment> part, String title){

        if(part == null){
            return this;
        }

        // Uses the deprecated add, so the part gets no screen name and its name defaults to the
        // fragment's simple name; a null title is stored as it is.
        parts.add(PartBuilder.Builder()
                .add(part)
                .title(title)
                .build());
        return this;
    }

    public PartListBuilder add(Play play) {
        if(play != null) {
            parts.addAll(play.getParts());
        }
        return this;
    }

    public PartListBuilder remove(String name){

        // Scans from the end and removes only the last part with that name; with names [A, B, A],
        // remove("A") leaves [A, B].
        for (int i = parts.size() - 1; i >= 0; i--) {
            if (parts.get(i).getName().equals(name)) {
                parts.remove(i);
                break;
            }
        }
        return this;
    }

    public Part get(String name) {

        // Returns the first match from the start, so with duplicate names get and remove act on
        // different parts.
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if (part.getName().equals(name)) {
                return part;
            }
        }

        return null;
    }

    public PartListBuilder clear(){
        parts.clear();
        return this;
    }

    /**
     * Returns the internal list, not a copy; later adds on this builder show up in it.
     */
    public ArrayList<Part> build() {
        return  parts;
    }

    public static PartListBuilder Builder(){
        return new PartListBuilder();
    }
}

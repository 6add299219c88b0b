package com.fenvilix.framework.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.fenvilix.common.utils.view.FontUtils;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Font Awesome 4.7 as an Iconics typeface, read from assets/fonts/fontawesome-webfont.ttf. Only
 * the icons the app uses are mapped.
 */
public class FontAwesome implements ITypeface {

    private static final String TTF_FILE = "fontawesome-webfont.ttf";
    private static final String MAPPING_PREFIX = "faw";

    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "FontAwesome";
    }

    @Override
    public String getVersion() {
        return "4.7.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "Dave Gandy";
    }

    @Override
    public String getUrl() {
        return "http://fontawesome.io";
    }

    @Override
    public String getDescription() {
        return "Font Awesome, the iconic font and CSS toolkit";
    }

    @Override
    public String getLicense() {
        return "SIL OFL 1.1";
    }

    @Override
    public String getLicenseUrl() {
        return "http://scripts.sil.org/OFL";
    }

    @Override
    public Typeface getTypeface(Context context) {
        return FontUtils.getFonts(context, TTF_FILE);
    }

    public enum Icon implements IIcon {
        faw_camera('\uf030');

        char character;

        Icon(char character) {
            this.character = character;
        }

        private static ITypeface typeface;

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new FontAwesome();
            }
            return typeface;
        }
    }
}

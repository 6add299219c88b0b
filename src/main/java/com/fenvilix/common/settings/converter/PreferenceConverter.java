/*
 * Converts an incoming preference value to the type recorded for a setting and writes it to
 * SharedPreferences under the setting's key. savePref picks a saver by the value's runtime type.
 * Each saver asks resolveValueType for the target type and, when none is set, stores the value as
 * its own type. Every write is committed at once.
 */
package com.fenvilix.common.settings.converter;

import android.content.SharedPreferences;

import com.fenvilix.common.settings.model.SettingItem;

public class PreferenceConverter {
    public void savePref(SharedPreferences.Editor editor,
                         SettingItem settingItem,
                         Object value,
                         boolean usePreferenceType) throws Exception {
        if ((value instanceof String) && saveString(settingItem, editor, (String) value, usePreferenceType)) {
            return;
        } else if ((value instanceof Boolean) && saveBoolean(editor, settingItem, (Boolean) value, usePreferenceType)) {
            return;
        } else if ((value instanceof Integer) && saveInteger(editor, settingItem, (Integer) value, usePreferenceType)) {
            return;
        } else if ((value instanceof Long) && saveLong(editor, settingItem, (Long) value, usePreferenceType)) {
            return;
        } else if ((value instanceof Float) && saveFloat(editor, settingItem, (Float) value, usePreferenceType)) {
            return;
        }
        // Reached when the value is null, of an unlisted type, or when its saver returned false
        // because the target type has no branch there.
        throw new Exception("Unknown Type");
    }

    /**
     * Parses text into the target type. Numeric targets use the boxed constructors, so text such
     * as "abc" throws NumberFormatException out of savePref.
     */
    private boolean saveString(SettingItem settingItem, SharedPreferences.Editor editor, String value, boolean usePreferenceType) {
        if (resolveValueType(settingItem, usePreferenceType) == null) {
            editor.putString(settingItem.getKey(), value).commit();
            return true;
        } else if (resolveValueType(settingItem, usePreferenceType) == String.class) {
            editor.putString(settingItem.getKey(), value).commit();
            return true;
        } else if (resolveValueType(settingItem, usePreferenceType) == Boolean.class) {
            // Only "on" in any letter case becomes true; "On" gives true, while "yes" or "true"
            // store false.
            editor.putBoolean(settingItem.getKey(), value.toLowerCase().equals("on") ? true : false).commit();
            return true;
        } else if (resolveValueType(settingItem, usePreferenceType) == Integer.class) {
            // "42" stores 42, while "4.2" throws because Integer parsing rejects a fraction.
            editor.putInt(settingItem.getKey(), new Integer(value)).commit();
            return true;
        } else if (resolveValueType(settingItem, usePreferenceType) == Float.class) {
            editor.putFloat(settingItem.getKey(), new Float(value)).commit();
            return true;
        } else if (resolveValueType(settingItem, usePreferenceType) == Long.class) {
            editor.putLong(settingItem.getKey(), new Long(value)).commit();
            return true;
        }
        return false;
    }

    /**
     * A true value is stored as "on" for text targets and as 1 for numeric ones, so saveString
     * reads text back to the same boolean.
     */
    private boolean saveBoolean(SharedPreferences.Editor editor, SettingItem settingItem, Boolean value, boolean usePreferenceType) {
        Class<?> valueType = resolveValueType(settingItem,usePreferenceType);
        if ( valueType == null || valueType == Boolean.class) {
            editor.putBoolean(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == String.class) {
            editor.putString(settingItem.getKey(), value ? "on" : "off").commit();
            return true;
        } else if (valueType == Integer.class) {
            editor.putInt(settingItem.getKey(), value ? 1 : 0).commit();
            return true;
        } else if (valueType == Float.class) {
            editor.putFloat(settingItem.getKey(), value ? 1f : 0f).commit();
            return true;
        } else if (valueType == Long.class) {
            editor.putLong(settingItem.getKey(), value ? 1l : 0l).commit();
            return true;
        }
        return false;
    }

    private boolean saveInteger(SharedPreferences.Editor editor, SettingItem settingItem, Integer value, boolean usePreferenceType) {
        Class<?> valueType = resolveValueType(settingItem,usePreferenceType);
        if (valueType == null || valueType == Integer.class) {
            editor.putInt(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == Boolean.class) {
            // Only exactly 1 becomes true; 2 or -1 store false.
            editor.putBoolean(settingItem.getKey(), (value == 1) ? true : false).commit();
            return true;
        } else if (valueType == String.class) {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
            return true;
        } else if (valueType == Float.class) {
            // The int widens to float implicitly and can lose precision; for example, 16777217 is
            // stored as 16777216.
            editor.putFloat(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == Long.class) {
            editor.putLong(settingItem.getKey(), value).commit();
            return true;
        }
        return false;
    }

    private boolean saveLong(SharedPreferences.Editor editor, SettingItem settingItem, Long value, boolean usePreferenceType) {
        Class<?> valueType = resolveValueType(settingItem,usePreferenceType);
        if (valueType== null || valueType == Long.class) {
            editor.putLong(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == Boolean.class) {
            // The Long unboxes and compares numerically, so only 1 yields true.
            editor.putBoolean(settingItem.getKey(), (value == 1) ? true : false).commit();
            return true;
        } else if (valueType == String.class) {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
            return true;
        } else if (valueType == Float.class) {
            editor.putFloat(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == Integer.class) {
            // The long goes through its decimal text into Integer.valueOf. A value outside the int
            // range, such as 3000000000, throws NumberFormatException instead of wrapping.
            editor.putInt(settingItem.getKey(), Integer.valueOf(String.valueOf(value))).commit();
            return true;
        }
        return false;
    }

    private boolean saveFloat(SharedPreferences.Editor editor, SettingItem settingItem, Float value, boolean usePreferenceType) {
        Class<?> valueType = resolveValueType(settingItem,usePreferenceType);
        if (valueType == null || valueType == Float.class) {
            editor.putFloat(settingItem.getKey(), value).commit();
            return true;
        } else if (valueType == Boolean.class) {
            // Only exactly 1.0 gives true; 0.999 or 2.5 store false.
            editor.putBoolean(settingItem.getKey(), (value == 1f) ? true : false).commit();
            return true;
        } else if (valueType == String.class) {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
            return true;
        } else if (valueType == Long.class) {
            // The float is narrowed to a whole number, dropping any fractional part.
            editor.putLong(settingItem.getKey(), value.longValue()).commit();
            return true;
        } else if (valueType == Integer.class) {
            // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values beyond the
            // int range clamp to its limits, and NaN gives 0.
            editor.putInt(settingItem.getKey(), value.intValue()).commit();
            return true;
        }
        return false;
    }

    /**
     * true takes the setting's preference type and false its key type. A null result means no
     * conversion, so the value keeps its own type.
     */
    private Class<?> resolveValueType(SettingItem settingItem, boolean usePreferenceType) {
        return usePreferenceType ? settingItem.getPreferenceType(): settingItem.getKeyType();
    }
}

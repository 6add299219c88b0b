package com.fenvilix.common.utils;

public class CharEncoding
{
    /**
     * These two arrays are parallel: the character at index i maps to the entity at index i. Keep
     * them the same length and in the same order.
     */
    public static final String[] escapeChars =   { "&",     "\"",      "'",      "<",    ">" };
    public static final String[] unescapeChars = { "&amp;", "&quot;",  "&apos;", "&lt;", "&gt;" };

    /**
     * Returns true if any one of the five characters appears. A null input throws.
     */
    public static boolean containsEscapeChars(String xmlString)
    {
        for (int charCount = 0; charCount < escapeChars.length; charCount++)
        {
            if (xmlString.contains(escapeChars[charCount]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * "&" is replaced first, so the ampersands added by later entities are not escaped again. For
     * example, "<" becomes "&lt;" and not "&amp;lt;".
     */
    public static String replaceEscapeChars(String xmlString)
    {
        for (int charCount = 0; charCount < escapeChars.length; charCount++)
        {
            xmlString = xmlString.replace(escapeChars[charCount], unescapeChars[charCount]);
        }

        return xmlString;
    }

    /**
     * Uses the same order, so "&amp;lt;" turns into "&lt;" and then "<". Text that was escaped
     * twice is decoded twice.
     */
    public static String reverseUnescapeChars(String xmlString)
    {
        for (int charCount = 0; charCount < escapeChars.length; charCount++)
        {
            xmlString = xmlString.replace(unescapeChars[charCount], escapeChars[charCount]);
        }

        return xmlString;
    }
}

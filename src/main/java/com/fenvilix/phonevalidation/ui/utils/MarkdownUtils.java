package com.fenvilix.phonevalidation.ui.utils;

/**
 * Determines whether the markdown4j library is available on the classpath.
 */
public class MarkdownUtils {

    /**
     * Class.forName throws rather than returning null, so reaching the assignment means the class
     * was loaded.
     */
    public static boolean isMarkdownLibAvailable() {

        boolean markdown4jExists = false;

        try {

            // Check if the library exists
            if (Class.forName("org.markdown4j.Markdown4jProcessor") != null) {

                markdown4jExists = true;
            }

        } catch (ClassNotFoundException e) {

            // Library not present
        }

        return markdown4jExists;
    }
}

/*
 * Splits the file name off a URL path.
 */
package com.zalteria.httpredirectiontrace.utils;

public class PathUtils {

    /**
     * The last segment of a URL path, e.g. "index.html" for "/docs/index.html"; "" when the path
     * ends in "/".
     */
    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

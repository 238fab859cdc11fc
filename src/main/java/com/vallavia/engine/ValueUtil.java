/*
 * Valid means non-null and not empty once trim() strips the edge whitespace.
 */
package com.vallavia.engine;

/**
 * 判断条件是否有效
 *
 */

public class ValueUtil {
    public static boolean isStringValid(String string) {
        return string != null && !string.trim().equals("");
    }
}

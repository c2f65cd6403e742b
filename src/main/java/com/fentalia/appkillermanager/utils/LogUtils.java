/*
 * Static error and info logging calls, each taking a tag and a message.
 */
package com.fentalia.appkillermanager.utils;

public class LogUtils {

    public static void e(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }
}

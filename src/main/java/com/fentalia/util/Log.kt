/*
 * Each call hands its tag and message unchanged to the android.util.Log method of the same level.
 */
package com.fentalia.util

/**
 * The app's log calls, passed on to android.util.Log.
 */
object Log {
    fun d(tag: String, msg: String) { android.util.Log.d(tag, msg) }
    fun i(tag: String, msg: String) { android.util.Log.i(tag, msg) }
    fun w(tag: String, msg: String) { android.util.Log.w(tag, msg) }
    fun e(tag: String, msg: String) { android.util.Log.e(tag, msg) }
}

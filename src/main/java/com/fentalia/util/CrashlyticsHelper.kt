/*
 * Keeps named crash-report keys in memory and writes each change to the debug log. The nested
 * object remembers the last calling-from value so setAllKeys can write it again; its other setters
 * forward to the outer ones.
 */
package com.fentalia.util

/**
 * Keys that describe what the app was doing (caller, service, status, message), kept for a crash
 * report. No crash-reporting service is linked, so they are held in memory and logged.
 */
object CrashlyticsHelper {
    /**
     * A linked map keeps first-insertion order; setting a key again replaces its value in place.
     */
    private val keys = linkedMapOf<String, String>()

    private fun setKey(name: String, value: String) {
        keys[name] = value
        Log.d("CrashlyticsHelper", "$name=$value")
    }

    fun setCallingFromKey(value: String) = setKey("callingFrom", value)
    fun setServiceKey(value: String) = setKey("service", value)
    fun setStatusKey(value: String) = setKey("status", value)
    fun setMessageKey(value: String) = setKey("message", value)

    object CrashlyticsHelperObject {
        // JvmField exposes it as a plain static field for Java callers.
        @JvmField
        var callingFromKey: String = ""

        // Only callingFrom is stored here, so only it is written again.
        fun setAllKeys() {
            setKey("callingFrom", callingFromKey)
        }

        fun setCallingFromKey(value: String) {
            callingFromKey = value
            CrashlyticsHelper.setCallingFromKey(value)
        }

        fun setServiceKey(value: String) = CrashlyticsHelper.setServiceKey(value)
        fun setStatusKey(value: String) = CrashlyticsHelper.setStatusKey(value)
        fun setMessageKey(value: String) = CrashlyticsHelper.setMessageKey(value)
    }
}

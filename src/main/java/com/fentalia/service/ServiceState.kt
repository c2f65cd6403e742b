package com.fentalia.service

import android.content.Context

/**
 * Whether NDKService was last started or stopped.
 */
enum class ServiceState {
    STARTED,
    STOPPED,
}

/**
 * Records the NDK service's state in its own preferences file ("NDK_SERVICE_KEY"), so it survives
 * the service and the process.
 */
fun setNDKServiceState(context: Context, state: ServiceState) {
    context.getSharedPreferences("NDK_SERVICE_KEY", Context.MODE_PRIVATE).edit()
        .putString("NDK_SERVICE_STATE", state.name)
        .apply()
}

package com.fentalia.vpn.utilvpn

import com.fentalia.Application
import kotlinx.coroutines.CoroutineScope

/**
 * The application-wide coroutine scope, for work that outlives the caller (e.g. a receiver).
 */
fun getApplicationScope(caller: Any): CoroutineScope = Application.coroutineScope

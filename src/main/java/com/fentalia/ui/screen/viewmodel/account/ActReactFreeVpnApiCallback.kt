/*
 * Filters results of the free VPN command call before they reach a listener: Success, Failure and
 * InProgress pass through unchanged, and any other variant is dropped.
 */
package com.fentalia.ui.screen.viewmodel.account

import com.fentalia.data.entity.APIResult

internal class ActReactFreeVpnApiCallback(private val listener: (APIResult<*>) -> Unit) : (APIResult<*>) -> Unit {
    public override fun invoke(result: APIResult<*>) {
        if (result is APIResult.Success) {
            listener.invoke(result)
        } else {
            if (result is APIResult.Failure) {
                listener.invoke(result)
            } else {
                if (result == APIResult.InProgress) {
                    listener.invoke(result)
                }
            }
        }
    }
}

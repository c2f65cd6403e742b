/*
 * Lets VPN connection code report errors, status updates and activity-for-result requests to
 * whoever implements it.
 */
package com.fentalia.util.helper

import android.content.Intent

interface ConnectVPNCallback {
    fun openVPNEmptyError()

    fun openVPNException()

    fun newStatus(status: String, message: String)

    fun prepareProfileError()

    fun connectVPNException()

    fun callStartActivityForResult(vpnIntent: Intent, requestCode: Int)
}

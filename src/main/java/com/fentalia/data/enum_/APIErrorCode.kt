/*
 * Carried by APIResult.Failure together with the message shown.
 */
package com.fentalia.data.enum_

/**
 * Why an API call failed: no validated network, or no usable answer from the server.
 */
enum class APIErrorCode {
    NETWORK_ERROR,
    NO_RESPONSE
}

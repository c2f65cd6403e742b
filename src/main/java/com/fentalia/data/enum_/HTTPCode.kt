/*
 * Only 200 counts: ProfileRepository.post turns any other 2xx answer into a failure.
 */
package com.fentalia.data.enum_

/**
 * HTTP status codes that the repositories compare with Response.code().
 */
enum class HTTPCode(val code: Int) {
    SUCCESS(200)
}

/*
 * Raw response holding a numeric status, untyped content and an optional message.
 */
package com.fentalia.data.entity

data class APIResponse(
    val status: Int,
    val content: Any?,
    val message: String?)

/*
 * Models a call's outcome as success with data, a coded failure, or in progress.
 */
package com.fentalia.data.entity

import com.fentalia.data.enum_.APIErrorCode

sealed class APIResult<out T> {
    /**
     * T : Any keeps data non-null, and UnsafeVariance lets pendingData use the covariant T.
     */
    data class Success<out T : Any>(val data: T,
                              val message: String?,
                              val errorMessage: String? = null,
                              val pendingData: @UnsafeVariance T? = null
                              ) : APIResult<T>()
    data class Failure(val code: APIErrorCode, val message: String? = null): APIResult<Nothing>()
    /**
     * Typed as Nothing, this single object stands for any APIResult<T>.
     */
    object InProgress : APIResult<Nothing>()
}

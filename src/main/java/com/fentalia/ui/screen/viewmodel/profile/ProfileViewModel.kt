/*
 * Exposes profile and account actions to the UI by delegating each one to a ProfileRepository
 * built from the application. Every network action launches a coroutine in a scope made of
 * parentJob and the main dispatcher. That coroutine calls the matching repository method with a
 * callback and forwards each APIResult it receives to the caller's listener without changing it.
 * Profile fields are read from the repository on every access rather than stored here. Clearing
 * the view model cancels parentJob, which ends every coroutine started through scope.
 */
package com.fentalia.ui.screen.viewmodel.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fentalia.data.entity.APIResult
import com.fentalia.data.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Parent of every coroutine launched through scope, so one cancel in onCleared stops them all
     * together.
     */
    private val parentJob = Job()
    /**
     * The getter builds parentJob plus the Main dispatcher on each read, but scope reads it only
     * once at construction, so all launches share this single Job.
     */
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    private val scope = CoroutineScope(coroutineContext)

    /**
     * Built from the Application passed to the constructor, which outlives any single screen.
     */
    private var profileRepository: ProfileRepository = ProfileRepository(application)

    fun logoutApi(listener: (APIResult<*>) -> Unit) {
        // A coroutine launched after parentJob is cancelled is cancelled at once and its block
        // never runs, so calls made after onCleared do not reach the repository.
        scope.launch {
            // Every branch hands the same result object on untouched; the when only mirrors the
            // three APIResult cases. If the repository reports InProgress and then Success, the
            // listener runs twice with exactly those two objects, in that order.
            profileRepository.logout(listener = { result ->
                when (result) {
                    is APIResult.Success -> {
                        result.let {
                            listener(it)
                        }
                    }
                    is APIResult.Failure -> {
                        listener(result)
                    }
                    APIResult.InProgress -> {
                        result.let {
                            listener(result)
                        }
                    }
                }
            })
        }
    }

    /**
     * These getters query the repository on each read, so a value read after logoutClear shows
     * whatever the repository then holds.
     */
    val email: String
        get() = profileRepository.email
    val firstName: String
        get() = profileRepository.firstName
    val lastName: String
        get() = profileRepository.lastName
    val packageName: String
        get() = profileRepository.packageName

    /**
     * Unlike the API methods this runs synchronously on the calling thread, launches no coroutine
     * and returns the repository's Boolean directly.
     */
    fun logoutClear(): Boolean {
        return profileRepository.logoutClear()
    }

    /**
     * The email is passed to the repository as given, with no check here, and results are
     * forwarded the same way as in logoutApi.
     */
    fun deleteAccount(email:String, listener: (APIResult<*>) -> Unit) {
        scope.launch {
            profileRepository.deleteAccount(email, listener = { result ->
                when (result) {
                    is APIResult.Success -> {
                        result.let {
                            listener(it)
                        }
                    }
                    is APIResult.Failure -> {
                        listener(result)
                    }
                    APIResult.InProgress -> {
                        result.let {
                            listener(result)
                        }
                    }
                }
            })
        }
    }

    /**
     * Both passwords reach the repository unchanged; empty or identical values are not rejected at
     * this layer.
     */
    fun resetPasswordApi(
        currentPsw: String,
        newPsw: String,
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            profileRepository.resetPassword(
                currentPsw,
                newPsw,
                listener = { result ->
                    when (result) {
                        is APIResult.Success -> {
                            result.let {
                                listener(it)
                            }
                        }

                        is APIResult.Failure -> {
                            listener(result)
                        }

                        APIResult.InProgress -> {
                            result.let {
                                listener(result)
                            }
                        }
                    }
                })
        }
    }

    /**
     * The type string is forwarded as is; its allowed values are decided by the repository, not
     * here.
     */
    fun cancelPlanApi(type: String, listener: (APIResult<*>) -> Unit) {
        scope.launch {
            profileRepository.cancelPlanApi(type,
                listener = { result ->
                    when (result) {
                        is APIResult.Success -> {
                            result.let {
                                listener(it)
                            }
                        }

                        is APIResult.Failure -> {
                            listener(result)
                        }

                        APIResult.InProgress -> {
                            result.let {
                                listener(result)
                            }
                        }
                    }
                })
        }
    }

    /**
     * The purchase token is passed through untouched, and every result reaches the listener
     * exactly as the repository reports it.
     */
    fun createOrderWithAndroidInAppApi(
        purchaseToken: String,
        listener: (APIResult<*>) -> Unit
    ) {
        scope.launch {
            profileRepository.createOrderWithAndroidInAppApi(purchaseToken, listener = { result ->
                when (result) {
                    is APIResult.Success -> {
                        result.let {
                            listener(it)
                        }
                    }

                    is APIResult.Failure -> {
                        listener(result)
                    }

                    APIResult.InProgress -> {
                        result.let {
                            listener(result)
                        }
                    }
                }
            })
        }
    }

    /**
     * Takes no arguments of its own; the repository supplies whatever it needs to identify the
     * plan.
     */
    fun cancelAndroidPlanIAPApi(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            profileRepository.cancelAndroidPlanIAPApi(listener = { result ->
                when (result) {
                    is APIResult.Success -> {
                        result.let {
                            listener(it)
                        }
                    }

                    is APIResult.Failure -> {
                        listener(result)
                    }

                    APIResult.InProgress -> {
                        result.let {
                            listener(result)
                        }
                    }
                }
            })
        }
    }

    /**
     * Calls the repository method under its existing spelling, resendEmailVerifiacationVolleyApi.
     */
    fun resendEmailVerificationApi(listener: (APIResult<*>) -> Unit) {
        scope.launch {
            profileRepository.resendEmailVerifiacationVolleyApi(listener = { result ->
                when (result) {
                    is APIResult.Success -> {
                        result.let {
                            listener(it)
                        }
                    }

                    is APIResult.Failure -> {
                        listener(result)
                    }

                    APIResult.InProgress -> {
                        result.let {
                            listener(result)
                        }
                    }
                }
            })
        }
    }

    /**
     * Cancelling parentJob stops every coroutine still running in scope, and because a cancelled
     * Job cannot be restarted, any later API call on this view model is cancelled before it
     * starts.
     */
    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }
}

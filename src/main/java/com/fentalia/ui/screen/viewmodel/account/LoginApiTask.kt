/*
 * Holds login credentials and a listener; invoking it from a coroutine sends them to the model's
 * repository wrapped in LoginApiCallback.
 */
package com.fentalia.ui.screen.viewmodel.account

import com.fentalia.data.entity.APIResult

internal class LoginApiTask(private val model: AccountViewModel, private val email: String, private val password: String, private val listener: (APIResult<*>) -> Unit) {

    public suspend operator fun invoke() {
        model.accountRepository.login(email, password, LoginApiCallback(listener))
    }
}

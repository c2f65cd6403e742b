/*
 * Bundles a free VPN command with its listener and, when invoked from a coroutine, sends it
 * through the model's repository.
 */
package com.fentalia.ui.screen.viewmodel.account

import com.fentalia.data.entity.APIResult

internal class ActReactFreeVpnApiTask(private val model: AccountViewModel, private val command: String, private val listener: (APIResult<*>) -> Unit) {

    public suspend operator fun invoke() {
        model.accountRepository.actReactFreeVpn(command, ActReactFreeVpnApiCallback(listener))
    }
}

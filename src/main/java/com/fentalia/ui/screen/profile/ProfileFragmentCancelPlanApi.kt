package com.fentalia.ui.screen.profile

import com.fentalia.Application
import com.fentalia.util.helper.Helper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun ProfileFragment.cancelPlanApiTunnels(
    scope: CoroutineScope,
) {
    try {
        // Each deletion is its own job; awaitAll rethrows the first failure, which reports a count
        // of 0.
        val futures = Application.tunnelManager.getTunnels().map { tunnel ->
            scope.async(SupervisorJob()) { cancelPlanTunnel(tunnel) }
        }
        Helper.onTunnelDeletionFinished(
            requireContext(),
            count = futures.awaitAll().size,
            null
        )
    } catch (throwable: Throwable) {
        // A cancelled scope (the screen is gone) stops here, before the account deletion.
        if (throwable is CancellationException) throw throwable
        Helper.onTunnelDeletionFinished(requireContext(), count = 0, throwable)
    }
    // Account deletion runs after tunnel cleanup, whether or not a deletion failed. The e-mail is
    // the one the profile shows, read from the model since the view may be gone by now.
    deleteAccountApi(profileViewModel.email)
}

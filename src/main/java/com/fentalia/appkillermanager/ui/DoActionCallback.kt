package com.fentalia.appkillermanager.ui

import com.afollestad.materialdialogs.MaterialDialog
import com.fentalia.appkillermanager.managers.KillerManager

/** Dialog button callback that runs the builder's action for its context. */
internal class DoActionCallback : (MaterialDialog) -> Unit {
    /**
     * Assign before the dialog fires, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var builder: DialogKillerManagerBuilder

    override fun invoke(dialog: MaterialDialog) {
        KillerManager.doAction(builder.mContext, builder.mAction)
    }
}

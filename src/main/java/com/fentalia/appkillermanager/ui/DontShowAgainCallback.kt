package com.fentalia.appkillermanager.ui

import com.fentalia.appkillermanager.utils.KillerManagerUtils

/** Checkbox callback that stores the "don't show again" choice for the builder's action. */
internal class DontShowAgainCallback: (Boolean) -> Unit {
    lateinit var builder: DialogKillerManagerBuilder
    /**
     * Passes the checkbox state on as given, both checked and unchecked.
     */
    override fun invoke(dontShow: Boolean) {
        KillerManagerUtils.setDontShowAgain(builder.mContext, builder.mAction, dontShow)
    }

}

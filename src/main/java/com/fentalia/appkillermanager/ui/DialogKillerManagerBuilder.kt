/*
 * Holds the context and action that the dialog button and checkbox callbacks read when invoked.
 */
package com.fentalia.appkillermanager.ui

import android.content.Context
import com.fentalia.appkillermanager.managers.KillerManager

class DialogKillerManagerBuilder {
    /**
     * Both fields are lateinit, so they must be set before either callback runs or access throws.
     */
    lateinit var mContext: Context
    lateinit var mAction: KillerManager.Actions
}

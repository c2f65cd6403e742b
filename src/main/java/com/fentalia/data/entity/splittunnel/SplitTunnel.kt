/*
 * Holds an app icon, display name, package name and mutable selection flag.
 */
package com.fentalia.data.entity.splittunnel

import android.graphics.drawable.Drawable

data class SplitTunnel(
    val icon: Drawable,
    val name: String,
    val packageName: String,
    var isSelected: Boolean
)

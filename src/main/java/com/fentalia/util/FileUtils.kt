/*
 * Turns a File into a file-scheme Uri through Uri.fromFile.
 */
package com.fentalia.util

import android.net.Uri
import java.io.File

/**
 * Uris of the app's own files, read in-process through the ContentResolver.
 */
object FileUtils {
    fun getUri(file: File): Uri = Uri.fromFile(file)
}

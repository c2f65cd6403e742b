package com.fentalia.usage

/**
 * Bytes received (downloads) and sent (uploads) at one moment.
 */
data class Usage(val downloads: Long, val uploads: Long)

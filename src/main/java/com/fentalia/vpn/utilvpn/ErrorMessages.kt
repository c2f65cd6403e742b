/*
 * Walks the cause chain to its deepest throwable, stopping at a throwable that is its own cause.
 * It returns that throwable's non-blank message, else the outer message, else the deepest cause's
 * class name; null input gives "".
 */
package com.fentalia.vpn.utilvpn

/**
 * The text shown for a tunnel error: the message of the innermost cause that has one, else the
 * name of the error.
 */
object ErrorMessages {
    operator fun get(throwable: Throwable?): String {
        if (throwable == null) return ""
        var cause: Throwable = throwable
        while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
        return listOf(cause, throwable).firstNotNullOfOrNull { it.message?.takeIf { m -> m.isNotBlank() } }
            ?: cause.javaClass.simpleName
    }
}

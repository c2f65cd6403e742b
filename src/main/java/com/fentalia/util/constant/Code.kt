/*
 * Declares an empty object whose only member is an empty nested Request object.
 */
package com.fentalia.util.constant

object Code {

    object Request
}

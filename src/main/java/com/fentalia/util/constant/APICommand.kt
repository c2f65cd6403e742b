/*
 * Declares an empty object that holds no constants or members.
 */
package com.fentalia.util.constant

object APICommand

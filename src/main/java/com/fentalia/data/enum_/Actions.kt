/*
 * The constant's name is the action text, so renaming one changes what a service receives.
 */
package com.fentalia.data.enum_

/**
 * Commands sent to the services as the Intent action (its name).
 */
enum class Actions {
    START,
    STOP,
    STARTNOTIFICATION,
    STOPNOTIFICATION
}

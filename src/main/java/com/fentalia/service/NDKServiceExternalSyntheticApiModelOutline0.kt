package com.fentalia.service

/**
 * Empty abstract class with no members or subclasses in these files.
 */
abstract class NDKServiceExternalSyntheticApiModelOutline0 {
}

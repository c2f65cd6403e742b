/*
 * Empty class with no fields, methods or nested types.
 */
package com.fentalia;

public class BR {
}

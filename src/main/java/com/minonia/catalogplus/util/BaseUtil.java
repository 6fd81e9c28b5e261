/*
 * Abstract class with no members, so it cannot be instantiated itself.
 */
package com.minonia.catalogplus.util;

public abstract class BaseUtil {
}

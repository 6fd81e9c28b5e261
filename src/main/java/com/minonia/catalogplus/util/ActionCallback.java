package com.minonia.catalogplus.util;

/**
 * Different kind of callbacks for sub window actions etc.
 */
interface ActionCallback {
    /**
     * Runs the action.
     */
    void run();
}

package com.minonia.catalogplus.util.task;

/**
 * Type of sharing to other applications.
 */
public enum TaskType {

    /** Mail */
    MAIL,
    /** Twitter */
    TWITTER,
    /** LINE */
    LINE,
    /** Facebook */
    FACEBOOK,
}

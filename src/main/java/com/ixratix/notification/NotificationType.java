package com.ixratix.notification;

/**
 * {@link NotificationType} is an <code>enum</code> which represent types of notifications available.
 */

public enum  NotificationType {
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes those values.
     */
    INFORMATION,
    NOTICE,
    SUCCESS,
    WARNING,
    ERROR,
    CUSTOM
}

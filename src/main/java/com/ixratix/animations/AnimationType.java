package com.ixratix.animations;

/**
 * {@link AnimationType} is an <code>enum</code> which represent types of animation available.
 */

public enum AnimationType {
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes those values.
     */
    FADE,
    SLIDE,
    POPUP
}

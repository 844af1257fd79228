/*
 * Contract for a tray animation: its type, show, dismiss and delayed play, plus showing state.
 */
package com.ixratix.animations;

import javafx.util.Duration;

public interface TrayAnimation {

    AnimationType getAnimationType();

    void playSequential(Duration delay);

    void playShowAnimation();

    void playDismissAnimation();

    boolean isShowing();
}

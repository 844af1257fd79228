/*
 * Fades a stage's opacity from 0 to 1 over 400 ms to show it, and from 1 to 0 over 400 ms to
 * dismiss it, closing the stage when the dismiss fade ends. Both timelines are built once in the
 * constructor and reused on every play. The showing flag is set when either show path starts and
 * is cleared only by the dismiss timeline's finish handler.
 */
package com.ixratix.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Fades the notification window in, and out again before it closes.
 */
public class FadeAnimation implements TrayAnimation {
    private final Timeline showAnimation;
    private final Timeline dismissAnimation;
    /**
     * True from the first show call until the dismiss timeline has finished.
     */
    private boolean showing;

    public FadeAnimation(Stage stage) {
        showAnimation = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(stage.opacityProperty(), 0.0)),
                new KeyFrame(Duration.millis(400), new KeyValue(stage.opacityProperty(), 1.0)));
        dismissAnimation = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(stage.opacityProperty(), 1.0)),
                new KeyFrame(Duration.millis(400), new KeyValue(stage.opacityProperty(), 0.0)));
        // The stage closes only after opacity reaches 0, so it never disappears mid-fade, and
        // isShowing turns false at that same moment.
        dismissAnimation.setOnFinished(event -> {
            showing = false;
            stage.close();
        });
    }

    @Override
    public AnimationType getAnimationType() {
        return AnimationType.FADE;
    }

    @Override
    public void playSequential(Duration delay) {
        showing = true;
        // Show, pause and dismiss run back to back; for a 3 s delay the window closes after 400 +
        // 3000 + 400 = 3800 ms.
        new SequentialTransition(showAnimation, new PauseTransition(delay), dismissAnimation).play();
    }

    @Override
    public void playShowAnimation() {
        showing = true;
        showAnimation.play();
    }

    @Override
    public void playDismissAnimation() {
        // Leaves showing untouched; the finish handler clears it.
        dismissAnimation.play();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}

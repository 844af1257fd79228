/*
 * Builds an undecorated, always-on-top window with a bold title above a wrapping message and
 * places it near the bottom-right of the primary screen's visible area. The constructor only lays
 * out the stage. showAndDismiss shows it and runs the fade animation, which waits for the given
 * delay and then closes the window.
 */
package com.ixratix.notification;

import com.ixratix.animations.FadeAnimation;
import com.ixratix.animations.TrayAnimation;

import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * A small window in the bottom-right corner of the screen that tells of a finished task and goes
 * away by itself.
 */
public class TrayNotification {
    private final Stage stage = new Stage(StageStyle.UNDECORATED);
    /**
     * Field initializers run in order, so the stage already exists when the animation binds to its
     * opacity property; swapping these two lines would pass null.
     */
    private final TrayAnimation animation = new FadeAnimation(stage);

    public TrayNotification(String title, String message, NotificationType type) {
        Label titleLabel = new Label(title);
        titleLabel.setId("trayTitle");
        // ERROR titles get one text color and every other type gets the other.
        titleLabel.setStyle("-fx-font-weight: bold; -fx-text-fill: " + (type == NotificationType.ERROR ? "#DC2525" : "#04B404") + ";");
        Label messageLabel = new Label(message);
        messageLabel.setId("trayMessage");
        messageLabel.setWrapText(true);
        VBox box = new VBox(6, titleLabel, messageLabel);
        box.setId("tray" + type.name());
        box.setPadding(new Insets(12));
        box.setPrefWidth(320);
        box.setStyle("-fx-background-color: white; -fx-border-color: #04A8E6;");
        stage.setScene(new Scene(box));
        stage.setAlwaysOnTop(true);
        Rectangle2D screen = Screen.getPrimary().getVisualBounds();
        // With a visible maxX of 1920 the window sits at x 1580, which leaves 20 px between the
        // 320 px wide box and the right edge.
        stage.setX(screen.getMaxX() - 340);
        stage.setY(screen.getMaxY() - 120);
    }

    public void showAndDismiss(Duration dismissDelay) {
        // The stage must be showing before the animation starts; the dismiss step then closes it.
        stage.show();
        animation.playSequential(dismissDelay);
    }
}

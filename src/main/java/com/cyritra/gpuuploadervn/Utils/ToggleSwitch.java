/*
 * Draws a two-position switch labelled Manual and Keep local path: a rounded background carries
 * both grey captions, and a blue thumb with a white caption slides 80 pixels between them. The
 * on/off state lives in one BooleanProperty. A listener on it updates the caption and plays the
 * slide. Mouse clicks flip the state, with a 300 ms guard against rapid repeats.
 */
package com.cyritra.gpuuploadervn.Utils;

import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.util.Duration;

public class ToggleSwitch extends Parent {
    private BooleanProperty switchedOn = new SimpleBooleanProperty(false);
    private TranslateTransition translateAnimation = new TranslateTransition(Duration.seconds(0.3));
    private ParallelTransition animation = new ParallelTransition(translateAnimation);
    private TranslateTransition translateAnimation2 = new TranslateTransition(Duration.seconds(0.3));
    private ParallelTransition animation2 = new ParallelTransition(translateAnimation2);

    /**
     * Returns the live state property itself, so callers can listen to it or bind against it.
     */
    public BooleanProperty iskeepLocalPath() {
        return switchedOn;
    }
    private long timeClick = 0;

    public ToggleSwitch() {
        Rectangle background = new Rectangle(164,29);
        background.setArcWidth(29);
        background.setArcHeight(29);
        background.setFill(Color.web("#fafafa"));
        background.setStroke(Color.web("#ececec"));


        Pane pane = new Pane();
        pane.setPrefSize(160, 29);
        pane.setLayoutX(0);
        pane.setLayoutY(0);

        super.getChildren().addAll(background, pane);

        Label textManualback = new Label();
        textManualback.setFont(Font.font(10));
        textManualback.setTextFill(Color.GREY);
        textManualback.setPrefWidth(80);
        textManualback.setPrefHeight(29);
        textManualback.setLayoutX(0);
        textManualback.setLayoutY(0);
        textManualback.setAlignment(Pos.CENTER);
        textManualback.setText("Manual");

        Label textKeepback = new Label();
        textKeepback.setFont(Font.font(10));
        textKeepback.setTextFill(Color.GREY);
        textKeepback.setPrefWidth(80);
        textKeepback.setPrefHeight(29);
        textKeepback.setLayoutX(80);
        textKeepback.setLayoutY(0);
        textKeepback.setAlignment(Pos.CENTER);
        textKeepback.setText("Keep local path");

        pane.getChildren().add(textManualback);
        pane.getChildren().add(textKeepback);


        // The thumb is half the track width and inset 2 pixels, so a translate of 80 moves it from
        // the left caption to the right one.
        Rectangle trigger = new Rectangle(80,25);
        trigger.setArcWidth(25);
        trigger.setArcHeight(25);
        trigger.setLayoutY(2);
        trigger.setLayoutX(2);
        trigger.setFill(Color.web("#04BBFF"));

        Label text = new Label();
        text.setFont(Font.font(10));
        text.setTextFill(Color.WHITE);
        text.setPrefWidth(80);
        text.setPrefHeight(29);
        text.setLayoutX(0);
        text.setLayoutY(0);
        text.setAlignment(Pos.CENTER);
        text.setText("Manual");

        StackPane stack = new StackPane();
        stack.getChildren().addAll(trigger, text);
        translateAnimation.setNode(trigger);
        translateAnimation2.setNode(text);



        // A JavaFX node has only one parent, so adding trigger here moves it out of stack; stack
        // then holds just the caption, drawn on top of the thumb.
        super.getChildren().addAll(trigger,stack);

        // The listener runs only when the value actually changes; the caption text switches at
        // once while both nodes slide together over 0.3 seconds.
        switchedOn.addListener((obs, oldState, newState) -> {
            boolean isOn = newState;
            translateAnimation.setToX(isOn ? 80 : 0);
            translateAnimation2.setToX(isOn ? 80 : 0);
            if (isOn)
                text.setText("Keep local path");
            else
                text.setText("Manual");
            animation.play();
            animation2.play();
        });

        setOnMouseClicked(event -> {
            long timeClickNow = System.currentTimeMillis();

            // timeClick is updated even for ignored clicks, so a burst keeps being ignored: clicks
            // at 0, 200 and 450 ms flip the switch only once, since each gap is under 300.
            if (timeClickNow - timeClick > 300) switchedOn.set(!switchedOn.get());

            timeClick = timeClickNow;

        });
    }

    public void setKeepLocalPath(BooleanProperty status){
        // Copies the value once rather than binding, so later changes to status are not followed.
        switchedOn.set(status.get());
    }
}

/*
 * Controls a dialog that lists file names and is closed back to HomeController. setListFilename
 * loads the names and installs cells that show each name as text and as a tooltip. initialize
 * wires two list behaviours: selecting a row copies its text to the system clipboard, and
 * double-clicking opens the system file manager (explorer.exe /select on Windows, xdg-open
 * elsewhere). setHomeController has to be called before ClickOk, because ClickOk uses that
 * reference to hide the gray background.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Stage;

public class DialogCheckFilenameUploadController implements Initializable {

    @FXML
    private ListView<String> lvFiles;

    @FXML
    private Label txtCopy;

    /**
     * Must be set through setHomeController before ClickOk runs, since ClickOk dereferences it
     * without a null check.
     */
    private HomeController homeController;

    /**
     * Backing list for lvFiles; setListFilename appends to it, so a second call shows the new
     * names after the old ones.
     */
    ObservableList<String> actionObservableList = FXCollections.observableArrayList();

    public void setHomeController(HomeController homeController) {
        this.homeController = homeController;
    }

    public void ClickOk() {
        Stage stage = (Stage) lvFiles.getScene().getWindow();
        stage.close();
        homeController.UnVisibleGrayBackground();
    }

    public void setListFilename(List<String> list) {
        for (String item : list)
            actionObservableList.add(item);
        lvFiles.setItems(actionObservableList);
        // ListView reuses cells while scrolling, so updateItem has to clear the text and tooltip
        // when a cell turns empty, which the else branch does.
        lvFiles.setCellFactory(l -> {
            ListCell<String> listCell = new ListCell<>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null && !empty) {
                        setText(item);
                        // A new tooltip is built on each update, so a reused cell never keeps the
                        // previous row's name.
                        Tooltip tooltip = new Tooltip();
                        tooltip.setText(item);

                        tooltip.setStyle(config.COLOR_TOOLTIP);

                        setTooltip(tooltip);
                    } else {
                        setText(null);
                        setTooltip(null);
                    }
                }
            };
            return listCell;
        });
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Copy the selected filename to the system clipboard
        lvFiles.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Runs on each selection change, whether by mouse or keyboard, and replaces the
            // clipboard content with the newly selected name.
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(newValue);
            clipboard.setContent(content);
            // The label keeps saying Copied after the first copy; nothing here resets it.
            txtCopy.setText("Copied");
        });

        // Double click reveals the selected file in the system file manager
        lvFiles.setOnMouseClicked(click -> {
            // Requires a double click and a selected row, so a double click that leaves nothing
            // selected does nothing.
            if (click.getClickCount() == 2 && lvFiles.getSelectionModel().getSelectedItem() != null) {
                if (HomeController.isOnlyWindows()) {
                    try {
                        // The /select, switch makes Explorer open the containing folder with the
                        // named item highlighted.
                        Runtime.getRuntime().exec("explorer.exe /select," + lvFiles.getSelectionModel().getSelectedItem());

                    } catch (IOException e) {
                        // A failure to start the process is only printed, and the dialog stays
                        // open.
                        e.printStackTrace();
                    }
                } else {
                    // Outside Windows, xdg-open receives the path as a separate argument and opens
                    // it with the desktop's default handler.
                    ProcessBuilder openFileManager = new ProcessBuilder(
                            "xdg-open", lvFiles.getSelectionModel().getSelectedItem());
                    try {
                        openFileManager.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}

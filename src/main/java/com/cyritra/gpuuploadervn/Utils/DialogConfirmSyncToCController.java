/*
 * Controller for a dialog that asks for a new folder name. The name is prefilled with the current
 * date, each edit is validated, and the dialog returns either the name or the marker "*" when
 * cancelled.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.config;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.Stage;

public class DialogConfirmSyncToCController implements Initializable {

    @FXML
    private TextField tbNameNewFolder;

    @FXML
    private Button btnConfirmNewfolder;

    @FXML
    private Button btnCancel;
    @FXML
    private Label txtWarningNameNewFolder;
    /**
     * "*" means no folder was chosen. It holds until Confirm is clicked and is set again by
     * Cancel.
     */
    private String resultPathfolder = "*";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        LocalDateTime now = LocalDateTime.now();
        // The date is set before the listener is attached, so it is not validated; the Confirm
        // button is enabled explicitly below.
        tbNameNewFolder.setText(dtf.format(now));

        Tooltip tooltip = new Tooltip();
        tooltip.setText("Please enter name of folder!");
        tooltip.setStyle(config.COLOR_TOOLTIP);
        Tooltip.install(tbNameNewFolder, tooltip);
        btnConfirmNewfolder.setDisable(false);
        tbNameNewFolder.textProperty().addListener((observable, oldValue, newValue) -> {
            // An edit longer than 54 characters is undone by restoring the old text, which fires
            // the listener again with that old value and checks it again.
            if (newValue.length() > 54) {
                tbNameNewFolder.setText(oldValue);
                return;
            }
            // Blank text disables Confirm without showing the warning. Non-blank text must match
            // config.PATTERN_WINDOWS as a whole; otherwise the warning shows and Confirm stays
            // disabled.
            if (newValue.trim().equals("")) {
                btnConfirmNewfolder.setDisable(true);
            } else {
                btnConfirmNewfolder.setDisable(false);
                if (!CheckNameNewFolder(newValue)) {
                    txtWarningNameNewFolder.setVisible(true);
                    btnConfirmNewfolder.setDisable(true);
                } else {
                    txtWarningNameNewFolder.setVisible(false);
                    btnConfirmNewfolder.setDisable(false);
                }
            }
        });
    }

    public void ClickOnCancel() {
        resultPathfolder = "*";
        Stage stage = (Stage) btnConfirmNewfolder.getScene().getWindow();
        stage.close();
    }

    public void ClickOnConfim() {
        resultPathfolder = tbNameNewFolder.getText();
        Stage stage = (Stage) btnConfirmNewfolder.getScene().getWindow();
        stage.close();
    }

    /**
     * matches() requires the entire name to fit the pattern, not just part of it.
     */
    private boolean CheckNameNewFolder(String name) {
        if (name.trim().length() == 0) return false;
        Matcher matcher = config.PATTERN_WINDOWS.matcher(name);
        return matcher.matches();
    }

    /**
     * Enter confirms only a valid name and otherwise does nothing.
     */
    public void OnKeyEnter() {
        if (CheckNameNewFolder(tbNameNewFolder.getText())) {
            ClickOnConfim();
        }
    }

    public String getResult() {
        return resultPathfolder;
    }
}

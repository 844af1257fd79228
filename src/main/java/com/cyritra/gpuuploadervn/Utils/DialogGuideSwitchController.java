/*
 * Closes the guide dialog's window when its OK button is pressed.
 */
package com.cyritra.gpuuploadervn.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public class DialogGuideSwitchController {
    @FXML
    private Button btnOk;

    public void ClickOk() {
        Stage stage = (Stage) btnOk.getScene().getWindow();
        stage.close();
    }

}

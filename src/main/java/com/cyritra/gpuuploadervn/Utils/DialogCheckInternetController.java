/*
 * Records how the dialog was dismissed: result becomes true when Refresh is clicked and false when
 * the dialog is closed. It stays false if neither handler runs, so callers read getResult once the
 * stage has closed.
 */
package com.cyritra.gpuuploadervn.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

public class DialogCheckInternetController {

    @FXML
    private Button btnRefresh;

    private boolean result = false;

    public void ClickOnButtonRefresh() {
        Stage stage = (Stage) btnRefresh.getScene().getWindow();
        stage.close();
        result = true;
    }

    public void clickOnClose() {
        Stage stage = (Stage) btnRefresh.getScene().getWindow();
        stage.close();
        result = false;
    }

    public boolean getResult() {
        return result;
    }

}

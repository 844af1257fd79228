/*
 * Controller for a dialog that reports free storage against the size of an upload and closes when
 * the user acknowledges it.
 */
package com.cyritra.gpuuploadervn.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

public class DialogNotEnoughStorageController {
    @FXML
    private Label txtStorage;
    @FXML
    private Label txtSizeUpload;
    @FXML
    private ProgressBar progressBar;


    public void ClickYes(){
        Stage stage = (Stage) txtStorage.getScene().getWindow();
        stage.close();
    }

    public void setupDialog(long currentSize, long maxSize, long sizeUpload){
        long freeSpace = maxSize - currentSize;

        txtStorage.setText(Utils.formatSize(freeSpace) + " free of " + Utils.formatSize(maxSize));
        txtSizeUpload.setText("Size upload: " + Utils.formatSize(sizeUpload));


        // The fill ratio is used space over capacity, e.g. 8 GB of 10 GB gives 0.8, shown red; up
        // to 0.33 is green and up to 0.66 orange.
        double persen = (double) currentSize/maxSize;
        progressBar.setProgress(persen);

        if (persen <= 0.33)
            progressBar.setStyle("-fx-accent: green;");
        else if (persen <= 0.66)
            progressBar.setStyle("-fx-accent: orange;");
        else
            progressBar.setStyle("-fx-accent: red;");

    }
}

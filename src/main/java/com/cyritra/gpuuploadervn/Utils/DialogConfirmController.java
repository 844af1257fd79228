/*
 * Controller for a yes/no dialog: setupDialog fills the message and button captions, either button
 * records the answer and closes the window, and getResult reads it afterwards, returning false if
 * the window closed without a click.
 */
package com.cyritra.gpuuploadervn.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class DialogConfirmController {

    @FXML
    private Label txtContent;

    @FXML
    private Button btnYes;

    @FXML
    private Button btnNo;

    private boolean result;

    public void ClickYes(){
        result =true;
        Stage stage = (Stage) txtContent.getScene().getWindow();
        stage.close();
    }
    public void ClickNo(){
        result =false;
        Stage stage = (Stage) txtContent.getScene().getWindow();
        stage.close();
    }

    public boolean getResult(){
        return  result;
    }
    public void setupDialog(String content, String button1, String button2){
        txtContent.setText(content);
        btnYes.setText(button1);
        btnNo.setText(button2);
    }

}

/*
 * Controller for a sync confirmation dialog that shows source and destination zones and paths.
 * Either button records yes or no and closes the window, and getResult returns that answer.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.config;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class DialogConfirmSyncController {
    @FXML
    private Label txtZoneSrc;
    @FXML
    private Label txtZoneDes;
    @FXML
    private Label txtSrc;
    @FXML
    private Label txtDes;

    @FXML
    private Button btnYes;

    @FXML
    private Button btnNo;
    @FXML
    private ImageView iconSrc;
    @FXML
    private ImageView iconDes;
    /**
     * Stays false unless Yes was clicked, including when the window is closed another way.
     */
    private boolean result;

    public void ClickYes(){
        result =true;
        Stage stage = (Stage) txtZoneSrc.getScene().getWindow();
        stage.close();
    }
    public void ClickNo(){
        result =false;
        Stage stage = (Stage) txtZoneSrc.getScene().getWindow();
        stage.close();
    }

    public boolean getResult(){
        return  result;
    }
    /**
     * Paths appear with a (Z:)/ prefix on the labels, while the tooltips hold the raw paths. Only
     * the source icon is set here, loaded from the images resource folder: folder.png when
     * isFolder is true, otherwise unknown.png.
     */
    public void setupDialog(String zoneSrc, String zoneDes, boolean isFolder, String src, String des){
        txtZoneSrc.setText(zoneSrc);
        txtZoneDes.setText(zoneDes);

        txtSrc.setText("(Z:)/"+src);
        txtDes.setText("(Z:)/"+des);

        //image
        //get type src
        if(isFolder){
            iconSrc.setImage(new Image(DialogConfirmSyncController.class.getClassLoader().getResource("images").toString()+"/imageTypeFile/folder.png"));
        }
        else{
            iconSrc.setImage(new Image(DialogConfirmSyncController.class.getClassLoader().getResource("images").toString()+"/imageTypeFile/unknown.png"));
        }

        Tooltip tooltip = new Tooltip();
        tooltip.setText(src);
        tooltip.setStyle(config.COLOR_TOOLTIP);
        Tooltip.install(txtSrc, tooltip);

        Tooltip tooltip2 = new Tooltip();
        tooltip2.setText(des);
        tooltip2.setStyle(config.COLOR_TOOLTIP);
        Tooltip.install(txtDes, tooltip2);
    }
}

/*
 * Controls the dialog shown after registration: setStatus(false) swaps in an error icon and
 * failure text, and setStatus(true) leaves the content that the FXML defines. The OK handler and
 * the three support handlers all finish in ClickOnButtonOk. That method opens the login window
 * through GoToLogin and then closes the dialog's stage, which it finds through btnOk. The support
 * handlers first open a support address from config. The x and y fields are shared by the two
 * mouse handlers, which let the user drag the undecorated login window.
 */
package com.cyritra.gpuuploadervn.Register;

import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DialogRegisterDone {

    @FXML
    private Label txtNoti;

    @FXML
    private Label txtNoti2;

    @FXML
    private Button btnOk;

    @FXML
    private ImageView imgIcon;

    /**
     * Offset of the last mouse press inside the login scene, written by the press handler and read
     * by the drag handler; e.g. a press at scene point (40, 10) followed by a drag to screen point
     * (500, 300) places the window at (460, 290).
     */
    private Double x = 0.0;
    private Double y = 0.0;

    public void ClickOnButtonOk() {
        //Chuyển sang trang đăng nhập
        GoToLogin();
        Stage stage = (Stage) btnOk.getScene().getWindow();
        stage.close();
    }

    /**
     * Only false changes anything, so a successful registration relies entirely on the text and
     * icon already in the FXML.
     */
    public void setStatus(boolean status) {
        if (status == false) {
            //Thiết lập trạng thái đăng ký thất bại
            imgIcon.setImage(new Image("images/icon_error.png"));
            txtNoti.setTextFill(Color.web("#ff0000"));
            txtNoti.setText("Register account error!");
            txtNoti2.setText("Please try again or contact us for help");
            btnOk.setText("OK");
        }
    }

    private void GoToLogin() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        // Resolved through the class loader, so the path is relative to the resources root and has
        // no leading slash.
        fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Login.fxml"));
        fxmlLoader.setResources(I18n.getBundle());
        Scene scene = null;

        try {
            scene = new Scene(fxmlLoader.<Parent>load());
            scene.setFill(Color.TRANSPARENT);
        } catch (IOException e) {
            Logger logger = Logger.getLogger(getClass().getName());
            logger.log(Level.SEVERE, "Failed to create new Window.", e);
        }
        Stage stage = new Stage();
        stage.setTitle("iR Uploader");
        stage.setScene(scene);
        // JavaFX accepts initStyle only before a stage is first shown, so it has to come before
        // show; with no title bar, the mouse handlers below are the only way to move the window.
        stage.initStyle(StageStyle.UNDECORATED);

        // Remembers where in the scene the press landed, so the drag keeps that same point under
        // the cursor instead of snapping the window's corner to it.
        scene.setOnMousePressed(mouseEvent -> {
            x = mouseEvent.getSceneX();
            y = mouseEvent.getSceneY();
        });
        scene.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() - x);
            stage.setY(event.getScreenY() - y);
        });

        Image icon = new Image("images/icon.png");
        stage.getIcons().add(icon);
        stage.show();
        // The register dialog's own window, reached through btnOk's scene, is closed once the
        // login window is visible.
        Stage stage2 = (Stage) btnOk.getScene().getWindow();
        stage2.close();

    }

    /**
     * Opens config.SUPPORT_SKYPE_VN through Utils.goToWeb and then takes the same path as the OK
     * button, so login opens and this dialog closes.
     */
    public void GoToSkypeVn(){
        Utils.goToWeb(config.SUPPORT_SKYPE_VN);
        ClickOnButtonOk();
    }

    /**
     * Same flow as GoToSkypeVn, with config.SUPPORT_SKYPE_IN.
     */
    public void GoToSkypeIn(){
        Utils.goToWeb(config.SUPPORT_SKYPE_IN);
        ClickOnButtonOk();
    }

    /**
     * Same flow as GoToSkypeVn, with config.SUPPORT_WHATSAPP.
     */
    public void GoToWhatsapp(){
        Utils.goToWeb(config.SUPPORT_WHATSAPP);
        ClickOnButtonOk();
    }
}

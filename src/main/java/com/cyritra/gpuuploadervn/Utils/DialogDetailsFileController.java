/*
 * Shows details of one stored file in a two-tab dialog. Callers set the object, the user id, the
 * keys and the home controller, then call setDataDetailsFile. That method fills the labels
 * synchronously. For images, it also starts a background thread that downloads the file through
 * SftpImpl into the temp directory, reads its dimensions and loads the preview. UI changes from
 * that thread are posted with Platform.runLater.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Service.SftpImpl;
import com.cyritra.gpuuploadervn.config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class DialogDetailsFileController {
    @FXML
    private TabPane tabDetailsFile;
    @FXML
    private Tab tabDetails;
    @FXML
    private Tab tabPreview;
    @FXML
    private Label txtBigFileName;
    @FXML
    private Label txtType;
    @FXML
    private Label txtCreatedAt;
    @FXML
    private Label txtLastUpdate;
    @FXML
    private Label txtPath;
    @FXML
    private Label txtFileSize;
    @FXML
    private Label txtDimensions;
    @FXML
    private ImageView imgBigIcon;
    @FXML
    private ImageView imgPreview;
    @FXML
    private Button btnOk;

    private IrenderS3Object irenderS3Object;
    private String idUser;
    private String access_key_id;
    private String secret_key;
    private HomeController homeController;

    public void setIrenderS3Object(IrenderS3Object irenderS3Object) {
        this.irenderS3Object = irenderS3Object;
    }

    public void setUserId(String idUser) {
        this.idUser = idUser;
    }

    public void setHomeController(HomeController homeController){
        this.homeController = homeController;
    }

    public void setKey(String accessKey, String secretKey) {
        this.access_key_id = accessKey;
        this.secret_key = secretKey;
    }

    /**
     * Requires irenderS3Object, idUser and the keys to be set first. It selects the details tab
     * and enables the preview tab only when the name maps to the "Image" file type.
     */
    public void setDataDetailsFile() {
        tabDetailsFile.getSelectionModel().select(tabDetails);
        IrenderS3Object selected = irenderS3Object;
        // Check if file is Image, enable tab preview
        if (FileType.getFileType(selected.getName(), false).equals("Image")) {
            tabPreview.setDisable(false);
        }else{
            tabPreview.setDisable(true);
        }
        txtBigFileName.setText(selected.getName());
        txtType.setText(selected.getTypeShow());
        // Created shows the raw toString of the last-modified value, while Last update uses the
        // formatted getLastModifiedShow of the same object.
        txtCreatedAt.setText(selected.getLastModified().toString());
        txtLastUpdate.setText(selected.getLastModifiedShow());
        // Removes the "idUser/" prefix only at the start of the key, with Pattern.quote keeping
        // regex characters in the id literal: for user "42", "42/renders/a.png" becomes
        // "renders/a.png", while "x/42/a.png" is unchanged.
        txtPath.setText(selected.getKey().replaceFirst("^" + Pattern.quote(idUser + "/"), ""));
        Tooltip tooltip = new Tooltip();
        tooltip.setText(selected.getKey().replaceFirst("^" + Pattern.quote(idUser + "/"), ""));
        tooltip.setStyle(config.COLOR_TOOLTIP);
        Tooltip.install(txtPath, tooltip);
        txtFileSize.setText(selected.getSizeShow());
        imgBigIcon.setImage(new Image(FileType.getUrlImageType(FileType.getFileType(selected.getName(), false), false)));
        // The placeholder image and empty dimensions stay visible if the download fails or the
        // file is not an image.
        imgPreview.setImage(new Image("images/no_image.jpg"));
        txtDimensions.setText("");
        if ((FileType.getFileType(selected.getName(), false)).toLowerCase().equals("image")){
            Path path = Paths.get(selected.getName());
            // The extension is needed because the thread expects the downloaded copy at
            // tmpdir/tmpPreview.<extension>.
            String extendName = FileType.getExtensionName(path.getFileName().toString());
            // The download runs off the FX thread so the dialog stays responsive. Label and image
            // updates are posted back with Platform.runLater.
            Runnable runnable = () -> {
                // Created inside the thread with the home controller and keys, so the download
                // does not block the FX thread.
                SftpImpl mSft = new SftpImpl(homeController, access_key_id, secret_key);
                boolean success = mSft.downloadImage(selected.getKey());
                if (success){
                    String tmpDirProp = System.getProperty("java.io.tmpdir");
                    File fileImage = new File(Utils.formatUrl(tmpDirProp) + "/tmpPreview." + extendName);
                    try {
                        // Get dimension of image
                        BufferedImage bimg = ImageIO.read(fileImage);
                        Platform.runLater(() -> {
                            try {
                                txtDimensions.setText(String.valueOf(bimg.getWidth()) +
                                        "x" + String.valueOf(bimg.getHeight()));
                            } catch (Exception e1){
                                tabPreview.setDisable(true);
                                System.out.println("*** Can't get size of photo preview!");
                            }
                        });
                    } catch (IOException e) {
                        // On a read error the dimensions are cleared, but the code still goes on
                        // to build the preview image below.
                        Platform.runLater(() -> {
                            txtDimensions.setText("");
                        });
                        e.printStackTrace();
                    }
                    // The Image is built on the worker thread, and only the setImage call is
                    // posted to the FX thread.
                    Image preview = new Image(fileImage.toURI().toString());
                    Platform.runLater(() -> imgPreview.setImage(preview));
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    public void ClickOk() {
        Stage stage = (Stage) btnOk.getScene().getWindow();
        stage.close();
    }
}

/*
 * Builds a generic dialog window from a title label, an icon and an anchor pane, then fills the
 * pane with a nested FXML view chosen by the dialog type or by the setup method called. Callers
 * first set the public fields that the chosen view needs, then call one setup method, because the
 * nested controller receives those values while the view is loading. The confirm, sync, sync-to-C
 * and check-internet views keep their controllers in fields. The matching getResult method reads
 * the user's choice from them, so each getter must be called only after the setup method that
 * stores its controller. On platforms where HomeController.isWindowAndMac() is false, initialize
 * replaces the contact menu with a single click action.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.DialogConfirmType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Register.DialogRegisterDone;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class DialogController implements Initializable {
    @FXML
    private ImageView imgIcon;
    @FXML
    private Label txtTitle;
    @FXML
    private AnchorPane anchorMain;
    @FXML
    private MenuButton menuButtonContact;

    /**
     * Inputs for setupDialog, read only when a matching view is loaded, so any field a type needs
     * must be assigned before setupDialog runs; later changes do not reach the nested controller.
     */
    public HomeController homeController;
    public String accessKey;
    public String secretKey;
    public String currentFolder;
    public String rootPrefix;
    public List<String> lsFolder;
    public boolean autoRunUpdate;
    public List<String> lsFiles;
    public IrenderS3Object irenderS3Object;
    public String userId;
    public long currentSize;
    public long maxSize;
    public long sizeUpload;
    public boolean status;
    public String jobData;
    public String username;

    /**
     * Nested controllers saved by the setup methods so the getResult methods can ask them for the
     * user's answer; each stays null until its setup method runs.
     */
    DialogConfirmController confirmController;
    DialogConfirmSyncController confirmSyncController;
    DialogCheckInternetController checkInternetController;
    DialogConfirmSyncToCController confirmSyncToCController;

    /**
     * Sets the title and picks an icon by type. For UPDATE, NEW_FOLDER, GUIDE, CHECK_FILE_NAME,
     * CHECK_INTERNET, REGISTER_DONE, DETAIL, NOT_ENOUGH_Z and INFO_ITEM_SYNC_TO_C it also loads a
     * nested view and configures it from the public fields. For example, DELETE only changes the
     * icon to the trash image and adds nothing to anchorMain.
     */
    public void setupDialog(DialogConfirmType typeDialog, String title) {
        txtTitle.setText(title);
        Pane newloadedPane = null;
        try {
            switch (typeDialog) {
                case INFO:
                    imgIcon.setImage(new Image("images/icon_info_2.png"));
                    break;
                case DELETE:
                    imgIcon.setImage(new Image("images/icon_trash.png"));
                    break;
                case UPDATE:
                    imgIcon.setImage(new Image("images/update.png"));
                    // Passing the I18n bundle lets %key references in the FXML resolve to
                    // localized text; every nested view here is loaded the same way.
                    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogCheckUpdate.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoader.load();
                    DialogCheckUpdateController controllerUpdate = fxmlLoader.getController();
                    controllerUpdate.SetAutoUpdate(autoRunUpdate);
                    break;
                case EXIT:
                    imgIcon.setImage(new Image("images/icon_exit.png"));
                    break;
                case LOGOUT:
                    imgIcon.setImage(new Image("images/icon_logout.png"));
                    break;
                case DOWNLOAD:
                    imgIcon.setImage(new Image("images/icon_download_file.png"));
                    break;
                case WARNING:
                    imgIcon.setImage(new Image("images/icon_warning.png"));
                    break;
                case ERROR:
                    imgIcon.setImage(new Image("images/error.png"));
                    break;
                case NEW_FOLDER:
                    imgIcon.setImage(new Image("images/imageTypeFile/folder.png"));
                    FXMLLoader fxmlLoaderNewFolder = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogNewfolder.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderNewFolder.load();
                    DialogNewfolderController controllerNewFolder = fxmlLoaderNewFolder.getController();
                    // The new-folder view receives the home controller, both keys, the current
                    // folder, the root prefix and the existing folder names in lsFolder, all taken
                    // from this dialog's fields.
                    controllerNewFolder.setHomeController(homeController);
                    controllerNewFolder.setKey(accessKey, secretKey);
                    controllerNewFolder.setCurrentFolder(currentFolder);
                    controllerNewFolder.setRootPrefix(rootPrefix);
                    controllerNewFolder.setListNameFolder(lsFolder);
                    break;
                case GUIDE:
                    imgIcon.setImage(new Image("images/icon_info_2.png"));
                    FXMLLoader fxmlLoaderGuide = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogGuideSwitch.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderGuide.load();
                    break;
                case CHECK_FILE_NAME:
                    imgIcon.setImage(new Image("images/icon_warning.png"));
                    FXMLLoader fxmlLoaderCheckFilename = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogCheckFilenameUpload.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderCheckFilename.load();
                    DialogCheckFilenameUploadController controllerCheckFile = fxmlLoaderCheckFilename.getController();
                    controllerCheckFile.setListFilename(lsFiles);
                    controllerCheckFile.setHomeController(homeController);
                    break;
                case CHECK_INTERNET:
                    imgIcon.setImage(new Image("images/error.png"));
                    FXMLLoader fxmlLoaderCheckInternet = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogCheckInternet.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderCheckInternet.load();
                    // Stored rather than local so getResultCheckInternet can reach it later.
                    checkInternetController = fxmlLoaderCheckInternet.getController();
                    break;
                case REGISTER_DONE:
                    imgIcon.setImage(new Image("images/icon.png"));
                    FXMLLoader fxmlLoaderRegisterDone = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogRegisterDone.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderRegisterDone.load();
                    DialogRegisterDone registerDone = fxmlLoaderRegisterDone.getController();
                    registerDone.setStatus(this.status);
                    break;
                case DETAIL:
                    imgIcon.setImage(new Image("images/icon.png"));
                    FXMLLoader fxmlLoaderDetailFile = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogDetailsFile.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderDetailFile.load();
                    DialogDetailsFileController controllerDetailsFile = fxmlLoaderDetailFile.getController();
                    // setDataDetailsFile reads the object, the user id and the keys, so these
                    // three setters have to run before it.
                    controllerDetailsFile.setIrenderS3Object(irenderS3Object);
                    controllerDetailsFile.setUserId(userId);
                    controllerDetailsFile.setKey(accessKey, secretKey);
                    controllerDetailsFile.setDataDetailsFile();
                    controllerDetailsFile.setHomeController(homeController);
                    break;
                case NOT_ENOUGH_Z:
                    imgIcon.setImage(new Image("images/icon_warning.png"));
                    FXMLLoader fxmlLoaderNotEnoughStorage = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogNotEnoughStorage.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderNotEnoughStorage.load();
                    DialogNotEnoughStorageController notEnoughStorageController = fxmlLoaderNotEnoughStorage.getController();
                    // The storage view gets the current usage, the limit and the size of the
                    // pending upload as three separate long values.
                    notEnoughStorageController.setupDialog(currentSize, maxSize, sizeUpload);
                    break;
                case INFO_ITEM_SYNC_TO_C:
                    imgIcon.setImage(new Image("images/icon_info_2.png"));
                    FXMLLoader fxmlLoaderInfoItemSyncToC = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogInfoItemSyncToC.fxml"), I18n.getBundle());
                    newloadedPane = fxmlLoaderInfoItemSyncToC.load();
                    DialogInfoItemSyncToCController itemSyncToCController = fxmlLoaderInfoItemSyncToC.getController();
                    itemSyncToCController.setJobData(this.jobData, this.username);
                    break;
                default:
                    imgIcon.setImage(new Image("images/icon.png"));
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Types without a nested view, and failed loads, leave the pane null, so this check keeps
        // null out of the children list.
        if (newloadedPane != null) {
            anchorMain.getChildren().add(newloadedPane);
        }
    }

    /**
     * Confirmation overload: maps fewer types to icons than the other overload, so INFO, ERROR and
     * any other unlisted type get the default icon.png. It then loads the confirm view for every
     * type and passes the content text and both button labels.
     */
    public void setupDialog(DialogConfirmType typeDialog, String title, String content, String button1, String button2) {
        txtTitle.setText(title);
        Pane newloadedPane = null;
        try {
            switch (typeDialog) {
                case DELETE:
                    imgIcon.setImage(new Image("images/icon_trash.png"));
                    break;
                case UPDATE:
                    imgIcon.setImage(new Image("images/update.png"));
                    break;
                case EXIT:
                    imgIcon.setImage(new Image("images/icon_exit.png"));
                    break;
                case LOGOUT:
                    imgIcon.setImage(new Image("images/icon_logout.png"));
                    break;
                case DOWNLOAD:
                    imgIcon.setImage(new Image("images/icon_download_file.png"));
                    break;
                case WARNING:
                    imgIcon.setImage(new Image("images/icon_warning.png"));
                    break;
                default:    // case INFO:
                    imgIcon.setImage(new Image("images/icon.png"));
                    break;
            }
            FXMLLoader fxmlLoaderConfirm = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogConfirm.fxml"), I18n.getBundle());
            newloadedPane = fxmlLoaderConfirm.load();
            // Kept for getResultConfirm, which reports the button the user chose.
            confirmController = fxmlLoaderConfirm.getController();
            confirmController.setupDialog(content, button1, button2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        anchorMain.getChildren().add(newloadedPane);
    }

    /**
     * Loads the sync confirmation view with the default icon and hands it the source and
     * destination zones, the folder flag and both paths in that order.
     */
    public void setupDialogConfirmSync(String title, String zoneSrc, String zoneDes, boolean isFolder, String src, String des) {
        txtTitle.setText(title);
        Pane newloadedPane = null;
        try {
            imgIcon.setImage(new Image("images/icon.png"));
            FXMLLoader fxmlLoaderConfirmSync = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogConfirmSync.fxml"), I18n.getBundle());
            newloadedPane = fxmlLoaderConfirmSync.load();
            confirmSyncController = fxmlLoaderConfirmSync.getController();
            confirmSyncController.setupDialog(zoneSrc, zoneDes, isFolder, src, des);
        } catch (IOException e) {
            e.printStackTrace();
        }
        anchorMain.getChildren().add(newloadedPane);
    }

    /**
     * Loads the sync-to-C chooser without passing data; the name the user enters is read later
     * through getResultNameFolderSyncToC.
     */
    public void setupDialogChooseImageSyncToC(String title) {
        txtTitle.setText(title);
        Pane newloadedPane = null;
        try {
            imgIcon.setImage(new Image("images/icon.png"));
            FXMLLoader fxmlLoaderConfirmSync = new FXMLLoader(getClass().getClassLoader().getResource("fxml/DialogConfirmSyncToC.fxml"), I18n.getBundle());
            newloadedPane = fxmlLoaderConfirmSync.load();
            confirmSyncToCController = fxmlLoaderConfirmSync.getController();
        } catch (IOException e) {
            e.printStackTrace();
        }
        anchorMain.getChildren().add(newloadedPane);
    }

    /**
     * Closes the stage that owns the title label, which is the window shared by every nested view,
     * so nested controllers can rely on this to dismiss the whole dialog.
     */
    public void ClickBtnClose() {
        Stage stage = (Stage) txtTitle.getScene().getWindow();
        stage.close();
    }

    /**
     * Each contact action opens its link through Utils.goToWeb and then closes the dialog.
     */
    public void GoToSkypeVn() {
        Utils.goToWeb("skype:live:support_vn_example?chat");
        ClickBtnClose();
    }

    public void GoToSkypeIn() {
        Utils.goToWeb("skype:live:support_in_example?chat");
        ClickBtnClose();
    }

    public void GoToWhatsapp() {
        Utils.goToWeb("whatsapp://send?abid=+15550100000");
        ClickBtnClose();
    }

    /**
     * Each result getter delegates to the nested controller saved by its setup method and must
     * only be used after that setup call.
     */
    public boolean getResultCheckInternet() {
        return checkInternetController.getResult();
    }

    public boolean getResultConfirm() {
        return confirmController.getResult();
    }

    public boolean getResultConfirmSync() {
        return confirmSyncController.getResult();
    }

    public String getResultNameFolderSyncToC() {
        // Trims leading and trailing whitespace from the entered name, so "  Renders " comes back
        // as "Renders".
        return confirmSyncToCController.getResult().trim();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        if (!HomeController.isWindowAndMac()) {
            menuButtonContact.getItems().clear();
            menuButtonContact.setOnMouseClicked(e -> {
                Utils.goToWeb("https://vendor.example/");
                ClickBtnClose();
            });
        }
    }
}

/*
 * Renders one ItemFile transfer job (upload, download, delete or zip) as a row of a JavaFX
 * ListView, using a layout loaded once per cell from ItemAction.fxml. On each updateItem it picks
 * an icon from the action type and file count. It copies the summary, byte count and progress from
 * the item, then sets the status label, counter and links from the item's numeric status and from
 * whether its ForkJoinPool has been shut down. The Cancel link stops the job by shutting down that
 * pool and raising the item's canceled flag. The Show in folder link opens a local file manager
 * for downloads, and for uploads it moves the owning HomeController to the remote folder. Since
 * ListView reuses cells, every visible property and both handlers are reset on each update, so
 * nothing carries over from the previous item.
 */
package com.cyritra.gpuuploadervn.Home;

import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.ActionType;
import com.cyritra.gpuuploadervn.Model.DriveType;
import com.cyritra.gpuuploadervn.Model.ItemFile;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

public class ItemActionController extends ListCell<ItemFile>{

        @FXML
        private AnchorPane anchorPane;
        @FXML
        private Label txtSumFile;
        @FXML
        private Label txtFileUploaded;
        @FXML
        private Label txtBytesTranferred;
        @FXML
        private Label txtStatus;
        @FXML
        private ImageView imgActionType;
        @FXML
        private ProgressBar progress;
        @FXML
        private Hyperlink txtCancel;
        @FXML
        private Hyperlink txtShowInFolder;
        private FXMLLoader mLLoader;
    private List showInFolderListeners = new ArrayList<>();

    @Override
        protected void updateItem(ItemFile itemFile, boolean empty) {
            // super.updateItem must run first so that the cell's item and empty state are current
            // before the graphic is rebuilt.
            super.updateItem(itemFile, empty);

            // Empty rows get no graphic, so a reused cell past the end of the list shows nothing
            // from its earlier item.
            if(empty || itemFile == null) {

                setText(null);
                setGraphic(null);

            } else {
                if(mLLoader == null) {
                    // The layout is resolved through the class loader, and the I18n bundle
                    // supplies the localized text referenced in the FXML.
                    mLLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/ItemAction.fxml"), I18n.getBundle());
                    mLLoader.setController(this);

                    try {
                        // An IOException is printed here and not rethrown.
                        mLLoader.load();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }

                Image iconActionType = null;
                // The icon depends on the action type, and for file actions also on the count. For
                // example, UPLOAD_FILE with totalFile 1 uses upload_file.png, and with totalFile 3
                // it uses upload_files.png. Any action type not listed falls to upload_file.png.
                switch (itemFile.getActionType()){
                    case UPLOAD_FILE:
                        if(itemFile.getTotalFile() == 1) {
                            iconActionType = new Image("images/upload_file.png");
                        } else {
                            iconActionType = new Image("images/upload_files.png");
                        }
                        break;
                    case UPLOAD_FOLDER:
                        iconActionType = new Image("images/upload_folder.png");
                        break;
                    case DOWNLOAD_FILE:
                        if(itemFile.getTotalFile() == 1) {
                            iconActionType = new Image("images/download_file.png");
                        } else {
                            iconActionType = new Image("images/download_files.png");
                        }
                        break;
                    case DOWNLOAD_FOLDER:
                        iconActionType = new Image("images/download_folder.png");
                        break;
                    case DELETE:
                        iconActionType = new Image("images/icon_trash.png");
                        break;
                    case ZIP:
                        iconActionType = new Image("images/icon_zip.png");
                        break;
                    default:
                        iconActionType = new Image("images/upload_file.png");
                        break;
                }

                imgActionType.setImage(iconActionType);

                // Styles and values are reapplied on every update because the cell may last have
                // shown a different item.
                txtSumFile.setTextFill(Color.BLACK);
                txtSumFile.setStyle(config.TEXT_BOLD);
                txtSumFile.setText(itemFile.getTxtSumFile());

                txtBytesTranferred.setTextFill(Color.gray(0.5));
                txtBytesTranferred.setText(itemFile.getTxtBytesTranferred());

                // The bar is enabled again because an earlier cancel in this cell may have
                // disabled it.
                progress.setDisable(false);
                progress.setProgress(itemFile.getProgess());

                txtShowInFolder.setTextFill(Color.web("#008be1"));
                txtCancel.setTextFill(Color.web("#008be1"));

                // The handler is replaced on every update so that it acts on the current item.
                // shutdownNow stops the item's pool, and the canceled flag gives worker code a
                // second signal to check. The row is then switched to the canceled look at once,
                // without waiting for the next update.
                txtCancel.setOnAction(event -> {
                    itemFile.getForkJoinPool().shutdownNow();
                    itemFile.getCanceled().canceled=true;
                    txtStatus.setTextFill(Color.RED);
                    txtStatus.setText("Canceled");
                    txtCancel.setVisible(false);
                    progress.setProgress(0);
                    progress.setDisable(true);
                });

                // Hidden by default; only the completed cases of upload and download below make it
                // visible again.
                txtShowInFolder.setVisible(false);

                txtShowInFolder.setOnAction(event -> {
                    // Downloads open the local file manager, and every other action type navigates
                    // the app's remote drive view.
                    switch (itemFile.getActionType()) {
                        case DOWNLOAD_FILE:
                            if(itemFile.getTotalFile() == 1) {
                                // On Windows, "explorer.exe /select,<path>" opens Explorer with
                                // the item highlighted. The path is built as getPath + backslash +
                                // getNameFile, then passed through changeSoec and formatUrl2.
                                // Elsewhere, xdg-open opens only the containing folder, given by
                                // getPath.
                                if(HomeController.isOnlyWindows()) {
                                    try {
                                        Runtime.getRuntime().exec("explorer.exe /select," + Utils.formatUrl2(Utils.changeSoec(itemFile.getPath() + "\\" + itemFile.getNameFile())));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ProcessBuilder openFileManager = new ProcessBuilder("xdg-open", Utils.formatUrl2(itemFile.getPath()));
                                    try {
                                        openFileManager.start();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // With several downloaded files, the same two commands run, built
                                // from the same getPath and getNameFile.
                                if(HomeController.isOnlyWindows()) {
                                    try {
                                        Runtime.getRuntime().exec("explorer.exe /select," + Utils.formatUrl2(Utils.changeSoec(itemFile.getPath() + "\\" + itemFile.getNameFile())));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ProcessBuilder openFileManager = new ProcessBuilder("xdg-open", Utils.formatUrl2(itemFile.getPath()));
                                    try {
                                        openFileManager.start();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        case DOWNLOAD_FOLDER:
                            // A downloaded folder is selected inside its parent on Windows, while
                            // other systems open the parent path with xdg-open.
                            if(HomeController.isOnlyWindows()) {
                                try {
                                    Runtime.getRuntime().exec("explorer.exe /select," + Utils.formatUrl2(Utils.changeSoec(itemFile.getPath() + "\\" + itemFile.getNameFile())));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ProcessBuilder openFileManager = new ProcessBuilder("xdg-open", Utils.formatUrl2(itemFile.getPath()));
                                try {
                                    openFileManager.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            // Uploads: open the destination folder on the remote drive
                            itemFile.getHomeController().EndThreadListS3Object();
                            // setCurrentFolder receives the path as stored, while RefreshTableview
                            // receives it after Utils.UnTrimPath.
                            itemFile.getHomeController().setCurrentFolder(itemFile.getPath());
                            itemFile.getHomeController().setOnDrive(DriveType.Z_DRIVE);
                            itemFile.getHomeController().RefreshTableview(Utils.UnTrimPath(itemFile.getPath()));
                            break;

                    }
                });

                // Delete and zip rows show no file counter and no Cancel link. Status 1 or 2 means
                // in progress, 3 means completed, and any other value means failure.
                if(itemFile.getActionType().equals(ActionType.DELETE)){
                    txtFileUploaded.setVisible(false);
                    txtCancel.setVisible(false);
                    switch (itemFile.getStatus()) {
                        case 1:
                        case 2:
                            txtStatus.setTextFill(Color.web("#008be1"));
                            txtStatus.setText("Deleting...");
                            break;
                        case 3:
                            txtStatus.setTextFill(Color.web("#04B404"));
                            txtStatus.setText("Completed");
                            txtCancel.setVisible(false);
                            break;
                        default:
                            txtStatus.setTextFill(Color.RED);
                            txtStatus.setText("Delete fail");
                            txtCancel.setVisible(false);
                            txtShowInFolder.setVisible(false);
                            break;
                    }
                } else if(itemFile.getActionType().equals(ActionType.ZIP)){
                    txtFileUploaded.setVisible(false);
                    txtCancel.setVisible(false);
                    switch (itemFile.getStatus()) {
                        case 1:
                        case 2:
                            txtStatus.setTextFill(Color.web("#008be1"));
                            txtStatus.setText("Zipping...");
                            break;
                        case 3:
                            txtStatus.setTextFill(Color.web("#04B404"));
                            txtStatus.setText("Completed");
                            txtCancel.setVisible(false);
                            break;
                        default:
                            txtStatus.setTextFill(Color.RED);
                            txtStatus.setText("Zip fail");
                            txtCancel.setVisible(false);
                            txtShowInFolder.setVisible(false);
                            break;
                    }
                } else {
                    // Both labels are made visible again because a delete, zip or folder-download
                    // item shown earlier in this cell may have hidden them.
                    txtBytesTranferred.setVisible(true);
                    txtFileUploaded.setVisible(true);
                    txtFileUploaded.setTextFill(Color.gray(0.5));
                    // Singular or plural wording follows the total. For example, 2 done of 5 gives
                    // "2/5 files", and 0 of 1 gives "0/1 file".
                    if(itemFile.getTotalFile() == 1){
                        txtFileUploaded.setText(itemFile.getFileUploaded() + "/" + itemFile.getTotalFile() + " file");
                    } else {
                        txtFileUploaded.setText(itemFile.getFileUploaded() + "/" + itemFile.getTotalFile() + " files");
                    }
                    // Shutdown is checked before status so that a canceled job, once re-rendered,
                    // keeps showing Canceled instead of its last recorded status.
                    if(itemFile.getForkJoinPool().isShutdown()){
                        txtStatus.setTextFill(Color.RED);
                        txtStatus.setText("Canceled");
                        txtCancel.setVisible(false);
                        progress.setProgress(0);
                        progress.setDisable(true);
                    } else {
                        // Only transfer types reach this switch, since DELETE and ZIP were handled
                        // above. Any other action type leaves the status label as it was.
                        switch (itemFile.getActionType()) {
                            case UPLOAD_FILE:
                            case UPLOAD_FOLDER:
                                // For transfers, status 1 is preparing, 2 or 4 is in progress, 3
                                // is completed, and any other value is a failure.
                                switch (itemFile.getStatus()) {
                                    case 1:
                                        txtStatus.setTextFill(Color.gray(0.5));
                                        txtStatus.setText("Prepairing...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 2:
                                    case 4:
                                        txtStatus.setTextFill(Color.web("#008be1"));
                                        txtStatus.setText("Uploading...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 3:
                                        // When a completed job recorded 0 bytes transferred, the
                                        // bar is forced to full, so an empty file still shows as
                                        // done.
                                        if(itemFile.getBytesTranferred() == 0){
                                            progress.setProgress(1);
                                        }
                                        txtStatus.setTextFill(Color.web("#04B404"));
                                        txtStatus.setText("Completed");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(true);
                                        // On upload completion the counter shows getFileUploaded
                                        // over the total; for example, 4 and 5 give "4/5 files".
                                        if(itemFile.getTotalFile() == 1){
                                            txtFileUploaded.setText(itemFile.getFileUploaded() + "/1 file");
                                        } else {
                                            txtFileUploaded.setText(itemFile.getFileUploaded() + "/" + itemFile.getTotalFile() + " files");
                                        }
                                        break;
                                    default:
                                        txtStatus.setTextFill(Color.RED);
                                        txtStatus.setText("Upload fail");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(false);
                                        break;
                                }
                                break;
                            case DOWNLOAD_FILE:
                                switch (itemFile.getStatus()) {
                                    case 1:
                                        txtStatus.setTextFill(Color.gray(0.5));
                                        txtStatus.setText("Prepairing...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 2:
                                    case 4:
                                        txtStatus.setTextFill(Color.web("#008be1"));
                                        txtStatus.setText("Downloading...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 3:
                                        // Zero-byte completed downloads get a full bar, the same
                                        // as uploads.
                                        if(itemFile.getBytesTranferred() == 0){
                                            progress.setProgress(1);
                                        }
                                        txtStatus.setTextFill(Color.web("#04B404"));
                                        txtStatus.setText("Completed");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(true);
                                        // On download completion the counter shows the total over
                                        // itself, whatever getFileUploaded holds. For example, a
                                        // total of 5 gives "5/5 files".
                                        if(itemFile.getTotalFile() == 1){
                                            txtFileUploaded.setText("1/1 file");
                                        } else {
                                            txtFileUploaded.setText(itemFile.getTotalFile() + "/" + itemFile.getTotalFile() + " files");
                                        }
                                        break;
                                    default:
                                        txtStatus.setTextFill(Color.RED);
                                        txtStatus.setText("Download fail");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(false);
                                        break;
                                }
                                break;
                            case DOWNLOAD_FOLDER:
                                // Folder downloads hide the byte counter. At status 1 the file
                                // counter is replaced by "Counting file...".
                                txtBytesTranferred.setVisible(false);
                                switch (itemFile.getStatus()) {
                                    case 1:
                                        txtStatus.setTextFill(Color.gray(0.5));
                                        txtStatus.setText("Prepairing...");
                                        txtFileUploaded.setText("Counting file...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 2:
                                    case 4:
                                        txtStatus.setTextFill(Color.web("#008be1"));
                                        txtStatus.setText("Downloading...");
                                        txtCancel.setVisible(true);
                                        break;
                                    case 3:
                                        if(itemFile.getBytesTranferred() == 0){
                                            progress.setProgress(1);
                                        }
                                        txtStatus.setTextFill(Color.web("#04B404"));
                                        txtStatus.setText("Completed");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(true);
                                        if(itemFile.getTotalFile() == 1){
                                            txtFileUploaded.setText("1/1 file");
                                        } else {
                                            txtFileUploaded.setText(itemFile.getTotalFile() + "/" + itemFile.getTotalFile() + " files");
                                        }
                                        break;
                                    default:
                                        txtStatus.setTextFill(Color.RED);
                                        txtStatus.setText("Download fail");
                                        txtCancel.setVisible(false);
                                        txtShowInFolder.setVisible(false);
                                        break;
                                }
                                break;
                        }
                    }
                }

                // The text is cleared so that only the loaded layout, reused for every item in
                // this cell, is shown.
                setText(null);
                setGraphic(anchorPane);
            }
        }
}

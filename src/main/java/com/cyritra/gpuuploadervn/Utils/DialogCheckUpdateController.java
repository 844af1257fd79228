/*
 * Checks the app against the version listed in a downloaded update manifest, finds which installed
 * files are missing or differ, backs those up, downloads replacements into a temp folder on a
 * background thread, then launches the external updater jar and exits. SetAutoUpdate drives the
 * first stage: it fetches and parses the manifest, fills the version labels and, in auto mode,
 * goes straight on to the update. ClickOnButtonUpdate re-reads that same manifest file from the
 * temp folder, so it relies on SetAutoUpdate having downloaded it first. The cancelUpdate flag is
 * shared between the FX thread, where Cancel sets it, and the download thread, which reads it.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.DialogConfirmType;
import com.cyritra.gpuuploadervn.Model.JsonUpdate;
import com.cyritra.gpuuploadervn.Model.JsonUpdateFile;
import com.cyritra.gpuuploadervn.Service.AssetApiImpl;
import com.cyritra.gpuuploadervn.config;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class DialogCheckUpdateController implements Initializable {
    @FXML
    private Label txtCurrentVersion;
    @FXML
    private Label txtLastestVersion;
    @FXML
    private Label txtNotify;
    @FXML
    private Label txtFilesDownload;
    @FXML
    private ProgressBar progressDownload;
    @FXML
    private Button btnUpdate;
    @FXML
    private Button btnCancel;

    static Logger logger = Logger.getLogger(DialogCheckUpdateController.class.getName());
    /**
     * Bare jar name until OpenUpdater joins it onto the running folder; from then on the field
     * holds the joined path.
     */
    private String UPDATER_NAME = "updater.jar";
    private String CurrentVersion;
    private int CurrentVersionCode;
    private String LastestVersion;
    private int LastestVersionCode;
    private boolean autoUpdate = false;
    /**
     * Starts as config.CURRENT_DIRECTORY and is replaced in initialize by the folder holding the
     * running code; all installed-file and backup paths are resolved against it.
     */
    private String currentFolderOfRunning = config.CURRENT_DIRECTORY;
    /**
     * Written by ClickOnCancel on the FX thread and read by the download thread, hence volatile;
     * CheckForUpdate resets it to false at the start of each run.
     */
    private volatile boolean cancelUpdate =false;

    /**
     * Must be called after FXML injection, since it writes to the labels and buttons. The latest
     * version starts equal to the current one, so if fetching the manifest fails the dialog
     * reports the app as up to date rather than leaving the fields empty.
     */
    public void SetAutoUpdate(boolean auto) {
        autoUpdate = auto;
        //get version and code current
        CurrentVersion = config.VERSION;
        CurrentVersionCode = config.VERSION_CODE;
        LastestVersion = CurrentVersion;
        LastestVersionCode = CurrentVersionCode;

        //get version Newest
        try {
            GetLastestVersion();
        } catch (Exception e) {
            System.out.println("Get version newest fail!");
        }
        txtCurrentVersion.setText("Current version : v" + CurrentVersion);
        txtLastestVersion.setText("Latest version   : v" + LastestVersion);
        // The comparison uses the integer codes, not the version strings. Example: current code 12
        // and manifest code 10 take this branch, disable Update, and the inner check shows the
        // current version as the latest.
        if (CurrentVersionCode >= LastestVersionCode) {
            txtNotify.setText("Latest version!");
            txtNotify.setTextFill(Color.web("#14c435", 1));
            btnUpdate.setDisable(true);
            if (CurrentVersionCode > LastestVersionCode) {
                txtLastestVersion.setText("Latest version   : v" + CurrentVersion);
            }
        } else {
            txtNotify.setText("Outdated version!");
            txtNotify.setTextFill(Color.web("#DC2525", 1));
            btnUpdate.setDisable(false);
        }
        // In auto mode the update starts at once, even when Update was just disabled because the
        // app is current; AnalyzeFile then finds nothing to fetch if every file matches.
        if (autoUpdate) {
            ClickOnButtonUpdate();
        }
    }

    /**
     * Marks the UI as downloading and disables Update before the manifest is compared with the
     * installed files. The comparison and backup run on the calling thread, and only the downloads
     * move to a background thread.
     */
    public void ClickOnButtonUpdate() {
        //check version
        Utils.GetLastestVersion();

        txtNotify.setText("Downloading newest version...");
        txtNotify.setTextFill(Color.web("#00BFFF", 1));
        btnUpdate.setDisable(true);
        //download update files
        CheckForUpdate();
    }

    /**
     * Creates the temp folder so the download has somewhere to write, saves the manifest there,
     * and parses it into LastestVersion and LastestVersionCode.
     */
    private void GetLastestVersion() {
        //download file update.json tempfolder
        String host_address = AssetApiImpl.getUrlUpdateVersion();
        String remotePath = host_address + "/" + config.UPDATE_FILE_NAME;
        String localPath = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR, config.UPDATE_FILE_NAME).toString();
        Utils.CreateTempDirectory();
        Utils.DownloadFile(remotePath, localPath);
        // get last version, version code
        GetLastestVersionFromJson(localPath);

    }

    /**
     * Reads the manifest that GetLastestVersion already downloaded; it is not fetched again here.
     */
    private void CheckForUpdate() {
        cancelUpdate = false;
        String localPath = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR, config.UPDATE_FILE_NAME).toString();
        AnalyzeFile(localPath);
    }

    /**
     * Builds the list of manifest entries that need replacing. An entry is added when the
     * installed file is missing, when its length differs from the listed size, or, only when the
     * size matches, when its MD5 differs, so a file is hashed only after the cheaper size check
     * passes. If the list is empty, nothing is backed up or downloaded.
     */
    private void AnalyzeFile(String filePath) {
        List<JsonUpdateFile> FileList = new ArrayList<>();
        //Read json file
        File fileJson = new File(filePath);
        try {
            //read string
            String fileContent = FileUtils.readFileToString(fileJson, "utf-8");
            JsonUpdate jsonUpdate = Utils.ConvertJsonStringtoObject(fileContent);
            //Check each file: not exist, size, md5 is not match => Add to monitor list: (path, size,md5)
            for (JsonUpdateFile item : jsonUpdate.getListFiles()) {
                // Entries whose name resolves outside the running folder are dropped before any
                // file is touched.
                if (!isInsideFolder(currentFolderOfRunning, item.getName())) {
                    logger.error("Skip file outside application folder: " + item.getName());
                    continue;
                }
                long size = item.getSize();
                String md5 = item.getMd5();
                String path = Paths.get(currentFolderOfRunning,item.getName()).toString();
                
                File fileItem = new File(path);
                //check file not exits
                if (fileItem.exists() == false) {
                	//add to list update
                    FileList.add(item);
                } else {//file exits $$ 2: check file size or md5
                    if (fileItem.length() != size) {
                        FileList.add(item);
                    } else { // size correct => check file   MD5.
                        String currentMD5 = Utils.CalculateMD5(path);
                        if (currentMD5.equals(md5) == false) {
                        //md5 not correct
                        // <=> add to list update
                        FileList.add(item);
                        }
                    }
                }
            }

            // The backup runs before the download so the current files are copied while still
            // intact; DownloadFiles only writes into the temp folder.
            if (FileList.size() > 0) {
            	//backup file
                BackupOldVersion(FileList);
                //download [FileList] and replace [currentFolder]
                DownloadFiles(FileList);
            }
        } catch (IOException e) {
            // Only an IOException is caught here; other exceptions from parsing or hashing are not
            // handled in this method.
            e.printStackTrace();
            logger.error("Read text in file update.json fail !");
        }
    }

    /**
     * Resolves name against baseFolder and accepts it only if the normalized result lies strictly
     * below the base. Example with base /app: lib/a.jar gives /app/lib/a.jar and passes; ../x
     * normalizes to /x and fails; an empty name gives /app itself and fails. Any path-parsing
     * error also counts as outside.
     */
    private static boolean isInsideFolder(String baseFolder, String name) {
        try {
            Path base = Paths.get(baseFolder).toAbsolutePath().normalize();
            Path target = Paths.get(baseFolder, name).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On a read failure the latest-version fields and label keep their previous values.
     */
    private void GetLastestVersionFromJson(String filePath) {
        //Read json file
        File fileJson = new File(filePath);
        String fileContent = null;
        try {
            fileContent = FileUtils.readFileToString(fileJson, "utf-8");
            JsonUpdate jsonUpdate = Utils.ConvertJsonStringtoObject(fileContent);
            LastestVersion = jsonUpdate.getVersion();
            LastestVersionCode = jsonUpdate.getVersionCode();
            txtLastestVersion.setText("Latest version   : v" + LastestVersion);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("Read text in file update.json fail !");
        }
    }

    /**
     * Replaces the backup folder with copies of the installed files that are about to be
     * overwritten, mirroring their relative paths. The manifest file itself is never backed up.
     * Because a single try surrounds the loop, any error stops the remaining copies and is only
     * logged.
     */
    private void BackupOldVersion(List<JsonUpdateFile> fileListjson) {
        try {
            // Deleting first leaves only this run's files in the backup; if the delete fails, the
            // error is printed and the backup continues.
            FileUtils.deleteDirectory(new File(Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR_BK).toString()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        //Create directory if it not exists
        Utils.CreateTempDirectoryBk();
        Path tempDirectoryPathBk = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR_BK);
        try {
            List<String> fileList = new ArrayList<>();
            for (JsonUpdateFile item : fileListjson) {
                fileList.add(item.getName());
            }
            logger.info("Backup "+fileList.size()+" files in folder backup: "+tempDirectoryPathBk.toString());
            if (fileList.size() > 0) {
                //File.copy [file list] from [currentFolder] to [backup folder]
                List<String> allFiles = fileList.stream()
                        .sorted(Comparator.comparingInt(String::length))
                        .collect(Collectors.toList());
                // sort fileL
                for (String sourceFile : allFiles) {
                    //Bỏ qua file update.json
                    if (!sourceFile.equals(config.UPDATE_FILE_NAME)) {
                        //create file in backup folder path
                        Path pathSourceFile = Paths.get(currentFolderOfRunning, sourceFile);
                        // Maps the installed path into the backup folder by replacing the
                        // running-folder text, so <running>/lib/a.jar becomes <backup>/lib/a.jar.
                        String destinationFileStr = pathSourceFile.toString().replace(currentFolderOfRunning, tempDirectoryPathBk.toString());
                        File destinationFile = new File(destinationFileStr);
                        // get parent folder
                        File parentFolder = destinationFile.getParentFile();

                        // Creates nested folders such as lib/ in the backup before copying into
                        // them.
                        if (!parentFolder.exists()) {
                            parentFolder.mkdirs();
                        }
                        // A file that is new in this version has no old copy to back up.
                        if (Files.exists(pathSourceFile)) {
                            Files.copy(pathSourceFile, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }


                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }


    /**
     * Clears the temp update folder, which also removes the manifest read earlier, recreates it,
     * and downloads every listed file on a new thread so the FX thread stays responsive. UI
     * changes from that thread go through Platform.runLater. OpenUpdater runs only when every file
     * downloaded and no cancel was requested; otherwise the dialog shows a failure message.
     */
    private void DownloadFiles(List<JsonUpdateFile> fileList) {
        try {
            FileUtils.deleteDirectory(new File(Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR).toString()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        //check exists temp
        Utils.CreateTempDirectory();
        //download files
        Thread thread = new Thread(() -> {
            try {
                int fileDownloadDone = 0;
                logger.info("---- sum:"+fileList.size());
                Platform.runLater(() -> {
                    txtFilesDownload.setVisible(true);
                    progressDownload.setVisible(true);
                    // A value of -1 puts the progress bar in indeterminate mode until the first
                    // file completes.
                    progressDownload.setProgress(-1);
                    txtFilesDownload.setText("0/" + fileList.size() + " file(s) downloaded");
                });
                //get url update
                String host_address = AssetApiImpl.getUrlUpdateVersion();
                Thread.sleep(1000);

                //download each file, if progress of increase => update ui
                for (JsonUpdateFile file : fileList) {
                	// Cancel is checked before and after each file, so a download already in
                	// progress finishes before the loop stops.
                	if(cancelUpdate)break;
                	logger.info("---- file dow:"+file.getName());
                    // Entries that resolve outside the temp folder are skipped and not counted, so
                    // any skip leaves the final count short and the run reports failure.
                    if (!isInsideFolder(Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR).toString(), file.getName())) {
                        logger.error("Skip file outside update folder: " + file.getName());
                        continue;
                    }
                    // check file and donwload
                    String localPath = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR,  file.getName()).toString();
                    String remotePath = host_address + "/" + file.getName();
                    // Utils.DownloadFileUpdate receives the expected MD5, and only a true result
                    // counts toward the done total.
                    if (Utils.DownloadFileUpdate(remotePath, localPath, file.getMd5())) {
                        fileDownloadDone++;
                        // Effectively final copy for the lambda below, because fileDownloadDone
                        // keeps changing.
                        int finalFileDownloadDone = fileDownloadDone;
                        logger.info("---- file dow:"+finalFileDownloadDone);
                        Platform.runLater(() -> {
                            //update Ui
                            txtFilesDownload.setVisible(true);
                            progressDownload.setVisible(true);
                            // The fraction of the whole list, e.g. 3 of 4 files gives 0.75.
                            float persen = finalFileDownloadDone * 1.0f / fileList.size();
                            progressDownload.setProgress(persen);
                            txtFilesDownload.setText(finalFileDownloadDone + "/" + fileList.size() + " file(s) downloaded");
                        });
                    }
                    if(cancelUpdate)break;
                }
                // A cancelled run ends quietly, with neither the updater launch nor the failure
                // message.
                if(!cancelUpdate){
                //call Updater
                if(fileDownloadDone==fileList.size())
                    OpenUpdater();
                else{
                    //update ui
                    logger.info("Download files update fail!!!");
                    Platform.runLater(() -> {
                        txtFilesDownload.setVisible(false);
                        progressDownload.setProgress(0);
                        progressDownload.setVisible(false);
                        txtNotify.setText("Download lastest version fail!");
                        txtNotify.setTextFill(Color.web("#DC2525", 1));
                    });
                }
                }



            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        });
        thread.start();
    }

    /**
     * Runs on the download thread. After a two-second pause it starts the updater jar from the
     * running folder with an OS-specific command, then exits this app whether or not the launch
     * succeeded.
     */
    private void OpenUpdater() {
        //wait time to done file
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //call updater
        //check methor windows and other
        UPDATER_NAME = Paths.get(currentFolderOfRunning, UPDATER_NAME).toString();
        // Windows goes through cmd /c with the path quoted; macOS uses java from PATH; other
        // systems use a java binary at a path relative to the process working directory.
        if (HomeController.isOnlyWindows()) {
            try {
                Runtime.getRuntime().exec(("cmd /c java -jar \"" + UPDATER_NAME) + "\"");
                logger.info("Run java Updater success");
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        } else if (HomeController.isMac()) {
            try {
                String[] cmd = {"java", "-jar", UPDATER_NAME};
                Runtime.getRuntime().exec(cmd);
                logger.info("Run java Updater success");
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        } else {
            try {
                Runtime.getRuntime().exec(new String[]{"../jvm/jre/bin/java", "-jar", UPDATER_NAME});
                logger.info("Run java Updater success");
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }


        // kill app
        ExitApp();
    }

    private void ExitApp() {
        // Platform.exit stops the FX toolkit, and System.exit then ends the JVM along with any
        // remaining non-daemon threads.
        Platform.exit();
        System.exit(0);
    }

    /**
     * Shows Dialog.fxml in an always-on-top transparent window centered over this dialog, blocks
     * until it closes, and returns the choice stored by its DialogController.
     */
    public boolean showDialogConfirmUpdate(DialogConfirmType type, String title, String content, String button1, String button2) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(this.getClass().getClassLoader().getResource("fxml/Dialog.fxml"));
        fxmlLoader.setResources(I18n.getBundle());
        Scene scene = null;
        try {
            scene = new Scene(fxmlLoader.<Parent>load());
            scene.setFill(Color.TRANSPARENT);
        } catch (IOException e) {
            java.util.logging.Logger logger = java.util.logging.Logger.getLogger(getClass().getName());
            logger.log(Level.SEVERE, "Failed to create new Window.", e);
        }
        Stage stage = new Stage();
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle("Confirm");
        stage.setScene(scene);

        Image icon = new Image("images/icon.png");
        stage.getIcons().add(icon);

        stage.setAlwaysOnTop(true);
        DialogController controller
                = fxmlLoader.getController();
        controller.setupDialog(type, title, content, button1, button2);

        // set center
        double X = btnCancel.getScene().getWindow().getX();
        double Y = btnCancel.getScene().getWindow().getY();
        double height = btnCancel.getScene().getWindow().getHeight();
        double width = btnCancel.getScene().getWindow().getWidth();

        // Centering is deferred because the new scene's size is known only once the stage is
        // showing; showAndWait keeps processing events, so this runs while it waits. Example: an
        // owner at x=100 with width 600 and a dialog of width 300 gives x = 100 + 300 - 150 = 250.
        Platform.runLater(() -> {
            stage.setX(X + width / 2 - stage.getScene().getWidth() / 2);
            stage.setY(Y + height / 2 - stage.getScene().getHeight() / 2);
        });
        stage.showAndWait();
        return controller.getResultConfirm();
    }

    /**
     * Sets the cancel flag before closing, so a running download thread stops at its next check;
     * closing the window does not stop that thread on its own.
     */
    public void ClickOnCancel() {
    	cancelUpdate = true;
        Stage stage = (Stage) btnCancel.getScene().getWindow();
        stage.close();
    }

	/**
	 * Finds the folder that contains HomeController's code location, which for a jar is the jar's
	 * parent folder; if the lookup fails, the config default stays in place.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		    // get current folder
		try {
            File fileCurrentRun = new File(HomeController.class.getProtectionDomain().getCodeSource().getLocation()
                    .toURI());
            currentFolderOfRunning = fileCurrentRun.getParent();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
		
	}
}

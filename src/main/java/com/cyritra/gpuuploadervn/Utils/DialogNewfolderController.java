/*
 * Controller for a dialog that takes a new folder name, checks it on each keystroke, rejects names
 * already in the listed folders, then asks SftpImpl to create the folder and logs the creation to
 * history on a background thread. The opening window must call the setters before the dialog is
 * used. setRootPrefix installs the text listener that toggles the confirm button. The other
 * setters supply the values ClickOnConfim reads. Confirm and cancel both close the window that
 * holds the confirm button.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.DetailFileHistory;
import com.cyritra.gpuuploadervn.Service.AssetApiImpl;
import com.cyritra.gpuuploadervn.Service.SftpImpl;
import com.cyritra.gpuuploadervn.config;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.Stage;

public class DialogNewfolderController implements Initializable {

    @FXML
    private TextField tbNameNewFolder;

    @FXML
    private Button btnConfirmNewfolder;
    @FXML
    private Label txtWarningNameNewFolder;

    private HomeController homeController;
    private String currentFolder;
    private String rootPrefix;
    /**
     * Names already present in the current folder; it starts empty, so confirming without a list
     * set skips the duplicate check.
     */
    private List<String> lsNameFolder = new ArrayList<>();
    private String access_key_id;
    private String secret_key;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        tbNameNewFolder.requestFocus();
        Tooltip tooltip = new Tooltip();
        tooltip.setText("Please enter name of new folder!");
        tooltip.setStyle(config.COLOR_TOOLTIP);
        Tooltip.install(tbNameNewFolder, tooltip);
    }


    public void setHomeController(HomeController homeController) {
        this.homeController = homeController;
    }

    public void setCurrentFolder(String currentFolder) {
        this.currentFolder = currentFolder;
    }


    public void setListNameFolder(List<String> lsNameFolder) {
        this.lsNameFolder = lsNameFolder;
    }

    public void setKey(String access_key_id, String secret_key) {
        this.access_key_id = access_key_id;
        this.secret_key = secret_key;
    }

    public void setRootPrefix(String rootPrefix) {
        this.rootPrefix = rootPrefix;
        // The listener is attached here rather than in initialize, so validation and button
        // toggling only start once the root prefix is set.
        tbNameNewFolder.textProperty().addListener((observable, oldValue, newValue) -> {
            // Text longer than 54 characters is reverted to the previous value.
            if (newValue.length() > 54) {
                tbNameNewFolder.setText(oldValue);
            }

            // Blank or whitespace-only text disables confirm; otherwise the button state follows
            // CheckNameNewFolder.
            if (newValue.trim().equals("")) {
                btnConfirmNewfolder.setDisable(true);
            }
            else {
                btnConfirmNewfolder.setDisable(false);


                if (!CheckNameNewFolder(newValue)) {
                    txtWarningNameNewFolder.setText("Invalid folder name!");
                    txtWarningNameNewFolder.setVisible(true);
                    btnConfirmNewfolder.setDisable(true);

                }
                else {
                    txtWarningNameNewFolder.setVisible(false);
                    btnConfirmNewfolder.setDisable(false);

                }

            }

        });
    }

    public void ClickOnCancel() {


        Stage stage = (Stage) btnConfirmNewfolder.getScene().getWindow();
        stage.close();
    }

    /**
     * Removes only leading whitespace, so "  docs " becomes "docs "; the same result names both
     * the created folder and its history entry.
     */
    private String TrimDotSpace(String str) {
        return str.replaceAll("^\\s+", "");

    }

    public void ClickOnConfim() {
        // count grows once per non-matching name and a match breaks early, so count reaches
        // lsNameFolder.size() only when no existing name equals the input after lowercasing and
        // trimming, e.g. " Docs" clashes with "docs".
        int count = 0;
        for (String name : lsNameFolder) {
            if (tbNameNewFolder.getText().toLowerCase().trim().equals(name.toLowerCase().trim())) {
                txtWarningNameNewFolder.setVisible(true);
                txtWarningNameNewFolder.setText("Folder exist!");
                break;
            }
            else count++;
        }

        if (count == lsNameFolder.size()) {
            SftpImpl sftp = new SftpImpl(homeController, access_key_id, secret_key);


            sftp.addCreateFolderListener(homeController);
            sftp.createFolder(homeController, Utils.UnTrimPath(Utils.getEndPath(rootPrefix, currentFolder)), TrimDotSpace(tbNameNewFolder.getText()));
            List<DetailFileHistory> lsHistory = new ArrayList<>();
            DetailFileHistory history = new DetailFileHistory();
            history.setName(TrimDotSpace(tbNameNewFolder.getText()));
            history.setPath(Utils.TrimPath(currentFolder) + "/" + TrimDotSpace(tbNameNewFolder.getText()));
            history.setIsFolder(true);
            // Formatting now as a seconds-precision UTC string and parsing it back drops the
            // milliseconds, e.g. 12:00:05.789 becomes 12:00:05.000, and that value is used for
            // both last-modified and created.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();

            Date date = null;
            try {
                date = sdf.parse(sdf.format(now));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long timeMilli = date.getTime();
            history.setLastModify(timeMilli);
            history.setCreated(timeMilli);
            history.setSize(0L);
            lsHistory.add(history);

            if (lsHistory.size() > 0) {
                // The history log call runs on a new thread so the dialog can close without
                // waiting for it; a JsonProcessingException is only printed.
                Thread thread = new Thread(() -> {
                    try {
                        AssetApiImpl.updateHistoryLog(homeController, lsHistory, null, "/" + Utils.getEndPath(rootPrefix, Utils.UnTrimPath(currentFolder)) , config.NEWFOLDER, "", true, 0L);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                });

                thread.start();
            }
            Stage stage = (Stage) btnConfirmNewfolder.getScene().getWindow();
            stage.close();
        }
    }


    /**
     * Blank names fail first; otherwise the whole string must match config.PATTERN_WINDOWS, since
     * matches() anchors both ends.
     */
    private boolean CheckNameNewFolder(String str)
    {

        if (str.trim().length() == 0)
            return false;

        Matcher matcher = config.PATTERN_WINDOWS.matcher(str);

        return matcher.matches();

    }

    /**
     * Enter confirms only a name that passes CheckNameNewFolder; the duplicate check still happens
     * in ClickOnConfim.
     */
    public void OnKeyEnter() {
        if (CheckNameNewFolder(tbNameNewFolder.getText())) {
            ClickOnConfim();
        }
    }
}

/*
 * Renders one Image entry of a ListView as a cell loaded once from ItemImage.fxml, showing its
 * name, ID, package and free storage. A checkbox starts from the entry's selected flag and writes
 * later clicks back into that entry through a listener that is swapped whenever the cell gets a
 * new item. Entries with status 3 and isHaveCommand equal to 0 show the checkbox on a plain
 * background. All others hide it and show a tinted background with an animated status icon and a
 * tooltip.
 */
package com.cyritra.gpuuploadervn.Home;

import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.Image;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;

public class ItemImageController extends ListCell<Image> {
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private Label txtName;
    @FXML
    private Label txtId;
    @FXML
    private Label txtPackage;
    @FXML
    private Label txtRemainStorageSyncToC;
    @FXML
    private CheckBox checkboxSelected;
    @FXML
    private ImageView imgStatus;

    private FXMLLoader mLLoader;
    /**
     * This listener copies checkbox changes into the cell's current item. It is kept so it can be
     * removed before the cell is bound to another item.
     */
    private ChangeListener<Boolean> selectedListener;

    @Override
    protected void updateItem(Image image, boolean empty) {
        super.updateItem(image, empty);
        if (empty || image == null) {

            setText(null);
            setGraphic(null);

        } else {
            if(mLLoader == null) {
                mLLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/ItemImage.fxml"), I18n.getBundle());
                mLLoader.setController(this);

                try {
                    mLLoader.load();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            txtName.setText(image.getName());
            txtName.setTextFill(Color.web("#04A8E6"));
            txtId.setText("ID: "+image.getId());
            txtId.setTextFill(Color.BLACK);
            // Both sizes must be positive to show "Free storage: remain / total". A zero or
            // negative value in either one shows the ".../..." placeholder.
            if(image.getRemainSize() > 0 && image.getTotalSize() > 0) {
                txtRemainStorageSyncToC.setText("Free storage: " + Utils.formatSize(image.getRemainSize()) + " / " + Utils.formatSize(image.getTotalSize()));
            } else {
                txtRemainStorageSyncToC.setText("Free storage: .../...");
            }
            txtPackage.setText(image.getPack());
            txtPackage.setTextFill(Color.BLACK);
            // The cell is reused for other items, so drop the listener bound to the previous one
            if (selectedListener != null) {
                checkboxSelected.selectedProperty().removeListener(selectedListener);
            }
            // The old listener is already removed and the new one is not yet added, so setting the
            // box from the model here writes nothing back to any Image.
            checkboxSelected.setSelected(image.isSelected());
            selectedListener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    image.setSelected(newValue);
                }
            };
            checkboxSelected.selectedProperty().addListener(selectedListener);

            // Only status 3 with no pending command (isHaveCommand 0) can be selected. Every other
            // combination hides the checkbox and shows the status icon.
            if(image.getStatus() == 3 && image.isHaveCommand() == 0){
                imgStatus.setVisible(false);
                checkboxSelected.setVisible(true);
                anchorPane.setBackground(Background.EMPTY);
            } else {
                checkboxSelected.setVisible(false);
                anchorPane.setBackground(new Background(new BackgroundFill(Color.web("#04A8E6", 0.2),null, null)));
                // The icon URL is built from the class-path location of the images folder, with
                // the imageStatusSync subfolder and the gif name appended.
                String url = FileType.class.getClassLoader().getResource("images").toString() + "/imageStatusSync/";
                Tooltip tooltipStatus = new Tooltip();
                // Status 2 shows running.gif with "Running...". Any other value reaching this
                // branch, including 3 with a pending command, shows syncing.gif with
                // "Processing...".
                if(image.getStatus() == 2) {
                    tooltipStatus.setText("Running...");
                    imgStatus.setImage(new javafx.scene.image.Image(url + "running.gif"));
                } else {
                    tooltipStatus.setText("Processing...");
                    imgStatus.setImage(new javafx.scene.image.Image(url + "syncing.gif"));
                }
                imgStatus.setVisible(true);
                tooltipStatus.setStyle(config.COLOR_TOOLTIP);
                HomeController.hackTooltipStartTiming(tooltipStatus);
                // A new tooltip is installed on every update, after it has been styled and passed
                // through HomeController.hackTooltipStartTiming.
                Tooltip.install(imgStatus, tooltipStatus);
            }
            setText(null);
            setGraphic(anchorPane);
        }
    }
}

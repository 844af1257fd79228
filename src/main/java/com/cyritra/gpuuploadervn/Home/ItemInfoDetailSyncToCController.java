/*
 * Renders one ItemInJobSyncToC per ListView row. On first use a cell loads its FXML layout with
 * itself as controller. Each update then fills the name label and tooltip with a Z:\ path and
 * picks an icon. The icon URL comes from two static steps: getFileType turns a name's extension
 * into a category word, and getUrlImageType turns that word into an image path under
 * images/imageTypeFile on the classpath.
 */
package com.cyritra.gpuuploadervn.Home;

import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.ItemInJobSyncToC;
import com.cyritra.gpuuploadervn.config;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

import org.apache.commons.io.FilenameUtils;

public class ItemInfoDetailSyncToCController extends ListCell<ItemInJobSyncToC> {
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private Label txtName;
    @FXML
    private ImageView icon;
    /**
     * Null until the first non-empty update and kept afterwards, so each cell instance parses the
     * FXML only once, however often ListView reuses it.
     */
    private FXMLLoader mLLoader;

    @Override
    protected void updateItem(ItemInJobSyncToC item, boolean empty) {
        super.updateItem(item, empty);

        // ListView recycles cells, so an empty or null row must clear text and graphic or it would
        // still show the previous item.
        if (empty || item == null) {

            setText(null);
            setGraphic(null);


        } else {
            if (mLLoader == null) {
                mLLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/ItemInfoDetailSyncToC.fxml"), I18n.getBundle());
                // Set before load() so the @FXML fields above are injected into this cell; until
                // load() succeeds, anchorPane, txtName and icon stay null.
                mLLoader.setController(this);

                try {
                    mLLoader.load();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Example: a source file of proj\scene.max is shown as Z:\proj\scene.max; the text
            // color is reset on every update.
            txtName.setText("Z:\\"+item.getSourceFile());
            txtName.setTextFill(Color.BLACK);


            // A new tooltip is built and installed on each update so it matches the current row's
            // path.
            Tooltip tooltipStatus = new Tooltip();
            tooltipStatus.setText("Z:\\"+item.getSourceFile());
            tooltipStatus.setStyle(config.COLOR_TOOLTIP);
            HomeController.hackTooltipStartTiming(tooltipStatus);
            Tooltip.install(txtName, tooltipStatus);

            String url = FileType.class.getClassLoader().getResource("images").toString() + "/imageTypeFile/";


            // Only the value 1 counts as a folder; any other value goes through the extension
            // lookup.
            if(item.getIsFolder() == 1) {
                icon.setImage(new Image(url + "folder.png"));

            }else{
                icon.setImage(new Image(url + "unknown.png"));
                // Example: scene.MAX has extension MAX, lowercased to max, giving category 3dsMax
                // and then max.png; this replaces the image set on the previous line.
                icon.setImage(new Image(getUrlImageType(getFileType(item.getSourceFile(),false),false)));
            }

            setText(null);
            setGraphic(anchorPane);
        }
    }
    /**
     * Returns the text after the last dot of the final path segment, or an empty string when there
     * is none, e.g. archive.tar.gz gives gz.
     */
    public static String getExtensionName(String filename) {
        return FilenameUtils.getExtension(filename);
    }
    /**
     * For folders only an asterisk in the name matters, giving disk, otherwise folder. For files
     * the extension is matched case-insensitively, so photo.JPG and photo.jpg both give Image, and
     * an empty or unlisted extension gives Unknown.
     */
    public static String getFileType(String fileName, boolean isFolder) {
        if(isFolder){
            if(fileName.contains("*")) return "disk";
            return "folder";
        }else {
            String extensionName = getExtensionName( fileName);
            switch (extensionName.toLowerCase()) {
                case "jpg":
                case "png":
                case "gif":
                case "bmp":
                case "ai":
                case "ico":
                case "jpeg":
                case "ps":
                case "psd":
                case "svg":
                case "tif":
                case "tiff":
                    return "Image";
                case "txt":
                    return "Txt";
                case "html":
                    return "Html";
                case "doc":
                case "docx":
                case "odt":
                case "pdf":
                case "rtf":
                case "wpd":
                    return "Text";
                case "mp3":
                case "aif":
                case "mpa":
                case "ogg":
                case "wav":
                case "wma":
                    return "Audio";
                case "mp4":
                case "avi":
                case "mov":
                case "3gp":
                    return "Video";
                case "max":
                    return "3dsMax";
                case "blend":
                    return "Blender";
                case "zip":
                    return "Zip";
                case "rar":
                    return "Rar";
                case "jar":
                    return "Java";
                case "exe":
                    return "Windows app";

                default:
                    return "Unknown";
            }
        }

    }
    /**
     * The type is lowercased before matching, so the capitalised words from getFileType line up
     * with these cases; Unknown and any unmatched word fall to unknown.png. In the folder branch
     * only the exact word disk selects disk.png.
     */
    public static String getUrlImageType(String type,boolean isFolder) {
        String url = FileType.class.getClassLoader().getResource("images").toString() + "/imageTypeFile/";
        String typeFile;
        if(isFolder) {
            if(type.equals("disk")) typeFile = "disk.png";
            else typeFile = "folder.png";
        }
        else {
            switch (type.toLowerCase()) {
                case "image":
                    typeFile = "image.png";
                    break;
                case "text":
                    typeFile = "text.png";
                    break;
                case "audio":
                    typeFile = "audio.png";
                    break;
                case "video":
                    typeFile = "video.png";
                    break;
                case "3dsmax":
                    typeFile = "max.png";
                    break;
                case "blender":
                    typeFile = "blend.png";
                    break;
                case "zip":
                    typeFile = "zip.png";
                    break;
                case "rar":
                    typeFile = "rar.png";
                    break;
                case "txt":
                    typeFile = "txt.png";
                    break;
                case "html":
                    typeFile = "html.png";
                    break;
                case "java":
                    typeFile = "jar.png";
                    break;
                case "windows app":
                    typeFile = "exe.png";
                    break;

                default:
                    typeFile = "unknown.png";
            }
        }
        return url+typeFile;
    }


}

/*
 * Runs the main window after login: a drive browser that fills a table and a folder tree with Z:,
 * Y: and X: entries, transfer jobs shown in an action list, two sync panes, a settings pane and
 * modal dialogs. Listings and transfers run on their own threads and report back through the
 * handler callbacks, which move to the FX thread with Platform.runLater; listing rows are kept
 * only when they come from the thread named in listThreadId. Each transfer is an ItemFile in
 * actions with its own one-thread pool, and the JobHistory stored under its JobId is written to
 * the history log once progress sees it complete or fail. A two-thread scheduler refreshes quota,
 * sync jobs and updates until OkLogout shuts it, closes the sockets and reopens Login.
 */
package com.cyritra.gpuuploadervn.Home;

import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Login.LoginController;
import com.cyritra.gpuuploadervn.Model.ActionType;
import com.cyritra.gpuuploadervn.Model.Balance;
import com.cyritra.gpuuploadervn.Model.DetailFileExtensionHistory;
import com.cyritra.gpuuploadervn.Model.DetailFileHistory;
import com.cyritra.gpuuploadervn.Model.DialogConfirmType;
import com.cyritra.gpuuploadervn.Model.DriveType;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.ItemFile;
import com.cyritra.gpuuploadervn.Model.JobSyncDestinationObject;
import com.cyritra.gpuuploadervn.Model.JobSyncProgressObject;
import com.cyritra.gpuuploadervn.Model.JobSyncSourceObject;
import com.cyritra.gpuuploadervn.Model.JobSyncToCObject;
import com.cyritra.gpuuploadervn.Model.JobSyncZoneObject;
import com.cyritra.gpuuploadervn.Model.JsonStatusCPUGPU;
import com.cyritra.gpuuploadervn.Model.ObjNewVersion;
import com.cyritra.gpuuploadervn.Model.NodeTreeview;
import com.cyritra.gpuuploadervn.Model.S3ObjectType;
import com.cyritra.gpuuploadervn.Model.ServicePackObject;
import com.cyritra.gpuuploadervn.Model.Storage;
import com.cyritra.gpuuploadervn.Model.ZoneId;
import com.cyritra.gpuuploadervn.Model.objCanceled;
import com.cyritra.gpuuploadervn.Service.AssetApiImpl;
import com.cyritra.gpuuploadervn.Service.SftpImpl;
import com.cyritra.gpuuploadervn.Transport.CreateFolderArgs;
import com.cyritra.gpuuploadervn.Transport.CreateFolderHandler;
import com.cyritra.gpuuploadervn.Transport.DeleteArgs;
import com.cyritra.gpuuploadervn.Transport.DeleteHandler;
import com.cyritra.gpuuploadervn.Transport.DownloadArgs;
import com.cyritra.gpuuploadervn.Transport.DownloadHandler;
import com.cyritra.gpuuploadervn.Transport.ListObjectArgs;
import com.cyritra.gpuuploadervn.Transport.ListObjectHandler;
import com.cyritra.gpuuploadervn.Transport.UploadArgs;
import com.cyritra.gpuuploadervn.Transport.UploadHandler;
import com.cyritra.gpuuploadervn.Utils.DialogController;
import com.cyritra.gpuuploadervn.Utils.ToggleSwitch;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;
import com.ixratix.notification.NotificationType;
import com.ixratix.notification.TrayNotification;

import io.socket.client.IO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main window: the menu, the drive browser with its tree and table, and the dialogs it opens.
 */
public class HomeController implements Initializable, UploadHandler, DownloadHandler, DeleteHandler, ListObjectHandler, CreateFolderHandler {
    /**
     * Gray overlay that showDialog raises in front of the window while a modal dialog is open and
     * hides again when it closes.
     */
    @FXML
    private Pane paneGray;
    @FXML
    private Button btnMenuDrive;
    @FXML
    private Button btnMenuSync;
    @FXML
    private Button btnMenuSyncToC;
    @FXML
    private Button btnMenuSettings;
    @FXML
    private Button btnLogout;
    @FXML
    private Button btnExit;
    @FXML
    private Pane paneDrive;
    @FXML
    private Pane paneSync;
    @FXML
    private Pane paneSyncToC;
    @FXML
    private Pane paneSettings;
    @FXML
    private Label txtUsername;
    /**
     * Balance line of the header, set by RefreshQuota as "$main + $extra".
     */
    @FXML
    private Label txtBalance;
    @FXML
    private Label txtStorageZ;
    @FXML
    private ProgressBar progressStorageZ;
    @FXML
    private Label txtStorageY;
    @FXML
    private ProgressBar progressStorageY;
    /**
     * One row per status entry pushed by the status socket in connectStatus; cells are drawn by
     * the factory set in initialize.
     */
    @FXML
    private ListView<JsonStatusCPUGPU> lvStatus;
    @FXML
    private CheckBox cbStartUpWithWindows;
    @FXML
    private CheckBox cbStartUpWithGUI;
    @FXML
    private CheckBox cbNotifyTaskDone;
    @FXML
    private CheckBox cbTransitionAnimation;
    @FXML
    private SplitPane splitPane;
    @FXML
    private TreeView<String> treeView;
    @FXML
    private TableView<IrenderS3Object> tableObjects;
    @FXML
    private Label txtCurrentPath;
    @FXML
    private Button btnBack;
    @FXML
    private Button btnRefresh;
    @FXML
    private Button btnUploadFiles;
    @FXML
    private Button btnUploadFolder;
    @FXML
    private Button btnDownload;
    @FXML
    private Button btnDelete;
    @FXML
    private Button btnNewFolder;
    @FXML
    private Button btnZip;
    @FXML
    private Button btnDetails;
    @FXML
    private Button btnSync;
    @FXML
    private Button btnSyncToC;
    @FXML
    private TableView<JobSyncZoneObject> tableSync;
    @FXML
    private ListView<com.cyritra.gpuuploadervn.Model.Image> lvImages;
    @FXML
    private TableView<JobSyncToCObject> tableSyncToC;
    /**
     * Holds the "Keep local path" toggleSwitch, added to it in initialize.
     */
    @FXML
    private Pane paneToggle;
    @FXML
    private ImageView imgGuide;
    /**
     * The transfer jobs, newest on top, drawn by ItemActionController cells and redrawn by
     * progress through refresh.
     */
    @FXML
    private ListView<ItemFile> lvActions;

    static Logger logger = Logger.getLogger(HomeController.class.getName());

    /**
     * The main window; null until setStageFULL is called, so showDialog and the focus handler of
     * initInstance check it before use.
     */
    private Stage stageFULL;
    /**
     * The three credentials are read and decrypted from the Login preferences in initialize;
     * username and password go to each SftpImpl and to some dialogs.
     */
    private String username;
    private String password;
    private String userId;
    /**
     * Z: prefix on the server, userId + "/" + config.REPOSITORY; with userId "42" every Z: path
     * begins with "42/" followed by that constant.
     */
    private String rootZ;
    /**
     * Y: prefix, built the same way from config.REPOSITORY_OUTPUT and used only while onDrive is
     * Y_DRIVE.
     */
    private String rootY;

    /**
     * ALL shows the three drive rows; followTree uses ordinal() - 1 as the index of the drive in
     * treeRoot, so the constants after ALL must follow the Z, Y, X order in which setupTree adds
     * the drives.
     */
    private DriveType onDrive = DriveType.ALL;
    /**
     * The open folder inside the drive, "" at its root, otherwise ending with "/".
     */
    private String currentFolder = "";
    /**
     * Backing list of tableObjects; changed only on the FX thread, by RefreshTableview directly or
     * through the runLater of ListS3objectEvent.
     */
    private final ObservableList<IrenderS3Object> listObjects = FXCollections.observableArrayList();
    /**
     * Id of the thread whose listing fills the table; events of any other thread are dropped.
     */
    private volatile long listThreadId = -1;

    /**
     * Its iskeepLocalPath value chooses, in destinationFolder, between the open folder and the
     * local parent path.
     */
    private final ToggleSwitch toggleSwitch = new ToggleSwitch();
    /**
     * Guarded by synchronized (actions) where newJob inserts and findJob searches, since findJob
     * runs on transfer threads.
     */
    private final ObservableList<ItemFile> actions = FXCollections.observableArrayList();
    /**
     * What each running job writes to the history when it ends, by JobId.
     */
    private final Map<String, JobHistory> jobHistories = new ConcurrentHashMap<>();

    /**
     * Per-job record of what to send to the history log; built when the job starts and handed to a
     * worker thread by finish.
     */
    private static class JobHistory {
        /**
         * One entry per uploaded file or per selected table entry.
         */
        List<DetailFileHistory> contents = new ArrayList<>();
        /**
         * Sizes summed per lower-cased extension; filled only by startUpload, so it stays null for
         * download, delete and zip jobs.
         */
        List<DetailFileExtensionHistory> extensions;
        /**
         * Folder of the job as "/" + path under the drive root.
         */
        String currentPath;
        /**
         * One of the config action codes, such as config.UPLOAD; finish also sends the byte count
         * when it equals config.UPLOAD.
         */
        int action;
        boolean isFolder;
        /**
         * Sum of the file sizes for uploads, or of the entry sizes for jobs on the selection.
         */
        long totalSize;
    }

    /**
     * Two daemon threads made in startBackground; shut with shutdownNow in OkLogout, so a task
     * running then is interrupted and no more run.
     */
    private ScheduledExecutorService timers;
    private io.socket.client.Socket statusSocket;
    /**
     * Bound by the single-instance listener; closing it in OkLogout makes accept throw, which ends
     * that listener thread and frees the port.
     */
    private ServerSocket serverSocket;
    /**
     * Set once by OkLogout; background tasks test it after each API call so nothing touches the
     * window after logout.
     */
    private final AtomicBoolean loggedOut = new AtomicBoolean();
    /**
     * True while showDialogCheckUpdate is blocked on its dialog; CheckUpdate reads it on the FX
     * thread so the periodic check opens no second update dialog.
     */
    private volatile boolean updateDialogShowing;
    /**
     * Loaded once in connectStatus before the socket connects, then attached to every status row.
     */
    private List<ServicePackObject> servicePacks = new ArrayList<>();

    private final TreeItem<String> treeRoot = new TreeItem<>("Drives");
    /**
     * Pairs each tree item with its "drive/folder/" path; setupTree adds the three drives and
     * followTree adds each folder the first time it is opened, and nothing removes them.
     */
    private final List<NodeTreeview> treeNodes = new ArrayList<>();

    /**
     * Lower-cased os.name must start with "windows"; isMac instead looks for "mac" anywhere in it.
     */
    public static boolean isOnlyWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }

    public static boolean isWindowAndMac() {
        return isOnlyWindows() || isMac();
    }

    /**
     * Cuts the delay before a tooltip appears to 100 ms.
     */
    public static void hackTooltipStartTiming(Tooltip tooltip) {
        tooltip.setShowDelay(Duration.millis(100));
    }

    public void setStageFULL(Stage stage) {
        this.stageFULL = stage;
    }

    /**
     * The order matters: initInstance blocks until this process holds the single-instance port or
     * has exited, credentials must be set before rootZ and rootY are built from userId, and
     * startBackground must run before any click handler calls timers.execute. The last call shows
     * the three drive rows, since onDrive starts at ALL.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A second launch hands over to the running one and ends here.
        initInstance();
        // The node is the one named after LoginController, where the credentials and token are
        // kept; OkLogout removes the same keys.
        Preferences userPreferences = Preferences.userRoot().node(LoginController.class.getName());
        username = Utils.decrypt(userPreferences.get("username", ""));
        password = Utils.decrypt(userPreferences.get("password", ""));
        userId = Utils.decrypt(userPreferences.get("userId", ""));
        rootZ = userId + "/" + config.REPOSITORY;
        rootY = userId + "/" + config.REPOSITORY_OUTPUT;
        txtUsername.setText(username);
        showPane(paneDrive, btnMenuDrive);
        btnLogout.setStyle(config.STYLE_BUTTON_MENU_NONE);
        btnExit.setStyle(config.STYLE_BUTTON_MENU_EXIT);

        // The table is kept as wide as the split pane's minimum times the share right of the
        // divider; a divider at 0.25 and a minimum of 800 would give 600.
        splitPane.setDividerPositions(config.STARTUP_SPLITPANE);
        splitPane.setMinWidth(config.MIN_WIDTH_SPLITPANE);
        tableObjects.setMinWidth(config.MIN_WIDTH_SPLITPANE * (1 - config.STARTUP_SPLITPANE));
        setupTable();
        setupTree();
        paneToggle.getChildren().add(toggleSwitch);
        imgGuide.setOnMouseClicked(event -> showDialogType(DialogConfirmType.GUIDE, "Guide"));
        lvActions.setItems(actions);
        lvActions.setCellFactory(list -> new ItemActionController());
        // Cells are reused as the list scrolls, so an empty cell must clear both graphic and
        // tooltip or it would keep those of a former row.
        lvStatus.setCellFactory(list -> new ListCell<>() {
            @Override
            protected void updateItem(JsonStatusCPUGPU status, boolean empty) {
                super.updateItem(status, empty);
                if (empty || status == null) {
                    setGraphic(null);
                    setTooltip(null);
                    return;
                }
                // The label reads "number use%" and takes the id "status" + packageType, which
                // lets style rules colour it per package type.
                Label name = new Label(status.getNumberServer() + " " + status.getUseNumber() + "%");
                name.setId("status" + status.getPackageType());
                // The status circle image is scaled to 12 by 12 with its ratio kept and smooth
                // filtering.
                setGraphic(new HBox(4, new ImageView(new Image(status.getImageCicle(), 12, 12, true, true)), name));
                Tooltip tooltip = new Tooltip(status.getTooltip());
                tooltip.setStyle(config.COLOR_TOOLTIP);
                hackTooltipStartTiming(tooltip);
                setTooltip(tooltip);
            }
        });
        setupSettings();
        setupSync();
        startBackground();
        RefreshTableview("");
    }

    private void setupTable() {
        TableColumn<IrenderS3Object, IrenderS3Object> colName = new TableColumn<>("Name");
        // The Name column carries the whole row object, not a string, so its cell can draw both
        // the icon and the name.
        colName.setCellValueFactory(cell -> new javafx.beans.property.ReadOnlyObjectWrapper<>(cell.getValue()));
        colName.setCellFactory(column -> new TableCell<>() {
            @Override
            protected void updateItem(IrenderS3Object item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    setText(item.getName());
                    setGraphic(new ImageView(new Image(item.getTypeImage().getType(), 16, 16, true, true)));
                }
            }
        });
        colName.setPrefWidth(360);
        TableColumn<IrenderS3Object, String> colDate = new TableColumn<>("Date modified");
        // PropertyValueFactory looks the value up by reflection, so these names must match getters
        // of IrenderS3Object such as getLastModifiedShow.
        colDate.setCellValueFactory(new PropertyValueFactory<>("lastModifiedShow"));
        colDate.setPrefWidth(150);
        TableColumn<IrenderS3Object, String> colType = new TableColumn<>("Type");
        colType.setCellValueFactory(new PropertyValueFactory<>("typeShow"));
        colType.setPrefWidth(100);
        TableColumn<IrenderS3Object, String> colSize = new TableColumn<>("Size");
        colSize.setCellValueFactory(new PropertyValueFactory<>("sizeShow"));
        colSize.setPrefWidth(100);
        tableObjects.getColumns().setAll(List.of(colName, colDate, colType, colSize));
        tableObjects.setItems(listObjects);
        tableObjects.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The right-click menu copies the seven toolbar buttons: each item takes the button's
        // text, follows its disabled state through a binding that updateButtons drives, and fires
        // the button when chosen.
        ContextMenu menu = new ContextMenu();
        menu.setStyle(config.COLOR_MENU_RIGHTCLICK);
        for (Button button : new Button[]{btnUploadFiles, btnUploadFolder, btnDownload, btnDelete, btnNewFolder, btnZip, btnDetails}) {
            MenuItem item = new MenuItem(button.getText());
            item.disableProperty().bind(button.disableProperty());
            item.setOnAction(event -> button.fire());
            menu.getItems().add(item);
        }
        tableObjects.setContextMenu(menu);
        // A double click opens the row; the isEmpty test ignores the filler rows below the last
        // entry.
        tableObjects.setRowFactory(table -> {
            TableRow<IrenderS3Object> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && !row.isEmpty()) {
                    openObject(row.getItem());
                }
            });
            return row;
        });
    }

    private void setupTree() {
        treeView.setRoot(treeRoot);
        treeView.setShowRoot(false);
        treeRoot.setExpanded(true);
        // The three drive items are added in Z, Y, X order, which followTree relies on when it
        // picks a drive by ordinal; each is registered with the path drive + "/".
        for (String drive : new String[]{config.Z_DRIVE, config.Y_DRIVE, config.X_DRIVE}) {
            TreeItem<String> item = new TreeItem<>(drive, new ImageView(new Image(new FileType(drive + "*", true).getType(), 16, 16, true, true)));
            treeRoot.getChildren().add(item);
            treeNodes.add(new NodeTreeview(item, drive + "/"));
        }
        // Finds the clicked item by identity in treeNodes and splits its path at the first "/": a
        // node path of Z_DRIVE + "/renders/" selects drive Z_DRIVE and folder "renders/". Ending
        // the old listing first drops its late rows.
        treeView.setOnMouseClicked(event -> {
            TreeItem<String> selected = treeView.getSelectionModel().getSelectedItem();
            for (NodeTreeview node : treeNodes) {
                if (node.getNode() == selected) {
                    String path = node.getPathNode();
                    EndThreadListS3Object();
                    setOnDrive(driveOfName(path.substring(0, path.indexOf('/'))));
                    RefreshTableview(path.substring(path.indexOf('/') + 1));
                    return;
                }
            }
        });
    }

    /**
     * Opens the tree along the open folder, adding the folders not yet in it.
     */
    private void followTree() {
        // At ALL no drive is open, so nothing in the tree is selected.
        if (onDrive == DriveType.ALL) {
            treeView.getSelectionModel().clearSelection();
            return;
        }
        String path = nameOfDrive(onDrive) + "/";
        // With the drives added as Z, Y, X after ALL, Z_DRIVE maps to index 0, Y_DRIVE to 1 and
        // X_DRIVE to 2.
        TreeItem<String> item = treeRoot.getChildren().get(onDrive.ordinal() - 1);
        // Walks the folder names one level at a time, skipping empty pieces so the drive root or a
        // doubled slash adds no level.
        for (String folder : Utils.TrimPath(currentFolder).split("/")) {
            if (folder.isEmpty()) continue;
            path = path + folder + "/";
            TreeItem<String> child = null;
            // Child search is by name among the current level only.
            for (TreeItem<String> candidate : item.getChildren()) {
                if (candidate.getValue().equals(folder)) child = candidate;
            }
            // A folder reached from the table that the tree does not yet show is added here and
            // registered with its path, so a later click on it navigates there.
            if (child == null) {
                child = new TreeItem<>(folder, new ImageView(new Image(new FileType(folder, true).getType(), 16, 16, true, true)));
                item.getChildren().add(child);
                treeNodes.add(new NodeTreeview(child, path));
            }
            item.setExpanded(true);
            item = child;
        }
        // At the drive root the loop does not run and the drive item itself is selected.
        treeView.getSelectionModel().select(item);
    }

    private static String nameOfDrive(DriveType drive) {
        switch (drive) {
            case Z_DRIVE:
                return config.Z_DRIVE;
            case Y_DRIVE:
                return config.Y_DRIVE;
            case X_DRIVE:
                return config.X_DRIVE;
            default:
                // ALL has no drive name; RefreshTableview shows an empty path in that case.
                return "";
        }
    }

    private static DriveType driveOfName(String name) {
        if (name.equals(config.Z_DRIVE)) return DriveType.Z_DRIVE;
        if (name.equals(config.Y_DRIVE)) return DriveType.Y_DRIVE;
        if (name.equals(config.X_DRIVE)) return DriveType.X_DRIVE;
        // Any name that is not one of the three drives maps to ALL.
        return DriveType.ALL;
    }

    private String rootOfDrive() {
        // Every drive other than Y: maps to the Z: root, including X: and ALL.
        return onDrive == DriveType.Y_DRIVE ? rootY : rootZ;
    }

    /**
     * Drives and folders navigate; file rows ignore the double click. A folder opens as
     * currentFolder + name + "/", so "a/" and "b" give "a/b/".
     */
    private void openObject(IrenderS3Object object) {
        if (object.getS3ObjectType() == S3ObjectType.DRIVE) {
            EndThreadListS3Object();
            setOnDrive(driveOfName(object.getName()));
            RefreshTableview("");
        } else if (object.getS3ObjectType() == S3ObjectType.FOLDER) {
            EndThreadListS3Object();
            RefreshTableview(currentFolder + object.getName() + "/");
        }
    }

    public void setCurrentFolder(String currentFolder) {
        // Stored in the same form RefreshTableview gives it, through Utils.UnTrimPath.
        this.currentFolder = Utils.UnTrimPath(currentFolder);
    }

    public void setOnDrive(DriveType onDrive) {
        this.onDrive = onDrive;
    }

    public void EndThreadListS3Object() {
        // Java thread ids are positive, so -1 fails the check in ListS3objectEvent for every
        // listing thread and any rows still queued are dropped.
        listThreadId = -1;
    }

    /**
     * Shows the folder at path inside the open drive; at ALL the three drives.
     */
    public void RefreshTableview(String path) {
        // The field is set before the listing starts, since the X: listing reads currentFolder
        // when its thread runs.
        currentFolder = Utils.UnTrimPath(path);
        listObjects.clear();
        // The path label stays empty at ALL and otherwise reads drive + "/" + folder.
        txtCurrentPath.setText(onDrive == DriveType.ALL ? "" : nameOfDrive(onDrive) + "/" + currentFolder);
        updateButtons();
        followTree();
        switch (onDrive) {
            case ALL:
                // At ALL the three rows are built locally with no listing thread; each is keyed
                // and named by its drive name, which openObject maps back with driveOfName.
                for (String drive : new String[]{config.Z_DRIVE, config.Y_DRIVE, config.X_DRIVE}) {
                    IrenderS3Object object = new IrenderS3Object();
                    object.setName(drive);
                    object.setKey(drive);
                    object.setS3ObjectType(S3ObjectType.DRIVE);
                    object.setTypeImage(new FileType(drive + "*", true));
                    listObjects.add(object);
                }
                break;
            case X_DRIVE:
                // X: entries come from the asset API in one list and are passed one at a time
                // through ListS3objectEvent, tagged with this thread's id so they pass its filter.
                startListing(() -> {
                    List<IrenderS3Object> objects = new AssetApiImpl().getSoftwareXDrive(currentFolder);
                    for (IrenderS3Object object : objects) {
                        ListObjectArgs args = new ListObjectArgs();
                        args.setThreadID(Thread.currentThread().getId());
                        args.setIrenderS3Object(object);
                        ListS3objectEvent(args);
                    }
                });
                break;
            default:
                // The server prefix is computed here on the FX thread, from the drive's root and
                // the open folder, and the listing thread gets only the result.
                String prefix = Utils.getEndPath(rootOfDrive(), currentFolder);
                startListing(() -> {
                    // SftpImpl reports each entry back through ListS3objectEvent, on the listing
                    // thread, where the thread id filter applies.
                    SftpImpl sftp = new SftpImpl(this, username, password);
                    sftp.addListObjectListener(this);
                    sftp.listObjects(prefix);
                });
                break;
        }
    }

    private void startListing(Runnable listing) {
        // Daemon, so a listing still running never keeps the process alive.
        Thread thread = new Thread(listing, "list-objects");
        thread.setDaemon(true);
        // The id is recorded before start, so the filter admits this thread's rows from the first
        // one and refuses those of any earlier listing.
        listThreadId = thread.getId();
        thread.start();
    }

    @Override
    public void ListS3objectEvent(ListObjectArgs e) {
        Platform.runLater(() -> {
            // The id is compared when the queued task runs, not when the event arrives, so rows
            // sent before a later navigation are dropped too; null objects are skipped.
            if (e.getThreadID() == listThreadId && e.getIrenderS3Object() != null) {
                listObjects.add(e.getIrenderS3Object());
            }
        });
    }

    @Override
    public void CreateFolderEvent(CreateFolderArgs e) {
        Platform.runLater(() -> {
            // Status 1 means the folder was made; any other value shows an error, and the folder
            // is reloaded in both cases.
            if (e.getStatus() != 1) {
                showDialogInfo(DialogConfirmType.ERROR, "New folder", "Could not create folder " + e.getName());
            }
            EndThreadListS3Object();
            RefreshTableview(currentFolder);
        });
    }

    private void updateButtons() {
        // Uploading, new folders and both syncs work only on Z:; download, delete, zip and details
        // on Z: or Y:; X: and ALL are read-only, and Back is disabled only at ALL.
        boolean onZ = onDrive == DriveType.Z_DRIVE;
        boolean onZY = onZ || onDrive == DriveType.Y_DRIVE;
        btnBack.setDisable(onDrive == DriveType.ALL);
        btnUploadFiles.setDisable(!onZ);
        btnUploadFolder.setDisable(!onZ);
        btnNewFolder.setDisable(!onZ);
        btnSync.setDisable(!onZ);
        btnSyncToC.setDisable(!onZ);
        btnDownload.setDisable(!onZY);
        btnDelete.setDisable(!onZY);
        btnZip.setDisable(!onZY);
        btnDetails.setDisable(!onZY);
    }

    /**
     * Shows one of the four panes, fading it in when the setting is on, and marks its menu button.
     */
    private void showPane(Pane pane, Button menu) {
        // Only the chosen pane stays visible.
        for (Pane each : new Pane[]{paneDrive, paneSync, paneSyncToC, paneSettings}) {
            each.setVisible(each == pane);
        }
        // With animation on the pane fades from 0 to 1 over 400 ms; otherwise its opacity is set
        // to 1 at once.
        if (SettingsController.getTransitionAnimation()) {
            FadeTransition fade = new FadeTransition(Duration.millis(400), pane);
            fade.setFromValue(0);
            fade.setToValue(1);
            fade.play();
        } else {
            pane.setOpacity(1);
        }
        // The chosen menu button takes the active style and the other three the plain one.
        for (Button each : new Button[]{btnMenuDrive, btnMenuSync, btnMenuSyncToC, btnMenuSettings}) {
            each.setStyle(each == menu ? config.STYLE_BUTTON_MENU_ACTIVE : config.STYLE_BUTTON_MENU_NONE);
        }
    }

    public void ClickMenuDrive() {
        showPane(paneDrive, btnMenuDrive);
    }

    public void ClickMenuSync() {
        showPane(paneSync, btnMenuSync);
        // RefreshSync calls the API, so it runs on the background pool; showPane has already made
        // the pane visible, which RefreshSync checks to choose what to load.
        timers.execute(this::RefreshSync);
    }

    public void ClickMenuSyncToC() {
        showPane(paneSyncToC, btnMenuSyncToC);
        timers.execute(this::RefreshSync);
    }

    /**
     * The cell value is a new property computed once from the getter, not bound to the row, so a
     * column shows new values only when the rows are replaced.
     */
    private static <T> TableColumn<T, String> column(String title, Function<T, String> value, double width) {
        TableColumn<T, String> column = new TableColumn<>(title);
        column.setCellValueFactory(cell -> new SimpleStringProperty(value.apply(cell.getValue())));
        column.setPrefWidth(width);
        return column;
    }

    private void setupSync() {
        // The source, destination and progress getters return values cast here to their object
        // types before their show text is read.
        tableSync.getColumns().setAll(List.of(
                column("From", JobSyncZoneObject::getFromShow, 70),
                column("To", JobSyncZoneObject::getToShow, 70),
                column("Source", job -> ((JobSyncSourceObject) job.getJobSyncSourceObject()).getSource(), 220),
                column("Destination", job -> ((JobSyncDestinationObject) job.getJobSyncDestinationObject()).getDestination(), 220),
                column("Progress", job -> ((JobSyncProgressObject) job.getJobSyncProgressObject()).getProgressShow(), 150),
                column("Status", JobSyncZoneObject::getStatusShow, 90)));
        tableSyncToC.getColumns().setAll(List.of(
                column("Machine", JobSyncToCObject::getMachineIdShow, 80),
                column("Stage", JobSyncToCObject::getStageShow, 100),
                column("Status", JobSyncToCObject::getStatusShow, 110),
                column("Destination", JobSyncToCObject::getDestinationShow, 280),
                column("Time", JobSyncToCObject::getCreatedAt, 150)));
        // A double click on a Sync to C: job opens a dialog built from that job's jobData.
        tableSyncToC.setRowFactory(table -> {
            TableRow<JobSyncToCObject> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && !row.isEmpty()) {
                    FXMLLoader loader = loadDialog();
                    DialogController controller = loader.getController();
                    controller.jobData = row.getItem().getJobData();
                    controller.username = username;
                    controller.setupDialog(DialogConfirmType.INFO_ITEM_SYNC_TO_C, "Files of the job");
                    showDialog(loader, "Files of the job");
                }
            });
            return row;
        });
        lvImages.setCellFactory(list -> new ItemImageController());
        // Sync to C: starts hidden and unmanaged, so its menu and toolbar buttons take no layout
        // space until checkRoleSyncToC allows them.
        btnMenuSyncToC.setVisible(false);
        btnMenuSyncToC.setManaged(false);
        btnSyncToC.setVisible(false);
        btnSyncToC.setManaged(false);
    }

    /**
     * Shows Sync to C: only to users whose role setting allows it.
     */
    public void checkRoleSyncToC() {
        // The setting is read on the calling thread, a background one at startup, and only the UI
        // change is passed to the FX thread.
        String value = AssetApiImpl.getSetting(config.GET_ROLE_FUNCTION_SYNC_TO_C);
        // Allowed only for "true" in any case or "1"; any other value, null included, hides the
        // feature.
        boolean allowed = "true".equalsIgnoreCase(value) || "1".equals(value);
        Platform.runLater(() -> {
            for (Button button : new Button[]{btnMenuSyncToC, btnSyncToC}) {
                button.setVisible(allowed);
                button.setManaged(allowed);
            }
            // If the feature is refused while its pane is open, the Drive pane is shown instead.
            if (!allowed && paneSyncToC.isVisible()) ClickMenuDrive();
        });
    }

    /**
     * Reloads the jobs and machines of the sync pane that is shown.
     */
    public void RefreshSync() {
        // Runs on the background pool and loads only the pane that is visible, so the scheduled
        // call does no API work while the Drive or Settings pane is open.
        if (paneSync.isVisible()) {
            List<JobSyncZoneObject> jobs = AssetApiImpl.getJobSyncs();
            Platform.runLater(() -> setJobsKeepingSelection(tableSync, jobs, JobSyncZoneObject::getId));
        }
        if (paneSyncToC.isVisible()) {
            List<JobSyncToCObject> jobs = AssetApiImpl.getJobSyncsToC();
            List<com.cyritra.gpuuploadervn.Model.Image> images = AssetApiImpl.getListImage();
            Platform.runLater(() -> {
                // The new machine objects replace the old ones, so each takes the checked state of
                // the old machine with the same id; machine 7 checked before a reload is checked
                // after it.
                for (com.cyritra.gpuuploadervn.Model.Image image : images) {
                    image.setSelected(lvImages.getItems().stream().anyMatch(old -> old.getId() == image.getId() && old.isSelected()));
                }
                lvImages.getItems().setAll(images);
                setJobsKeepingSelection(tableSyncToC, jobs, JobSyncToCObject::getId);
            });
        }
    }

    /**
     * Replaces the rows and selects again the job, by id, that was selected.
     */
    private static <T> void setJobsKeepingSelection(TableView<T> table, List<T> jobs, ToIntFunction<T> id) {
        // The new rows are new objects, so the old selection is found again by id; if that job is
        // gone nothing is selected.
        T selected = table.getSelectionModel().getSelectedItem();
        table.getItems().setAll(jobs);
        if (selected != null) jobs.stream().filter(job -> id.applyAsInt(job) == id.applyAsInt(selected)).findFirst().ifPresent(table.getSelectionModel()::select);
    }

    /**
     * Syncs the selected Z: entry to the same path in a zone other than the session's.
     */
    public void ClickSync() {
        IrenderS3Object selected = tableObjects.getSelectionModel().getSelectedItem();
        if (selected == null || selected.getS3ObjectType() == S3ObjectType.DRIVE) return;
        // The session zone is read from the Login preferences, 2 when absent. Every other zone is
        // offered as "Zone n" with n = ordinal + 1; were there three zones and the session in zone
        // 2, the choices would be "Zone 1" and "Zone 3".
        int zone = Preferences.userRoot().node(LoginController.class.getName()).getInt("ZoneId", 2);
        List<String> zones = new ArrayList<>();
        for (ZoneId zoneId : ZoneId.values()) {
            if (zoneId.ordinal() + 1 != zone) zones.add("Zone " + (zoneId.ordinal() + 1));
        }
        ChoiceDialog<String> choose = new ChoiceDialog<>(zones.get(0), zones);
        choose.initOwner(stageFULL);
        choose.setTitle("Sync");
        choose.setHeaderText("Sync " + selected.getName() + " to another zone");
        Optional<String> target = choose.showAndWait();
        if (target.isEmpty()) return;
        boolean isFolder = selected.getS3ObjectType() == S3ObjectType.FOLDER;
        // Source and destination are the same relative path in both zones.
        String path = currentFolder + selected.getName();
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        controller.setupDialogConfirmSync("Sync", "Zone " + zone, target.get(), isFolder, path, path);
        showDialog(loader, "Sync");
        if (controller.getResultConfirmSync()) {
            // The number after "Zone " is parsed back, so "Zone 3" gives 3.
            int desZone = Integer.parseInt(target.get().substring("Zone ".length()));
            // The job is inserted on the background pool, and then the Sync pane is shown, which
            // reloads the job list.
            timers.execute(() -> {
                AssetApiImpl.insertJob(zone, desZone, path, path, isFolder);
                Platform.runLater(this::ClickMenuSync);
            });
        }
    }

    /**
     * The jobData of a sync to C: one {SourceFile, DestFile, IsFolder} per entry, the source on the
     * user's home share and the destination under folder on the machine's Desktop.
     */
    public String jobDataSyncToC(List<IrenderS3Object> items, String folder) {
        JSONArray jobData = new JSONArray();
        for (IrenderS3Object item : items) {
            jobData.put(new JSONObject()
                    .put("SourceFile", "\\\\homedirsvr\\5.homedir$\\" + username + "\\" + (currentFolder + item.getName()).replace("/", "\\"))
                    .put("DestFile", folder + "\\" + item.getName())
                    .put("IsFolder", item.getS3ObjectType() == S3ObjectType.FOLDER ? 1 : 0));
        }
        return jobData.toString();
    }

    public void ClickSyncToC() {
        List<IrenderS3Object> selected = selection();
        // Drive rows cannot be synced and are dropped from the copy of the selection.
        selected.removeIf(item -> item.getS3ObjectType() == S3ObjectType.DRIVE);
        // The target machines are those checked in lvImages on the Sync to C: pane.
        List<com.cyritra.gpuuploadervn.Model.Image> machines = lvImages.getItems().filtered(com.cyritra.gpuuploadervn.Model.Image::isSelected);
        if (selected.isEmpty()) return;
        if (machines.isEmpty()) {
            showDialogInfo(DialogConfirmType.WARNING, "Sync to C:", "Please check a machine on the Sync to C: page first.");
            return;
        }
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        controller.setupDialogChooseImageSyncToC("Sync to C:");
        showDialog(loader, "Sync to C:");
        String folder = controller.getResultNameFolderSyncToC();
        // The dialog returns "*" when no folder was given, and nothing is sent.
        if (folder.equals("*")) return;
        String jobData = jobDataSyncToC(selected, folder);
        List<Integer> ids = machines.stream().map(com.cyritra.gpuuploadervn.Model.Image::getId).collect(Collectors.toList());
        timers.execute(() -> {
            // One job is inserted per checked machine, all with the same jobData.
            for (int id : ids) AssetApiImpl.insertJobSyncToC(id, jobData);
            Platform.runLater(this::ClickMenuSyncToC);
        });
    }

    /**
     * Runs the API action on the background pool and then reloads the sync pane that is shown.
     */
    private void syncAction(Runnable action) {
        timers.execute(() -> {
            action.run();
            RefreshSync();
        });
    }

    public void ClickDeleteJob() {
        JobSyncZoneObject job = tableSync.getSelectionModel().getSelectedItem();
        if (job != null) syncAction(() -> AssetApiImpl.deleteJob(job.getId()));
    }

    public void ClickDeleteAllJobDone() {
        syncAction(AssetApiImpl::deleteAllJobDone);
    }

    public void ClickCancelJobToC() {
        JobSyncToCObject job = tableSyncToC.getSelectionModel().getSelectedItem();
        if (job != null) syncAction(() -> AssetApiImpl.cancelJobSyncToC(job.getId()));
    }

    public void ClickDeleteJobToC() {
        JobSyncToCObject job = tableSyncToC.getSelectionModel().getSelectedItem();
        if (job != null) syncAction(() -> AssetApiImpl.deleteJobSyncToC(job.getId()));
    }

    public void ClickDeleteAllJobDoneToC() {
        syncAction(AssetApiImpl::deleteAllJobDoneToC);
    }

    public void ClickDocSyncToC() {
        Utils.goToWeb(config.DOC_SYNC_TO_C);
    }

    public void ClickMenuSettings() {
        showPane(paneSettings, btnMenuSettings);
    }

    private void setupSettings() {
        // Each box starts from its stored setting and writes back through its listener; the
        // listener is added after setSelected, so setting the start value stores nothing.
        cbStartUpWithWindows.setSelected(SettingsController.getStartUpWithWindows());
        // Starting with Windows can be changed only on Windows.
        cbStartUpWithWindows.setDisable(!isOnlyWindows());
        cbStartUpWithWindows.selectedProperty().addListener((observable, oldValue, newValue) -> SettingsController.setStartUpWithWindows(newValue));
        cbStartUpWithGUI.setSelected(SettingsController.getStartUpWithWindowsGUI());
        cbStartUpWithGUI.selectedProperty().addListener((observable, oldValue, newValue) -> SettingsController.setStartUpWithWindowsGUI(newValue));
        cbNotifyTaskDone.setSelected(SettingsController.getNotifyTaskDone());
        cbNotifyTaskDone.selectedProperty().addListener((observable, oldValue, newValue) -> SettingsController.setNotifyTaskDone(newValue));
        cbTransitionAnimation.setSelected(SettingsController.getTransitionAnimation());
        cbTransitionAnimation.selectedProperty().addListener((observable, oldValue, newValue) -> SettingsController.setTransitionAnimation(newValue));
    }

    /**
     * The header refresh, the version report and speed test, the update check and the status feed.
     */
    private void startBackground() {
        // Two daemon threads, so background work never keeps the process alive.
        timers = Executors.newScheduledThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "home-background");
            thread.setDaemon(true);
            return thread;
        });
        // Both refreshes first run one period after start; the first quota read comes from the
        // one-shot task below.
        timers.scheduleAtFixedRate(this::RefreshSync, config.MILISECOND_SYNC_REFRESH, config.MILISECOND_SYNC_REFRESH, TimeUnit.MILLISECONDS);
        timers.scheduleAtFixedRate(this::RefreshQuota, config.MILISECOND_QUOTA_REFRESH, config.MILISECOND_QUOTA_REFRESH, TimeUnit.MILLISECONDS);
        timers.execute(() -> {
            // The first refresh renews a stale saved token before the calls below use it.
            RefreshQuota();
            // RefreshQuota passes this controller to the API and may end the session; then the
            // remaining startup calls are skipped.
            if (loggedOut.get()) return;
            checkRoleSyncToC();
            try {
                AssetApiImpl.updateVersionApp();
            } catch (IOException e) {
                logger.error("Update version fail: " + e.getMessage());
            }
            // The speed test and the status socket come after the role and version calls, on the
            // same thread, one after another.
            speedTest();
            connectStatus();
        });
        // Runs at once and then every period; CheckUpdate catches its own exceptions, since a
        // periodic task that throws is never run again.
        timers.scheduleAtFixedRate(this::CheckUpdate, 0, config.MILISECOND_CHECK_UPDATE, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the balance and the Z:/Y: storage into the header.
     */
    public void RefreshQuota() {
        // Each API call is followed by a logout check, so a call that ended the session leaves the
        // header untouched.
        Balance balance = AssetApiImpl.getBalance(this);
        if (loggedOut.get()) return;
        Storage storage = AssetApiImpl.getInfoStorageZ(this);
        if (loggedOut.get()) return;
        Platform.runLater(() -> {
            // A balance of 12.5 with 3 extra reads "$12.50 + $3.00".
            txtBalance.setText(String.format("$%.2f + $%.2f", balance.getBalance(), balance.getExtraBalance()));
            txtStorageZ.setText(config.Z_DRIVE + " " + Utils.formatSize(storage.getUsedStorageZ()) + " / " + Utils.formatSize(storage.getMaxStorageZ()));
            // The bar is used over max, 5 GB of 20 GB giving 0.25; a max of 0 gives 0 rather than
            // a division by zero.
            progressStorageZ.setProgress(storage.getMaxStorageZ() > 0 ? (double) storage.getUsedStorageZ() / storage.getMaxStorageZ() : 0);
            txtStorageY.setText(config.Y_DRIVE + " " + Utils.formatSize(storage.getUsedStorageY()) + " / " + Utils.formatSize(storage.getMaxStorageY()));
            progressStorageY.setProgress(storage.getMaxStorageY() > 0 ? (double) storage.getUsedStorageY() / storage.getMaxStorageY() : 0);
        });
    }

    /**
     * Posts 1 MB and reads the download file, and reports both speeds in MB/s.
     */
    private void speedTest() {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(ZoneConfigHelper.getUploadApi());
            // The upload is 1 MiB of zero bytes, so its speed in MB/s is 1 over the seconds taken;
            // 0.5 s gives 2.0.
            post.setEntity(new ByteArrayEntity(new byte[1024 * 1024]));
            long start = System.nanoTime();
            // The response body is consumed so the client can reuse the connection for the
            // download request.
            EntityUtils.consume(client.execute(post).getEntity());
            float upload = 1f / ((System.nanoTime() - start) / 1e9f);
            start = System.nanoTime();
            long bytes = EntityUtils.toByteArray(client.execute(new HttpGet(ZoneConfigHelper.getDownloadApi())).getEntity()).length;
            // Download speed is bytes / 1048576 over seconds; 4194304 bytes in 2 s gives 2.0. Both
            // timings include the request round trip.
            float download = bytes / 1048576f / ((System.nanoTime() - start) / 1e9f);
            AssetApiImpl.updateSpeed(upload, download);
        } catch (IOException e) {
            logger.error("Speed test fail: " + e.getMessage());
        }
    }

    /**
     * Fills lvStatus from the status event of the socket.
     */
    private void connectStatus() {
        // The service packs are loaded before the socket connects so every status row gets them.
        servicePacks = AssetApiImpl.getServicePack();
        try {
            statusSocket = IO.socket(ZoneConfigHelper.getSocketGpuhub());
        } catch (URISyntaxException e) {
            logger.error("Status socket fail: " + e.getMessage());
            return;
        }
        statusSocket.on(config.EVENT_LISTEN_STATUS_CPU_GPU, args -> {
            // The event data may arrive as a JSONArray or as its text; both become a JSONArray.
            JSONArray array = args[0] instanceof JSONArray ? (JSONArray) args[0] : new JSONArray(args[0].toString());
            List<JsonStatusCPUGPU> rows = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JsonStatusCPUGPU row = new JsonStatusCPUGPU();
                row.setServiceType(item.getInt("serviceType"));
                row.setPackageType(item.getString("packageType"));
                row.setStatusType(item.getString("statusType"));
                row.setTotal(item.getInt("total"));
                row.setAvailable(item.getInt("available"));
                row.setLsServicePack(servicePacks);
                rows.add(row);
            }
            // The parsed rows replace the whole list on the FX thread in one step.
            Platform.runLater(() -> lvStatus.getItems().setAll(rows));
        });
        statusSocket.connect();
    }

    public void CheckUpdate() {
        try {
            Utils.GetLastestVersion();
            ObjNewVersion objNewVersion = Utils.HaveNewVersion();
            if (objNewVersion.isHaveNewVersion()) {
                // The update dialog blocks, so the flag is read inside the FX task, where
                // showDialogCheckUpdate sets and clears it.
                Platform.runLater(() -> {
                    if (!updateDialogShowing) showDialogCheckUpdate(true);
                });
            }
        } catch (Exception e) {
            logger.error("Check update fail: " + e.getMessage());
        }
    }

    public void ClickCheckUpdate() {
        showDialogCheckUpdate(false);
    }

    private void showDialogCheckUpdate(boolean auto) {
        // The flag covers the whole time the dialog is open, since showDialog blocks until it
        // closes; the automatic check opens nothing meanwhile.
        updateDialogShowing = true;
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        // True only for dialogs opened by the periodic check; the menu item passes false.
        controller.autoRunUpdate = auto;
        controller.setupDialog(DialogConfirmType.UPDATE, "Update version");
        showDialog(loader, "Update version");
        updateDialogShowing = false;
    }

    public void ClickGuide() {
        Utils.goToWeb(config.GUIDE_PDF);
    }

    public void ClickContact() {
        Utils.goToWeb(config.CONTACT);
    }

    public void ClickTerms() {
        Utils.goToWeb(config.TERMS);
    }

    public void ClickWebapp() {
        Utils.goToWeb(ZoneConfigHelper.getLinkWebapp());
    }

    public void ClickAbout() {
        showDialogInfo(DialogConfirmType.INFO, "About", config.ABOUT_US + "\nVersion: " + config.VERSION + "\n" + config.VERSION_DETAILS);
    }

    /**
     * Single-instance guard: the first Home listens on its port and comes to the front on request; a
     * later launch asks it to and ends.
     */
    private void initInstance() {
        // Released as soon as the port is bound, or in finally when the listener fails in any
        // other way; initialize waits on it.
        CountDownLatch instanceCheckLatch = new CountDownLatch(1);
        Thread instanceListener = new Thread(() -> {
            try {
                // Binding fails with BindException when the port is already held, which is taken
                // as another running Home.
                serverSocket = new ServerSocket(config.SINGLE_INSTANCE_LISTENER_PORT, 10);
                instanceCheckLatch.countDown();
                while (true) {
                    // Connections are handled one at a time, each reading a single line; only a
                    // line starting with the focus message brings the window up.
                    try (Socket clientSocket = serverSocket.accept();
                         BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()))) {
                        String input = in.readLine();
                        logger.info("Received single instance listener message: " + input);
                        if (input != null && input.startsWith(config.SINGLE_INSTANCE_FOCUS_MESSAGE) && stageFULL != null) {
                            Thread.sleep(config.FOCUS_REQUEST_PAUSE_MILLIS);
                            Platform.runLater(() -> {
                                // The window is restored from the task bar, set on top, shown and
                                // raised, then set back to normal so it does not stay above other
                                // windows.
                                stageFULL.setIconified(false);
                                stageFULL.setAlwaysOnTop(true);
                                stageFULL.show();
                                stageFULL.toFront();
                                stageFULL.setAlwaysOnTop(false);
                            });
                        }
                    }
                }
            } catch (BindException b) {
                logger.info("Home already running, requesting it to focus");
                // The request goes to the same port on the local host and carries this instance's
                // id.
                try (Socket clientSocket = new Socket(InetAddress.getLocalHost(), config.SINGLE_INSTANCE_LISTENER_PORT);
                     PrintWriter out = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream()))) {
                    out.println(config.SINGLE_INSTANCE_FOCUS_MESSAGE + " requested by " + config.instanceId);
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
                // This launch then exits; the latch is never released, so initialize stays blocked
                // until the process ends.
                Platform.exit();
                System.exit(0);
            } catch (Exception e) {
                // Closing serverSocket in OkLogout makes accept throw, which ends the loop here.
                logger.info("Instance listener stopped: " + e.getMessage());
            } finally {
                instanceCheckLatch.countDown();
            }
        }, "home-instance-listener");
        instanceListener.setDaemon(true);
        instanceListener.start();
        try {
            instanceCheckLatch.await();
        } catch (InterruptedException e) {
            // An interrupted wait clears the interrupt status and lets initialize continue.
            Thread.interrupted();
        }
    }

    public void ClickBack() {
        EndThreadListS3Object();
        // A trimmed path a/b goes back to a, a goes to the drive root, and an empty one leaves the
        // drive for ALL.
        String folder = Utils.TrimPath(currentFolder);
        if (folder.isEmpty()) {
            setOnDrive(DriveType.ALL);
            RefreshTableview("");
        } else {
            RefreshTableview(folder.contains("/") ? folder.substring(0, folder.lastIndexOf('/')) : "");
        }
    }

    public void ClickRefresh() {
        // The old listing is ended before the same folder is listed again, so its rows are not
        // added twice.
        EndThreadListS3Object();
        RefreshTableview(currentFolder);
    }

    public void ClickNewFolder() {
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        controller.homeController = this;
        controller.accessKey = username;
        controller.secretKey = password;
        // The dialog gets the credentials, the open folder, the Z: root and the names of the
        // folders now listed.
        controller.currentFolder = currentFolder;
        controller.rootPrefix = rootZ;
        List<String> folders = new ArrayList<>();
        for (IrenderS3Object object : listObjects) {
            if (object.getS3ObjectType() == S3ObjectType.FOLDER) folders.add(object.getName());
        }
        controller.lsFolder = folders;
        controller.setupDialog(DialogConfirmType.NEW_FOLDER, "New folder");
        showDialog(loader, "New folder");
    }

    public void ClickDetails() {
        IrenderS3Object selected = tableObjects.getSelectionModel().getSelectedItem();
        // Details are shown only for a single selected file row; drives and folders are ignored.
        if (selected == null || selected.getS3ObjectType() != S3ObjectType.FILE) return;
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        controller.homeController = this;
        controller.irenderS3Object = selected;
        controller.userId = userId;
        controller.accessKey = username;
        controller.secretKey = password;
        controller.setupDialog(DialogConfirmType.DETAIL, "Details");
        showDialog(loader, "Details");
    }

    public void ClickUploadFiles() {
        List<File> files = new FileChooser().showOpenMultipleDialog(stageFULL);
        if (files != null) uploadFiles(files);
    }

    public void ClickUploadFolder() {
        File folder = new DirectoryChooser().showDialog(stageFULL);
        if (folder != null) uploadFolder(folder);
    }

    /**
     * The Z: folder a local file or folder goes to: the open folder, or with "Keep local path" its
     * local parent path under the Z: root (C:\p\a.max goes to C/p/, /home/u/p/a.blend to home/u/p/).
     */
    public String destinationFolder(File local) {
        // With the toggle off the open folder is used unchanged.
        if (!toggleSwitch.iskeepLocalPath().get()) return currentFolder;
        return Utils.UnTrimPath(Utils.formatUrl(local.getAbsoluteFile().getParent()).replace(":", ""));
    }

    public void uploadFiles(List<File> files) {
        List<String> remotes = new ArrayList<>();
        for (File file : files) {
            // Each remote path is its destination folder followed by the file name.
            remotes.add(destinationFolder(file) + file.getName());
        }
        // The job is named after the file, or "3 files" for three.
        String name = files.size() == 1 ? files.get(0).getName() : files.size() + " files";
        // The job's folder comes from the first file; files picked in one dialog share a parent,
        // so it holds for all of them.
        startUpload(ActionType.UPLOAD_FILE, name, files, files, remotes, new ArrayList<>(), destinationFolder(files.get(0)));
    }

    public void uploadFolder(File folder) {
        String base = destinationFolder(folder) + folder.getName() + "/";
        List<File> all;
        // Files.walk lists the chosen folder itself as well as every file and folder below it; the
        // stream is closed by the try.
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            all = walk.map(Path::toFile).collect(Collectors.toList());
        } catch (IOException e) {
            logger.error("Read folder " + folder + " fail: " + e.getMessage());
            return;
        }
        List<File> files = new ArrayList<>();
        List<String> remotes = new ArrayList<>();
        List<String> remoteFolders = new ArrayList<>();
        for (File file : all) {
            // The path is made relative to the chosen folder and put under base; the chosen folder
            // itself relativizes to "", so it maps to base. With destination "" a folder proj
            // holding tex/a.png gives the file proj/tex/a.png and the folders proj/ and proj/tex.
            String remote = base + Utils.formatUrl(folder.toPath().relativize(file.toPath()).toString());
            if (file.isDirectory()) {
                // Folders get full server paths under rootZ here, while file paths stay relative
                // until startUpload.
                remoteFolders.add(Utils.getEndPath(rootZ, remote));
            } else {
                files.add(file);
                remotes.add(remote);
            }
        }
        // Every entry, folders included, is checked for its name, but only files are uploaded.
        startUpload(ActionType.UPLOAD_FOLDER, folder.getName(), all, files, remotes, remoteFolders, destinationFolder(folder));
    }

    /**
     * Checks the names and the free space of Z:, then uploads in the job's own pool.
     */
    private void startUpload(ActionType type, String name, List<File> checked, List<File> files, List<String> remotes,
                             List<String> remoteFolders, String destination) {
        // Every entry whose name fails the regex is listed by full path in one dialog, and nothing
        // is uploaded.
        List<String> badNames = checked.stream().filter(file -> !file.getName().matches(config.REGEX_CHECK_FILENAME))
                .map(File::getAbsolutePath).collect(Collectors.toList());
        if (!badNames.isEmpty()) {
            FXMLLoader loader = loadDialog();
            DialogController controller = loader.getController();
            controller.lsFiles = badNames;
            controller.homeController = this;
            controller.setupDialog(DialogConfirmType.CHECK_FILE_NAME, "Invalid file names");
            showDialog(loader, "Invalid file names");
            return;
        }
        long size = files.stream().mapToLong(File::length).sum();
        Storage storage = AssetApiImpl.getInfoStorageZ(this);
        // Refused when the upload would pass the quota: 9 GB used plus 2 GB with a 10 GB max gives
        // 11 > 10.
        if (storage.getUsedStorageZ() + size > storage.getMaxStorageZ()) {
            FXMLLoader loader = loadDialog();
            DialogController controller = loader.getController();
            controller.currentSize = storage.getUsedStorageZ();
            controller.maxSize = storage.getMaxStorageZ();
            controller.sizeUpload = size;
            controller.setupDialog(DialogConfirmType.NOT_ENOUGH_Z, "Not enough storage");
            showDialog(loader, "Not enough storage");
            return;
        }
        ItemFile job = newJob(type, name, files.size(), destination);
        JobHistory history = new JobHistory();
        Map<String, Long> extensions = new LinkedHashMap<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // files and remotes are parallel lists, so index i pairs each file with its remote
            // path.
            history.contents.add(historyEntry(file.getName(), remotes.get(i), false, file.lastModified(), file.length()));
            // Sizes are summed per lower-cased extension, so a.PNG of 3 bytes and b.png of 5 bytes
            // give png 8.
            extensions.merge(FileType.getExtensionName(file.getName()).toLowerCase(), file.length(), Long::sum);
        }
        history.extensions = extensions.entrySet().stream().map(entry -> {
            DetailFileExtensionHistory extension = new DetailFileExtensionHistory();
            extension.setExt(entry.getKey());
            // The history entry holds an int, so a sum above Integer.MAX_VALUE is capped there.
            extension.setSize((int) Math.min(Integer.MAX_VALUE, entry.getValue()));
            return extension;
        }).collect(Collectors.toList());
        history.currentPath = "/" + Utils.getEndPath(rootZ, destination);
        history.action = config.UPLOAD;
        history.isFolder = type == ActionType.UPLOAD_FOLDER;
        history.totalSize = size;
        // Stored under the JobId before the work starts, so finish finds it whenever the job ends.
        jobHistories.put(job.getJobId(), history);
        List<String> fullRemotes = remotes.stream().map(remote -> Utils.getEndPath(rootZ, remote)).collect(Collectors.toList());
        // The upload runs on the job's own pool with full server paths, and reports through
        // UploadEvent.
        job.getForkJoinPool().execute(() -> sftp().uploadFiles(job, files, fullRemotes, remoteFolders));
    }

    private static DetailFileHistory historyEntry(String name, String path, boolean isFolder, long lastModify, long size) {
        DetailFileHistory entry = new DetailFileHistory();
        entry.setName(name);
        entry.setPath(path);
        entry.setIsFolder(isFolder);
        entry.setLastModify(lastModify);
        // The created time is recorded as the last modification time.
        entry.setCreated(lastModify);
        entry.setSize(size);
        return entry;
    }

    private SftpImpl sftp() {
        // A new SftpImpl per job, with this controller listening for its upload, download and
        // delete events.
        SftpImpl sftp = new SftpImpl(this, username, password);
        sftp.addUploadListener(this);
        sftp.addDownloadListener(this);
        sftp.addDeleteListener(this);
        return sftp;
    }

    private ItemFile newJob(ActionType type, String name, int totalFile, String path) {
        ItemFile job = new ItemFile();
        job.setActionType(type);
        job.setNameFile(name);
        job.setTxtSumFile(name);
        job.setTxtBytesTranferred("");
        job.setTotalFile(totalFile);
        job.setPath(path);
        // Parallelism 1, so the job's work runs on one worker, one task after another.
        job.setForkJoinPool(new ForkJoinPool(1));
        job.setCanceled(new objCanceled());
        job.setHomeController(this);
        // A random UUID keys both the job's events and its history.
        job.setJobId(UUID.randomUUID().toString());
        job.setStatus(SftpImpl.PREPARING);
        synchronized (actions) {
            // Inserted at index 0 so the newest job is on top; the lock matches the one in
            // findJob.
            actions.add(0, job);
        }
        return job;
    }

    /**
     * Starts a job on the selected entries of Z: or Y:, with their history entries.
     */
    private ItemFile startOnSelection(ActionType type, String name, String path, int action) {
        // The selection is copied so later changes in the table do not change the job.
        List<IrenderS3Object> selected = new ArrayList<>(tableObjects.getSelectionModel().getSelectedItems());
        ItemFile job = newJob(type, name, selected.size(), path);
        JobHistory history = new JobHistory();
        for (IrenderS3Object object : selected) {
            boolean isFolder = object.getS3ObjectType() == S3ObjectType.FOLDER;
            // An entry without a modification time is logged with 0.
            long modified = object.getLastModified() == null ? 0 : object.getLastModified().getTime();
            history.contents.add(historyEntry(object.getName(), currentFolder + object.getName(), isFolder, modified, object.getSize()));
            // The job counts as a folder job if any selected entry is a folder.
            history.isFolder |= isFolder;
            history.totalSize += object.getSize();
        }
        // Uses the open drive's root, so work on Y: is logged under the Y: prefix.
        history.currentPath = "/" + Utils.getEndPath(rootOfDrive(), currentFolder);
        history.action = action;
        jobHistories.put(job.getJobId(), history);
        return job;
    }

    private List<IrenderS3Object> selection() {
        return new ArrayList<>(tableObjects.getSelectionModel().getSelectedItems());
    }

    public void ClickDownload() {
        if (selection().isEmpty()) return;
        File folder = new DirectoryChooser().showDialog(stageFULL);
        if (folder != null) downloadTo(folder);
    }

    public void downloadTo(File folder) {
        List<IrenderS3Object> selected = selection();
        if (selected.isEmpty()) return;
        boolean hasFolder = selected.stream().anyMatch(object -> object.getS3ObjectType() == S3ObjectType.FOLDER);
        String name = selected.size() == 1 ? selected.get(0).getName() : selected.size() + " items";
        // The job is a folder download if any selected entry is a folder; its path is the local
        // target folder.
        ItemFile job = startOnSelection(hasFolder ? ActionType.DOWNLOAD_FOLDER : ActionType.DOWNLOAD_FILE, name, folder.getAbsolutePath(), config.DOWNLOAD);
        // The list shows the first item's name while txtSumFile keeps the summary name such as "3
        // items", which finish uses for the notification.
        job.setNameFile(selected.get(0).getName());
        job.getForkJoinPool().execute(() -> sftp().download(job, selected, folder.getAbsolutePath()));
    }

    public void ClickDelete() {
        List<IrenderS3Object> selected = selection();
        if (selected.isEmpty()) return;
        if (!showDialogConfirm(DialogConfirmType.DELETE, "Delete", "Do you want to delete " + selected.size() + " item(s)?")) return;
        String name = selected.size() == 1 ? selected.get(0).getName() : selected.size() + " items";
        ItemFile job = startOnSelection(ActionType.DELETE, name, currentFolder,
                onDrive == DriveType.Y_DRIVE ? config.DELETE_S3_OUTPUT : config.DELETE);
        String parent = Utils.getEndPath(rootOfDrive(), currentFolder);
        job.getForkJoinPool().execute(() -> {
            // Delete events are matched by thread id, so the worker's id is recorded on the job
            // before the delete starts.
            job.setThreadID(Thread.currentThread().getId());
            sftp().delete(job, selected, parent);
        });
    }

    public void ClickZip() {
        List<IrenderS3Object> selected = selection();
        if (selected.isEmpty()) return;
        IrenderS3Object first = selected.get(0);
        // The archive is named after the first entry: a folder textures gives textures.zip, a file
        // scene.max gives scene.zip.
        String zipName = (first.getS3ObjectType() == S3ObjectType.FOLDER ? first.getName()
                : org.apache.commons.io.FilenameUtils.getBaseName(first.getName())) + ".zip";
        ItemFile job = startOnSelection(ActionType.ZIP, zipName, currentFolder, config.ZIP);
        String parent = Utils.getEndPath(rootOfDrive(), currentFolder);
        job.getForkJoinPool().execute(() -> sftp().zip(job, selected, parent, zipName));
    }

    @Override
    public void UploadEvent(UploadArgs e) {
        progress(findJob(e.getJobID(), e.getThreadID()), e.getStatus(), e.getTransferredBytes(), e.getTotalBytes(), e.getFileUploaded(), e.getTotalFile());
    }

    @Override
    public void DownloadEvent(DownloadArgs e) {
        progress(findJob(e.getJobID(), e.getThreadID()), e.getStatus(), e.getTransferredBytes(), e.getTotalBytes(), e.getFileUploaded(), e.getTotalFile());
    }

    @Override
    public void DeleteEvent(DeleteArgs e) {
        // Delete events carry no job id, so the job is found by thread id; deleted files and
        // folders together count as the total, and with no byte totals progress stays 0 until
        // completion sets it to 1.
        progress(findJob(null, e.getThreadID()), e.getStatus(), 0, 0, e.getCountDeleted(), e.getTotalFile() + e.getTotalFolder());
    }

    private ItemFile findJob(String jobId, long threadId) {
        synchronized (actions) {
            // A snapshot is searched under the lock; an event with a job id matches on it alone,
            // one without matches on the recorded thread id, and no match gives null.
            for (ItemFile job : new ArrayList<>(actions)) {
                if (jobId != null ? jobId.equals(job.getJobId()) : job.getThreadID() == threadId) return job;
            }
        }
        return null;
    }

    private void progress(ItemFile job, int status, long bytes, long totalBytes, int filesDone, int totalFiles) {
        // Events of a job not in the list are ignored.
        if (job == null) return;
        Platform.runLater(() -> {
            // Once a job has completed or failed, later events change nothing, so finish runs once
            // per job.
            if (job.getStatus() == SftpImpl.COMPLETED || job.getStatus() == SftpImpl.FAILED) return;
            job.setStatus(status);
            job.setBytesTranferred(bytes);
            job.setTxtBytesTranferred(Utils.formatSize(bytes) + " / " + Utils.formatSize(totalBytes));
            job.setFileUploaded(filesDone);
            // A total of 0 in the event keeps the total the job already has.
            if (totalFiles > 0) job.setTotalFile(totalFiles);
            // 256 MB of 1 GB gives 0.25; with no byte total the bar is full only on completion.
            job.setProgess(totalBytes > 0 ? (double) bytes / totalBytes : (status == SftpImpl.COMPLETED ? 1 : 0));
            // The list is refreshed so its cells redraw from the changed fields.
            lvActions.refresh();
            if (status == SftpImpl.COMPLETED || status == SftpImpl.FAILED) finish(job);
        });
    }

    /**
     * Reloads the table, writes the job's history and, when the setting is on, tells of it.
     */
    private void finish(ItemFile job) {
        // The table is reloaded only while a Z: or Y: folder is open, where the job could have
        // changed it.
        if (onDrive == DriveType.Z_DRIVE || onDrive == DriveType.Y_DRIVE) {
            ClickRefresh();
        }
        boolean canceled = job.getCanceled().canceled;
        // The notification, shown for 5 seconds, is skipped for canceled jobs.
        if (SettingsController.getNotifyTaskDone() && !canceled) {
            boolean done = job.getStatus() == SftpImpl.COMPLETED;
            new TrayNotification(config.NAME_APP, job.getTxtSumFile() + (done ? " is done" : " failed"),
                    done ? NotificationType.SUCCESS : NotificationType.ERROR).showAndDismiss(Duration.seconds(5));
        }
        // Removing the entry means the history of a job is sent once.
        JobHistory history = jobHistories.remove(job.getJobId());
        if (history == null) return;
        // Status and bytes are read on the FX thread before the history thread starts.
        int status = job.getStatus();
        long bytes = job.getBytesTranferred();
        Thread thread = new Thread(() -> {
            try {
                // The entries, then the status, then for uploads the byte count, are sent in that
                // order on a daemon thread.
                AssetApiImpl.updateHistoryLog(this, history.contents, history.extensions, history.currentPath,
                        history.action, job.getJobId(), history.isFolder, history.totalSize);
                AssetApiImpl.updateHistoryStatusLog(this, job.getJobId(), status);
                if (history.action == config.UPLOAD) {
                    AssetApiImpl.updateHistorySizeLog(this, job.getJobId(), bytes);
                }
            } catch (IOException e) {
                logger.error("Update history fail: " + e.getMessage());
            }
        }, "history");
        thread.setDaemon(true);
        thread.start();
    }

    public void ClickLogout() {
        if (showDialogConfirm(DialogConfirmType.LOGOUT, "Logout", "Do you want to log out?")) {
            OkLogout();
        }
    }

    public void ClickExit() {
        if (showDialogConfirm(DialogConfirmType.EXIT, "Exit", "Do you want to exit " + config.NAME_APP + "?")) {
            Platform.exit();
            System.exit(0);
        }
    }

    /**
     * Clears the session and goes back to the Login window. Safe to call from any thread.
     */
    public void OkLogout() {
        // getAndSet lets only the first call do the logout; later calls return at once.
        if (loggedOut.getAndSet(true)) return;
        timers.shutdownNow();
        if (statusSocket != null) statusSocket.close();
        try {
            // A NullPointerException is caught because serverSocket is null when this instance
            // never bound the port.
            serverSocket.close();
        } catch (IOException | NullPointerException e) {
            logger.error("Close instance listener fail: " + e);
        }
        Preferences userPreferences = Preferences.userRoot().node(LoginController.class.getName());
        // The saved credentials and token are removed, so the next start shows Login.
        for (String key : new String[]{"username", "password", "userId", "accessToken"}) {
            userPreferences.remove(key);
        }
        Platform.runLater(() -> {
            // Runs on the FX thread so the window can be changed from a background caller.
            EndThreadListS3Object();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/Login.fxml"), I18n.getBundle());
            Stage stage = new Stage();
            try {
                Scene scene = new Scene(fxmlLoader.<Parent>load());
                scene.setFill(Color.TRANSPARENT);
                stage.setScene(scene);
            } catch (IOException e) {
                logger.error("Failed to open Login: " + e.getMessage());
                return;
            }
            stage.setTitle(config.NAME_APP);
            stage.setResizable(false);
            stage.getIcons().add(new Image("images/icon.png"));
            LoginController controller = fxmlLoader.getController();
            controller.setStageLogin(stage);
            // Closing Login exits the whole application.
            stage.setOnCloseRequest(event -> {
                Platform.exit();
                System.exit(0);
            });
            stage.show();
            // Home closes only after Login is shown; if Login fails to load the method returns
            // first and Home stays open.
            if (stageFULL != null) stageFULL.close();
        });
    }

    public void UnVisibleGrayBackground() {
        paneGray.setVisible(false);
    }

    private FXMLLoader loadDialog() {
        // Each call loads a new dialog with a new controller; a load failure is logged and the
        // loader is still returned.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/Dialog.fxml"), I18n.getBundle());
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            logger.error("Failed to create dialog: " + e.getMessage());
        }
        return fxmlLoader;
    }

    /**
     * Shows the loaded dialog centred over Home, modal, with the gray overlay behind it.
     */
    private void showDialog(FXMLLoader fxmlLoader, String title) {
        // The dialog is transparent, owned by Home and modal for the whole application.
        Scene scene = new Scene(fxmlLoader.<Parent>getRoot());
        scene.setFill(Color.TRANSPARENT);
        Stage stage = new Stage();
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.initOwner(stageFULL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(title);
        stage.setScene(scene);
        stage.getIcons().add(new Image("images/icon.png"));
        paneGray.setVisible(true);
        paneGray.toFront();
        if (stageFULL != null) {
            // Centring runs after the stage is shown and has its size: Home at x 100 and 1200 wide
            // with a dialog 400 wide gives x = 100 + 600 - 200 = 500.
            Platform.runLater(() -> {
                stage.setX(stageFULL.getX() + stageFULL.getWidth() / 2 - stage.getWidth() / 2);
                stage.setY(stageFULL.getY() + stageFULL.getHeight() / 2 - stage.getHeight() / 2);
            });
        }
        // Blocks until the dialog closes, so callers read the controller's result right after this
        // returns.
        stage.showAndWait();
        paneGray.setVisible(false);
    }

    private boolean showDialogConfirm(DialogConfirmType type, String title, String content) {
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        // Yes and No buttons; the answer is the controller's confirm result after the dialog
        // closes.
        controller.setupDialog(type, title, content, "Yes", "No");
        showDialog(loader, title);
        return controller.getResultConfirm();
    }

    private void showDialogType(DialogConfirmType type, String title) {
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        controller.setupDialog(type, title);
        showDialog(loader, title);
    }

    private void showDialogInfo(DialogConfirmType type, String title, String content) {
        FXMLLoader loader = loadDialog();
        DialogController controller = loader.getController();
        // OK and Close buttons; no result is read.
        controller.setupDialog(type, title, content, "OK", "Close");
        showDialog(loader, title);
    }
}

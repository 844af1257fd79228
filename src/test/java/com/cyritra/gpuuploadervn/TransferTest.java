/*
 * Runs uploads, downloads, zip, delete and cancel through the home controller against the stub's
 * SFTP folders. It checks the files that arrive, the newest job's cell in lvActions and the stub's
 * history logs. open() rebuilds a local tree under target/transfer-local and empty Z and Y
 * folders, turns task-done notifications off, and opens home on in/ of Z. Tests share this state
 * in @Order sequence: later ones download, zip and delete what earlier ones uploaded. Job results
 * are read from item 0 of lvActions, the newest job.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Home.SettingsController;
import com.cyritra.gpuuploadervn.Model.DriveType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.ItemFile;
import com.cyritra.gpuuploadervn.Utils.ToggleSwitch;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransferTest {
    static final Path Z = STUB_ROOT.resolve("sftp/u1001/repository");
    /**
     * Y is the output folder for the same user; LOCAL is an absolute path, so it can be compared
     * with the keep-local-path destinations.
     */
    static final Path Y = STUB_ROOT.resolve("sftp/u1001/repository_output");
    static final Path LOCAL = Paths.get("target", "transfer-local").toAbsolutePath();
    static HomeController home;
    static Parent root;
    static TableView<IrenderS3Object> table;
    static ListView<ItemFile> actions;

    @BeforeAll
    static void open() throws Exception {
        start();
        // Notifications start off so the last test can first check that none appear.
        SettingsController.setNotifyTaskDone(false);
        FileUtils.cleanDirectory(Z.toFile());
        FileUtils.cleanDirectory(Y.toFile());
        FileUtils.deleteDirectory(LOCAL.toFile());
        Files.createDirectories(Z.resolve("in"));
        Files.createDirectories(LOCAL.resolve("proj/sub"));
        Files.createDirectories(LOCAL.resolve("proj/empty"));
        Files.writeString(LOCAL.resolve("a.max"), "max scene");
        Files.writeString(LOCAL.resolve("b.blend"), "blend scene");
        Files.writeString(LOCAL.resolve("proj/x.max"), "x");
        Files.writeString(LOCAL.resolve("proj/sub/y.blend"), "yy");
        home = openHome("demo", "demo123");
        root = window("lvActions");
        table = node(root, "tableObjects");
        actions = node(root, "lvActions");
        show("in/");
    }

    /**
     * A folder starting with Y: opens the Y drive with that prefix removed, so "Y:" lists Y's
     * root; any other value is a folder on Z.
     */
    static void show(String folder) throws Exception {
        run(() -> {
            home.EndThreadListS3Object();
            home.setOnDrive(folder.startsWith("Y:") ? DriveType.Y_DRIVE : DriveType.Z_DRIVE);
            home.RefreshTableview(folder.replace("Y:", ""));
        });
    }

    static void select(String... names) throws Exception {
        List<String> wanted = List.of(names);
        waitFor(() -> table.getItems().stream().map(IrenderS3Object::getName).collect(Collectors.toList()),
                items -> items.containsAll(wanted), "the entries " + wanted);
        run(() -> {
            // The old selection is cleared first, so only the wanted names are acted on.
            table.getSelectionModel().clearSelection();
            for (IrenderS3Object item : table.getItems()) {
                if (wanted.contains(item.getName())) table.getSelectionModel().select(item);
            }
        });
    }

    /**
     * The node with this id in the cell of the newest job.
     */
    @SuppressWarnings("unchecked")
    static <T extends Node> T newestCell(String id) {
        // Index 0 is the newest job. Returns null while that cell is not rendered or has no node
        // with this id.
        return (T) actions.lookupAll(".list-cell").stream().filter(node -> ((javafx.scene.control.ListCell<?>) node).getIndex() == 0)
                .map(node -> node.lookup("#" + id)).filter(node -> node != null).findFirst().orElse(null);
    }

    /**
     * Waits until the newest job ends and returns the status its cell shows.
     */
    static String lastJobStatus() throws Exception {
        // A status of 3 or 5 means the job has ended; the cancel test waits for 5 before reading
        // Canceled. The cell text is awaited separately, since it can still be blank or end in
        // "..." right after the status changes.
        waitFor(() -> actions.getItems().isEmpty() ? 0 : actions.getItems().get(0).getStatus(), status -> status == 3 || status == 5, "the job to end");
        return waitFor(() -> newestCell("txtStatus") == null ? "" : ((Label) newestCell("txtStatus")).getText(), text -> !text.isEmpty() && !text.endsWith("..."), "the cell status");
    }

    static boolean logHas(String file, String... texts) {
        try {
            // True when a single line contains every text. A missing or unreadable log gives
            // false, so the waits calling this keep waiting instead of failing.
            return Files.readAllLines(STUB_ROOT.resolve(file)).stream().anyMatch(line -> List.of(texts).stream().allMatch(line::contains));
        } catch (Exception e) {
            return false;
        }
    }

    static JSONObject historyOf(String jobId) {
        try {
            // Returns the first history line with this JobId, or null on any error, including a
            // line that is not JSON.
            return Files.readAllLines(STUB_ROOT.resolve("history.jsonl")).stream().map(JSONObject::new)
                    .filter(line -> jobId.equals(line.optString("JobId"))).findFirst().orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    @Order(1)
    void uploadFilesToTheOpenFolder() throws Exception {
        run(() -> home.uploadFiles(List.of(LOCAL.resolve("a.max").toFile(), LOCAL.resolve("b.blend").toFile())));
        assertEquals("Completed", lastJobStatus());
        assertEquals("max scene", Files.readString(Z.resolve("in/a.max")));
        assertEquals("blend scene", Files.readString(Z.resolve("in/b.blend")));
        assertEquals("2/2 files", fx(() -> ((Label) newestCell("txtFileUploaded")).getText()));
        // The upload's history line must carry Action 1 and the file extension escaped inside its
        // content string.
        waitFor(() -> logHas("history.jsonl", "\"Action\": 1", "a.max", "\\\"ext\\\":\\\"max\\\""), ok -> ok, "the upload history");
        waitFor(() -> logHas("history-size.jsonl", actions.getItems().get(0).getJobId()), ok -> ok, "the size history");
        assertTrue(logHas("history-status.jsonl", actions.getItems().get(0).getJobId()));

        run(() -> {
            // Switching to ALL first makes the jump back to in/ of Z, done by the show-in-folder
            // link, the change that the table and path checks observe.
            home.setOnDrive(DriveType.ALL);
            home.RefreshTableview("");
        });
        run(() -> ((Hyperlink) newestCell("txtShowInFolder")).fire());
        waitFor(() -> table.getItems().stream().map(IrenderS3Object::getName).collect(Collectors.toList()),
                names -> names.equals(List.of("a.max", "b.blend")), "the upload's folder");
        assertEquals(config.Z_DRIVE + "/in/", fx(((Label) node(root, "txtCurrentPath"))::getText));
    }

    @Test
    @Order(2)
    void uploadAFolderWithItsTree() throws Exception {
        run(() -> home.uploadFolder(LOCAL.resolve("proj").toFile()));
        assertEquals("Completed", lastJobStatus());
        assertEquals("x", Files.readString(Z.resolve("in/proj/x.max")));
        assertEquals("yy", Files.readString(Z.resolve("in/proj/sub/y.blend")));
        // An empty folder in the uploaded tree is created on Z as well.
        assertTrue(Files.isDirectory(Z.resolve("in/proj/empty")));
    }

    @Test
    @Order(3)
    void keepLocalPathUploadsUnderTheRootAtTheLocalPath() throws Exception {
        ToggleSwitch toggle = (ToggleSwitch) ((javafx.scene.layout.Pane) node(root, "paneToggle")).getChildren().get(0);
        run(() -> toggle.iskeepLocalPath().set(true));
        try {
            // With keep local path on, the destination is the local parent folder without its
            // leading slash; for example, /home/u/p/a.blend gives home/u/p/.
            assertEquals("home/u/p/", home.destinationFolder(new File("/home/u/p/a.blend")));
            run(() -> home.uploadFiles(List.of(LOCAL.resolve("a.max").toFile())));
            assertEquals("Completed", lastJobStatus());
            // substring(1) drops the leading / of the absolute LOCAL path, so the file is expected
            // at the same path under Z.
            assertEquals("max scene", Files.readString(Z.resolve(LOCAL.toString().substring(1)).resolve("a.max")));
            // A folder name with double quotes checks that the history keeps both CurrentPath and
            // the content path intact.
            Path quoted = Files.createDirectories(LOCAL.resolve("say \"hi\""));
            Files.writeString(quoted.resolve("q.max"), "q");
            run(() -> home.uploadFiles(List.of(quoted.resolve("q.max").toFile())));
            assertEquals("Completed", lastJobStatus());
            String jobId = actions.getItems().get(0).getJobId();
            JSONObject history = waitFor(() -> historyOf(jobId), entry -> entry != null, "the history of a path with quotes");
            String remote = quoted.toString().substring(1) + "/";
            assertEquals("/u1001/repository/" + remote, history.getString("CurrentPath"));
            assertEquals(remote + "q.max", new JSONArray(history.getString("Content")).getJSONObject(0).getString("path"));
        } finally {
            // Turned back off in finally so later uploads go to the open folder.
            run(() -> toggle.iskeepLocalPath().set(false));
        }
        Node guide = node(root, "imgGuide");
        // A click on the guide image opens a help dialog whose label must have text before it is
        // closed with btnOk.
        later(() -> guide.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
        Parent dialog = window("btnOk");
        assertTrue(fx(() -> ((Label) dialog.lookup(".label")).getText().length() > 0));
        fire(dialog, "btnOk");
    }

    @Test
    @Order(4)
    void badNamesAreListedAndNothingIsUploaded() throws Exception {
        // A # in the name gets the file listed as bad. Only its path is listed, and no job is
        // added, not even for b.blend.
        File bad = Files.writeString(LOCAL.resolve("bad#name.max"), "bad").toFile();
        int jobs = fx(actions.getItems()::size);
        later(() -> home.uploadFiles(List.of(bad, LOCAL.resolve("b.blend").toFile())));
        Parent dialog = window("lvFiles");
        ListView<String> files = node(dialog, "lvFiles");
        assertEquals(List.of(bad.getAbsolutePath()), fx(() -> List.copyOf(files.getItems())));
        // Selecting a listed path sets txtCopy to Copied.
        run(() -> files.getSelectionModel().select(0));
        assertEquals("Copied", fx(((Label) node(dialog, "txtCopy"))::getText));
        clickText("lvFiles", "OK");
        waitFor(() -> dialog.getScene().getWindow().isShowing(), showing -> !showing, "the dialog to close");
        assertEquals(jobs, fx(actions.getItems()::size));
        assertFalse(Files.exists(Z.resolve("in/bad#name.max")));
    }

    @Test
    @Order(5)
    void anUploadLargerThanTheFreeSpaceDoesNotStart() throws Exception {
        File huge = LOCAL.resolve("huge.max").toFile();
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // 21474836480 bytes is 20 × 1024³, which the dialog shows as 20 GB. The storage text
            // ends in "free of 20 GB", so the upload cannot fit and no job starts.
            file.setLength(21474836480L);
        }
        int jobs = fx(actions.getItems()::size);
        later(() -> home.uploadFiles(List.of(huge)));
        Parent dialog = window("txtSizeUpload");
        assertEquals("Size upload: 20 GB", fx(((Label) node(dialog, "txtSizeUpload"))::getText));
        assertTrue(fx(((Label) node(dialog, "txtStorage"))::getText).endsWith(" free of 20 GB"));
        clickText("txtSizeUpload", "OK");
        assertEquals(jobs, fx(actions.getItems()::size));
        Files.delete(huge.toPath());
    }

    @Test
    @Order(6)
    void downloadFilesAndAFolderIntoALocalFolder() throws Exception {
        Path target = Files.createDirectories(LOCAL.resolve("downloads"));
        show("in/");
        select("a.max", "proj");
        run(() -> home.downloadTo(target.toFile()));
        assertEquals("Completed", lastJobStatus());
        assertEquals("max scene", Files.readString(target.resolve("a.max")));
        assertEquals("yy", Files.readString(target.resolve("proj/sub/y.blend")));
        assertTrue(Files.isDirectory(target.resolve("proj/empty")));
        assertTrue(fx(((Hyperlink) newestCell("txtShowInFolder"))::isVisible));
        waitFor(() -> logHas("history.jsonl", "\"Action\": 2", "proj"), ok -> ok, "the download history");
    }

    @Test
    @Order(7)
    void cancelStopsARunningUploadAndItStaysCanceled() throws Exception {
        File big = LOCAL.resolve("big.max").toFile();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // A 4 × 1024³ byte file keeps the upload running long enough to cancel it at status 2.
            // The copy left on Z must be smaller than the source.
            file.setLength(4L * 1024 * 1024 * 1024);
        }
        run(() -> home.uploadFiles(List.of(big)));
        waitFor(() -> actions.getItems().get(0).getStatus(), status -> status == 2, "the upload to run");
        run(() -> ((Hyperlink) newestCell("txtCancel")).fire());
        waitFor(() -> actions.getItems().get(0).getStatus(), status -> status == 5, "the upload to stop");
        assertEquals("Canceled", lastJobStatus());
        assertTrue(Files.size(Z.resolve("in/big.max")) < big.length());
        Files.delete(big.toPath());
        Files.delete(Z.resolve("in/big.max"));
    }

    @Test
    @Order(8)
    void zipTheSelectionBesideIt() throws Exception {
        show("in/");
        select("proj");
        // proj.zip is created next to proj in in/, with entries under proj/.
        run(() -> home.ClickZip());
        assertEquals("Completed", lastJobStatus());
        try (ZipFile zip = new ZipFile(Z.resolve("in/proj.zip").toFile())) {
            assertEquals("yy", new String(zip.getInputStream(zip.getEntry("proj/sub/y.blend")).readAllBytes()));
            assertTrue(zip.getEntry("proj/x.max") != null);
        }
        waitFor(() -> logHas("history.jsonl", "\"Action\": 5", "proj"), ok -> ok, "the zip history");
    }

    static void deleteConfirmed() throws Exception {
        // ClickDelete is queued with later because its confirm dialog must be answered from this
        // thread.
        later(() -> home.ClickDelete());
        fire(window("btnYes"), "btnYes");
        assertEquals("Completed", lastJobStatus());
    }

    @Test
    @Order(9)
    void deleteOnZAndYAfterTheConfirm() throws Exception {
        show("in/");
        select("proj", "b.blend");
        deleteConfirmed();
        assertFalse(Files.exists(Z.resolve("in/proj")));
        assertFalse(Files.exists(Z.resolve("in/b.blend")));
        assertTrue(Files.exists(Z.resolve("in/a.max")));
        waitFor(() -> logHas("history.jsonl", "\"Action\": 3", "b.blend"), ok -> ok, "the delete history");

        Files.writeString(Y.resolve("out.png"), "png");
        show("Y:");
        select("out.png");
        deleteConfirmed();
        assertFalse(Files.exists(Y.resolve("out.png")));
        // Deleting on Y is logged as Action 22, while deleting on Z is logged as Action 3.
        waitFor(() -> logHas("history.jsonl", "\"Action\": 22", "out.png"), ok -> ok, "the output delete history");
    }

    /**
     * Counts showing windows whose root id equals type, such as traySUCCESS or trayERROR.
     */
    static long trays(String type) {
        return Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot().getId() != null
                && w.getScene().getRoot().getId().equals(type)).count();
    }

    @Test
    @Order(10)
    void finishedAndFailedJobsAreNotifiedWhenTheSettingIsOn() throws Exception {
        show("in/");
        run(() -> home.uploadFiles(List.of(LOCAL.resolve("b.blend").toFile())));
        // With the setting off, no success window may be showing once the job has ended.
        lastJobStatus();
        assertEquals(0L, fx(() -> trays("traySUCCESS")));

        SettingsController.setNotifyTaskDone(true);
        run(() -> home.uploadFiles(List.of(LOCAL.resolve("b.blend").toFile())));
        lastJobStatus();
        waitFor(() -> trays("traySUCCESS") > 0, ok -> ok, "the success notification");

        select("a.max");
        // a.max is removed on the stub after it was selected, so the download ends with "Download
        // fail" and an error window.
        Files.delete(Z.resolve("in/a.max"));
        run(() -> home.downloadTo(LOCAL.resolve("downloads").toFile()));
        assertEquals("Download fail", lastJobStatus());
        waitFor(() -> trays("trayERROR") > 0, ok -> ok, "the error notification");
        SettingsController.setNotifyTaskDone(false);
    }
}

/*
 * Exercises syncing Z drive entries to another zone and to a machine's C drive through the home
 * window. It checks the job tables and the files the stub writes under STUB_ROOT. open() rebuilds
 * the stub repository with fixed files before logging in, and all tests share the home controller
 * and the three tables across the @Order steps. Later tests rely on entries such as scenes and
 * shot.blend left by earlier ones and delete some of them. Helpers select entries on Z, answer the
 * zone choice and confirm dialogs, and wait for a job row in a given state.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.DriveType;
import com.cyritra.gpuuploadervn.Model.Image;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.ItemInJobSyncToC;
import com.cyritra.gpuuploadervn.Model.JobSyncProgressObject;
import com.cyritra.gpuuploadervn.Model.JobSyncToCObject;
import com.cyritra.gpuuploadervn.Model.JobSyncZoneObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncTest {
    /**
     * Stub folder behind the Z drive for user u1001; the files written here are what the Z listing
     * shows.
     */
    static final Path Z = STUB_ROOT.resolve("sftp/u1001/repository");
    static HomeController home;
    static Parent root;
    static TableView<IrenderS3Object> table;
    static TableView<JobSyncZoneObject> tableSync;
    static TableView<JobSyncToCObject> tableSyncToC;

    @BeforeAll
    static void open() throws Exception {
        start();
        // Zones and machines are removed so that copies from an earlier run cannot satisfy the
        // file checks. scenes gets three files, so a finished sync of it reports 3/3.
        FileUtils.cleanDirectory(Z.toFile());
        FileUtils.deleteDirectory(STUB_ROOT.resolve("zones").toFile());
        FileUtils.deleteDirectory(STUB_ROOT.resolve("machines").toFile());
        for (String name : new String[]{"a.max", "b.max", "c.max"}) Files.writeString(Files.createDirectories(Z.resolve("scenes")).resolve(name), name);
        // An empty folder for the empty-folder progress case, and gone.blend to be deleted once
        // selected so its sync fails.
        Files.createDirectories(Z.resolve("empty"));
        Files.writeString(Z.resolve("shot.blend"), "blend");
        Files.writeString(Z.resolve("gone.blend"), "gone");
        home = openHome("demo", "demo123");
        // Done jobs from earlier runs are removed, so the empty-table waits in the delete tests
        // depend only on jobs from this run.
        com.cyritra.gpuuploadervn.Service.AssetApiImpl.deleteAllJobDone();
        com.cyritra.gpuuploadervn.Service.AssetApiImpl.deleteAllJobDoneToC();
        root = window("tableSync");
        table = node(root, "tableObjects");
        tableSync = node(root, "tableSync");
        tableSyncToC = node(root, "tableSyncToC");
    }

    @AfterAll
    static void reset() throws Exception {
        // Turns the sync-to-C role back on for later classes, in case the role test stops while it
        // is off.
        stub("/stub/control", "{\"settings\": {\"FUNCTION_SYNC_TO_C_ROLE\": \"true\"}}");
    }

    /**
     * Reopens the listing at the Z root, ending the running listing first. It then waits until
     * every wanted name is listed and adds those items to the selection. Unlike
     * TransferTest.select, it does not call clearSelection.
     */
    static void selectOnZ(String... names) throws Exception {
        run(() -> {
            home.ClickMenuDrive();
            home.EndThreadListS3Object();
            home.setOnDrive(DriveType.Z_DRIVE);
            home.RefreshTableview("");
        });
        waitFor(() -> table.getItems().stream().map(IrenderS3Object::getName).toList(), items -> items.containsAll(List.of(names)), "the entries");
        run(() -> {
            for (IrenderS3Object item : table.getItems()) {
                if (List.of(names).contains(item.getName())) table.getSelectionModel().select(item);
            }
        });
    }

    static void syncToZone(String name, String zone) throws Exception {
        selectOnZ(name);
        syncSelectedToZone(name, zone);
    }

    static void syncSelectedToZone(String name, String zone) throws Exception {
        // ClickSync is queued with later, not run, because this thread has to wait for and answer
        // the zone choice it opens.
        later(home::ClickSync);
        DialogPane choice = (DialogPane) waitFor(() -> Window.getWindows().stream().filter(Window::isShowing)
                .map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).findFirst().orElse(null), r -> r != null, "the zone choice");
        ComboBox<String> zones = (ComboBox<String>) choice.lookup(".combo-box");
        // Only Zone 1 and Zone 3 are offered; the confirm dialog below shows Zone 2 as the source.
        assertEquals(List.of("Zone 1", "Zone 3"), fx(() -> List.copyOf(zones.getItems())));
        run(() -> {
            zones.getSelectionModel().select(zone);
            ((Button) choice.lookupButton(ButtonType.OK)).fire();
        });
        Parent confirm = window("txtZoneSrc");
        assertEquals("Zone 2", fx(((Label) node(confirm, "txtZoneSrc"))::getText));
        assertEquals(zone, fx(((Label) node(confirm, "txtZoneDes"))::getText));
        // The source keeps a drive prefix; for example, scenes is shown as (Z:)/scenes.
        assertEquals("(Z:)/" + name, fx(((Label) node(confirm, "txtSrc"))::getText));
        fire(confirm, "btnYes");
    }

    /**
     * Waits for, and returns, the first zone job whose source equals the given one and which
     * passes state; rows without a source object are skipped.
     */
    static JobSyncZoneObject zoneJob(String source, Predicate<JobSyncZoneObject> state) throws Exception {
        return waitFor(() -> tableSync.getItems().stream().filter(job -> job.getJobSyncSourceObject() != null
                && ((com.cyritra.gpuuploadervn.Model.JobSyncSourceObject) job.getJobSyncSourceObject()).getSource().equals(source) && state.test(job))
                .findFirst().orElse(null), job -> job != null, "the job of " + source);
    }

    static String progress(JobSyncZoneObject job) {
        return ((JobSyncProgressObject) job.getJobSyncProgressObject()).getProgressShow();
    }

    @Test
    @Order(1)
    void syncToAnotherZoneCopiesTheFolder() throws Exception {
        syncToZone("scenes", "Zone 3");
        waitFor(() -> node(root, "paneSync").isVisible(), visible -> visible, "the sync pane");
        JobSyncZoneObject job = zoneJob("scenes", j -> j.getStatusShow().equals("Synced"));
        // 3/3 counts the three .max files written in open(), and b.max must arrive with its
        // content under zone3 in the stub.
        assertEquals("100% (3/3 files)", progress(job));
        assertEquals("Zone 2", job.getFromShow());
        assertEquals("Zone 3", job.getToShow());
        assertEquals("b.max", Files.readString(STUB_ROOT.resolve("zones/zone3/u1001/repository/scenes/b.max")));
    }

    @Test
    @Order(2)
    void emptyFailedDeletedAndDoneJobs() throws Exception {
        syncToZone("empty", "Zone 1");
        // An empty folder still ends as Synced, with a progress text naming the empty case instead
        // of a file count.
        assertEquals("100% (Empty folder)", progress(zoneJob("empty", j -> j.getStatusShow().equals("Synced"))));
        selectOnZ("gone.blend");
        // The file is deleted after it was selected, so the sync starts on an entry that no longer
        // exists and its job ends in Error.
        Files.delete(Z.resolve("gone.blend"));
        syncSelectedToZone("gone.blend", "Zone 1");
        JobSyncZoneObject failed = zoneJob("gone.blend", j -> j.getStatusShow().equals("Error"));
        run(() -> tableSync.getSelectionModel().select(failed));
        // The table is refreshed after selecting, so the delete acts on a selection made before
        // its row objects were replaced. Jobs are matched by id because the rows are new objects.
        refreshed(tableSync);
        fire(root, "btnDeleteJob");
        waitFor(() -> tableSync.getItems().stream().noneMatch(j -> j.getId() == failed.getId()), ok -> ok, "the deleted job");
        fire(root, "btnDeleteAllJobDone");
        waitFor(() -> tableSync.getItems().isEmpty(), ok -> ok, "no done jobs");
    }

    /**
     * Lets a refresh replace the rows of jobs, as the periodic one does.
     */
    static void refreshed(TableView<?> jobs) throws Exception {
        // Copies the old rows, then waits until none of them is still in the table. The comparison
        // is by identity, so a new row for the same job counts as replaced.
        List<?> old = fx(() -> List.copyOf(jobs.getItems()));
        home.RefreshSync();
        waitFor(() -> jobs.getItems().stream().noneMatch(job -> old.stream().anyMatch(o -> o == job)), ok -> ok, "the refreshed rows");
    }

    /**
     * Returns the rendered cell of lvImages showing the machine with this id, or null while no
     * such cell exists.
     */
    static ListCell<?> imageCell(int id) {
        return (ListCell<?>) ((ListView<?>) root.lookup("#lvImages")).lookupAll(".list-cell").stream()
                .filter(cell -> ((ListCell<?>) cell).getItem() != null && ((Image) ((ListCell<?>) cell).getItem()).getId() == id)
                .findFirst().orElse(null);
    }

    @Test
    @Order(3)
    void syncToCIsShownByRoleAndCopiesToTheMachine() throws Exception {
        // The menu entry follows FUNCTION_SYNC_TO_C_ROLE each time checkRoleSyncToC runs: false
        // hides it and true shows it again.
        stub("/stub/control", "{\"settings\": {\"FUNCTION_SYNC_TO_C_ROLE\": \"false\"}}");
        home.checkRoleSyncToC();
        waitFor(() -> node(root, "btnMenuSyncToC").isVisible(), visible -> !visible, "the hidden menu");
        stub("/stub/control", "{\"settings\": {\"FUNCTION_SYNC_TO_C_ROLE\": \"true\"}}");
        home.checkRoleSyncToC();
        waitFor(() -> node(root, "btnMenuSyncToC").isVisible(), visible -> visible, "the menu");

        fire(root, "btnMenuSyncToC");
        ListCell<?> ready = waitFor(() -> imageCell(101), cell -> cell != null, "machine 101");
        ListCell<?> running = waitFor(() -> imageCell(201), cell -> cell != null, "machine 201");
        // Machine 101 can be chosen and machine 201 cannot, which shows as the checkbox being
        // visible only in 101's cell.
        assertTrue(fx(ready.lookup("#checkboxSelected")::isVisible));
        assertFalse(fx(running.lookup("#checkboxSelected")::isVisible));
        assertEquals("Free storage: 100 GB / 100 GB", fx(((Label) ready.lookup("#txtRemainStorageSyncToC"))::getText));
        assertEquals("1 x RTX 4090", fx(((Label) ready.lookup("#txtPackage"))::getText));
        run(() -> ((CheckBox) ready.lookup("#checkboxSelected")).setSelected(true));

        selectOnZ("scenes", "shot.blend");
        later(home::ClickSyncToC);
        Parent dialog = window("tbNameNewFolder");
        TextField name = node(dialog, "tbNameNewFolder");
        // The folder name defaults to today's date in day-month-year form with dashes. A name
        // containing | disables the confirm button.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), fx(name::getText));
        run(() -> name.setText("bad|name"));
        assertTrue(fx(((Button) node(dialog, "btnConfirmNewfolder"))::isDisabled));
        run(() -> name.setText("render1"));
        fire(dialog, "btnConfirmNewfolder");

        JobSyncToCObject job = waitFor(() -> tableSyncToC.getItems().stream().filter(j -> j.getStatusShow().equals("Succeeded")).findFirst().orElse(null),
                j -> j != null, "the finished job");
        assertEquals("Completed", job.getStageShow());
        assertEquals("101", job.getMachineIdShow());
        // The destination is shown in Windows form under Desktop, as the new folder plus the
        // selected folder. The stub writes the copy under machines/101/Desktop, with shot.blend
        // directly in render1.
        assertEquals("Desktop\\render1\\scenes", job.getDestinationShow());
        assertEquals("c.max", Files.readString(STUB_ROOT.resolve("machines/101/Desktop/render1/scenes/c.max")));
        assertEquals("blend", Files.readString(STUB_ROOT.resolve("machines/101/Desktop/render1/shot.blend")));

        TableRow<?> row = waitFor(() -> tableSyncToC.lookupAll(".table-row-cell").stream().map(n -> (TableRow<?>) n)
                .filter(r -> r.getItem() == job).findFirst().orElse(null), r -> r != null, "the row");
        // A double click (click count 2) on the finished job's row opens its file list. In that
        // list, scenes is marked as a folder by getIsFolder returning 1.
        later(() -> row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, true, false, false, null)));
        Parent info = window("listview");
        ListView<ItemInJobSyncToC> files = node(info, "listview");
        assertEquals(List.of("scenes", "shot.blend"), fx(() -> files.getItems().stream().map(ItemInJobSyncToC::getSourceFile).toList()));
        assertEquals(1, fx(() -> files.getItems().get(0).getIsFolder()));
        clickText("listview", "OK");
    }

    static JobSyncToCObject newJobOnC(String... names) throws Exception {
        selectOnZ(names);
        return confirmSyncToC();
    }

    /**
     * Counts the rows first, confirms the default folder name, and returns the row that then
     * appears at the end; this relies on new jobs being appended.
     */
    static JobSyncToCObject confirmSyncToC() throws Exception {
        int before = fx(tableSyncToC.getItems()::size);
        later(home::ClickSyncToC);
        fire(window("tbNameNewFolder"), "btnConfirmNewfolder");
        return waitFor(() -> tableSyncToC.getItems().size() > before ? tableSyncToC.getItems().get(tableSyncToC.getItems().size() - 1) : null,
                j -> j != null, "the new job");
    }

    @Test
    @Order(4)
    void cancelledFailedAndDeletedJobsOnC() throws Exception {
        // A cancelled job shows stage Canceled together with status Failed.
        JobSyncToCObject running = newJobOnC("scenes");
        run(() -> {
            tableSyncToC.getSelectionModel().select(running);
            ((Button) node(root, "btnCancelJobToC")).fire();
        });
        JobSyncToCObject canceled = waitFor(() -> tableSyncToC.getItems().stream().filter(j -> j.getId() == running.getId()).findFirst().orElse(null),
                j -> j != null && j.getStageShow().equals("Canceled"), "the cancelled job");
        assertEquals("Failed", canceled.getStatusShow());

        selectOnZ("shot.blend");
        // As with gone.blend, the file is removed after being selected, so the job for the missing
        // file must end Failed.
        Files.delete(Z.resolve("shot.blend"));
        JobSyncToCObject missing = confirmSyncToC();
        waitFor(() -> tableSyncToC.getItems().stream().filter(j -> j.getId() == missing.getId()).findFirst().map(JobSyncToCObject::getStatusShow).orElse(""),
                "Failed"::equals, "the failed job");

        int jobs = fx(tableSyncToC.getItems()::size);
        selectOnZ("scenes");
        later(home::ClickSyncToC);
        // Cancelling the folder dialog must not add a job. The half-second pause and the refresh
        // give a wrongly created job time to show before the counts are compared.
        fire(window("tbNameNewFolder"), "btnCancel");
        Thread.sleep(500);
        run(home::RefreshSync);
        assertEquals(jobs, fx(tableSyncToC.getItems()::size));

        fire(root, "btnMenuSyncToC");
        // Selects and remembers the first job, then lets a refresh replace the rows before
        // deleting, so deletion by selection is checked across replaced rows.
        int first = fx(() -> {
            tableSyncToC.getSelectionModel().select(0);
            return tableSyncToC.getItems().get(0).getId();
        });
        refreshed(tableSyncToC);
        fire(root, "btnDeleteJobToC");
        waitFor(() -> tableSyncToC.getItems().stream().noneMatch(j -> j.getId() == first), ok -> ok, "the deleted job");
        fire(root, "btnDeleteAllJobDoneToC");
        waitFor(() -> tableSyncToC.getItems().isEmpty(), ok -> ok, "no done jobs");
        fire(root, "linkDocSyncToC");
        waitFor(() -> logged("Open web: " + config.DOC_SYNC_TO_C), ok -> ok, "the documentation page");
    }
}

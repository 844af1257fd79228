/*
 * Ordered tests of the Home file browser after logging in through the Login window. BeforeAll
 * fills Z with a scenes folder, a blend file and a 40x30 PNG, and puts out.png in Y. The tests
 * share one table and each starts where the last one stopped: order 1 ends on the drive list,
 * order 2 leaves the table inside Z for order 3, and order 4 logs out and exits through ExitTrap.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Utils.Utils;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HomeTest {
    static final Path Z = STUB_ROOT.resolve("sftp/u1001/repository");
    /**
     * Y is only created, never cleaned, so out.png is expected to be its only entry.
     */
    static final Path Y = STUB_ROOT.resolve("sftp/u1001/repository_output");
    static Parent home;
    static TableView<IrenderS3Object> table;

    @BeforeAll
    static void open() throws Exception {
        start();
        org.apache.commons.io.FileUtils.cleanDirectory(Z.toFile());
        Files.createDirectories(Z.resolve("scenes"));
        Files.writeString(Z.resolve("scenes/shot.max"), "max");
        Files.writeString(Z.resolve("a.blend"), "blend");
        // An image of 40 by 30 pixels is what makes the details dialog show 40x30 in order 3.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", Z.resolve("pic.png").toFile());
        Files.createDirectories(Y);
        Files.writeString(Y.resolve("out.png"), "png");
        home = loginThroughUi("demo", "demo123");
        table = node(home, "tableObjects");
    }

    @AfterAll
    static void tearDown() {
        // Disarming lets any later System.exit in this JVM go through.
        ExitTrap.disarm();
    }

    static List<String> names() throws Exception {
        return fx(() -> table.getItems().stream().map(IrenderS3Object::getName).collect(Collectors.toList()));
    }

    static void open(String name) throws Exception {
        // Waits for the row to be listed, then double-clicks it to open it.
        waitFor(HomeTest::namesUnchecked, names -> names.contains(name), name);
        doubleClickRow(table, item -> ((IrenderS3Object) item).getName().equals(name));
    }

    /**
     * Has no FX-thread hop of its own; it is only called through waitFor, which runs it on the FX
     * thread.
     */
    static List<String> namesUnchecked() {
        return table.getItems().stream().map(IrenderS3Object::getName).collect(Collectors.toList());
    }

    static void expect(List<String> names) throws Exception {
        // Compares the whole list in order, so folders must come before files; after the refresh
        // in order 1, new.blend must come before shot.max.
        waitFor(HomeTest::namesUnchecked, names::equals, "the table to list " + names);
    }

    static String treeSelection() throws Exception {
        TreeView<String> tree = node(home, "treeView");
        // Returns null when nothing in the tree is selected.
        return fx(() -> tree.getSelectionModel().getSelectedItem() == null ? null : tree.getSelectionModel().getSelectedItem().getValue());
    }

    @Test
    @Order(1)
    void browseTheDrivesFoldersFirst() throws Exception {
        expect(List.of(config.Z_DRIVE, config.Y_DRIVE, config.X_DRIVE));
        open(config.Z_DRIVE);
        expect(List.of("scenes", "a.blend", "pic.png"));
        assertEquals(config.Z_DRIVE, treeSelection());
        open("scenes");
        expect(List.of("shot.max"));
        assertEquals("scenes", treeSelection());
        assertEquals(config.Z_DRIVE + "/scenes/", fx(((Label) node(home, "txtCurrentPath"))::getText));

        Files.writeString(Z.resolve("scenes/new.blend"), "new");
        fire(home, "btnRefresh");
        expect(List.of("new.blend", "shot.max"));

        fire(home, "btnBack");
        expect(List.of("scenes", "a.blend", "pic.png"));
        // The second Back returns to the drive list, so Y can be opened next.
        fire(home, "btnBack");
        open(config.Y_DRIVE);
        expect(List.of("out.png"));
        assertTrue(fx(((Button) node(home, "btnUploadFiles"))::isDisabled));
        fire(home, "btnBack");
        open(config.X_DRIVE);
        expect(List.of("3dsMax", "Blender", "readme.txt"));
        // Every editing and download button must be disabled inside X.
        for (String id : new String[]{"btnUploadFiles", "btnUploadFolder", "btnDelete", "btnNewFolder", "btnZip", "btnDownload"}) {
            assertTrue(fx(((Button) node(home, id))::isDisabled), id);
        }
        open("Blender");
        expect(List.of("blender-setup.txt"));
        fire(home, "btnBack");
        fire(home, "btnBack");
        expect(List.of(config.Z_DRIVE, config.Y_DRIVE, config.X_DRIVE));
    }

    /**
     * Opens the dialog, types the name and confirms, without waiting for the outcome.
     */
    static void newFolder(String name) throws Exception {
        fire(home, "btnNewFolder");
        Parent dialog = window("tbNameNewFolder");
        run(() -> ((TextField) node(dialog, "tbNameNewFolder")).setText(name));
        fire(dialog, "btnConfirmNewfolder");
    }

    @Test
    @Order(2)
    void newFolderChecksItsNameAndIsCreated() throws Exception {
        open(config.Z_DRIVE);
        expect(List.of("scenes", "a.blend", "pic.png"));
        // SCENES clashes with the existing scenes folder even though its case differs, so the
        // dialog stays open with a warning.
        newFolder("SCENES");
        Parent dialog = window("tbNameNewFolder");
        Label warning = node(dialog, "txtWarningNameNewFolder");
        waitFor(warning::getText, "Folder exist!"::equals, "the taken name warning");
        // CON is refused as a folder name, and confirm is disabled while it stands.
        run(() -> ((TextField) node(dialog, "tbNameNewFolder")).setText("CON"));
        assertTrue(fx(((Button) node(dialog, "btnConfirmNewfolder"))::isDisabled));
        assertEquals("Invalid folder name!", fx(warning::getText));
        run(() -> ((TextField) node(dialog, "tbNameNewFolder")).setText("renders"));
        fire(dialog, "btnConfirmNewfolder");
        expect(List.of("renders", "scenes", "a.blend", "pic.png"));
        assertTrue(Files.isDirectory(Z.resolve("renders")));
        // The history entry must hold the new name together with "Action": 4.
        waitFor(() -> historyHas("renders"), ok -> ok, "the history entry");

        open("scenes");
        newFolder("frames");
        waitFor(() -> Files.isDirectory(Z.resolve("scenes/frames")), ok -> ok, "scenes/frames");
        // Steps back into Z, which order 3 expects to be listing.
        fire(home, "btnBack");
    }

    static boolean historyHas(String text) {
        try {
            return Files.readAllLines(STUB_ROOT.resolve("history.jsonl")).stream()
                    .anyMatch(line -> line.contains(text) && line.contains("\"Action\": 4"));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    @Order(3)
    void detailsShowTheFileAndItsPreview() throws Exception {
        expect(List.of("renders", "scenes", "a.blend", "pic.png"));
        // Index 3 is pic.png in the order that the line above waits for.
        run(() -> table.getSelectionModel().select(3));
        fire(home, "btnDetails");
        Parent dialog = window("txtBigFileName");
        assertEquals("pic.png", fx(((Label) node(dialog, "txtBigFileName"))::getText));
        assertEquals("Image", fx(((Label) node(dialog, "txtType"))::getText));
        assertEquals("repository/pic.png", fx(((Label) node(dialog, "txtPath"))::getText));
        assertEquals(Utils.formatSize(Files.size(Z.resolve("pic.png"))), fx(((Label) node(dialog, "txtFileSize"))::getText));
        Label dimensions = node(dialog, "txtDimensions");
        waitFor(dimensions::getText, "40x30"::equals, "the preview dimensions");
        fire(dialog, "btnOk");
    }

    @Test
    @Order(4)
    void logoutClearsTheSessionAndLoginOpens() throws Exception {
        fire(home, "btnLogout");
        // Confirms the logout in the dialog that holds btnYes.
        fire(window("btnYes"), "btnYes");
        Parent login = window("paneLogin");
        assertEquals("", session().get("username", ""));
        assertEquals("", session().get("accessToken", ""));
        assertTrue(!fx(home.getScene().getWindow()::isShowing));

        // Armed before the click, so the trap records the exit code and throws instead of ending
        // the JVM; awaitStatus then polls for up to 30 s.
        ExitTrap.arm();
        // Fired through later, not run, because the exit ends the FX thread and a waiting fx call
        // would never get an answer.
        later(() -> login.lookupAll(".button").stream().map(Button.class::cast)
                .filter(button -> button.getText().equals("Exit")).findFirst().orElseThrow().fire());
        assertEquals(0, ExitTrap.awaitStatus());
    }
}

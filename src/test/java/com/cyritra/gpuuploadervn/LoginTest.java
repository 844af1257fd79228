/*
 * Drives the login window end to end against the stub server. Each test fills the username and
 * password fields, fires the username field's action, and then reads back the warning label, a
 * dialog or the next window. All tests share one launched login pane and run in @Order sequence,
 * so each must leave the stub controls and system properties as it found them; that is why they
 * are reset in finally blocks. System.out is copied into a buffer so later tests can search what
 * the app prints. The last test logs in for real and closes the login window, so it has to stay
 * last.
 */
package com.cyritra.gpuuploadervn;

import static com.cyritra.gpuuploadervn.FxSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyritra.gpuuploadervn.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {
    /**
     * Root of the login window, found once in open() and shared by every test.
     */
    static Parent login;
    /**
     * Holds every byte printed to System.out from open() onward. It is never reset, so a search in
     * it can also match output printed by any earlier test.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void open() throws Exception {
        // Each byte goes both to the buffer and to the original stream, so console output is kept
        // while it is captured. The write is synchronized, so bytes from threads printing at the
        // same time are appended one at a time.
        PrintStream original = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                out.write(b);
                original.write(b);
            }
        }, true));
        start();
        // The session is cleared before launch so the app opens the login window; StartTest shows
        // that a stored session opens home instead.
        session().clear();
        launch();
        login = window("paneLogin");
    }

    /**
     * Runs on the FX thread. The warning is blanked first so that warningFor can tell a fresh
     * answer from the previous one. Firing an ActionEvent on the username field is the event a
     * TextField fires when Enter is pressed in it.
     */
    private static void submit(String user, String password) throws Exception {
        run(() -> {
            ((Label) node(login, "txtWarning")).setText("");
            ((TextField) node(login, "tbUsername")).setText(user);
            ((TextField) node(login, "tbPassword")).setText(password);
            node(login, "tbUsername").fireEvent(new ActionEvent());
        });
    }

    /**
     * Returns the first non-empty warning after the submit. Because submit blanked the label,
     * empty text means the app has not answered yet.
     */
    private static String warningFor(String user, String password) throws Exception {
        submit(user, password);
        Label warning = node(login, "txtWarning");
        return waitFor(warning::getText, text -> !text.isEmpty(), "a warning");
    }

    @Test
    @Order(1)
    void emptyFieldsAreWarned() throws Exception {
        // Whitespace-only input counts as empty. For example, (" ", "") reports both fields, and
        // ("demo", " ") reports only the password.
        assertEquals("Username and password is empty!", warningFor(" ", ""));
        assertEquals("Username is empty!", warningFor("", "x"));
        assertEquals("Password is empty!", warningFor("demo", " "));
    }

    @Test
    @Order(2)
    void eachRefusalGivesItsMessage() throws Exception {
        // An unknown user and a wrong password give the same text, while the locked and inactive
        // stub accounts each get their own message.
        assertEquals("Username or password is incorrect!", warningFor("nobody", "x"));
        assertEquals("Username or password is incorrect!", warningFor("demo", "wrong"));
        assertEquals("User has been locked!", warningFor("locked", "locked123"));
        assertEquals("User is not activated!", warningFor("inactive", "inactive123"));
    }

    @Test
    @Order(3)
    void aClockFarFromTheServersIsRefused() throws Exception {
        // With clockOffset at 900 the login is refused with a message starting with the upgrade
        // hint. Setting it back to 0 in finally keeps the later logins from being refused.
        stub("/stub/control", "{\"clockOffset\": 900}");
        try {
            assertTrue(warningFor("demo", "demo123").startsWith("Please upgrade to the latest java version!"));
        } finally {
            stub("/stub/control", "{\"clockOffset\": 0}");
        }
    }

    @Test
    @Order(4)
    void withoutNetworkTheCheckInternetDialogShows() throws Exception {
        // Points the internet check at an address the test expects to be unreachable. The login
        // then shows a dialog with btnRefresh instead of a warning, and pressing refresh is
        // expected to close it.
        System.setProperty("app.check.internet", "http://127.0.0.1:9/");
        try {
            submit("demo", "demo123");
            Parent dialog = window("btnRefresh");
            fire(dialog, "btnRefresh");
            waitFor(() -> dialog.getScene().getWindow().isShowing(), showing -> !showing, "the dialog to close");
        } finally {
            // Restored in finally because every later login goes through the internet check.
            System.setProperty("app.check.internet", "http://localhost:5500/");
        }
    }

    @Test
    @Order(5)
    void anUnreadableAnswerShowsTheWarningDialogAndLaterFailuresTheirMessage() throws Exception {
        // With the token endpoint under garble, the login ends in the server warning dialog. A
        // wrong-password login right after shows the form still works. Putting the same endpoint
        // under drop is then expected to give the same dialog.
        stub("/stub/control", "{\"garble\": [\"/api/auth/authenticate-token\"]}");
        submit("demo", "demo123");
        closeServerWarning();
        assertEquals("Username or password is incorrect!", warningFor("demo", "wrong"));
        stub("/stub/control", "{\"drop\": [\"/api/auth/authenticate-token\"]}");
        submit("demo", "demo123");
        closeServerWarning();
    }

    /**
     * Closes the "Could not connect to server" dialog and waits for the overlay and the spinner to go.
     */
    private static void closeServerWarning() throws Exception {
        Parent dialog = window("txtContent");
        // The text is checked before pressing btnYes, so a different dialog with that button would
        // fail the test instead of being closed.
        assertTrue(((Label) node(dialog, "txtContent")).getText().startsWith("Could not connect to server."));
        fire(dialog, "btnYes");
        // Waits until the dialog is closed and both the gray overlay and the loading spinner on
        // the login pane are hidden. The next submit needs the form free of all three.
        waitFor(() -> dialog.getScene().getWindow().isShowing() || node(login, "paneGray").isVisible()
                || node(login, "vbLoading").isVisible(), busy -> !busy, "the dialog, the overlay and the spinner to go");
    }

    @Test
    @Order(6)
    void theRegisterButtonFollowsBothPasswordFieldsAndAFailedRequestEndsTheWait() throws Exception {
        // Register is enabled only while the two password fields hold the same text. Here they
        // start equal ("secret1") and the button is enabled. Changing one field to "secret12"
        // disables it, and changing the other to match enables it again.
        Button register = node(login, "btnRegister");
        run(() -> {
            ((TextField) node(login, "tbUsernameRegister")).setText("newuser");
            ((TextField) node(login, "tbEmail")).setText("new@mail.example");
            ((TextField) node(login, "tbPhone")).setText("0901234567");
            ((TextField) node(login, "tbRePassword")).setText("secret1");
            ((TextField) node(login, "tbPasswordRegister")).setText("secret1");
        });
        assertFalse(fx(register::isDisable));
        run(() -> ((TextField) node(login, "tbPasswordRegister")).setText("secret12"));
        assertTrue(fx(register::isDisable));
        run(() -> ((TextField) node(login, "tbRePassword")).setText("secret12"));
        assertFalse(fx(register::isDisable));
        // With the register endpoint under drop, the request is expected to end in the server
        // warning. closeServerWarning also checks that the overlay and spinner clear.
        stub("/stub/control", "{\"drop\": [\"/api/auth/register\"]}");
        run(register::fire);
        closeServerWarning();
    }

    @Test
    @Order(7)
    void registerAndTermsLinksOpenTheirPages() throws Exception {
        for (String text : new String[]{"Register", "Terms"}) {
            // Only a link whose parent is paneLogin itself is fired, so a link with the same text
            // elsewhere in the scene is ignored. orElseThrow fails the test if the link is
            // missing.
            run(() -> login.lookupAll(".hyperlink").stream().map(Hyperlink.class::cast)
                    .filter(link -> link.getText().equals(text) && link.getParent() == node(login, "paneLogin"))
                    .findFirst().orElseThrow().fire());
        }
        // Each page opening is checked through the app's printed "Open web:" line, not through a
        // browser.
        waitFor(() -> logged("Open web: http://localhost:5500/register"), ok -> ok, "the register page");
        waitFor(() -> logged("Open web: https://vendor.example/terms-conditions1/"), ok -> ok, "the terms page");
    }

    @Test
    @Order(8)
    void theEyeIconShowsAndHidesThePassword() throws Exception {
        Node eye = node(login, "cbShowPassword");
        // getChildren is the live child list, so each index check sees the reorder done by the
        // click. A node later in a Pane's children is drawn above the earlier ones.
        List<Node> children = node(login, "paneLogin") instanceof Parent ? ((javafx.scene.layout.Pane) node(login, "paneLogin")).getChildren() : new ArrayList<>();
        // A synthetic single primary click. The first click must bring tbPasswordText above
        // tbPassword, and the second must put tbPassword back on top.
        MouseEvent click = new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
        run(() -> eye.fireEvent(click));
        assertTrue(fx(() -> children.indexOf(node(login, "tbPasswordText")) > children.indexOf(node(login, "tbPassword"))));
        run(() -> eye.fireEvent(click));
        assertTrue(fx(() -> children.indexOf(node(login, "tbPassword")) > children.indexOf(node(login, "tbPasswordText"))));
    }

    @Test
    @Order(9)
    void aSecondLaunchFocusesTheFirstAndEnds() throws Exception {
        // Starts the app again as a separate process. It must end within 90 seconds with status 0,
        // and the focus request message printed by the first instance, captured in out, shows the
        // request reached it.
        Process second = startApp("prefs-second");
        assertTrue(second.waitFor(90, TimeUnit.SECONDS), "the second launch ended");
        assertEquals(0, second.exitValue());
        waitFor(() -> out.toString().contains("Received single instance listener message: focus requested by"), ok -> ok, "the focus request");
    }

    @Test
    @Order(10)
    void successStoresTheSessionAndOpensHome() throws Exception {
        submit("demo", "demo123");
        window("tableObjects");
        // The username, password and user id are stored encrypted and decrypt back to the
        // submitted values. ZoneId is a plain int, and the access token only has to be non-empty.
        assertEquals("demo", Utils.decrypt(session().get("username", "")));
        assertEquals("demo123", Utils.decrypt(session().get("password", "")));
        assertEquals("u1001", Utils.decrypt(session().get("userId", "")));
        assertEquals(2, session().getInt("ZoneId", 0));
        assertFalse(session().get("accessToken", "").isEmpty());
        // The login window is expected to close once home, found by tableObjects, has opened.
        assertFalse(fx(() -> login.getScene().getWindow().isShowing()));
    }
}

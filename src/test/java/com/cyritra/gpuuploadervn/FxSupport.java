/*
 * Test helpers that start the JavaFX toolkit once per JVM, run work on the FX thread and wait for
 * its result, and poll the UI until a condition holds. Windows and nodes are found by fx:id. Most
 * scene reads go through fx or waitFor, so they happen on the FX thread. The class also copies
 * root-logger messages into LOG for assertions, reads and writes the login session preferences,
 * opens the app in this JVM or in a child JVM, and posts JSON to a local HTTP server on port 5500.
 */
package com.cyritra.gpuuploadervn;

import com.cyritra.gpuuploadervn.Login.LoginController;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Starts JavaFX once per JVM and drives windows the way a user does, against the stand-ins.
 */
public class FxSupport {
    /**
     * Set by the stub.root system property, with stubs/run relative to the working directory as
     * the default; the tests resolve their sftp folders and jsonl reports under it.
     */
    public static final Path STUB_ROOT = Paths.get(System.getProperty("stub.root", "stubs/run"));
    /**
     * Written by logging threads and read by tests, so every access locks on the list itself.
     */
    public static final List<String> LOG = new ArrayList<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        // Platform.startup throws if it is called a second time, so the flag, together with
        // synchronized, turns every repeat call into a no-op.
        if (started) return;
        started = true;
        CompletableFuture<Void> ready = new CompletableFuture<>();
        Platform.startup(() -> ready.complete(null));
        ready.get(30, TimeUnit.SECONDS);
        // Without this, closing the last window (Home on logout, for example) would shut down the
        // toolkit and break every later test in the JVM.
        Platform.setImplicitExit(false);
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                synchronized (LOG) {
                    LOG.add(String.valueOf(event.getMessage()));
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    /**
     * Queues work on the FX thread and blocks up to 60 s for its value. Anything the work throws
     * comes back from get wrapped in an ExecutionException. It must not be called on the FX
     * thread, because the queued work could not run until the wait timed out.
     */
    public static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void run(Runnable work) throws Exception {
        fx(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Runs work later on the FX thread without waiting, for handlers that open modal dialogs.
     */
    public static void later(Runnable work) {
        Platform.runLater(work);
    }

    /**
     * Reads value on the FX thread every 100 ms for up to 30 s and returns the first value that
     * done accepts. Otherwise it fails with the last value it saw; a condition that is never met
     * costs about 300 reads.
     */
    public static <T> T waitFor(Supplier<T> value, Predicate<T> done, String what) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        T last = null;
        while (System.currentTimeMillis() < end) {
            last = fx(value::get);
            if (done.test(last)) return last;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what + ", last value: " + last);
    }

    /**
     * The showing window whose scene holds a node with this id.
     */
    public static Parent window(String id) throws Exception {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Windows are scanned in Window.getWindows order, and the root of the first
                // showing one whose scene holds the id wins.
                if (window.isShowing() && window.getScene() != null && window.getScene().getRoot().lookup("#" + id) != null) {
                    return window.getScene().getRoot();
                }
            }
            return null;
        }, root -> root != null, "a window with #" + id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Node> T node(Parent root, String id) {
        // Returns null when no node has the id; a wrong type fails with ClassCastException where
        // the caller assigns the result.
        return (T) root.lookup("#" + id);
    }

    public static void fire(Parent root, String id) throws Exception {
        // Returns before the handler runs, so callers check the effect afterwards through window
        // or waitFor.
        later(() -> ((ButtonBase) root.lookup("#" + id)).fire());
    }

    /**
     * Clicks the button showing this text in the window holding id.
     */
    public static void clickText(String id, String text) throws Exception {
        Parent root = window(id);
        // Matches on exact button text among nodes with the button style class; if none matches,
        // orElseThrow fails on the FX thread, not in the test.
        later(() -> root.lookupAll(".button").stream()
                .filter(node -> node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()))
                .findFirst().map(ButtonBase.class::cast).orElseThrow().fire());
    }

    public static void doubleClickRow(TableView<?> table, Predicate<Object> item) throws Exception {
        // Only rows the table has already built are searched, so the item must have a row before
        // this succeeds. The event is a primary-button MOUSE_CLICKED with a click count of 2, at
        // 0,0.
        waitFor(() -> table.lookupAll(".table-row-cell").stream()
                .map(node -> (TableRow<?>) node).filter(row -> row.getItem() != null && item.test(row.getItem()))
                .findFirst().orElse(null), row -> row != null, "a row").fireEvent(
                new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                        false, false, false, false, true, false, false, true, false, false, null));
    }

    public static boolean logged(String text) {
        synchronized (LOG) {
            // A substring match against every captured message.
            return LOG.stream().anyMatch(line -> line.contains(text));
        }
    }

    public static Preferences session() {
        // The preference node named after LoginController's class, which the tests read, fill and
        // clear as the stored session.
        return Preferences.userRoot().node(LoginController.class.getName());
    }

    /**
     * Opens the first window as GPUuploaderVNApplication does, with the given launch arguments.
     */
    public static Stage launch(String... args) throws Exception {
        return fx(() -> {
            GPUuploaderVNApplication app = new GPUuploaderVNApplication();
            // Because start is called directly instead of through Application.launch, the
            // arguments are registered through this internal API so getParameters returns them.
            com.sun.javafx.application.ParametersImpl.registerParameters(app, new com.sun.javafx.application.ParametersImpl(args));
            Stage stage = new Stage();
            app.start(stage);
            return stage;
        });
    }

    /**
     * Logs in through the Login window and returns the Home window's root.
     */
    public static Parent loginThroughUi(String user, String password) throws Exception {
        // Clears any stored session first; the method then waits for the Login pane to appear.
        session().clear();
        launch();
        Parent login = window("paneLogin");
        run(() -> {
            ((javafx.scene.control.TextField) node(login, "tbUsername")).setText(user);
            ((javafx.scene.control.TextField) node(login, "tbPassword")).setText(password);
            ((javafx.scene.control.TextField) node(login, "tbUsername")).fireEvent(new ActionEvent());
        });
        return window("tableObjects");
    }

    /**
     * Starts the app in its own JVM, the way the run command does, with its own preferences.
     */
    public static Process startApp(String prefs, String... properties) throws Exception {
        // The classpath is target/classes plus the contents of target/test-classpath.txt, which
        // must exist before this is called.
        String classPath = Paths.get("target", "classes").toAbsolutePath() + java.io.File.pathSeparator
                + java.nio.file.Files.readString(Paths.get("target", "test-classpath.txt")).trim();
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath));
        // Forwards these properties to the child; an unset one is passed as the literal text null
        // through string concatenation.
        for (String property : new String[]{"app.profile", "app.webapp.domain", "app.sftp.server", "app.sftp.port", "app.check.internet", "app.socket.gpuhub"}) {
            command.add("-D" + property + "=" + System.getProperty(property));
        }
        // Points the child at its own preferences root under target, so its session stays apart
        // from this JVM's.
        command.add("-Djava.util.prefs.userRoot=" + Paths.get("target", prefs).toAbsolutePath());
        command.addAll(List.of(properties));
        command.add("com.cyritra.gpuuploadervn.Main");
        // inheritIO sends the child's output to the test's console.
        return new ProcessBuilder(command).inheritIO().start();
    }

    /**
     * Signs in over the API, stores the session as the Login window does, and opens Home as the
     * application does; returns its controller.
     */
    public static com.cyritra.gpuuploadervn.Home.HomeController openHome(String user, String password) throws Exception {
        // Takes the data object from the authenticate-token reply; userId and accessToken come
        // from it, while ZoneId is always 2.
        org.json.JSONObject data = new org.json.JSONObject(stub("/api/auth/authenticate-token",
                new org.json.JSONObject().put("username", user).put("password", password)
                        .put("TokenValidate", com.cyritra.gpuuploadervn.Utils.Utils.getTime()).toString())).getJSONObject("data");
        session().put("username", com.cyritra.gpuuploadervn.Utils.Utils.encrypt(user));
        session().put("password", com.cyritra.gpuuploadervn.Utils.Utils.encrypt(password));
        session().put("userId", com.cyritra.gpuuploadervn.Utils.Utils.encrypt(data.getString("userId")));
        session().putInt("ZoneId", 2);
        session().put("accessToken", data.getString("accessToken"));
        return fx(() -> {
            // Home is loaded with the I18n bundle, and setStageFULL receives the stage it was
            // shown in.
            FXMLLoader loader = new FXMLLoader(FxSupport.class.getClassLoader().getResource("fxml/Home.fxml"), I18n.getBundle());
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            stage.show();
            com.cyritra.gpuuploadervn.Home.HomeController controller = loader.getController();
            controller.setStageFULL(stage);
            return controller;
        });
    }

    public static String stub(String path, String json) throws Exception {
        // POSTs the JSON to localhost:5500 plus path and returns the body without checking the
        // status code.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:5500" + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
